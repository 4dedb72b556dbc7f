/*
 * Tests My Groups, default subscriptions, incoming group messages and group chat under
 * Robolectric, with one user signed in before each test. Tests seed Places, associations,
 * Subscriptions2/uid/place/group and chats records through Fixtures.put, start a screen or the
 * messaging service, and then read the database, started Intents and posted notifications.
 * myGroups seeds one subscribed group and opens the list. openFirst taps its first row and returns
 * the Intent, and the chat test starts AssociationViewActivity with that Intent.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.Subcriptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupMessagingTest {

    /**
     * Its uid is the second segment of every Subscriptions2 path read here.
     */
    private FirebaseUser user;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        user = Fixtures.signIn("asha@mail.example", "Asha");
    }

    /** Seeds place P1 with groups Club (G1, subscribed, 2 unread) and Band (G2), and opens My Groups as sign-in does. */
    static AssoSubscribedActivity myGroups(FirebaseUser user) {
        // G1 alone gets a Subscriptions2 record, with 2 unread, so My Groups shows one row; G2
        // checks that unsubscribed groups stay out.
        Fixtures.put("Places/P1", Map.of("uniqID", "P1", "place", "Ville", "district", "North", "imgPath", "https://img.example/p1.jpg"));
        Fixtures.put("associations/P1/G1", Map.of("uniqId", "G1", "palceUniqId", "P1", "shortName", "Club", "longName", "Village Club", "place", "Ville", "placeAddress", "North"));
        Fixtures.put("associations/P1/G2", Map.of("uniqId", "G2", "palceUniqId", "P1", "shortName", "Band", "longName", "Brass Band", "place", "Ville"));
        Fixtures.put("Subscriptions2/" + user.getUid() + "/P1/G1", new Subcriptions("P1", "G1", true, 2));
        return Fixtures.start(AssoSubscribedActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssoSubscribedActivity.class));
    }

    /** Taps the first group of My Groups and returns the Intent that opens it. */
    static Intent openFirst(AssoSubscribedActivity activity) {
        Fixtures.laidOut(activity, R.id.RecyclerViewMain).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    // Subscribed groups with unread counts, update check and permissions, tap opens the group once.
    @Test
    public void myGroupsListsAndOpensSubscribedGroup() {
        AssoSubscribedActivity activity = myGroups(user);
        RecyclerView list = activity.findViewById(R.id.RecyclerViewMain);
        assertEquals(1, list.getAdapter().getItemCount());
        // Fine location is among the permissions the screen requests when it opens.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        Intent open = openFirst(activity);
        assertEquals("Club", Fixtures.text(list, 0, R.id.textViewAssoShortName));
        // The badge shows the unread count 2 from the subscription record.
        assertEquals("2", Fixtures.text(list, 0, R.id.notification_badge));
        assertEquals(AssociationViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("P1", open.getStringExtra("PlacesUniqID"));
        assertEquals("https://img.example/p1.jpg", open.getStringExtra("PlaceImageUrl"));
        // The count travels as the string "2", not as a number.
        assertEquals("2", open.getStringExtra("ChatCount"));
        assertEquals("G1", ((Association) open.getSerializableExtra("AssociationObj")).getUniqId());

        // After the started activities are cleared, a change to the place record must not start
        // the group screen again.
        shadowOf(activity).clearNextStartedActivities();
        Fixtures.put("Places/P1/place", "Ville Nova");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With the place record removed, the tap still opens the group and sends no image URL.
        Fixtures.put("Places/P1", null); // a group whose place record is gone still opens
        assertNull(openFirst(activity).getStringExtra("PlaceImageUrl"));
    }

    // A new user gets the default groups' topics and Subscriptions2 records.
    @Test
    public void newUserGetsDefaultSubscriptions() {
        // The topics are copied first so unsubscribing does not change the set being looped over;
        // this leaves the new user with no topics.
        for (String topic : new ArrayList<>(FirebaseMessaging.getInstance().getTopics())) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        Fixtures.start(AssoSubscribedActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssoSubscribedActivity.class));

        // Seven topics and, below, seven Subscriptions2 records, one for each default group.
        assertEquals(7, FirebaseMessaging.getInstance().getTopics().size());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("-LhAcJUOaQFQSMrWr26A"));
        Subcriptions record = Fixtures.read("Subscriptions2/" + user.getUid() + "/-Le_Jky6wf6fViIu2ric/-LhAcJUOaQFQSMrWr26A", Subcriptions.class);
        // Default records start subscribed with 0 unread.
        assertTrue(record.isSubscribed());
        assertEquals(0, record.getNotificationCount());
        int records = 0;
        // Records are grouped by place, so each place's children are added up.
        for (DataSnapshot place : Fixtures.read("Subscriptions2/" + user.getUid()).getChildren()) {
            records += place.getChildrenCount();
        }
        assertEquals(7, records);
    }

    // A group message raises the unread count, which open My Groups follows, and is
    // shown as a notification that opens the app.
    @Test
    public void receivedMessageIsCountedAndShown() {
        // Clearing the static instance makes the notification manager be built again in this test.
        ReflectionHelpers.setStaticField(MyNotificationManager.class, "mInstance", null);
        AssoSubscribedActivity activity = myGroups(user);

        // The message's place and group ids select Subscriptions2/uid/P1/G1.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Map.of(
                "placeUniqId", "P1", "assoUniqId", "G1", "msgUserName", "Ravi", "messageText", "Meeting at six")));
        idleMainLooper();

        // 2 seeded plus 1 received gives 3.
        assertEquals(3, Fixtures.read("Subscriptions2/" + user.getUid() + "/P1/G1", Subcriptions.class).getNotificationCount());
        // The open list's badge follows to 3 without being reopened.
        assertEquals("3", Fixtures.text(activity.findViewById(R.id.RecyclerViewMain), 0, R.id.notification_badge));
        assertEquals(AssociationViewActivity.class.getName(), openFirst(activity).getComponent().getClassName());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ravi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Meeting at six", shadowOf(notification).getContentText().toString());
        // Tapping the notification starts GoogleSignInActivity.
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        FirebaseAuth.getInstance().signOut(); // a message that comes while signed out is shown and counted nowhere
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Map.of(
                "placeUniqId", "P1", "assoUniqId", "G1", "msgUserName", "Ravi", "messageText", "Moved to seven")));
        idleMainLooper();
        // The latest notification now shows the new text, while the count stays at 3.
        assertEquals("Moved to seven", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
        assertEquals(3, Fixtures.read("Subscriptions2/" + user.getUid() + "/P1/G1", Subcriptions.class).getNotificationCount());
    }

    // The chat badge, its reset, the group's messages read and one posted.
    @Test
    public void groupChatReadsAndPostsMessages() {
        Fixtures.put("chats/P1/G1/m1", Map.of("uniqId", "m1", "messageText", "Hello", "msgUserName", "Ravi", "messageTime", 1));
        // Starts the group screen with the Intent that the My Groups tap produced.
        AssociationViewActivity group = Fixtures.start(AssociationViewActivity.class, openFirst(myGroups(user)));

        LayerDrawable icon = (LayerDrawable) ((Toolbar) group.findViewById(R.id.action_bar)).getMenu().findItem(R.id.chat_residence).getIcon();
        // The chat icon's count layer holds "2", taken from the ChatCount extra.
        assertEquals("2", ReflectionHelpers.getField(icon.findDrawableByLayerId(R.id.ic_chat_count), "mCount"));
        // 3 is written after the screen opened with 2; the menu tap still leaves 0, so it resets
        // the count rather than subtracting what was shown.
        Fixtures.put("Subscriptions2/" + user.getUid() + "/P1/G1/notificationCount", 3); // counted while the group is open
        shadowOf(group).clickMenuItem(R.id.chat_residence);
        idleMainLooper();
        assertEquals(0, Fixtures.read("Subscriptions2/" + user.getUid() + "/P1/G1", Subcriptions.class).getNotificationCount());

        MemberChat chat = Fixtures.start(MemberChat.class, shadowOf(group).getNextStartedActivity());
        ListView lines = chat.findViewById(R.id.listViewChat);
        // Each line is the sender name, a colon and the text.
        assertEquals("Ravi: Hello", lines.getAdapter().getItem(0));
        EditText message = chat.findViewById(R.id.eTextMessage);
        // Surrounding spaces are trimmed before posting, and the box is emptied after a send.
        message.setText("  See you there ");
        chat.findViewById(R.id.btnSend).performClick();
        idleMainLooper();
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Asha: See you there", lines.getAdapter().getItem(1));
        assertEquals("", message.getText().toString());

        // A message of spaces only is not posted, so the database still holds 2 messages.
        message.setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        idleMainLooper();
        assertEquals(2, Fixtures.read("chats/P1/G1").getChildrenCount());
    }
}
