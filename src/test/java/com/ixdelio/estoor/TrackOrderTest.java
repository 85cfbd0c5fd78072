package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Tracking an order from My Account, and an order id the shop does not know. */
public class TrackOrderTest extends AccountTestBase {

    @Test
    public void trackOrderShowsAPlacedOrdersStatus() throws Exception {
        String order = placeOrder();
        MyAccount hub = openHub();
        shadowOf(hub).clickMenuItem(R.id.myacc_track_order);
        Intent started = nextStarted(hub);
        assertEquals(TrackOrder.class.getName(), started.getComponent().getClassName());

        TrackOrder track = open(TrackOrder.class, started);
        type(track.getWindow().getDecorView(), R.id.orderid, order);
        track.findViewById(R.id.gettrack).performClick();
        // The lookup answers asynchronously, so the test polls until the screen has queued its
        // next activity before taking it.
        waitFor(() -> shadowOf(track).peekNextStartedActivity() != null);
        Intent shown = nextStarted(track);
        assertEquals(status.class.getName(), shown.getComponent().getClassName());
        assertEquals("Pending", shown.getStringExtra("status"));
        status screen = open(status.class, shown);
        assertEquals("Pending", text(screen.getWindow().getDecorView(), R.id.status_text));
    }

    @Test
    public void anUnknownOrderIdIsSaidToBeUnknown() {
        TrackOrder track = open(TrackOrder.class);
        type(track.getWindow().getDecorView(), R.id.orderid, "424242");
        track.findViewById(R.id.gettrack).performClick();
        waitForToast();
        assertEquals("Sorry,We cannot find your order status", latestToast());
        // Null here means the failed lookup queued no status screen.
        assertNull(nextStarted(track));
    }
}
