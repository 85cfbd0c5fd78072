/*
 * Mutable holder for one contact, with a name, an image reference, a phone and a selected flag,
 * each behind a plain getter and setter. The phone accessors use the lower-case names getphone and
 * setphone.
 */
package com.ixdelio.estoor;

public class ContactObject {

    private String name;
    private String image;
    private String phone;
    /**
     * False for a newly built contact until setSelected is called.
     */
    private boolean selected;

    public ContactObject() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getphone() {
        return phone;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
