/*
 * Checks the two main-menu items that lead out of the app. Each test takes the intent the menu
 * fires through ContactUsTest.fromMainMenu, then reads its action, MIME type, data and extras.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** The shop menu's "Share app" and "Rate app". */
public class ShareAndRateTest extends ShopTestBase {
    /**
     * Only the tail of the shared text is compared (endsWith), so any words put before the link
     * may change.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.ixdelio.estoor";

    @Test
    public void shareAppOffersTheStoreLinkToTheChosenApp() {
        Intent chooser = ContactUsTest.fromMainMenu(R.id.main_share_app);

        // Share must go through a system chooser; the send intent itself rides inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
    }

    @Test
    public void rateAppOpensTheStorePage() {
        Intent view = ContactUsTest.fromMainMenu(R.id.feedback);

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Rate opens a market scheme link for the app's package rather than the web store page.
        assertEquals("market://details?id=com.ixdelio.estoor", view.getDataString());
    }
}
