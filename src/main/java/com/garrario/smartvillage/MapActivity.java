/*
 * Shows a Google map with one marker for each MapData entry passed in the launching Intent.
 * onCreate reads the extras "MapList", "MapHeading" and "MarkerShape", then asks the
 * SupportMapFragment for the map asynchronously. onMapReady stores the map, adds the markers with
 * one shared icon and animates the camera to the last marker. The floating button adds a marker at
 * the device position reported by GPSTracker, or asks the user to turn location on. The button
 * writes to mMap, which is assigned only in onMapReady.
 */
package com.garrario.smartvillage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrario.smartvillage.model.MapData;

import java.util.ArrayList;
import java.util.List;

public class MapActivity  extends AppCompatActivity implements OnMapReadyCallback  {
    private GoogleMap mMap;
    /**
     * Replaced in onCreate by the Intent extra; if that extra is absent the list becomes null and
     * onMapReady adds no markers.
     */
    private List<MapData> mapDataList = new ArrayList<>();
    private String MapHeading;
    /**
     * Icon selector read in onMapReady: 1 to 8 pick a mipmap resource, while 0 or any other value
     * gives the default pin.
     */
    private int  MarkerShape=0;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.member_maps);

        Intent i = getIntent();
        mapDataList = (List<MapData>) i.getSerializableExtra("MapList");
        // The caller must supply "MapHeading"; it becomes the activity title once the map fragment
        // has been requested.
        MapHeading = i.getStringExtra("MapHeading").toString();
        MarkerShape = i.getIntExtra("MarkerShape", 0);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A new tracker is built on every click, so each press reads a fresh position.
                gps = new GPSTracker(MapActivity.this);

                // Check if GPS enabled
                if(gps.canGetLocation()) {



                    // Create a LatLng object for the current location
                    LatLng latLng = new LatLng(gps.getLatitude(),gps.getLongitude());

                    // Show the current location in Google Map
                    mMap.addMarker(new MarkerOptions().position(latLng).title(String.valueOf(gps.getLatitude()) +", "+String .valueOf(gps.getLongitude())));
                    // moveCamera jumps without animation; the marker title is the raw coordinates,
                    // for example "12.5, 76.1".
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                } else {
                    // Can't get location.
                    // GPS or network is not enabled.
                    // Ask user to enable GPS/network in settings.
                    gps.showSettingsAlert();

                    // The extra permission prompt is shown only on API 23 and later, where
                    // location permission is granted at runtime.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gps.showGrandGPS_PermissionAlert();
                    }
                }

            }
        });



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapRes);
        // getMapAsync calls onMapReady later, so nothing in onCreate can use mMap yet.
        mapFragment.getMapAsync(this);

        setTitle(MapHeading);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        mMap = googleMap;
        // Stays at (0, 0) if the list is empty, so the camera then centres on that point at zoom
        // 10.
        LatLng  latLng1 = new LatLng(0, 0);


        // mMap is already stored, so the location button still works, but there are no markers and
        // no camera move.
        if(mapDataList == null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        // The icon is chosen once and shared by every marker added in the loop below.
        switch (MarkerShape) {
            case 0:  markerOptions.icon( BitmapDescriptorFactory.defaultMarker());
                break;
            case 1:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_association));
                break;
            case 2:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_home));
                break;
            case 3:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_market));
                break;
            case 4:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_worker));
                break;
            case 5:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_autoriksha));
                break;
            case 6:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_bus));
                break;
            case 7:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_school));
                break;
            case 8:  markerOptions.icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_association));
                break;
            default: markerOptions.icon( BitmapDescriptorFactory.defaultMarker());
        }



        // Each pass overwrites the position, title and snippet of the same options object before
        // addMarker is called with it.
        for (MapData mapData : mapDataList) {

            latLng1 = new LatLng(mapData.getLatitude(), mapData.getLongitude());
            markerOptions.position(latLng1);
            markerOptions.title(mapData.getHeader()).snippet(mapData.getDetails());
            mMap.addMarker(markerOptions);
        }

        // With three entries the camera centres on the third one, not on the middle of the group.
        CameraPosition cameraPosition = new CameraPosition.Builder() .target(latLng1)      // Sets the center of the map to the last marker
                .zoom(10)                   // Sets the zoom
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

}
