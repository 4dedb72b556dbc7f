/*
 * Shows the auto/taxi entries stored under one place in Firebase Realtime Database as a scrollable
 * list, and opens editing, photo, map and account screens from it. onCreate reads the place id,
 * name, address and editors string from the launching intent, builds the reference AutoTaxi/<place
 * id>, and sets up the list and the add button. onStart attaches a live listener that rebuilds
 * AutotaxiList and the adapter on every change, and onStop detaches it. onPause stores the scroll
 * state, which the next data load restores. The click handlers, the map builder and the search box
 * all read the list or adapter from the most recent load.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Autotaxi;
import com.garrario.smartvillage.model.MapData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutotaxiActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    DatabaseReference databaseAutotaxi;
    String PlaceUniqID,PlaceName,PlaceAddress;
    /**
     * One list instance is cleared and refilled on each load and handed to each new adapter, so
     * click positions index straight into it.
     */
    private List<Autotaxi> AutotaxiList = new ArrayList<>();
    FloatingActionButton fab;
    GPSTracker gps;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Scroll state captured in onPause; it is used only while Parcelablestate is true, and that
     * flag is cleared once the state is restored.
     */
    Parcelable state;
    /**
     * Passed unchanged to AutotaxiAddActivity; onCreate overwrites this default with the intent
     * extra, which is null when the extra is absent.
     */
    String AutorizedEditors="";
    Context mContext;
    boolean Parcelablestate=false;
    private AdapterAutotaxi mAdapter;
    FirebaseAuth mAuth;
    FirebaseUser user;
    ValueEventListener autotaxiListener;
    @Override
    protected void onStart() {
        super.onStart();

        // This listener stays active while the activity is visible. Every change under this place
        // reloads the whole list, sorted by "driverName", and replaces the adapter.
        autotaxiListener = databaseAutotaxi.orderByChild("driverName").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes entries deleted in the database vanish from the list
                // instead of piling up with the new snapshot.
                AutotaxiList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot ds : dataSnapshot.getChildren()){
                    // Children arrive in driverName order, so entries named "b" and "a" are added
                    // as "a", then "b".
                    Autotaxi autotaxi = ds.getValue(Autotaxi.class);
                    AutotaxiList.add(autotaxi);
                }

                mAdapter = new AdapterAutotaxi(AutotaxiList,true);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                // restore the scroll position saved in onPause
                if(Parcelablestate) {
                    mLayoutManager.onRestoreInstanceState(state);
                    Parcelablestate = false;
                }

                // A row click opens AutotaxiAddActivity with the chosen entry under "AutotaxiObj";
                // the add button sends the same extras without it.
                mAdapter.setOnItemClickListener(position -> {
                    Intent intent=new Intent(getApplicationContext(),AutotaxiAddActivity.class);
                    intent.putExtra("PlacesUniqID",PlaceUniqID);
                    intent.putExtra("PlaceName",PlaceName) ;
                    intent.putExtra("PlaceAddress",PlaceAddress);
                    // The cast requires Autotaxi to implement Serializable, otherwise it throws
                    // ClassCastException.
                    intent.putExtra("AutotaxiObj", (Serializable) AutotaxiList.get(position));
                    intent.putExtra("AutorizedEditors", AutorizedEditors);
                    startActivity(intent);

                });

                mAdapter.setOnPhotoClickListener(position -> {
                    ShowPhotoDlg(AutotaxiList.get(position).getDriverImgPath(),AutotaxiList.get(position).getDriverName());

                });

            }

            // On a cancelled read the list keeps whatever it last showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * Builds a one-off dialog from image_dialog showing a photo and a name; the Close button has
     * no action of its own and simply dismisses it.
     */
    private void ShowPhotoDlg(String imagePath,String name) {
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setPositiveButton("Close", (dialogInterface, i) -> {

        });

        final AlertDialog dialog=builder.create();
        View view = getLayoutInflater().inflate(R.layout.image_dialog,null);
        // The no-title feature is requested before the view is set and the dialog is shown, which
        // is the only point at which window features can still be changed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photo=view.findViewById(R.id.photoImg);
        TextView name_text=view.findViewById(R.id.name_text);
        name_text.setText(name);
        ProgressBar progressBar=view.findViewById(R.id.prograssBar);

        // With a path, the progress bar stays visible until Glide reports success or failure; with
        // no path, the camera icon is shown at once.
        if(imagePath!=null) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imagePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Returning false in both callbacks lets Glide still put the image or
                            // its error drawable into the view; the listener only hides the
                            // progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(photo);
        }
        else {
            photo.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setView(view);
        dialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener added in onStart, so no updates arrive while the activity is
        // hidden; onStart adds a fresh one next time.
        databaseAutotaxi.orderByChild("driverName").removeEventListener(autotaxiListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // save RecyclerView state
        state = mLayoutManager.onSaveInstanceState();
        // The next onDataChange after onStart sees this flag and restores the saved position once
        // the new adapter is in place.
        Parcelablestate=true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth=FirebaseAuth.getInstance();
        user=mAuth.getCurrentUser();

        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent=getIntent();
        PlaceUniqID=intent.getStringExtra("PlacesUniqID");
        PlaceName=intent.getStringExtra("PlaceName");
        PlaceAddress=intent.getStringExtra("PlaceAddress");
        AutorizedEditors=intent.getStringExtra("AutorizedEditors");
        mContext = this;
        databaseAutotaxi = FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlaceUniqID);

        recyclerView =  findViewById(R.id.RecyclerViewMain);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        fab= findViewById(R.id.fab_add);
        // Opens AutotaxiAddActivity for a new entry; without "AutotaxiObj" it has no existing
        // record to load.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),AutotaxiAddActivity.class);
                intent.putExtra("PlacesUniqID",PlaceUniqID);
                intent.putExtra("PlaceName",PlaceName) ;
                intent.putExtra("PlaceAddress",PlaceAddress);
                intent.putExtra("AutorizedEditors", AutorizedEditors);
                startActivity(intent);

            }
        });
    }
    /**
     * Does one read of the place's entries and keeps those whose driverName or vehicleDetailes
     * contains searchedString, ignoring case. For example, "ta" keeps an entry with vehicle
     * details "Tata"; an empty string keeps every entry because contains("") is always true. Both
     * fields must be non-null for every child. The matches replace AutotaxiList, and a new adapter
     * is built over them.
     */
    private  void setAdapter(final String searchedString) {
        databaseAutotaxi.orderByChild("driverName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AutotaxiList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Autotaxi model = snapshot.getValue(Autotaxi.class);
                    if(model.getDriverName().toLowerCase().contains(searchedString.toLowerCase())||
                            model.getVehicleDetailes().toLowerCase().contains(searchedString.toLowerCase()) ) {
                        AutotaxiList.add(model);
                    }
                }
                mAdapter=new AdapterAutotaxi(AutotaxiList,true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.map_log, menu);
            MenuItem searchItem = menu.findItem(R.id.itemSearchMapLog);

            SearchView searchView = (SearchView) searchItem.getActionView();
            // Shows a Done action on the keyboard instead of a search action.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {

                    // Filtering is left to the adapter's own Filter; before the first load
                    // mAdapter is null, so typed text has no effect.
                    if (mAdapter != null)
                        mAdapter.getFilter().filter(query);
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String txt) {
                    return false;
                }

            });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // The map receives a snapshot of the list as last loaded, converted by GetMapList.
            case R.id.map_places:
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                intent.putExtra("MapHeading","Auto/Taxi");
                intent.putExtra("MapList", (Serializable) GetMapList());
                intent.putExtra("MarkerShape", 5);
                startActivity(intent);
                return true;

            case R.id.user_loged:
                showAboutDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Converts each entry, in list order, into a MapData holding name, vehicle details, latitude
     * and longitude, so the map shows the same entries as the list.
     */
    private List<MapData> GetMapList() {
        List<MapData> arrayList = new ArrayList<>();
        for (Autotaxi autotaxi:AutotaxiList){
            MapData a=new MapData(autotaxi.getDriverName(), autotaxi.getVehicleDetailes(), autotaxi.getLatitude(), autotaxi.getLongitude());
            arrayList.add(a);

        }
        return arrayList;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For a signed-in user, the profile photo is loaded at 100 by 100 pixels, center-cropped,
        // and turned into a circular drawable for the account menu icon. The load finishes after
        // this method returns, so the item is looked up again inside the callback and skipped if
        // the menu no longer holds it.
        if (user != null) {
            Picasso.get().load(user.getPhotoUrl()).resize(100,100).centerCrop().placeholder(R.drawable.app_logo1).into(new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                    dr.setCircular(true);

                    MenuItem user_auth =menu.findItem(R.id.user_loged);
                    if (user_auth!= null) {
                        user_auth.setIcon(dr);
                    }


                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Shows account details only when a user is signed in; the dialog always offers Logout and
     * Cancel.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        if (user!=null) {
            String log = "User ID : " + user.getEmail();
            log += ("\n" + "User Name : " + user.getDisplayName());
            log += "\n\nA smarter move to digitize your Groups.";
            builder.setMessage(log);
        }
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Signs out, closes this screen and opens the sign-in screen, so the list cannot
                // be reached with Back after logout.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(mContext, GoogleSignInActivity.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }
}
