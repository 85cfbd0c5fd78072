/*
 * Checks that LoginActivity opens with the email and password fields and the sign-in button
 * visible.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class LoginActivityTest extends ShopTestBase {
    @Test
    public void launcherOpensOnTheSignInForm() {
        LoginActivity activity = open(LoginActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etemail).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etpass).getVisibility());
        assertNotNull(activity.findViewById(R.id.signin));
        // isShown also requires every parent to be visible, which the getVisibility checks above
        // cannot prove.
        assertTrue(activity.findViewById(R.id.signin).isShown());
    }
}
