/*
 * Tests the screens that list a group's members, add or edit one member, and add or edit a
 * member's family. Data is seeded into the test database under the residents and familyMembers
 * paths. Screens are started with the Intent a real caller sends, or with the next Intent that a
 * tapped screen started, so navigation runs as a tap would. What a user may see or change depends
 * on the signed-in email. That email is compared with the AutorizedEditors extra, which holds
 * ADMIN only, and with the member's own email.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.Member;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** A group's members and their families (MemberActivity, MemberAddActivity, MemberFamilyAddAct). */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * ADMIN is the only address in the AutorizedEditors extra, so signing in as ADMIN makes the
     * user an editor of the group.
     */
    private static final String ADMIN = "admin@mail.example";
    /**
     * MEMBERS is residents/<place>/<group>, using the PlacesUniqID (P1) and AssoUniqID (A1) extras
     * that members() sends.
     */
    private static final String MEMBERS = "residents/P1/A1";
    /**
     * FAMILY adds the member key k1, which is Carol. openMember(1) opens Carol because she is row
     * 1 in serialNo order.
     */
    private static final String FAMILY = "familyMembers/P1/A1/k1";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test starts from an empty store with ADMIN signed in as an
        // editor.
        Fixtures.reset();
        Fixtures.signIn(ADMIN, "Admin");
    }

    // Members sorted by serialNo; each field the filter covers finds its member, and typing
    // before the members came stops nothing; a row that shows a member without a photo keeps no earlier photo's load.
    @Test
    public void listsMembersBySerialNoAndSearches() {
        seedMembers();
        // Bob (k3) is row 0 and now has a photo, so later the row at position 0 first shows a
        // photo.
        Fixtures.put(MEMBERS + "/k3/imgPath", "file:///bob.jpg");
        // Typing into a separate instance before its data arrives must not break the instance
        // started on the next line.
        Fixtures.searchBeforeData(MemberActivity.class, members(false, false), R.id.itemSearchRes);
        MemberActivity list = Fixtures.start(MemberActivity.class, members(false, false));
        RecyclerView rv = list.findViewById(R.id.RecyclerViewMain);
        // serialNo order 1, 2, 3 gives Bob, Carol, Alice. Key order k1, k2, k3 would give Carol,
        // Alice, Bob, and name order would give Alice, Bob, Carol.
        assertEquals(Arrays.asList("Bob", "Carol", "Alice"), rows(rv));
        // The title joins the AssoShortName extra with the member count.
        assertEquals("Club(3 Members)", list.getTitle().toString());
        // Each query hits one member through a different field. BOB tests case on the name, rose
        // Alice's house name, h3 Carol's house id, teacher Bob's third line, the number Carol's
        // mobile, twins Alice's family field and farm Bob's works.
        String[][] queries = {{"BOB", "Bob"}, {"rose", "Alice"}, {"h3", "Carol"}, {"teacher", "Bob"},
                {"9000000003", "Carol"}, {"twins", "Alice"}, {"farm", "Bob"}};
        SearchView search = Fixtures.find(list.getWindow().getDecorView(), SearchView.class);
        for (String[] query : queries) {
            Fixtures.search(search, query[0]);
            // The query itself is the assertion message, so a failure names the query that failed.
            assertEquals(query[0], Arrays.asList(query[1]), rows(rv));
        }
        // "rose" leaves only Alice, who has no photo, at position 0, the holder that showed Bob's
        // photo before.
        Fixtures.search(search, "rose");
        Fixtures.noPhotoLoad(Fixtures.laidOut(rv).findViewHolderForAdapterPosition(0).itemView, R.id.imgPhotoAsso);
        // An empty query brings back all three members.
        Fixtures.search(search, "");
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    // The leaders list holds only the group's leaders.
    @Test
    public void listsLeaders() {
        seedMembers();
        MemberActivity list = Fixtures.start(MemberActivity.class, members(true, false));
        // Only Bob is seeded with leader set to true.
        assertEquals(Arrays.asList("Bob"), rows(list.findViewById(R.id.RecyclerViewMain)));
        assertEquals("Club(1 Leaders)", list.getTitle().toString());
    }

    // The locked-group gate: an ordinary member sees the leaders; an outsider is refused.
    @Test
    public void lockedGroupLeadersForMemberOnly() throws Exception {
        seedMembers();
        Fixtures.signIn("alice@mail.example", "Alice");
        MemberActivity list = Fixtures.start(MemberActivity.class, members(true, true));
        // No dialog means the locked group let her in; the list then shows its one leader.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, rows(list.findViewById(R.id.RecyclerViewMain)).size());

        // "ice@" is part of alice@ (a member), "min@" part of admin@ (an editor): both are outsiders.
        for (String email : new String[]{"stranger@mail.example", "ice@mail.example", "min@mail.example"}) {
            Fixtures.signIn(email, "Stranger");
            list = Fixtures.start(MemberActivity.class, members(true, true));
            AlertDialog refused = Fixtures.dialog();
            assertTrue(email, refused.isShowing());
            // With access refused the list never gets an adapter, so no member data is shown.
            assertNull(((RecyclerView) list.findViewById(R.id.RecyclerViewMain)).getAdapter());
            Fixtures.press(DialogInterface.BUTTON_POSITIVE);
            // Confirming the refusal dialog finishes the screen.
            assertTrue(list.isFinishing());
        }
    }

    // An editor adds a member with photo and GPS position.
    @Test
    public void addsMemberWithPhotoAndGps() {
        // The GPS fix is set before the form starts, so the position button on the form can read
        // it.
        Fixtures.gps(12.5, 76.25);

        // ADMIN is an editor, so the fab_add button is shown and starts MemberAddActivity.
        MemberActivity list = Fixtures.start(MemberActivity.class, members(false, false));
        list.findViewById(R.id.fab_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MemberAddActivity.class.getName(), next.getComponent().getClassName());
        MemberAddActivity add = Fixtures.start(MemberAddActivity.class, next);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnSave).getVisibility());
        type(add, R.id.editTextMemberNo, "4");
        type(add, R.id.editTextFamilyHead, "Dan");
        type(add, R.id.editTextMobileNo, "9000000004");
        // A blank latitude makes the save fail its number check: a toast appears, nothing is
        // written under MEMBERS, and the form stays open.
        type(add, R.id.editTextLatitude, "");
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();
        assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
        assertNull(Fixtures.read(MEMBERS, Object.class));
        assertFalse(add.isFinishing());
        // This fills latitude and longitude from the GPS fix, 12.5 and 76.25, which are checked
        // after saving.
        add.findViewById(R.id.imgButtonLatiLong).performClick();
        add.findViewById(R.id.imgPhotoAsso).performClick();
        Fixtures.pickPhoto(add);
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();

        // The new member is the only child under MEMBERS; its key is generated and reused in the
        // photo path below.
        DataSnapshot saved = Fixtures.read(MEMBERS).getChildren().iterator().next();
        Member member = saved.getValue(Member.class);
        assertEquals("Dan", member.getFamilyHead());
        assertEquals(4, member.getSerialNo());
        assertEquals(12.5, member.getLatitude(), 0);
        assertEquals(76.25, member.getLongitude(), 0);
        assertNotNull(member.getImgPath());
        // The photo is stored at residentpics/<AssoShortName>/<member key>.jpg.
        assertTrue(Fixtures.stored("residentpics/Club/" + saved.getKey() + ".jpg").exists());
        assertTrue(add.isFinishing());
    }

    // An editor's change is saved by Update, by Up and by Back.
    @Test
    public void editsMemberByUpdateUpAndBack() {
        seedMembers();
        // Row 2 is Alice (k2). Each way writes "Baker" plus its index, so a stale value from the
        // previous pass could not pass the check.
        for (int way = 0; way < 3; way++) {
            MemberAddActivity edit = openMember(2);
            type(edit, R.id.editTextWorks, "Baker" + way);
            if (way == 0) {
                edit.findViewById(R.id.btnUpdate).performClick();
            } else if (way == 1) {
                shadowOf(edit).clickMenuItem(android.R.id.home);
            } else {
                edit.onBackPressed();
            }
            idleMainLooper();
            assertEquals("Baker" + way, Fixtures.read(MEMBERS + "/k2", Member.class).getWorks());
            // The family head is unchanged, which shows that the save keeps the fields that were
            // not edited.
            assertEquals("Alice", Fixtures.read(MEMBERS + "/k2", Member.class).getFamilyHead());
            assertTrue(edit.isFinishing());
        }
        // A blank rank writes nothing by any way; Update and Up keep the screen open.
        for (int way = 0; way < 3; way++) {
            MemberAddActivity edit = openMember(2);
            type(edit, R.id.editTextRank, "");
            type(edit, R.id.editTextWorks, "Cook");
            if (way == 0) {
                edit.findViewById(R.id.btnUpdate).performClick();
            } else if (way == 1) {
                shadowOf(edit).clickMenuItem(android.R.id.home);
            } else {
                edit.onBackPressed();
            }
            idleMainLooper();
            assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
            assertEquals("Baker2", Fixtures.read(MEMBERS + "/k2", Member.class).getWorks());
            // Only Back (way 2) closes the screen despite the refusal; Update and Up keep the form
            // open.
            assertEquals(way == 2, edit.isFinishing());
        }
    }

    // A member without family is deleted with its photo.
    @Test
    public void deletesMemberWithoutFamily() throws Exception {
        seedMembers();
        // An https photo URL marks the member as having a photo; the stored file at
        // residentpics/Club/k2.jpg is what the delete must remove.
        Fixtures.put(MEMBERS + "/k2/imgPath", "https://photos.example/k2.jpg");
        File photo = Fixtures.stored("residentpics/Club/k2.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        // Alice (k2) has no family, because FAMILY sits under Carol's key k1, so Delete is
        // offered.
        MemberAddActivity edit = openMember(2);
        edit.findViewById(R.id.btnDelete).performClick();
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read(MEMBERS + "/k2", Object.class));
        // Only the opened member is removed; k1 stays.
        assertNotNull(Fixtures.read(MEMBERS + "/k1", Object.class));
        assertFalse(photo.exists());
        assertTrue(edit.isFinishing());
    }

    // Calling a member dials its number after the warning.
    @Test
    public void callsMember() {
        seedMembers();
        // With CALL_PHONE granted, the call starts right after the warning dialog is confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MemberAddActivity edit = openMember(2);
        edit.findViewById(R.id.imageButtonDail).performClick();
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Row 2 is Alice, whose mobile is 9000000001.
        assertEquals("tel:9000000001", call.getDataString());
    }

    // Who sees Save/Update/Delete on MemberAddActivity and the fab on the list: editors and the member
    // itself, not another user; Delete is refused while the member has family.
    @Test
    public void memberButtonsByUser() throws Exception {
        seedMembers();
        // ADMIN is an editor, alice is the member in row 2 herself, and the stranger is neither.
        String[] users = {ADMIN, "alice@mail.example", "stranger@mail.example"};
        for (String email : users) {
            Fixtures.signIn(email, "User");
            Fixtures.editButtons(openMember(2), email, email.startsWith("stranger") ? View.GONE : View.VISIBLE);
        }
        // The loop left the stranger signed in, so the list hides fab_add.
        MemberActivity list = Fixtures.start(MemberActivity.class, members(false, false));
        assertEquals(View.GONE, list.findViewById(R.id.fab_add).getVisibility());
        // min@ is part of admin@, so the editor check must compare whole addresses, not parts.
        Fixtures.signIn("min@mail.example", "Min");
        list = Fixtures.start(MemberActivity.class, members(false, false));
        assertEquals(View.GONE, list.findViewById(R.id.fab_add).getVisibility());

        Fixtures.signIn(ADMIN, "Admin");
        // Giving Carol (k1) a family member makes openMember(1) hide Delete while still showing
        // Update.
        Fixtures.put(FAMILY + "/f1", new MemberFamily("f1", 1, null, "Amy", "Daughter", "Student", "", "", ADMIN));
        MemberAddActivity edit = openMember(1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdate).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnDelete).getVisibility());
    }

    // Back from a child screen, the members list and a member's screen hold one listener each, as before.
    @Test
    public void restartAddsNoListener() {
        seedMembers();
        // Built with Robolectric.buildActivity rather than Fixtures.start, so the controller is
        // kept and the activity can be restarted.
        ActivityController<MemberActivity> list = Robolectric.buildActivity(MemberActivity.class, members(false, false)).setup();
        Fixtures.restart(list);
        // Row 1 is Carol; her screen is then built from the Intent this tap started and is
        // restarted in the same way.
        Fixtures.laidOut(list.get(), R.id.RecyclerViewMain).findViewHolderForAdapterPosition(1).itemView.performClick();
        Fixtures.restart(Robolectric.buildActivity(MemberAddActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup());
    }

    // A member's family, sorted by serialNo.
    @Test
    public void listsFamily() {
        seedMembers();
        // Amy has serialNo 2 and Zed 1, so the expected order Zed, Amy is the reverse of the key
        // order f1, f2.
        Fixtures.put(FAMILY + "/f1", new MemberFamily("f1", 2, null, "Amy", "Daughter", "Student", "", "", ADMIN));
        Fixtures.put(FAMILY + "/f2", new MemberFamily("f2", 1, null, "Zed", "Son", "Pupil", "", "", ADMIN));
        MemberAddActivity edit = openMember(1);
        assertEquals(Arrays.asList("Zed", "Amy"), rows(edit.findViewById(R.id.RecyclerViewMembers)));
    }

    // Adding a family member with a photo.
    @Test
    public void addsFamilyMember() {
        seedMembers();
        MemberAddActivity edit = openMember(1);
        edit.findViewById(R.id.tvAddFamilyMembers).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        // The add button passes the member's key, here Carol's k1, as MemberUniqID.
        assertEquals("k1", next.getStringExtra("MemberUniqID"));
        MemberFamilyAddAct add = Fixtures.start(MemberFamilyAddAct.class, next);
        // The headline is built from the family head of the member the screen was opened for.
        assertEquals("Family member of Carol", ((TextView) add.findViewById(R.id.tvHeadLine)).getText().toString());
        // A blank serial number is refused with the toast, and the form stays open.
        type(add, R.id.editTextNo, "");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        type(add, R.id.editTextNo, "1");
        type(add, R.id.editTextName, "Amy");
        type(add, R.id.editTexteRelation, "Daughter");
        add.findViewById(R.id.imgPhotoAsso).performClick();
        Fixtures.pickPhoto(add);
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();

        DataSnapshot saved = Fixtures.read(FAMILY).getChildren().iterator().next();
        MemberFamily family = saved.getValue(MemberFamily.class);
        assertEquals("Amy", family.getName());
        assertEquals("Daughter", family.getReleation());
        assertNotNull(family.getImgPath());
        // Family photos are stored by group id, familyMemPics/A1/<key>.jpg, not by the member's
        // key.
        assertTrue(Fixtures.stored("familyMemPics/A1/" + saved.getKey() + ".jpg").exists());
        assertTrue(add.isFinishing());
    }

    // A family member opened from the list is updated, then deleted.
    @Test
    public void editsAndDeletesFamilyMember() throws Exception {
        seedMembers();
        Fixtures.put(FAMILY + "/f1", new MemberFamily("f1", 1, null, "Amy", "Daughter", "Student", "", "", ADMIN));
        MemberFamilyAddAct family = openFamily(ADMIN);
        // Update makes the same number check as Save: blank is refused and the screen stays open.
        type(family, R.id.editTextNo, "");
        family.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
        assertFalse(family.isFinishing());
        type(family, R.id.editTextNo, "1");
        type(family, R.id.editTextName, "Amy B");
        family.findViewById(R.id.btnUpdate).performClick();
        idleMainLooper();
        assertEquals("Amy B", Fixtures.read(FAMILY + "/f1", MemberFamily.class).getName());
        assertTrue(family.isFinishing());

        // The family member is reopened from the list after the update, so the delete runs on a
        // freshly opened screen.
        family = openFamily(ADMIN);
        family.findViewById(R.id.btnDelete).performClick();
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read(FAMILY + "/f1", Object.class));
        assertTrue(family.isFinishing());
    }

    // Who sees Update/Delete on MemberFamilyAddAct: the group's editor, the member, not another user.
    @Test
    public void familyButtonsByUser() throws Exception {
        seedMembers();
        Fixtures.put(FAMILY + "/f1", new MemberFamily("f1", 1, null, "Amy", "Daughter", "Student", "", "", ADMIN));
        // carol@ is the email of member k1, who owns family member f1; ADMIN is the group's
        // editor.
        String[] users = {ADMIN, "carol@mail.example", "stranger@mail.example"};
        for (String email : users) {
            Fixtures.editButtons(openFamily(email), email, email.startsWith("stranger") ? View.GONE : View.VISIBLE);
        }
    }

    /** Rows by serialNo: Bob (1, leader, key k3), Carol (2, k1), Alice (3, k2): neither key nor name order. */
    private static void seedMembers() {
        Fixtures.put(MEMBERS + "/k1", member("k1", 2, "H3", "Lily", "Carol", "Nurse", "9000000003", "", "Shop", false));
        Fixtures.put(MEMBERS + "/k2", member("k2", 3, "H1", "Rose", "Alice", "Clerk", "9000000001", "Twins", "Office", false));
        Fixtures.put(MEMBERS + "/k3", member("k3", 1, "H2", "Oak", "Bob", "Teacher", "9000000002", "", "Farm", true));
    }

    private static Member member(String id, int serial, String houseId, String houseName, String head, String thirdLine,
                                 String mobile, String family, String works, boolean leader) {
        return new Member(id, serial, houseId, false, false, houseName, head, mobile, head.toLowerCase() + "@mail.example",
                family, works, 1.5, 2.5, null, ADMIN, thirdLine, leader, leader ? "Secretary" : "", leader ? 2 : 0);
    }

    /** The Intent that AssociationViewActivity sends for its members (tvListMembers) or leaders list. */
    private static Intent members(boolean leaders, boolean locked) {
        // AutorizedEditors ends with a comma after its one address, ADMIN.
        return new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
                .putExtra("PlacesUniqID", "P1").putExtra("PlaceName", "Hill").putExtra("PlaceAddress", "Hill, Kerala")
                .putExtra("AssoUniqID", "A1").putExtra("AssoShortName", "Club").putExtra("AssoLongName", "Hill Club")
                .putExtra("AutorizedEditors", ADMIN + ",").putExtra("AssociationIsLocked", locked)
                .putExtra("IsLeaders", leaders);
    }

    /** Opens the member in this row of the members list, as a tap does. */
    private static MemberAddActivity openMember(int row) {
        // row indexes serialNo order: 0 is Bob, 1 is Carol and 2 is Alice.
        MemberActivity list = Fixtures.start(MemberActivity.class, members(false, false));
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // list is laid out first.
        Fixtures.laidOut(list, R.id.RecyclerViewMain).findViewHolderForAdapterPosition(row).itemView.performClick();
        return Fixtures.start(MemberAddActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Signed in as this user, opens Carol's first family member by tapping it on her screen. */
    private static MemberFamilyAddAct openFamily(String email) throws Exception {
        // The user is signed in before the screens open, so the buttons they show are the ones
        // this user should get.
        Fixtures.signIn(email, "User");
        // Row 1 is Carol, the member whose family the tests seed under FAMILY.
        MemberAddActivity edit = openMember(1);
        Fixtures.laidOut(edit, R.id.RecyclerViewMembers).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Fixtures.start(MemberFamilyAddAct.class, shadowOf(edit).getNextStartedActivity());
    }

    /** The names the list's rows show. */
    private static List<String> rows(RecyclerView rv) {
        // Reads the tvName text of every adapter position, in the order the adapter holds them.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(Fixtures.text(rv, i, R.id.tvName));
        }
        return names;
    }

    /**
     * Sets the text directly; tests use it to fill or blank a field before pressing a button.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
