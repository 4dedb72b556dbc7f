/*
 * Runs every test once for each of five directory kinds listed in kinds(). Each row supplies the
 * database node, list and add screens, photo folder and property names, and the tests splice these
 * into paths and records. Each test starts from an empty database and a signed-out user. It seeds
 * entries under node/place1 through Fixtures.put, drives the screens by clicks and the menu, then
 * checks the database, the photo file, started Intents, toasts and dialogs. record() and
 * seedThree() build the entries, and listIntent() signs the user in as it builds the list screen's
 * Intent.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.MapData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The five directories of a place (list, search, map, photo; add, edit, delete; call, copy). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Every record path is node/PLACE/key and the list Intent sends it as PlacesUniqID, so seeded
     * records and the screens meet on this key.
     */
    private static final String PLACE = "place1";
    /**
     * EDITOR is the only e-mail in the AutorizedEditors extra, OWNER goes into the entry's mail
     * property and LAST into editorEmail; the three must differ for the edit-rights test to tell
     * them apart.
     */
    private static final String EDITOR = "editor@mail.example";
    private static final String OWNER = "owner@mail.example";
    private static final String LAST = "last@mail.example";
    /**
     * record() sets each of these to "-" first, so a screen that reads a property of another kind
     * still finds a string.
     */
    private static final String[] TEXTS = {"name", "address", "mobileNo", "emailId", "serviceDetails", "shopName", "ownerName",
            "driverName", "driverEmailId", "vehicleDetailes", "parkingPlace", "instituteName", "headName", "coursesOffered",
            "establishmentName", "workingHoures"};

    /**
     * "{0}" names each run after its node, so a failure shows which kind broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        // Columns follow the constructor. The last one is derived from seedThree: Zed has memberNo
        // 2, Amy 3 and Bob 1, so "Bob,Zed,Amy" is member-number order, while AutoTaxi's
        // "Amy,Bob,Zed" is alphabetical by driver name.
        return Arrays.asList(new Object[][]{
                {"Workers", WorkersActivity.class, WorkerAddActivity.class, "WorkersImg", "name", "serviceDetails",
                        R.id.eTextName, "smallImgPath", "emailId", false, "Bob,Zed,Amy"},
                {"shopsServices", ShopsServicesActivity.class, ShopsServicesAddActivity.class, "ShopImg", "shopName", "ownerName",
                        R.id.eTextEducationalName, "smallImgPath", "emailId", true, "Bob,Zed,Amy"},
                {"AutoTaxi", AutotaxiActivity.class, AutotaxiAddActivity.class, "AutoTaxiImg", "driverName", "vehicleDetailes",
                        R.id.eTextDriverName, "driverImgPath", "driverEmailId", false, "Amy,Bob,Zed"},
                {"Educational", EducationalActivity.class, EducationalAddActivity.class, "Educational", "instituteName", "coursesOffered",
                        R.id.eTextInstituteName, "smallImgPath", "emailId", true, "Bob,Zed,Amy"},
                {"Establishments", EstablishmentActivity.class, EstablishmentAddActivity.class, "Establishment", "establishmentName", "headName",
                        R.id.eTextEstablishmentName, "smallImgPath", "emailId", true, "Bob,Zed,Amy"}});
    }

    private final String node;
    private final Class<? extends Activity> listScreen;
    private final Class<? extends Activity> addScreen;
    private final String photoFolder;
    private final String nameProp;
    private final String searchProp;
    private final int nameField;
    private final String photoProp;
    private final String mailProp;
    private final boolean hasHours;
    /**
     * Expected first-line names by row index, filled from the comma string.
     */
    private final String[] order;

    public DirectoryTest(String node, Class<? extends Activity> listScreen, Class<? extends Activity> addScreen, String photoFolder,
                         String nameProp, String searchProp, int nameField, String photoProp, String mailProp, boolean hasHours, String order) {
        this.node = node;
        this.listScreen = listScreen;
        this.addScreen = addScreen;
        this.photoFolder = photoFolder;
        this.nameProp = nameProp;
        this.searchProp = searchProp;
        this.nameField = nameField;
        this.photoProp = photoProp;
        this.mailProp = mailProp;
        this.hasHours = hasHours;
        // For example "Bob,Zed,Amy" becomes three names, checked against rows 0 to 2.
        this.order = order.split(",");
    }

    @Before
    public void setUp() {
        // getInstance returns the same database to every run, so without this reset one kind's
        // records and listeners would reach the next.
        Fixtures.reset();
    }

    // The list sorted as the code orders it (by driver name for auto/taxi), the map, the photo dialog;
    // a return to the list adds no second database listener; the list opens signed out too
    @Test
    public void listSortedWithMapAndPhotoDialog() throws Exception {
        seedThree();
        // setup() takes the screen through create, start and resume so its listener is registered
        // before the restart check.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(listScreen, listIntent(EDITOR)).setup();
        // Fixtures.restart compares the database listener count before and after pause, stop,
        // restart and resume; a second listener added on restart fails here.
        Fixtures.restart(screen);
        Activity list = screen.get();
        RecyclerView rows = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        assertEquals(3, rows.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Only the prefix is compared, since the first line may carry more text after the
            // name.
            assertTrue(Fixtures.text(rows, i, R.id.tvFirstLine).startsWith(order[i]));
        }
        // The map menu item must start MapActivity with a serializable MapList whose first header
        // is the first name in list order, so the map keeps the list's sort.
        shadowOf(list).clickMenuItem(R.id.map_places);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        List<?> places = (List<?>) map.getSerializableExtra("MapList");
        assertEquals(3, places.size());
        assertEquals(order[0], ((MapData) places.get(0)).getHeader());
        // Tapping row 0's photo opens a dialog titled with that entry's name.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgPhotoAsso).performClick();
        idleMainLooper();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertEquals(order[0], ((TextView) photo.findViewById(R.id.name_text)).getText().toString());
        // The Intent is built first because listIntent signs in; signing out afterwards leaves the
        // screen to start with no user, and it must still list all three.
        Intent signedOut = listIntent(EDITOR);
        FirebaseAuth.getInstance().signOut();
        assertEquals(3, Fixtures.laidOut(Fixtures.start(listScreen, signedOut), R.id.RecyclerViewMain).getAdapter().getItemCount());
    }

    // Search: each adapter's filter matches its name or its second field, any case; empty shows all;
    // typing before the data came stops nothing; a row that shows an entry without a photo keeps no earlier photo's load
    @Test
    public void searchByNameOrSecondField() throws Exception {
        seedThree();
        // Amy and Bob get photo URLs and Zed none. Row 0 first shows Bob or Amy, both with photos,
        // and after the "zE" search it shows Zed, so a photo request left on that row would be
        // caught by noPhotoLoad.
        Fixtures.put(node + "/" + PLACE + "/k2/" + photoProp, "file:///amy.jpg");
        Fixtures.put(node + "/" + PLACE + "/k3/" + photoProp, "file:///bob.jpg");
        // A second screen is only created, so the search for "a" runs before any data; the test
        // only needs this not to throw.
        Fixtures.searchBeforeData(listScreen, listIntent(EDITOR), R.id.itemSearchMapLog);
        Activity list = openList(EDITOR);
        RecyclerView rows = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        // The SearchView comes from a menu the test fills through the screen's own
        // onCreateOptionsMenu.
        SearchView search = (SearchView) menu.findItem(R.id.itemSearchMapLog).getActionView();
        // Mixed case "zE" leaves only Zed, so the filter ignores case.
        Fixtures.search(search, "zE");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Fixtures.text(rows, 0, R.id.tvFirstLine).startsWith("Zed"));
        Fixtures.noPhotoLoad(rows.findViewHolderForAdapterPosition(0).itemView, R.id.imgPhotoAsso);
        Fixtures.search(search, "");
        assertEquals(3, rows.getAdapter().getItemCount());
        // "LUMB" matches only Amy's second field "plumbing"; Zed has "carpentry" and Bob
        // "masonry", so the second field is searched and case is ignored.
        Fixtures.search(search, "LUMB");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Fixtures.text(rows, 0, R.id.tvFirstLine).startsWith("Amy"));
    }

    // Add one (fab_add) with a photo and the GPS position; without a position Save keeps the screen and writes nothing
    @Test
    public void addWithPhotoAndGps() throws Exception {
        Activity list = openList(EDITOR);
        list.findViewById(R.id.fab_add).performClick();
        // The Intent the list sent is passed on, so the add screen gets the place and editors
        // extras.
        Activity add = Fixtures.start(addScreen, shadowOf(list).getNextStartedActivity());
        // Grants the location permission and sets the last known GPS fix before any button reads
        // it.
        Fixtures.gps(12.5, 76.25);
        ((EditText) add.findViewById(nameField)).setText("Ravi");
        ((EditText) add.findViewById(R.id.editTextLatitude)).setText("");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter valid numbers ...", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, Fixtures.read(node + "/" + PLACE).getChildrenCount());
        // This button fills the position fields from the GPS fix, 12.5 and 76.25.
        add.findViewById(R.id.imgButtonLatiLong).performClick();
        add.findViewById(R.id.imgPhotoAsso).performClick();
        // The photo tap starts a chooser for a result; pickPhoto answers it with an 8 x 8 PNG.
        Fixtures.pickPhoto(add);
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();
        // The only child is the new record, and its generated key names the stored file
        // photoFolder/place1/key.jpg.
        DataSnapshot saved = Fixtures.read(node + "/" + PLACE).getChildren().iterator().next();
        Map<?, ?> record = saved.getValue(Map.class);
        assertEquals("Ravi", record.get(nameProp));
        // A delta of 0 works because both values are exact in binary and are written back
        // unchanged.
        assertEquals(12.5, ((Number) record.get("latitude")).doubleValue(), 0);
        assertEquals(76.25, ((Number) record.get("longitude")).doubleValue(), 0);
        assertNotNull(record.get(photoProp));
        assertTrue(Fixtures.stored(photoFolder + "/" + PLACE + "/" + saved.getKey() + ".jpg").isFile());
        assertTrue(add.isFinishing());
    }

    // An editor edits one (btnUpdate); the working hours are kept
    @Test
    public void editKeepsWorkingHours() throws Exception {
        // The seeded record has workingHoures "9-5", which the update must carry over.
        Fixtures.put(node + "/" + PLACE + "/k1", record("k1", 1, "Bob", "plumbing"));
        Activity add = openFirst(EDITOR);
        ((EditText) add.findViewById(nameField)).setText("Bobby");
        add.findViewById(R.id.btnUpdate).performClick();
        idleMainLooper();
        Map<?, ?> saved = Fixtures.read(node + "/" + PLACE + "/k1", Map.class);
        assertEquals("Bobby", saved.get(nameProp));
        // editorEmail changes from LAST to the signed-in EDITOR, so an update records who made it.
        assertEquals(EDITOR, saved.get("editorEmail"));
        // Only shopsServices, Educational and Establishments have hasHours true.
        if (hasHours) {
            assertEquals("9-5", saved.get("workingHoures"));
        }
        assertTrue(add.isFinishing());
    }

    // Delete one (btnDelete) with its stored photo
    @Test
    public void deleteRemovesRecordAndPhoto() throws Exception {
        // The photo is a real three-byte file whose URI is stored in photoProp, so the delete must
        // find and remove it.
        File photo = Fixtures.stored(photoFolder + "/" + PLACE + "/k1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Map<String, Object> record = record("k1", 1, "Bob", "plumbing");
        record.put(photoProp, photo.toURI().toString());
        Fixtures.put(node + "/" + PLACE + "/k1", record);
        Activity add = openFirst(EDITOR);
        add.findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation first; only the positive button removes the record and the
        // photo.
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read(node + "/" + PLACE + "/k1", Map.class));
        assertFalse(photo.exists());
        assertTrue(add.isFinishing());
    }

    // Call the number (refused without the phone permission), copy the number, copy the e-mail
    @Test
    public void callAndCopy() throws Exception {
        Fixtures.put(node + "/" + PLACE + "/k1", record("k1", 1, "Bob", "plumbing"));
        // The signed-in user is not EDITOR, LAST or OWNER, so calling and copying are checked
        // without edit rights.
        Activity add = openFirst("someone@mail.example");
        add.findViewById(R.id.imageButtonDail).performClick();
        // Without CALL_PHONE no activity starts and only the toast appears.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals("Please enable phone call permission ...", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        add.findViewById(R.id.imageButtonDail).performClick();
        Intent call = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the mobileNo that record() set.
        assertEquals("tel:9876543210", call.getDataString());
        ClipboardManager clipboard = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
        add.findViewById(R.id.imageButtonCopy).performClick();
        assertEquals("9876543210", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard...", ShadowToast.getTextOfLatestToast());
        // The mail button copies the kind's mail property, which record() set to OWNER.
        add.findViewById(R.id.iButtonCopyMail).performClick();
        assertEquals(OWNER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Rule: Update/Delete show for the place's editors, the last editor and the entry's own e-mail; not for another user,
    // though a part of an editor's e-mail, nor for a signed-out user; an entry opened without the editors' list still opens
    @Test
    public void updateDeleteOnlyForEditors() throws Exception {
        Fixtures.put(node + "/" + PLACE + "/k1", record("k1", 1, "Bob", "plumbing"));
        Activity list = openList(EDITOR);
        Fixtures.laidOut(list, R.id.RecyclerViewMain).findViewHolderForAdapterPosition(0).itemView.performClick();
        // One Intent, made while EDITOR was signed in, is reused for every user, so only the
        // current account changes between checks.
        Intent open = shadowOf(list).getNextStartedActivity();
        for (String email : new String[]{EDITOR, LAST, OWNER, "itor@mail.example"}) {
            Fixtures.signIn(email, "User");
            Activity add = Fixtures.start(addScreen, open);
            // EDITOR is visible through AutorizedEditors, LAST through editorEmail and OWNER
            // through the entry's mail property.
            Fixtures.editButtons(add, email, email.startsWith("itor") ? View.GONE : View.VISIBLE);
        }
        // The last account signed in is the "itor" one; this only checks that the screen starts
        // without the extra and hides both buttons.
        Intent noEditors = new Intent(open);
        noEditors.removeExtra("AutorizedEditors");
        Fixtures.editButtons(Fixtures.start(addScreen, noEditors), "without the editors' list", View.GONE);
        FirebaseAuth.getInstance().signOut();
        Fixtures.editButtons(Fixtures.start(addScreen, open), "signed out", View.GONE);
    }

    /** The list screen as the place's view opens it (tvList*), signed in with this e-mail. */
    private Activity openList(String email) throws Exception {
        // The sign-in happens inside listIntent, before the screen starts.
        return Fixtures.start(listScreen, listIntent(email));
    }

    /** The Intent that opens the list screen, signed in with this e-mail. */
    private Intent listIntent(String email) throws Exception {
        // This sets the current user as a side effect, and callers rely on it.
        Fixtures.signIn(email, "User");
        return new Intent(RuntimeEnvironment.getApplication(), listScreen)
                .putExtra("PlacesUniqID", PLACE).putExtra("PlaceName", "Village").putExtra("PlaceAddress", "District")
                .putExtra("AutorizedEditors", EDITOR);
    }

    /** The add/edit screen of the first row, opened by a tap on that row. */
    private Activity openFirst(String email) throws Exception {
        // The Intent of a row tap carries the entry, so the add screen opens in edit mode.
        Activity list = openList(email);
        Fixtures.laidOut(list, R.id.RecyclerViewMain).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Fixtures.start(addScreen, shadowOf(list).getNextStartedActivity());
    }

    /**
     * Member numbers 2, 3, 1 differ from the alphabetical order Amy, Bob, Zed, so the two expected
     * orders in kinds() can be told apart.
     */
    private void seedThree() {
        Fixtures.put(node + "/" + PLACE + "/k1", record("k1", 2, "Zed", "carpentry"));
        Fixtures.put(node + "/" + PLACE + "/k2", record("k2", 3, "Amy", "plumbing"));
        Fixtures.put(node + "/" + PLACE + "/k3", record("k3", 1, "Bob", "masonry"));
    }

    /**
     * Sets the defaults first and the kind-specific name, second, mail and photo properties after,
     * so the later puts win over "-".
     */
    private Map<String, Object> record(String id, int no, String name, String second) {
        Map<String, Object> record = new HashMap<>();
        for (String text : TEXTS) {
            record.put(text, "-");
        }
        record.put("uniqID", id);
        record.put("memberNo", no);
        record.put(nameProp, name);
        record.put(searchProp, second);
        record.put("mobileNo", "9876543210");
        record.put(mailProp, OWNER);
        record.put("workingHoures", "9-5");
        record.put("editorEmail", LAST);
        record.put("latitude", 12.0);
        record.put("longitude", 76.0);
        return record;
    }
}
