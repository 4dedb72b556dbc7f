/*
 * Robolectric tests for one place's group screens: the list, the add and edit screen, the group
 * view, My Groups, and the map and transport parts reached from the view. Shared helpers write
 * groups and members under place P through Fixtures and start screens with the extras the app
 * passes between them; GroupSmsTest reuses member, group, view and ADMIN. Most tests sign in and
 * write data before starting a screen. After a save they run idleMainLooper so that queued
 * main-thread work is done before the database is read back.
 */
package com.garrario.smartvillage;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.MapData;
import com.garrario.smartvillage.model.Member;
import com.garrario.smartvillage.model.Subcriptions;
import com.garrario.smartvillage.model.Transport;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Place id used in the database paths these tests build. The list test also stores a group
     * under "other" to show that it is left out.
     */
    static final String P = "place1";
    /**
     * Admin e-mail stored on every group and member that the helpers build. GroupSmsTest signs in
     * with it.
     */
    static final String ADMIN = "admin@mail.example";

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    /**
     * Builds a group with fixed place details but does not store it; view does that. The id comes
     * back from getUniqId, and locked decides whether the gate in lockedGroupAdmitsMembersOnly
     * applies.
     */
    static Association group(String id, String shortName, String longName, boolean locked) {
        return new Association(ADMIN, P, id, 1, locked, false, false, shortName, longName, "Green Village",
                10.5, 76.25, null, "Founded 1990", "North District", "", false, false, false, false, false, false);
    }

    static Member member(int no, String name, String mobile, String email, boolean leader) {
        // Builds member m<no> with house code H<no> and house "House <no>". Latitude is 10.0 + no,
        // so member 2 sits at 12.0, as showsMembersOnMap checks. A leader gets "President" and 1;
        // any other member gets an empty role and 99.
        Member member = new Member("m" + no, no, "H" + no, false, false, "House " + no, name, mobile, email, "", "",
                10.0 + no, 76.0, null, ADMIN, "", leader, leader ? "President" : "", leader ? 1 : 99);
        // Every member is stored under group a1, whatever group a test then views.
        Fixtures.put("residents/" + P + "/a1/m" + no, member);
        return member;
    }

    /** The extras that AssociationListActivity sends for a tapped group. */
    static AssociationViewActivity view(Association group) {
        // The group is stored before the view starts so that the view can read it back by id. The
        // intent carries the extras the list sends, plus the group object itself.
        Fixtures.put("associations/" + P + "/" + group.getUniqId(), group);
        return Fixtures.start(AssociationViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssociationViewActivity.class)
                .putExtra("PlacesUniqID", P).putExtra("PlaceName", "Green Village")
                .putExtra("PlaceAddress", "North District").putExtra("AssociationObj", group));
    }

    // A place's groups sorted by shortName, searched by short or long name, also before they came (a row that
    // shows a group without a photo keeps no earlier photo's load), a row opens the group.
    @Test
    public void listsSortsSearchesAndOpensGroups() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        Fixtures.put("associations/" + P + "/a1", group("a1", "Zeta", "Farmers Club", false));
        Fixtures.put("associations/" + P + "/a2", group("a2", "Alpha", "Youth Club", false));
        // Only Alpha has a photo path, so the search below can reuse Alpha's row for a group that
        // has none.
        Fixtures.put("associations/" + P + "/a2/imgPath", "file:///alpha.jpg");
        Fixtures.put("associations/" + P + "/a3", group("a3", "Mid", "Women Union", false));
        // a4 belongs to another place, so the list for P shows three groups.
        Fixtures.put("associations/other/a4", group("a4", "Other", "Other Club", false));
        Intent extras = new Intent()
                .putExtra("PlacesUniqID", P).putExtra("PlaceName", "Green Village").putExtra("PlaceAddress", "North District");
        // As the comment above says, searching must also work before the groups arrive. This
        // helper covers that case with the same extras and search item before the list is started
        // normally.
        Fixtures.searchBeforeData(AssociationListActivity.class, extras, R.id.itemSearchAso);
        AssociationListActivity list = Fixtures.start(AssociationListActivity.class, extras);
        RecyclerView rv = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Rows are sorted by shortName (Alpha, Mid, Zeta), whatever their ids a1..a3.
        assertEquals("Alpha", Fixtures.text(rv, 0, R.id.textViewAssoShortName));
        assertEquals("Mid", Fixtures.text(rv, 1, R.id.textViewAssoShortName));
        assertEquals("Zeta", Fixtures.text(rv, 2, R.id.textViewAssoShortName));

        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.itemSearchAso).getActionView();
        // "CLUB" matches long names regardless of case: Farmers Club and Youth Club contain
        // "club", Women Union does not.
        Fixtures.search(search, "CLUB");
        rv = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        assertEquals(2, rv.getAdapter().getItemCount());
        // "zet" matches only Zeta, through its short name.
        Fixtures.search(search, "zet");
        rv = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Row 0 now shows Zeta, which has no photo, where Alpha and its photo sat before. The row
        // must carry no leftover photo load.
        Fixtures.noPhotoLoad(rv.findViewHolderForAdapterPosition(0).itemView, R.id.imgPhotoasso);

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AssociationViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(P, intent.getStringExtra("PlacesUniqID"));
        // The tapped row is Zeta, stored as a1, and its object travels as a Serializable extra.
        assertEquals("a1", ((Association) intent.getSerializableExtra("AssociationObj")).getUniqId());
    }

    // fab_add, photo, GPS position, lock and section flags; Save writes the group and its photo.
    @Test
    public void addsGroupWithPhotoGpsLockAndFlags() throws Exception {
        Fixtures.signIn(ADMIN, "Admin");
        // GPS fix that the location button copies into the form; the saved group is checked for
        // 11.25 and 75.5.
        Fixtures.gps(11.25, 75.5);
        Intent extras = new Intent()
                .putExtra("PlacesUniqID", P).putExtra("PlaceName", "Green Village").putExtra("PlaceAddress", "North District");
        Fixtures.searchBeforeData(AssociationListActivity.class, extras, R.id.itemSearchAso);
        AssociationListActivity list = Fixtures.start(AssociationListActivity.class, extras);
        list.findViewById(R.id.fab_add).performClick();
        AssociationAddActivity add = Fixtures.start(AssociationAddActivity.class, shadowOf(list).getNextStartedActivity());
        // The My Group switch is hidden on the add screen.
        assertEquals(View.GONE, add.findViewById(R.id.swMyGroup).getVisibility());

        add.findViewById(R.id.imgPhotoAsso).performClick();
        Fixtures.pickPhoto(add);
        ((EditText) add.findViewById(R.id.editTextLatitude)).setText("");
        add.findViewById(R.id.btnSave).performClick(); // blank latitude: nothing saved, the screen stays
        assertEquals("Please enter valid numbers for member no, latitude and longitude", ShadowToast.getTextOfLatestToast());
        // Nothing exists under P yet, so a null value proves the refused Save wrote nothing.
        assertNull(Fixtures.read("associations/" + P).getValue(Object.class));
        assertFalse(add.isFinishing());
        // Fills latitude and longitude from the GPS fix set above.
        add.findViewById(R.id.imgButtonLatiLong).performClick();
        ((EditText) add.findViewById(R.id.editTextMemberNo)).setText("4");
        ((EditText) add.findViewById(R.id.editTextShortName)).setText("FC");
        ((EditText) add.findViewById(R.id.editTextLongName)).setText("Farmers Club");
        ((CheckBox) add.findViewById(R.id.checkBoxLocked)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cbShops)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cbTransport)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        // Runs queued main-thread work so the writes have landed before the reads below.
        idleMainLooper();

        DataSnapshot groups = Fixtures.read("associations/" + P);
        assertEquals(1, groups.getChildrenCount());
        Association saved = groups.getChildren().iterator().next().getValue(Association.class);
        assertEquals("Farmers Club", saved.getLongName());
        // The member number 4 typed above comes back as the serial number.
        assertEquals(4, saved.getSerialNo());
        assertEquals(ADMIN, saved.getAdminEmailId());
        assertEquals(11.25, saved.getLatitude(), 0);
        assertEquals(75.5, saved.getLongitude(), 0);
        assertTrue(saved.isLocked() && saved.isShopsFlag() && saved.isTransportFlag());
        assertFalse(saved.isWorkersFlag());
        // The photo is stored under the short name followed by the generated id, for example
        // associationspics/FC<id>.jpg.
        assertTrue(Fixtures.stored("associationspics/FC" + saved.getUniqId() + ".jpg").isFile());
        assertTrue(saved.getImgPath() != null);
        assertTrue(add.isFinishing());
    }

    // TvMoreAsso on the group view opens the edit screen; its editor's Update saves the change.
    @Test
    public void editsGroup() throws Exception {
        Fixtures.signIn(ADMIN, "Admin");
        AssociationViewActivity view = view(group("a1", "FC", "Farmers Club", false));
        view.findViewById(R.id.TvMoreAsso).performClick();
        AssociationAddActivity edit = Fixtures.start(AssociationAddActivity.class, shadowOf(view).getNextStartedActivity());
        // An existing group opens in edit mode: Update shows and Save is hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdate).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnSave).getVisibility());

        ((EditText) edit.findViewById(R.id.editTextLongName)).setText("Farmers Co-op Club");
        ((CheckBox) edit.findViewById(R.id.cbWorkers)).setChecked(true);
        edit.findViewById(R.id.btnUpdate).performClick();
        idleMainLooper();

        Association saved = Fixtures.read("associations/" + P + "/a1", Association.class);
        assertEquals("Farmers Co-op Club", saved.getLongName());
        assertEquals("FC", saved.getShortName());
        assertTrue(saved.isWorkersFlag());
        // There is still one group under P, so Update rewrote a1 instead of adding a copy.
        assertEquals(1, Fixtures.read("associations/" + P).getChildrenCount());
        assertTrue(edit.isFinishing());

        Fixtures.signIn("itor@mail.example", "Itor"); // part of the listed editor@mail.example, not listed
        // The same group is viewed by that user, and editButtons checks the edit screen's buttons
        // against View.GONE for this e-mail.
        view = view(group("a1", "FC", "Farmers Club", false));
        view.findViewById(R.id.TvMoreAsso).performClick();
        Fixtures.editButtons(Fixtures.start(AssociationAddActivity.class, shadowOf(view).getNextStartedActivity()), "itor@mail.example", View.GONE);
    }

    // Delete shows only while the group has no members, and removes the group.
    @Test
    public void deletesGroupOnlyWithoutMembers() throws Exception {
        Fixtures.signIn(ADMIN, "Admin");
        member(1, "Ravi", "9876543210", "ravi@mail.example", false);
        AssociationViewActivity full = view(group("a1", "FC", "Farmers Club", false));
        full.findViewById(R.id.TvMoreAsso).performClick();
        AssociationAddActivity edit = Fixtures.start(AssociationAddActivity.class, shadowOf(full).getNextStartedActivity());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdate).getVisibility());
        // While a member is stored under a1, Delete is hidden but Update still shows.
        assertEquals(View.GONE, edit.findViewById(R.id.btnDelete).getVisibility());

        // Removing every a1 member and reopening the view makes Delete show.
        Fixtures.put("residents/" + P + "/a1", null);
        AssociationViewActivity empty = view(group("a1", "FC", "Farmers Club", false));
        empty.findViewById(R.id.TvMoreAsso).performClick();
        edit = Fixtures.start(AssociationAddActivity.class, shadowOf(empty).getNextStartedActivity());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnDelete).getVisibility());
        edit.findViewById(R.id.btnDelete).performClick();
        // Confirms the delete in the dialog that Delete opens.
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);

        assertNull(Fixtures.read("associations/" + P + "/a1").getValue(Object.class));
        // After the delete, the screen moves on to the place list.
        assertEquals(PlaceListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    // Details, members and leaders previews (a leader's row reused for one without a photo keeps no photo load),
    // and the place sections whose flags are on.
    @Test
    public void viewsGroupWithMembersLeadersAndSections() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        member(1, "Ravi", "9876543210", "ravi@mail.example", true);
        member(2, "Sita", "9876543211", "sita@mail.example", true);
        // Only Sita, m2, has a photo, so only one leader row has a photo load that a rebind could
        // leave behind.
        Fixtures.put("residents/" + P + "/a1/m2/imgPath", "file:///sita.jpg");
        Fixtures.put("shopsServices/" + P + "/s1", Collections.singletonMap("shopName", "Bakery"));
        Association group = group("a1", "FC", "Farmers Club", false);
        // Only the shops flag is set, so Shops shows with its one stored shop while Workers and
        // Transport stay hidden.
        group.setShopsFlag(true);
        AssociationViewActivity view = view(group);

        assertEquals("Farmers Club", ((TextView) view.findViewById(R.id.TvLongName)).getText().toString());
        assertEquals("FC", ((TextView) view.findViewById(R.id.TvShortName)).getText().toString());
        // Both members are leaders, so they fill both the member list and the leader list.
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.RecyclerViewMembers)).getAdapter().getItemCount());
        RecyclerView leaders = view.findViewById(R.id.RecyclerViewOfficeBearers);
        assertEquals(2, leaders.getAdapter().getItemCount());
        Fixtures.noPhotoLoad(Fixtures.rebind(leaders, 1, 0), R.id.imgPhotoAsso);
        assertEquals(View.VISIBLE, view.findViewById(R.id.CardViewShops).getVisibility());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.RecyclerViewShops)).getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.CardViewWorkers).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.CardViewTransport).getVisibility());
        // An unlocked group opens without any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A locked group refuses a non-member ("No Permission", Close leaves) and lets a member in.
    @Test
    public void lockedGroupAdmitsMembersOnly() throws Exception {
        // Ravi is stored before anyone signs in. The outcome then follows the signed-in e-mail:
        // Ravi's matches a member, the stranger's does not.
        member(1, "Ravi", "9876543210", "ravi@mail.example", false);
        Fixtures.signIn("stranger@mail.example", "Stranger");
        AssociationViewActivity refused = view(group("a1", "FC", "Farmers Club", true));
        AlertDialog gate = Fixtures.dialog();
        assertEquals("No Permission", ((TextView) gate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // While refused, the members list gets no adapter at all.
        assertNull(((RecyclerView) refused.findViewById(R.id.RecyclerViewMembers)).getAdapter());
        // The positive button is Close, and it finishes the view.
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(refused.isFinishing());

        // Clears the recorded dialogs so that the null below refers only to the second view.
        ShadowDialog.reset();
        Fixtures.signIn("ravi@mail.example", "Ravi");
        AssociationViewActivity admitted = view(group("a1", "FC", "Farmers Club", true));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((RecyclerView) admitted.findViewById(R.id.RecyclerViewMembers)).getAdapter().getItemCount());
        assertFalse(admitted.isFinishing());

        // An e-mail that is only part of a member's is refused; a member without e-mail keeps no one out.
        Fixtures.signIn("avi@mail.example", "Avi");
        view(group("a1", "FC", "Farmers Club", true));
        assertEquals("No Permission", ((TextView) Fixtures.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Member m0 has a null e-mail. Ravi is still admitted and now sees two members.
        member(0, "Anon", "9876543200", null, false);
        Fixtures.signIn("ravi@mail.example", "Ravi");
        assertEquals(2, ((RecyclerView) view(group("a1", "FC", "Farmers Club", true)).findViewById(R.id.RecyclerViewMembers)).getAdapter().getItemCount());
    }

    // On the group view: swMyGroup writes/removes Subscriptions2/<uid>/<place>/<group> and the topic.
    @Test
    public void subscribesOnGroupView() throws Exception {
        FirebaseUser user = Fixtures.signIn("villager@mail.example", "Villager");
        // Record path for this user, place and group v1. Its last segment, v1, is also the
        // messaging topic that switchMyGroup checks.
        String path = "Subscriptions2/" + user.getUid() + "/" + P + "/v1";
        AssociationViewActivity view = view(group("v1", "FC", "Farmers Club", false));
        Switch myGroup = view.findViewById(R.id.swMyGroup);
        // The switch starts off because no record exists yet.
        assertFalse(myGroup.isChecked());

        switchMyGroup(myGroup, path, true);
        // The toast names the group by its short name.
        assertEquals("Sucessfully Subscribed FC", ShadowToast.getTextOfLatestToast());

        // Switching off removes both the record and the topic.
        switchMyGroup(myGroup, path, false);
    }

    // The group list, a group view and My Groups have as many database listeners after a return from a child screen.
    @Test
    public void groupScreensKeepTheirListenersOnReturn() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        Association group = group("a1", "FC", "Farmers Club", false);
        Fixtures.put("associations/" + P + "/a1", group);
        Intent place = new Intent().putExtra("PlacesUniqID", P).putExtra("PlaceName", "Green Village");
        // Each screen is fully set up and then handed to Fixtures.restart for the return check
        // described above.
        Fixtures.restart(Robolectric.buildActivity(AssociationListActivity.class, place).setup());
        Fixtures.restart(Robolectric.buildActivity(AssociationViewActivity.class, new Intent(place).putExtra("AssociationObj", group)).setup());
        // My Groups is started without any extras.
        Fixtures.restart(Robolectric.buildActivity(AssoSubscribedActivity.class).setup());
    }

    /** Switches swMyGroup and checks the Subscriptions2 record at this path and the topic of the group it ends with. */
    private static void switchMyGroup(Switch myGroup, String path, boolean on) {
        myGroup.setChecked(on);
        // Lets the queued write and topic change finish before anything is checked.
        idleMainLooper();
        if (on) {
            // A new subscription is stored as subscribed with a notification count of 0.
            Subcriptions record = Fixtures.read(path, Subcriptions.class);
            assertTrue(record.isSubscribed());
            assertEquals(0, record.getNotificationCount());
        } else {
            assertNull(Fixtures.read(path).getValue(Object.class));
        }
        // The topic is the path's last segment; for Subscriptions2/<uid>/place1/v1 that is v1, and
        // it must be present only while the switch is on.
        assertEquals(on, FirebaseMessaging.getInstance().getTopics().contains(path.substring(path.lastIndexOf('/') + 1)));
    }

    // On the edit screen: a group joined there is in My Groups, left there is gone.
    @Test
    public void subscribesOnEditScreenIntoMyGroups() throws Exception {
        FirebaseUser user = Fixtures.signIn("villager@mail.example", "Villager");
        String path = "Subscriptions2/" + user.getUid() + "/" + P + "/e1";
        AssociationViewActivity view = view(group("e1", "FC", "Farmers Club", false));
        view.findViewById(R.id.TvMoreAsso).performClick();
        AssociationAddActivity edit = Fixtures.start(AssociationAddActivity.class, shadowOf(view).getNextStartedActivity());
        // The edit screen has its own My Group switch, unlike the add screen, where it is hidden.
        Switch myGroup = edit.findViewById(R.id.swMyGroup);

        switchMyGroup(myGroup, path, true);
        // My Groups is opened after joining and must list the joined group, FC.
        AssoSubscribedActivity myGroups = Fixtures.start(AssoSubscribedActivity.class, new Intent());
        RecyclerView rv = Fixtures.laidOut(myGroups, R.id.RecyclerViewMain);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("FC", Fixtures.text(rv, 0, R.id.textViewAssoShortName));

        // Leaving from the edit screen removes both the record and the topic.
        switchMyGroup(myGroup, path, false);
    }

    // Menu map_residence opens MapActivity with one marker per member.
    @Test
    public void showsMembersOnMap() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        member(1, "Ravi", "9876543210", "ravi@mail.example", false);
        member(2, "Sita", "9876543211", "sita@mail.example", false);
        AssociationViewActivity view = view(group("a1", "FC", "Farmers Club", false));
        // The menu click queues MapActivity rather than showing a map inside the view.
        shadowOf(view).clickMenuItem(R.id.map_residence);

        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("FC", intent.getStringExtra("MapHeading"));
        // The view sends marker shape 2 for the members' markers.
        assertEquals(2, intent.getIntExtra("MarkerShape", 0));
        List<MapData> markers = (List<MapData>) intent.getSerializableExtra("MapList");
        assertEquals(2, markers.size());
        // Markers follow member order: the header is the house code H1, and the details join the
        // name and the house.
        assertEquals("H1", markers.get(0).getHeader());
        assertEquals("Ravi, House 1", markers.get(0).getDetails());
        // Sita's latitude is 10.0 + 2 = 12.0, as set by member().
        assertEquals(12.0, markers.get(1).getLatitude(), 0);
    }

    // A section switched on after the view first showed it hidden shows on return.
    @Test
    public void sectionSwitchedOnShows() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        Association group = group("a1", "FC", "Farmers Club", false);
        Fixtures.put("associations/" + P + "/a1", group);
        // Built directly rather than through view(), with the group already stored and its shops
        // flag off.
        ActivityController<AssociationViewActivity> controller = Robolectric.buildActivity(AssociationViewActivity.class,
                new Intent().putExtra("PlacesUniqID", P).putExtra("PlaceName", "Green Village").putExtra("AssociationObj", group)).setup();
        idleMainLooper();
        assertEquals(View.GONE, controller.get().findViewById(R.id.CardViewShops).getVisibility());

        // Only the stored shopsFlag changes. The group object in the intent still has it off.
        Fixtures.put("associations/" + P + "/a1/shopsFlag", true);
        // The view leaves and returns through the whole lifecycle. Shops then shows even though
        // the intent's group is unchanged, while Workers stays hidden.
        controller.pause().stop().restart().start().resume();
        idleMainLooper();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.CardViewShops).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.CardViewWorkers).getVisibility());
    }

    // The group view's trip dialog keeps the stored time, Update writes, Delete removes.
    @Test
    public void updatesAndDeletesTripFromGroupView() throws Exception {
        Fixtures.signIn("villager@mail.example", "Villager");
        // 197 is the stored arrival time that the edit dialog must keep through Update.
        Fixtures.put("Transport/" + P + "/t1", new Transport("t1", "Bus", "Morning Express", "Via Town", 197, ADMIN));
        Association group = group("a1", "FC", "Farmers Club", false);
        // The transport flag makes the transport section and its list show on the view.
        group.setTransportFlag(true);
        AssociationViewActivity view = view(group);

        // Tapping the trip row opens its edit dialog.
        Fixtures.laidOut(view, R.id.RecyclerViewTransport).findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) Fixtures.dialog().findViewById(R.id.etServiceName)).setText("Early Express");
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        Transport saved = Fixtures.read("Transport/" + P + "/t1", Transport.class);
        assertEquals("Early Express", saved.getSeriviceName());
        assertEquals(197, saved.getArrivalTime());
        // The editor becomes the signed-in user instead of ADMIN, who created the trip.
        assertEquals("villager@mail.example", saved.getEditorEmail());

        Fixtures.laidOut(view, R.id.RecyclerViewTransport).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The neutral press followed by a positive press removes the trip record, as the null read
        // below shows.
        Fixtures.press(DialogInterface.BUTTON_NEUTRAL);
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read("Transport/" + P + "/t1").getValue(Object.class));
    }
}
