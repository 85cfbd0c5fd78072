package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixdelio.estoor.Adapter.ContactAdapter;
import com.ixdelio.estoor.util.DBConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Contacts: the phone's contacts listed with boxes, and "invite" texting the ticked ones. */
public class InviteContactsTest extends ShopTestBase {

    /** The phone's contacts provider: three phone numbers, no photos. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric treat the provider as ready to answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any other URI, such as a photo lookup, gets an empty cursor with the photo column,
            // so no contact has a photo.
            if (!uri.toString().startsWith(Phone.CONTENT_URI.toString()))
                return new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            // Rows are deliberately out of name order and numbers in mixed formats, so the
            // screen's sorting and number cleanup are both exercised.
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            phones.addRow(new Object[]{"7", "Ravi Kumar", "+91 98480 22338"});
            phones.addRow(new Object[]{"3", "Anil Rao", "98490-11223"});
            phones.addRow(new Object[]{"5", "Meena Shah", "9030012345"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithContacts() {
        // Registered under the real contacts authority, so the app's own queries reach this
        // provider.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        DBConstants.search_no.clear();
        DBConstants.search_name.clear();
    }

    private static String sms(String number) throws Exception {
        JSONObject kept = stub("/stub/sms?mobileno=" + number);
        // The stub keeps one entry per number; success 1 means a text was sent there.
        return kept.optInt("success") == 1 ? kept.getString("msg") : null;
    }

    @Test
    public void inviteTextsTheTickedContactsInOneMessage() throws Exception {
        Intent intent = ContactUsTest.fromMainMenu(R.id.contact_share);
        assertEquals(Contacts.class.getName(), intent.getComponent().getClassName());
        Contacts screen = open(Contacts.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        shadowOf(list).populateItems();

        assertEquals(3, list.getChildCount());
        // The screen sorts by name, so the provider's order Ravi, Anil, Meena shows as Anil,
        // Meena, Ravi.
        String[] names = {"Anil Rao", "Meena Shah", "Ravi Kumar"};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], text(list.getChildAt(i), R.id.contactname));
        // Ticks Anil in row 0 and Ravi in row 2, leaving Meena unticked.
        list.getChildAt(0).findViewById(R.id.contactcheck).performClick();
        list.getChildAt(2).findViewById(R.id.contactcheck).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_invite);

        assertEquals("invitation send successfully", latestToast());
        waitFor(() -> {
            try {
                // Ravi's "+91 98480 22338" must arrive as 919848022338: the plus and the spaces
                // dropped, the 91 kept.
                return sms("919848022338") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Anil's "98490-11223" loses its dash; the same text for both numbers shows one message
        // went to all ticked contacts.
        assertEquals(sms("919848022338"), sms("9849011223"));
        assertTrue(sms("9849011223").contains("https://play.google.com/store/apps/details?id=com.ixdelio.estoor"));
        // Meena was not ticked, so the stub holds nothing for her.
        assertEquals(null, sms("9030012345"));
    }

    /** A tap on a contact's row ticks it as a tap on its box does. */
    @Test
    public void aRowTapInvitesThatContact() throws Exception {
        Contacts screen = open(Contacts.class);
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        shadowOf(list).populateItems();
        // Row 1 is Meena, whose number is the only one then texted.
        shadowOf(list).performItemClick(1);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.contactcheck)).isChecked());
        shadowOf(screen).clickMenuItem(R.id.action_invite);
        settle();
        assertTrue(sms("9030012345").contains("https://play.google.com/store/apps/details?id=com.ixdelio.estoor"));
        assertEquals(null, sms("9849011223"));
    }

    /** Once the invitations have gone, the restarted screen's Invite texts no one again. */
    @Test
    public void aSecondInviteWithNothingTickedTextsNoOne() throws Exception {
        Contacts screen = open(Contacts.class);
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.contactcheck).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_invite);
        settle();
        assertTrue(sms("9030012345") != null);

        // Clearing the stub's kept texts means anything found afterwards came from the second
        // Invite.
        stub("/stub/reset");
        // Invite restarts the screen, and the test opens the intent it started, as the user would
        // see it.
        Contacts again = open(Contacts.class, nextStarted(screen));
        shadowOf(again).clickMenuItem(R.id.action_invite);
        settle();
        assertEquals(null, sms("9030012345"));
    }

    /** A tick stays with its contact when a search narrows the list, and shows again when it is cleared. */
    @Test
    public void aTickFollowsItsContactThroughASearch() {
        Contacts screen = open(Contacts.class);
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        ContactAdapter adapter = (ContactAdapter) list.getAdapter();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.contactcheck).performClick();
        // Anil, the ticked contact, has no "m" and drops out, so Meena moves to row 0; a tick kept
        // by row position would wrongly show on her.
        adapter.filter("m");
        shadowOf(list).populateItems();
        assertEquals("Meena Shah", text(list.getChildAt(0), R.id.contactname));
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.contactcheck)).isChecked());
        // An empty filter brings Anil back to row 0, still ticked, so the tick belongs to the
        // contact.
        adapter.filter("");
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.contactcheck)).isChecked());
    }
}
