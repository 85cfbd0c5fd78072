/*
 * Holds one app-wide list of ContactObject entries, created empty at class load.
 */
package com.ixdelio.estoor;

import java.util.ArrayList;

public class ContactListClass {
    public static final ArrayList<ContactObject> phoneList;
    static
    {
        phoneList = new ArrayList<ContactObject>();
    }
}
