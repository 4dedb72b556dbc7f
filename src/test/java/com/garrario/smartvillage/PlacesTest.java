/*
 * Tests the place list, the place view and the place add/edit screens. It covers sorting, search,
 * the map menu, adding with the place picker, refused saves, section visibility, preview rows and
 * editing or deleting. Places are seeded under Places/<id>, and each section's entries under its
 * own root keyed by place id. Most tests open screens as a tap would: list(), then view() on row
 * 0, then edit() from the view. Tests that need a lifecycle restart build the activity with
 * Robolectric and keep its controller.
 */
package com.garrario.smartvillage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.MapData;
import com.garrario.smartvillage.model.SvPlaces;
import com.garrario.smartvillage.model.Transport;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * ED is the signed-in user and the editor of every place that place() builds, so by default
     * the user may edit.
     */
    private static final String ED = "ed@mail.example";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.signIn(ED, "Ed");
    }

    /**
     * Every place gets serial 1, PIN 123456, the remark "Remark", position 9.5, 76.25, no photo
     * and ED as editor. All six section flags take the value of flags.
     */
    private static SvPlaces place(String id, String name, String district, String state, boolean flags) {
        return new SvPlaces(id, 1, name, district, state, "123456", "", "Remark", 9.5, 76.25, null, ED,
                flags, flags, flags, flags, flags, flags);
    }

    /**
     * Pairs each key with the value after it, so entry("uniqID", "s1", "shopName", "Shop") gives
     * {uniqID=s1, shopName=Shop}. An odd number of arguments throws at keyValues[i + 1]. Plain
     * maps let section entries be seeded without their model classes.
     */
    private static Map<String, Object> entry(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * Keys p1 to p3 hold Gamma, Beta and Alpha, the reverse of name order, so a list sorted by
     * name is plainly not in key order.
     */
    private void threePlaces() {
        Fixtures.put("Places/p1", place("p1", "Gamma", "East", "Goa", true));
        Fixtures.put("Places/p2", place("p2", "Beta", "North", "Kerala", true));
        Fixtures.put("Places/p3", place("p3", "Alpha", "West", "Assam", true));
    }

    /**
     * The holder is null unless the row has been laid out, so callers pass a list that is already
     * laid out.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of every Snackbar shown on the screen. */
    private static String snackbars(View view) {
        // Walks the whole view tree depth-first and adds the text of each view whose id is
        // snackbar_text, one per line, so a test can check for a message wherever the Snackbar
        // sits.
        String texts = view.getId() == R.id.snackbar_text ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts += snackbars(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private PlaceListActivity list() {
        return Fixtures.start(PlaceListActivity.class, new Intent(app, PlaceListActivity.class));
    }

    /** Opens the place in row 0 of the list, as a tap on it does. */
    private PlaceViewActivity view() {
        // Row 0 is the first place in name order, for example Alpha when threePlaces() was seeded.
        PlaceListActivity list = list();
        row(Fixtures.laidOut(list, R.id.RecyclerViewMain), 0).performClick();
        return Fixtures.start(PlaceViewActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** The Intent that a tap on the place's row of the list sends. */
    private Intent viewIntent(SvPlaces place) {
        // PlaceCount is 1 because each test that uses this Intent seeds one place.
        return new Intent(app, PlaceViewActivity.class).putExtra("PlacesObj", place)
                .putExtra("PlacesUniqID", place.getUniqID()).putExtra("PlaceCount", 1);
    }

    /** Taps TvMorePalce on the place's view and opens the edit screen it asks for. */
    private PlaceAddActivity edit(PlaceViewActivity view) {
        view.findViewById(R.id.TvMorePalce).performClick();
        return Fixtures.start(PlaceAddActivity.class, shadowOf(view).getNextStartedActivity());
    }

    private static void pickPlace(Activity add, String name) {
        // Fixtures.answer returns a picker result with Autocomplete extras. The address is later
        // split into district "Main St,  Springfield" and state "IL 62701,  USA", as
        // addPlaceWithPickerGpsPhotoAndFlags asserts.
        add.findViewById(R.id.buttonGooglePlace).performClick();
        Fixtures.answer(add, new Intent().putExtra(Autocomplete.EXTRA_NAME, name)
                .putExtra(Autocomplete.EXTRA_ADDRESS, "Main St, Springfield, IL 62701, USA")
                .putExtra(Autocomplete.EXTRA_LATITUDE, 9.75).putExtra(Autocomplete.EXTRA_LONGITUDE, 76.5));
    }

    // The list sorted by place; a row's photo opens the photo dialog of that place; a row reused for a place
    // without a photo keeps no photo load.
    @Test
    public void listSortedByPlaceWithPhotoDialog() {
        threePlaces();
        // Only Alpha gets a photo; it sorts to row 0.
        Fixtures.put("Places/p3/imgPath", "file:///alpha.jpg");
        // The controller is kept so the list can be restarted before it is read.
        ActivityController<PlaceListActivity> screen = Robolectric.buildActivity(PlaceListActivity.class, new Intent(app, PlaceListActivity.class)).setup();
        Fixtures.restart(screen);
        RecyclerView rv = Fixtures.laidOut(screen.get(), R.id.RecyclerViewMain);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Alpha", Fixtures.text(rv, 0, R.id.tvPlaceName));
        assertEquals("Beta", Fixtures.text(rv, 1, R.id.tvPlaceName));
        // The second line joins district, state and PIN: "North, Kerala - 123456".
        assertEquals("North, Kerala - 123456", Fixtures.text(rv, 1, R.id.tvDistrictStatePIN));
        // The photo on Beta's row opens a dialog named after Beta, not after the first row.
        row(rv, 1).findViewById(R.id.imgPlace).performClick();
        idleMainLooper();
        assertEquals("Beta", ((TextView) Fixtures.dialog().findViewById(R.id.name_text)).getText().toString());
        // Rebinds between Alpha's row, which has a photo, and Beta's, which has none, then checks
        // that no photo load is left on the reused view.
        Fixtures.noPhotoLoad(Fixtures.rebind(rv, 0, 1), R.id.imgPlace);
    }

    // Search by place, district and state; the fab's serial number counts all places.
    @Test
    public void searchByPlaceDistrictStateAndSerialNumberCountsAll() throws Exception {
        threePlaces();
        PlaceListActivity list = list();
        RecyclerView rv = Fixtures.laidOut(list, R.id.RecyclerViewMain);
        SearchView search = Fixtures.find(list.getWindow().getDecorView(), SearchView.class);
        // " NOR " checks that the query is trimmed and its case ignored, and that it matches
        // Beta's district North; "goa" matches Gamma's state.
        String[][] cases = {{"alp", "Alpha"}, {" NOR ", "Beta"}, {"goa", "Gamma"}};
        for (String[] c : cases) {
            Fixtures.search(search, c[0]);
            assertEquals(1, rv.getAdapter().getItemCount());
            assertEquals(c[1], Fixtures.text(rv, 0, R.id.tvPlaceName));
            Fixtures.search(search, "");
            assertEquals(3, rv.getAdapter().getItemCount());
        }
        Fixtures.search(search, "alp");
        assertEquals(1, rv.getAdapter().getItemCount());
        list.findViewById(R.id.fab_add).performClick();
        // With only one row showing, the count passed on is 4: all 3 places plus 1, not the
        // filtered 1 plus 1.
        assertEquals(4, shadowOf(list).getNextStartedActivity().getIntExtra("PlaceCount", 0));
    }

    // Menu map_places opens MapActivity with the places.
    @Test
    public void mapOfPlaces() {
        threePlaces();
        PlaceListActivity list = list();
        shadowOf(list).clickMenuItem(R.id.map_places);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Villages", map.getStringExtra("MapHeading"));
        // Shape 10 is the place marker, one of the shapes that MapTest expects to have no resource
        // icon.
        assertEquals(10, map.getIntExtra("MarkerShape", 0));
        List<MapData> places = (List<MapData>) map.getSerializableExtra("MapList");
        assertEquals(3, places.size());
        // The map list follows the sorted order, and each item's details come from the place's
        // remarks.
        assertEquals("Alpha", places.get(0).getHeader());
        assertEquals("Remark", places.get(0).getDetails());
        assertEquals(9.5, places.get(0).getLatitude(), 0);
    }

    // Add a place with the picker, GPS, photo and flags; with a photo the form
    // closes and the list shows the place once the upload ends.
    @Test
    public void addPlaceWithPickerGpsPhotoAndFlags() {
        // One existing place, so the new place gets serial number 2, the count plus one.
        Fixtures.put("Places/p2", place("p2", "Beta", "North", "Kerala", true));
        PlaceListActivity list = list();
        list.findViewById(R.id.fab_add).performClick();
        PlaceAddActivity add = Fixtures.start(PlaceAddActivity.class, shadowOf(list).getNextStartedActivity());
        pickPlace(add, "Hilltop");
        Fixtures.gps(10.25, 77.5);
        add.findViewById(R.id.imgButtonLatiLong).performClick();
        add.findViewById(R.id.imgPlace).performClick();
        Fixtures.pickPhoto(add);
        ((CheckBox) add.findViewById(R.id.cbPlShops)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cbPlTransport)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();

        // Drains every Intent the form started, such as the picker and the photo pick. Any Intent
        // that names a screen must carry PlacesObj.
        for (Intent next; (next = shadowOf(add).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || next.getSerializableExtra("PlacesObj") != null);
        }
        assertTrue(add.isFinishing());
        // The list shows the new place only once the photo upload has ended, as the test's header
        // says.
        assertEquals(2, Fixtures.laidOut(list, R.id.RecyclerViewMain).getAdapter().getItemCount());
        SvPlaces saved = null;
        for (DataSnapshot child : Fixtures.read("Places").getChildren()) {
            // The new place has a generated key, so it is found by skipping p2.
            if (!child.getKey().equals("p2")) saved = child.getValue(SvPlaces.class);
        }
        assertEquals("Hilltop", saved.getPlace());
        assertEquals(2, saved.getSerialNo());
        assertEquals("Main St,  Springfield", saved.getDistrict());
        assertEquals("IL 62701,  USA", saved.getState());
        assertEquals(10.25, saved.getLatitude(), 0);
        assertEquals(77.5, saved.getLongitude(), 0);
        // The editor list is the signed-in user's email alone.
        assertEquals(ED, saved.getEditorEmails());
        assertTrue(saved.isShopsFlag() && saved.isTransportFlag());
        assertFalse(saved.isWorkersFlag() || saved.isAutoFlag() || saved.isEducationalFlag() || saved.isEstablishmentFlag());
        assertNotNull(saved.getImgPath());
        // The photo is stored as placepics/<place name><uniqID>.jpg, for example
        // placepics/Hilltop<key>.jpg.
        assertTrue(Fixtures.stored("placepics/Hilltop" + saved.getUniqID() + ".jpg").isFile());
    }

    // Refusals: Save with no place picked, or with a place that exists, shows the
    // Snackbar, writes nothing and keeps the form; so does a blank latitude, with a toast.
    @Test
    public void saveRefusedWithoutPlaceOrForExistingPlace() {
        Fixtures.put("Places/p2", place("p2", "Hilltop", "North", "Kerala", true));
        // Started directly with PlaceCount 2, so no list screen is involved.
        PlaceAddActivity add = Fixtures.start(PlaceAddActivity.class, new Intent(app, PlaceAddActivity.class).putExtra("PlaceCount", 2));
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();
        assertTrue(snackbars(add.getWindow().getDecorView()).contains("Press the search button to select the Place from Google"));
        assertFalse(add.isFinishing());
        // Closed first, as a user does: Material keeps a Snackbar that waits behind another only by a weak
        // reference, so a garbage collection while the first one slides out could drop the second.
        add.findViewById(R.id.snackbar_action).performClick();
        idleMainLooper();
        // The duplicate check ignores case: HILLTOP is refused because Hilltop exists.
        pickPlace(add, "HILLTOP");
        add.findViewById(R.id.btnSave).performClick();
        idleMainLooper();
        assertTrue(snackbars(add.getWindow().getDecorView()).contains("HILLTOP already exist...!"));
        pickPlace(add, "Lowland");
        ((EditText) add.findViewById(R.id.eTextLatitude)).setText("");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter valid numbers for Serial No, Latitude and Longitude", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Only the seeded p2 remains, so none of the three refused saves wrote anything.
        assertEquals(1, Fixtures.read("Places").getChildrenCount());
    }

    // Signed out, the list and a place's view open with their menus.
    @Test
    public void listAndViewWithoutUser() {
        // Signed out before any screen starts, so both the list and the view are created with no
        // current user.
        FirebaseAuth.getInstance().signOut();
        threePlaces();
        assertEquals("Alpha", text(view().getWindow().getDecorView(), R.id.TvPlaceName));
    }

    // The view shows the place, hides sections whose flag is off, lists the auto/taxi
    // preview by driver name; each tvList* opens its list and a preview row opens its entry.
    @Test
    public void viewPlaceWithPreviews() {
        SvPlaces alpha = place("p1", "Alpha", "West", "Assam", true);
        // Only the establishment flag is off, so its card is hidden while the other sections show.
        alpha.setEstablishmentFlag(false);
        Fixtures.put("Places/p1", alpha);
        // Associations are stored with the key "uniqId", the other sections with "uniqID", each as
        // its own section reads it.
        Fixtures.put("associations/p1/g1", entry("uniqId", "g1", "shortName", "Club"));
        Fixtures.put("shopsServices/p1/s1", entry("uniqID", "s1", "shopName", "Shop"));
        Fixtures.put("Workers/p1/w1", entry("uniqID", "w1", "name", "Worker"));
        Fixtures.put("AutoTaxi/p1/a1", entry("uniqID", "a1", "driverName", "Zed"));
        Fixtures.put("AutoTaxi/p1/a2", entry("uniqID", "a2", "driverName", "Abe"));
        Fixtures.put("Educational/p1/e1", entry("uniqID", "e1", "instituteName", "School"));
        Fixtures.put("Establishments/p1/x1", entry("uniqID", "x1", "establishmentName", "Office"));
        PlaceViewActivity view = view();

        assertEquals("Alpha", text(view.getWindow().getDecorView(), R.id.TvPlaceName));
        assertEquals("West Assam 123456", text(view.getWindow().getDecorView(), R.id.TvAddress));
        assertEquals(View.GONE, view.findViewById(R.id.CardViewEstablishments).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.CardViewShops).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.CardViewTransport).getVisibility());
        // The auto/taxi preview is sorted by driver name, so Abe comes before Zed even though Zed
        // has the earlier key.
        assertTrue(Fixtures.text(view.findViewById(R.id.RecyclerViewAutoTaxi), 0, R.id.tvFirstLine).startsWith("Abe"));

        Object[][] lists = {{R.id.tvListGroups, AssociationListActivity.class}, {R.id.tvListWorkers, WorkersActivity.class},
                {R.id.tvListShops, ShopsServicesActivity.class}, {R.id.tvListAutoTaxi, AutotaxiActivity.class},
                {R.id.tvListTransport, TransportActivity.class}, {R.id.tvListEducational, EducationalActivity.class},
                {R.id.tvListEstablishments, EstablishmentActivity.class}};
        // Each tvList* view starts its section's list screen and passes the place id p1.
        for (Object[] l : lists) {
            view.findViewById((int) l[0]).performClick();
            Intent next = shadowOf(view).getNextStartedActivity();
            assertEquals(((Class<?>) l[1]).getName(), next.getComponent().getClassName());
            assertEquals("p1", next.getStringExtra("PlacesUniqID"));
        }
        Object[][] rows = {{R.id.RecyclerViewAssociations, AssociationViewActivity.class, "AssociationObj"},
                {R.id.RecyclerViewShops, ShopsServicesAddActivity.class, "ShopsServicesObj"},
                {R.id.RecyclerViewWorkers, WorkerAddActivity.class, "WorkersObj"},
                {R.id.RecyclerViewAutoTaxi, AutotaxiAddActivity.class, "AutotaxiObj"},
                {R.id.RecyclerViewEducational, EducationalAddActivity.class, "EducationalObj"},
                {R.id.RecyclerViewEstablishments, EstablishmentAddActivity.class, "EstablishmentsObj"}};
        // The first preview row of each section opens that section's screen and passes the entry
        // as a serializable extra. This includes the establishments row, whose card is hidden.
        for (Object[] r : rows) {
            row(Fixtures.laidOut(view, (int) r[0]), 0).performClick();
            Intent next = shadowOf(view).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            assertNotNull(next.getSerializableExtra((String) r[2]));
        }
    }

    // The editor edits the place from its view; a section switched on there shows
    // when the view comes back. Others get no Update.
    @Test
    public void editPlaceAndSwitchSectionOn() throws Exception {
        // All flags are off, so the transport card starts hidden.
        Fixtures.put("Places/p1", place("p1", "Alpha", "West", "Assam", false));
        Intent intent = viewIntent(place("p1", "Alpha", "West", "Assam", false));
        // The controller is kept so the view can go through stop and restart after the edit.
        ActivityController<PlaceViewActivity> controller = Robolectric.buildActivity(PlaceViewActivity.class, intent).setup();
        Fixtures.restart(controller);
        PlaceViewActivity view = controller.get();
        assertEquals(View.GONE, view.findViewById(R.id.CardViewTransport).getVisibility());
        PlaceAddActivity add = edit(view);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnUpdate).getVisibility());
        ((EditText) add.findViewById(R.id.eTextRemarks)).setText("New remark");
        ((CheckBox) add.findViewById(R.id.cbPlTransport)).setChecked(true);
        add.findViewById(R.id.btnUpdate).performClick();
        idleMainLooper();
        assertTrue(add.isFinishing());
        SvPlaces saved = Fixtures.read("Places/p1", SvPlaces.class);
        assertEquals("New remark", saved.getRemarks());
        // The place name is unchanged; only the remark and the transport flag were edited.
        assertEquals("Alpha", saved.getPlace());
        assertTrue(saved.isTransportFlag());
        // Restarting the view must pick up the saved flag and show the transport card again.
        controller.pause().stop().restart().start().resume();
        idleMainLooper();
        assertEquals(View.VISIBLE, view.findViewById(R.id.CardViewTransport).getVisibility());

        Fixtures.signIn("other@mail.example", "Other");
        // other@ is not in editorEmails, so the edit screen hides Update.
        PlaceAddActivity other = edit(Fixtures.start(PlaceViewActivity.class, intent));
        assertEquals(View.GONE, other.findViewById(R.id.btnUpdate).getVisibility());
    }

    // Place view: the workers row gets back its own scroll position when the view returns.
    @Test
    public void workersRowKeepsItsScroll() {
        Fixtures.put("Places/p1", place("p1", "Alpha", "West", "Assam", true));
        // Twenty workers, so the horizontal row is long enough to scroll to position 6.
        for (int i = 0; i < 20; i++) Fixtures.put("Workers/p1/w" + i, entry("uniqID", "w" + i, "name", "Worker " + i));
        Intent intent = viewIntent(place("p1", "Alpha", "West", "Assam", true));
        ActivityController<PlaceViewActivity> controller = Robolectric.buildActivity(PlaceViewActivity.class, intent).setup();
        idleMainLooper();
        RecyclerView rv = Fixtures.laidOut(controller.get(), R.id.RecyclerViewWorkers);
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(6, 0);
        // A second layout applies the scroll before the position is read.
        Fixtures.laidOut(controller.get(), R.id.RecyclerViewWorkers);
        assertEquals(6, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        controller.pause().stop().restart().start().resume();
        idleMainLooper();
        rv = Fixtures.laidOut(controller.get(), R.id.RecyclerViewWorkers);
        // After the restart the row is laid out again and must come back at position 6, not at the
        // start.
        assertEquals(6, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
    }

    // No Delete while the place has entries; once empty, Delete removes the
    // record and its photo.
    @Test
    public void deletePlaceOnlyWhenEmpty() throws Exception {
        SvPlaces alpha = place("p1", "Alpha", "West", "Assam", true);
        // A photo path marks the place as having a photo; the stored file is named by place name
        // plus id, placepics/Alphap1.jpg.
        alpha.setImgPath("file:/photo.jpg");
        Fixtures.put("Places/p1", alpha);
        // One transport entry under p1 is enough to keep Delete hidden.
        Fixtures.put("Transport/p1/t1", new Transport("t1", "Bus", "Red Line", "A-B", 545, ED));
        Fixtures.stored("placepics/Alphap1.jpg").getParentFile().mkdirs();
        Files.write(Fixtures.stored("placepics/Alphap1.jpg").toPath(), new byte[]{1});
        PlaceViewActivity view = view();
        assertEquals(View.GONE, edit(view).findViewById(R.id.btnDelete).getVisibility());

        // Writing null removes the transport entries, so the next edit screen opened from the same
        // view offers Delete.
        Fixtures.put("Transport/p1", null);
        PlaceAddActivity add = edit(view);
        add.findViewById(R.id.btnDelete).performClick();
        idleMainLooper();
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read("Places/p1", Object.class));
        assertFalse(Fixtures.stored("placepics/Alphap1.jpg").exists());
        // After deleting, the screen starts PlaceListActivity.
        assertEquals(PlaceListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    // A trip in the place's transport preview is updated, then deleted, from its dialog.
    @Test
    public void updateAndDeleteTripFromPlacePreview() throws Exception {
        Fixtures.put("Places/p1", place("p1", "Alpha", "West", "Assam", true));
        // The trip's editor is another user, so the update shows that saving records the signed-in
        // editor.
        Fixtures.put("Transport/p1/t1", new Transport("t1", "Bus", "Red Line", "A-B", 545, "old@mail.example"));
        PlaceViewActivity view = view();
        row(Fixtures.laidOut(view, R.id.RecyclerViewTransport), 0).performClick();
        idleMainLooper();
        ((EditText) Fixtures.dialog().findViewById(R.id.etServiceName)).setText("Blue Line");
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        Transport saved = Fixtures.read("Transport/p1/t1", Transport.class);
        assertEquals("Blue Line", saved.getSeriviceName());
        assertEquals("Bus", saved.getVehicleType());
        assertEquals(545, saved.getArrivalTime());
        // Arrival time and vehicle type are kept, and the editor becomes ED, the user who saved.
        assertEquals(ED, saved.getEditorEmail());

        row(Fixtures.laidOut(view, R.id.RecyclerViewTransport), 0).performClick();
        idleMainLooper();
        // The neutral button starts the delete, and the confirmation's positive button carries it
        // out.
        Fixtures.press(DialogInterface.BUTTON_NEUTRAL);
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read("Transport/p1/t1", Object.class));
    }
}
