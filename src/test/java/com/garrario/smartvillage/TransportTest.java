/*
 * Checks the Transport screen of one place. Trips seeded straight into the database under
 * Transport/place1 must be listed in time order and filtered by search. Trips are added, edited
 * and deleted through the screen's dialogs, and only by the signed-in address named in the
 * AutorizedEditors extra. The helpers sign in and open the screen, seed trips with arrival times
 * in minutes of the day and tap the first row; the tests then read the stored trips back through
 * Fixtures to check the writes. The last test pins the two time-formatting helpers on fixed
 * values.
 */
package com.garrario.smartvillage;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.Transport;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** A place's bus trips on the Transport screen, and its time strings. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static final String PLACE = "place1";
    private static final String EDITOR = "editor@mail.example";

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    // Trips listed by time; the search matches service name or route, any case, also typed before the trips came;
    // a return to the screen adds no second database listener
    @Test
    public void listByTimeWithSearch() throws Exception {
        // The trips are seeded out of order: 1080 is 18×60, 6:00 PM; 425 is 7×60+5, 7:05 AM; 750
        // is 12×60+30, 12:30 PM. The rows below therefore prove the sort.
        trip("t1", "Express", "Town-City", 1080);
        trip("t2", "Local", "Hill-Valley", 425);
        trip("t3", "Night", "Lake-Town", 750);
        Fixtures.searchBeforeData(TransportActivity.class, intent(EDITOR), R.id.itemSearchTrans);
        ActivityController<TransportActivity> controller = Robolectric.buildActivity(TransportActivity.class, intent(EDITOR)).setup();
        Fixtures.restart(controller);
        Activity screen = controller.get();
        RecyclerView rows = Fixtures.laidOut(screen, R.id.RecyclerViewMain);
        assertEquals("7:05 AM", Fixtures.text(rows, 0, R.id.tvArrivalTime));
        assertEquals("12:30 PM", Fixtures.text(rows, 1, R.id.tvArrivalTime));
        assertEquals("6:00 PM", Fixtures.text(rows, 2, R.id.tvArrivalTime));
        // The options menu is built on a MenuBuilder to reach the SearchView that
        // onCreateOptionsMenu sets as the search item's action view.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.itemSearchTrans).getActionView();
        // eXPR matches Express only if case is ignored. Later, valley matches the route
        // Hill-Valley rather than a service name, and the empty query brings back all three rows.
        Fixtures.search(search, "eXPR");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Express", Fixtures.text(rows, 0, R.id.tvSeriviceName));
        Fixtures.search(search, "");
        assertEquals(3, rows.getAdapter().getItemCount());
        Fixtures.search(search, "valley");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Local", Fixtures.text(rows, 0, R.id.tvSeriviceName));
    }

    // A trip added (fab_add) with the time its dialog shows, also after another trip's dialog
    @Test
    public void addTripWithShownTime() throws Exception {
        Calendar now = Calendar.getInstance();
        // t1's time is twelve hours after the current time, wrapped to one day: at 9:15, 555+720 =
        // 1275, which is 9:15 PM. This keeps it apart from the current time.
        trip("t1", "Express", "Town-City", (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 720) % 1440);
        Activity screen = open(EDITOR);
        tap(screen);
        Fixtures.press(DialogInterface.BUTTON_NEGATIVE);
        screen.findViewById(R.id.fab_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etVehicleType)).setText("Bus");
        ((EditText) add.findViewById(R.id.etServiceName)).setText("Morning");
        ((EditText) add.findViewById(R.id.etRouteDetails)).setText("Hill-Town");
        Calendar shown = Calendar.getInstance();
        // Parses the shown 12-hour text, e.g. 08:30 PM, so the saved time can be checked against
        // what the dialog showed; only the hour and minute of the result are used.
        shown.setTime(new SimpleDateFormat("hh:mm a").parse(((TextView) add.findViewById(R.id.tvArrivalTime)).getText().toString()));
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        Transport saved = null;
        // The new trip's key is not known here, so any child other than t1 is taken as the saved
        // trip.
        for (DataSnapshot child : Fixtures.read("Transport/" + PLACE).getChildren()) {
            if (!child.getKey().equals("t1")) saved = child.getValue(Transport.class);
        }
        assertNotNull(saved);
        assertEquals("Morning", saved.getSeriviceName());
        assertEquals("Hill-Town", saved.getRouteDetails());
        assertEquals(EDITOR, saved.getEditorEmail());
        // Arrival times are stored as minutes of the day: 08:30 PM gives 20×60+30 = 1230.
        assertEquals(shown.get(Calendar.HOUR_OF_DAY) * 60 + shown.get(Calendar.MINUTE), saved.getArrivalTime());
    }

    // A trip updated (its time picked) and deleted from the Transport screen
    @Test
    public void updateAndDeleteTrip() throws Exception {
        trip("t1", "Local", "Hill-Valley", 425);
        Activity screen = open(EDITOR);
        tap(screen);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etServiceName)).setText("Local 2");
        // Tapping the time opens a TimePickerDialog. Its OK writes the picked time back as hh:mm
        // a, with a leading zero, unlike the list's 9:07 AM form.
        edit.findViewById(R.id.tvArrivalTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 40);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:40 PM", ((TextView) edit.findViewById(R.id.tvArrivalTime)).getText().toString());
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Transport saved = Fixtures.read("Transport/" + PLACE + "/t1", Transport.class);
        assertEquals("Local 2", saved.getSeriviceName());
        assertEquals(21 * 60 + 40, saved.getArrivalTime());
        tap(screen);
        // The trip dialog's neutral button, then the next dialog's positive button, delete t1, as
        // the null read below shows.
        Fixtures.press(DialogInterface.BUTTON_NEUTRAL);
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Fixtures.read("Transport/" + PLACE + "/t1", Transport.class));
    }

    // Rule: a user who is not among the place's editors, though a part of an editor's e-mail, adds, updates and deletes nothing
    @Test
    public void nonEditorChangesNothing() throws Exception {
        trip("t1", "Local", "Hill-Valley", 425);
        Activity screen = open("itor@mail.example");
        screen.findViewById(R.id.fab_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etServiceName)).setText("Morning");
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        tap(screen);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etServiceName)).setText("Local 2");
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        tap(screen);
        Fixtures.press(DialogInterface.BUTTON_NEUTRAL);
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Fixtures.read("Transport/" + PLACE).getChildrenCount());
        assertEquals("Local", Fixtures.read("Transport/" + PLACE + "/t1", Transport.class).getSeriviceName());
    }

    // Rule: TransportActivity.IntegerToTime (minutes of the day) and GetTimeString (12-hour clock)
    @Test
    public void timeStrings() {
        // IntegerToTime gives an unpadded 12-hour time. Hour 0 shows as 12 AM; 547 is 9×60+7, 9:07
        // AM; 720 is noon; 810 is 13×60+30, 1:30 PM; 1439 is 11:59 PM.
        assertEquals("12:00 AM", TransportActivity.IntegerToTime(0));
        assertEquals("12:05 AM", TransportActivity.IntegerToTime(5));
        assertEquals("9:07 AM", TransportActivity.IntegerToTime(547));
        assertEquals("12:00 PM", TransportActivity.IntegerToTime(720));
        assertEquals("1:30 PM", TransportActivity.IntegerToTime(810));
        assertEquals("11:59 PM", TransportActivity.IntegerToTime(1439));
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 13);
        time.set(Calendar.MINUTE, 5);
        // GetTimeString pads the hour to two digits, and the flag only adds AM or PM. Hour 13
        // gives 01 either way, and hour 0 gives 12.
        assertEquals("01:05 PM", TransportActivity.GetTimeString(time, true));
        assertEquals("01:05", TransportActivity.GetTimeString(time, false));
        time.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals("12:05 AM", TransportActivity.GetTimeString(time, true));
    }

    /** The Transport screen as the place's view opens it (tvListTransport), signed in with this e-mail. */
    private static Activity open(String email) throws Exception {
        return Fixtures.start(TransportActivity.class, intent(email));
    }

    /** The Intent that opens the Transport screen, signed in with this e-mail. */
    private static Intent intent(String email) throws Exception {
        // Signs in when the Intent is built, so the screen starts with this user. The editor extra
        // is always EDITOR, whatever e-mail signs in.
        Fixtures.signIn(email, "User");
        return new Intent(RuntimeEnvironment.getApplication(), TransportActivity.class)
                .putExtra("PlacesUniqID", PLACE).putExtra("PlaceName", "Village").putExtra("PlaceAddress", "District")
                .putExtra("AutorizedEditors", EDITOR);
    }

    private static void trip(String id, String service, String route, int minutes) {
        // Writes the trip straight to the path the screen reads, before any screen opens, with the
        // fixed values Bus and EDITOR alongside the given service, route and minutes.
        Fixtures.put("Transport/" + PLACE + "/" + id, new Transport(id, "Bus", service, route, minutes, EDITOR));
    }

    /** Taps the first trip of the list. */
    private static void tap(Activity screen) {
        Fixtures.laidOut(screen, R.id.RecyclerViewMain).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling after the click lets the work it posts finish before the caller reads the latest
        // dialog.
        idleMainLooper();
    }
}
