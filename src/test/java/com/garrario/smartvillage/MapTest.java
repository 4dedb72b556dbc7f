/*
 * Tests MapActivity under Robolectric. Each test signs a user in, then starts the activity through
 * the map helper with the heading, item list and marker shape that its callers put in the Intent.
 * The test then reads the markers and camera that the activity placed on the SupportMapFragment's
 * map. The helper hands back both the map and, through a one-element array, the started activity,
 * so a test can also click the activity's views. Each call of the helper starts a new activity, so
 * the icon loop starts one activity per marker shape.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.Intent;

import com.garrario.smartvillage.model.MapData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The Robolectric application, used as the context for the Intents built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no database contents or signed-in user carry over from an
        // earlier test.
        Fixtures.reset();
        Fixtures.signIn("ed@mail.example", "Ed");
    }

    /** Starts MapActivity with the extras its callers send and returns its map once ready. */
    private GoogleMap map(MapActivity[] activity, int shape) {
        // Two items at different positions, so the camera check can tell which one the camera
        // centres on: Zed, the last, is at 10.5, 77.75.
        List<MapData> items = Arrays.asList(new MapData("Abe", "Auto stand", 9.5, 76.25), new MapData("Zed", "Market", 10.5, 77.75));
        // The cast picks the Serializable overload of putExtra; the list from Arrays.asList is
        // serializable, so the extra can carry it.
        Intent intent = new Intent(app, MapActivity.class).putExtra("MapHeading", "Auto/Taxi")
                .putExtra("MapList", (Serializable) items).putExtra("MarkerShape", shape);
        // The caller passes an array and gets the started activity back in slot 0, because the
        // method's return value is already the map.
        activity[0] = Fixtures.start(MapActivity.class, intent);
        // getMapAsync hands the map to a callback, so the lambda stores it in this array;
        // idleMainLooper then runs the pending main-thread work, and without it map[0] could still
        // be null when returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity[0].getSupportFragmentManager().findFragmentById(R.id.mapRes)).getMapAsync(m -> map[0] = m);
        idleMainLooper();
        return map[0];
    }

    // One marker per item with its title, details and the icon of its kind; the camera on the last.
    @Test
    public void markersOfEachKindAndCameraOnLast() {
        MapActivity[] activity = new MapActivity[1];
        // Shape 5 is the auto/taxi kind, whose expected icon in the table below is ic_autoriksha.
        GoogleMap map = map(activity, 5);
        assertEquals("Auto/Taxi", activity[0].getTitle().toString());
        List<MarkerOptions> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Abe", markers.get(0).getTitle());
        assertEquals("Auto stand", markers.get(0).getSnippet());
        assertEquals(9.5, markers.get(0).getPosition().latitude, 0);
        assertEquals(77.75, markers.get(1).getPosition().longitude, 0);
        // The camera target is the second and last item, not the first at 9.5, 76.25.
        assertEquals(10.5, map.getCameraPosition().target.latitude, 0);
        assertEquals(77.75, map.getCameraPosition().target.longitude, 0);

        // Expected icon resource by marker shape, indexed by shape. Shapes 0, 9 and 10 expect 0,
        // meaning no resource icon, and shapes 1 and 8 share ic_association. For example, shape 6
        // expects ic_bus.
        int[] icons = {0, R.mipmap.ic_association, R.mipmap.ic_home, R.mipmap.ic_market, R.mipmap.ic_worker,
                R.mipmap.ic_autoriksha, R.mipmap.ic_bus, R.mipmap.ic_school, R.mipmap.ic_association, 0, 0};
        // Starts a new activity for each of the 11 shapes and checks every marker it placed.
        for (int shape = 0; shape < icons.length; shape++) {
            for (MarkerOptions marker : map(activity, shape).getMarkers()) {
                assertEquals("shape " + shape, icons[shape], marker.getIcon().getResourceId());
            }
        }
    }

    // The fab offers the location settings without a position, and marks the GPS position with one.
    @Test
    public void fabMarksCurrentPosition() {
        MapActivity[] activity = new MapActivity[1];
        // Shape 0 gives markers with no resource icon; this test only counts markers and reads
        // their titles.
        GoogleMap map = map(activity, 0);
        // No GPS position has been set yet, so the click adds no marker (the count stays 2) and
        // shows a dialog instead.
        activity[0].findViewById(R.id.fab).performClick();
        idleMainLooper();
        assertEquals(2, map.getMarkers().size());
        assertTrue(Fixtures.dialog().isShowing());

        // With a position set, the click adds a third marker titled "latitude, longitude" and
        // moves the camera onto it.
        Fixtures.gps(11.5, 78.25);
        activity[0].findViewById(R.id.fab).performClick();
        idleMainLooper();
        assertEquals(3, map.getMarkers().size());
        assertEquals("11.5, 78.25", map.getMarkers().get(2).getTitle());
        assertEquals(78.25, map.getMarkers().get(2).getPosition().longitude, 0);
        assertEquals(11.5, map.getCameraPosition().target.latitude, 0);
    }
}
