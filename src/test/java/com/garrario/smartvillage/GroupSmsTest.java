/*
 * Robolectric tests for the group SMS screen that a group view opens from its menu. Each test
 * signs in the admin and stores four members of group a1 whose mobile numbers differ in length. It
 * opens MemberSMSactivity through a menu item so the screen gets the view's own extras, types into
 * its fields and clicks Send. Sends are checked through the shadow SmsManager, which holds only
 * the last multipart message, so each recipient is also checked by its toast. Copies are checked
 * through the clipboard.
 */
package com.garrario.smartvillage;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupSmsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.signIn(GroupsTest.ADMIN, "Admin");
        // Only Ravi and Anil have ten-digit numbers. Sita's has nine digits, and Gopi has five
        // digits and "none" for e-mail, so the tests can tell which members are skipped.
        GroupsTest.member(1, "Ravi", "9876543210", "ravi@mail.example", false);
        GroupsTest.member(2, "Sita", "987654321", "sita@mail.example", false);
        GroupsTest.member(3, "Anil", "9123456780", "anil@mail.example", false);
        GroupsTest.member(4, "Gopi", "12345", "none", false);
        // Cleared here so that a later null check can only mean nothing was sent in this test.
        shadow().clearLastSentMultipartTextMessageParams();
    }

    /** Opens MemberSMSactivity from this menu item of the group view, with the extras the view sends. */
    private static MemberSMSactivity open(int menuItem) {
        // Each call stores group a1 again and starts a fresh view. The SMS screen is then started
        // from the intent that the menu click queued, so it receives exactly the view's extras.
        AssociationViewActivity view = GroupsTest.view(GroupsTest.group("a1", "FC", "Farmers Club", false));
        shadowOf(view).clickMenuItem(menuItem);
        return Fixtures.start(MemberSMSactivity.class, shadowOf(view).getNextStartedActivity());
    }

    private static ShadowSmsManager shadow() {
        // Shadow of the SmsManager for the default subscription. It keeps only the last multipart
        // send, which getLastSentMultipartTextMessageParams returns.
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()));
    }

    private static void type(MemberSMSactivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks Send and answers the warning's YES; returns the warning's message. */
    private static String send(MemberSMSactivity screen) {
        screen.findViewById(R.id.btnSendRes).performClick();
        // The warning's message is read before YES is pressed, because the first line of that
        // message carries the message count.
        String message = ((TextView) Fixtures.dialog().findViewById(android.R.id.message)).getText().toString();
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    // Menu sms_residence, Option 1: the message goes to each member with a ten-digit number.
    @Test
    public void sendsSmsToMembers() {
        MemberSMSactivity screen = open(R.id.sms_residence);
        assertEquals("SMS to FC", screen.getTitle().toString());
        type(screen, R.id.etMessageRes, "Meeting at 5 pm");
        send(screen);

        // There are two toasts, one per ten-digit number. The last send went to Anil, member 3,
        // and this short text fits in one part.
        assertTrue(ShadowToast.showedToast("1 SMS sent to 9876543210"));
        assertTrue(ShadowToast.showedToast("1 SMS sent to 9123456780"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("9123456780", shadow().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("Meeting at 5 pm"), shadow().getLastSentMultipartTextMessageParams().getParts());
        assertTrue(screen.isFinishing());
    }

    // Parts of 160 characters times the range give the count; only the range is sent to.
    @Test
    public void countsMessagesAndKeepsToRange() {
        MemberSMSactivity screen = open(R.id.sms_residence);
        type(screen, R.id.etStart, "3");
        type(screen, R.id.etEnd, "4");
        // An empty message still counts as one part of 160 characters, shown as "160(1)".
        type(screen, R.id.etMessageRes, "");
        assertEquals("160(1)", ((TextView) screen.findViewById(R.id.tvmsgCountRes)).getText().toString());
        char[] text = new char[200];
        Arrays.fill(text, 'x');
        // 200 characters need two parts of 160, which leaves 320 - 200 = 120, so the counter reads
        // "120(2)".
        type(screen, R.id.etMessageRes, new String(text));
        assertEquals("120(2)", ((TextView) screen.findViewById(R.id.tvmsgCountRes)).getText().toString());

        // Two parts times the range 3..4 of two members gives "4 SMS messages". In that range only
        // Anil has a ten-digit number, so there is one toast and one send of two parts.
        assertEquals("4 SMS messages", send(screen).split("\n")[0]);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("9123456780", shadow().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(2, shadow().getLastSentMultipartTextMessageParams().getParts().size());

        // Cleared so that the null below shows the second screen sent nothing.
        shadow().clearLastSentMultipartTextMessageParams();
        MemberSMSactivity single = open(R.id.sms_residence);
        // With the default range and a one-letter message padded with spaces, no SMS is sent, yet
        // the screen still finishes after YES.
        type(single, R.id.etMessageRes, " x ");
        send(single);
        assertNull(shadow().getLastSentMultipartTextMessageParams());
        assertTrue(single.isFinishing());
    }

    // The range first shown is the whole list, counted once per member.
    @Test
    public void defaultRangeCountsEachMemberOnce() {
        MemberSMSactivity screen = open(R.id.sms_residence);
        type(screen, R.id.etMessageRes, "Meeting at 5 pm");
        // One 15-character part times four members gives 4. Members without a ten-digit number
        // still count.
        assertEquals("4 SMS messages", send(screen).split("\n")[0]);
    }

    // A cleared start or end: typing goes on, Send and the copies say why and do nothing.
    @Test
    public void blankRangeIsRefused() {
        for (int item : new int[]{R.id.sms_residence, R.id.all_mobile, R.id.all_email}) {
            MemberSMSactivity screen = open(item);
            // all_email blanks the end field and the other items blank the start field, so the
            // loop covers both fields.
            type(screen, item == R.id.all_email ? R.id.etEnd : R.id.etStart, "");
            type(screen, R.id.etMessageRes, "Meeting");
            screen.findViewById(R.id.btnSendRes).performClick();
            // The refusal is a toast shown before any warning, so no dialog exists and the screen
            // stays open.
            assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(screen.isFinishing());
        }
    }

    // all_mobile (Option 2) and all_email (Option 3) copy the members' numbers and e-mails.
    @Test
    public void copiesMobileNumbersAndEmails() {
        int[] items = {R.id.all_mobile, R.id.all_email};
        String[] titles = {"Mobile nos from FC", "Email IDs from FC"};
        // Each entry ends with a semicolon. Sita's nine-digit number is copied, while Gopi, member
        // 4, is in neither list.
        String[] copied = {"9876543210;987654321;9123456780;", "ravi@mail.example;sita@mail.example;anil@mail.example;"};
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        for (int i = 0; i < items.length; i++) {
            MemberSMSactivity screen = open(items[i]);
            assertEquals(titles[i], screen.getTitle().toString());
            screen.findViewById(R.id.btnSendRes).performClick();
            // Send puts the joined list on the clipboard and also shows it in the message field.
            assertEquals(copied[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(copied[i], ((TextView) screen.findViewById(R.id.etMessageRes)).getText().toString());
        }
    }
}
