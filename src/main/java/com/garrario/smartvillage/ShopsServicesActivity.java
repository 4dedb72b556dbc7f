/*
 * Shows the shops and services stored for one place in the Firebase Realtime Database, under
 * "shopsServices" and the place id passed in the intent. onCreate reads the place extras, builds
 * the database reference and sets up the RecyclerView. onStart attaches a value listener that
 * rebuilds the list and adapter on every change, and onStop removes it from the same ordered
 * query. onPause saves the scroll position, and the next data delivery restores it. The menu
 * offers a search filter over the adapter, a map of the current entries, and a profile dialog with
 * logout. Tapping an item or the add button opens ShopsServicesAddActivity with the same place
 * extras.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.garrario.smartvillage.model.MapData;
import com.garrario.smartvillage.model.ShopsServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopsServicesActivity extends AppCompatActivity {

    DatabaseReference databaseShopsService;
    FirebaseAuth mAuth;
    /**
     * Only AutorizedEditors gets an empty-string default and the other three start null; onCreate
     * overwrites all four from the intent, so AutorizedEditors is also null when that extra is
     * absent.
     */
    String PlaceUniqID,PlaceName,PlaceAddress,AutorizedEditors="";
    FloatingActionButton fab;
    private AdapterShopsServices adapterShopsServices;
    private RecyclerView recyclerView;
    Context mContext;
    /**
     * Scroll position saved in onPause, paired with the flag below; the flag makes sure it is
     * restored once, after the next data delivery.
     */
    Parcelable state;
    boolean Parcelablestate=false;
    GPSTracker gps;
    FirebaseUser user;
    /**
     * Shared by the database listener, both click handlers and GetMapList; adapter positions are
     * used directly as indexes into this list.
     */
    private List<ShopsServices> ShopsServiceList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    ValueEventListener shopsServicesListener;
    /**
     * Attaches the listener here and removes it in onStop, so updates only arrive while the
     * activity is visible and each return to it registers a fresh listener.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Children arrive ordered by their memberNo child, and getChildren iterates them in that
        // order; the listener fires once with the current data and again on every later change.
        shopsServicesListener = databaseShopsService.orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first keeps repeated callbacks from appending duplicates, since every
                // snapshot carries the whole place subtree.
                ShopsServiceList.clear();
                recyclerView.removeAllViews();

                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    ShopsServices shopsServices = snapshot1.getValue(ShopsServices.class);
                    ShopsServiceList.add(shopsServices);
                }

                // A new adapter is built and attached on each change, so the click listeners below
                // must be set again every time.
                adapterShopsServices = new AdapterShopsServices(ShopsServiceList, true);
                recyclerView.setAdapter(adapterShopsServices);
                adapterShopsServices.notifyDataSetChanged();

                // Restores the position saved in onPause on the first delivery after returning;
                // clearing the flag stops later live updates from jumping back to that old
                // position.
                if (Parcelablestate) mLayoutManager.onRestoreInstanceState(state);  //to Restore Scroll State
                Parcelablestate = false;

                adapterShopsServices.setOnItemClickListener(position -> {

                    Intent intent = new Intent(getApplicationContext(), ShopsServicesAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlaceUniqID);
                    intent.putExtra("PlaceName", PlaceName);
                    intent.putExtra("PlaceAddress", PlaceAddress);
                    // The chosen entry travels as a Serializable extra, which is the only extra
                    // that separates this path from the add button in onCreate.
                    intent.putExtra("ShopsServicesObj", (Serializable) ShopsServiceList.get(position));
                    intent.putExtra("AutorizedEditors", AutorizedEditors);
                    ShopsServicesActivity.this.startActivity(intent);
                });

                // The photo tap shows the entry's small image with its shop name as the caption.
                adapterShopsServices.setOnPhotoClickListener(position ->
                        ShowPhotoDlg(ShopsServiceList.get(position).getSmallImgPath(),
                                ShopsServiceList.get(position).getShopName()));
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }


    /**
     * Builds a title-less dialog from the image_dialog layout whose Close button only dismisses
     * it. With a path, Glide loads the image while the progress bar spins; without one, a camera
     * icon is shown instead.
     */
    private void ShowPhotoDlg(String smallImgPath, String caption) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setPositiveButton("Close",
                (dialog, which) -> {
                });

        AlertDialog alertphotoDialog = alertDialogBuilder.create();
        View alertDialogShowPhoto = getLayoutInflater().inflate(R.layout.image_dialog, null);
        // Must be requested before the dialog is shown, or the window feature cannot be applied.
        alertphotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView UploadImgShow = alertDialogShowPhoto.findViewById(R.id.photoImg);
        final TextView Herder_Name_Txt = alertDialogShowPhoto.findViewById(R.id.name_text);
        Herder_Name_Txt.setText(caption);

        ProgressBar progressBar = alertDialogShowPhoto.findViewById(R.id.prograssBar);


        if (smallImgPath != null) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(smallImgPath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide continue its normal handling of the
                            // failure; this callback only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the drawable into the ImageView
                            // itself.
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(UploadImgShow);

        } else {
            // A null path skips loading entirely, so the spinner is hidden at once.
            UploadImgShow.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }

        UploadImgShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        alertphotoDialog.setView(alertDialogShowPhoto);
        alertphotoDialog.show();
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    @Override
    protected void onStop() {
        super.onStop();
        // Firebase matches listeners by query path and ordering, so this newly built
        // orderByChild("memberNo") query removes the listener added in onStart.
        databaseShopsService.orderByChild("memberNo").removeEventListener(shopsServicesListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause; onDataChange consumes it when the listener delivers data after
        // onStart.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate = true;
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent mIntent = getIntent();
        PlaceUniqID = mIntent.getStringExtra("PlacesUniqID");
        PlaceName = mIntent.getStringExtra("PlaceName");
        PlaceAddress = mIntent.getStringExtra("PlaceAddress");
        AutorizedEditors = mIntent.getStringExtra("AutorizedEditors");

        mContext = this;
        // The place id from the intent selects the subtree, so each activity instance only reads
        // the entries of one place.
        databaseShopsService = FirebaseDatabase.getInstance().getReference("shopsServices").child(PlaceUniqID);

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerViewMain);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that content changes do not resize the view itself, which lets it
        // skip some layout passes.
        recyclerView.setHasFixedSize(true);

        fab = findViewById(R.id.fab_add);
        // Opens the add screen with the place extras but no ShopsServicesObj, unlike an item tap,
        // which passes the selected entry.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ShopsServicesAddActivity.class);
                intent.putExtra("PlacesUniqID", PlaceUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors", AutorizedEditors);
                ShopsServicesActivity.this.startActivity(intent);
            }
        });

    } // On Create()
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   // Inflate the menu; this adds items to the action bar.

            getMenuInflater().inflate(R.menu.map_log, menu);

            MenuItem item = menu.findItem(R.id.itemSearchMapLog);
            SearchView Search_logs = (SearchView) item.getActionView();
            // Makes the keyboard show a Done action; filtering runs as the text changes, not on
            // submit.
            Search_logs.setImeOptions(EditorInfo.IME_ACTION_DONE);
            Search_logs.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String text) {
                    // The menu can exist before the first snapshot arrives, when there is no
                    // adapter yet; typing then has no effect.
                    if (adapterShopsServices != null) {
                        adapterShopsServices.getFilter().filter(text);
                    }
                    // Returning false leaves the SearchView's default handling of the change in
                    // place.
                    return false;
                }
    
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            return super.onCreateOptionsMenu(menu);
        }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // Handle action bar item clicks here.

        // Home closes this screen, the profile item opens the about/logout dialog, and the map
        // item opens MapActivity with the current entries.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.user_loged:
                showAboutDialog();
                return true;
            case R.id.map_places:
                Intent map_intent = new Intent(getApplicationContext(), MapActivity.class);
                map_intent.putExtra("MapHeading", "Villages");
                // The list is built from whatever the last snapshot delivered, so it is empty if
                // no data has arrived yet.
                map_intent.putExtra("MapList", (Serializable) GetMapList());
                map_intent.putExtra("MarkerShape", 3);
                startActivity(map_intent);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    private List<MapData> GetMapList() {
        // Turns each loaded entry into a MapData holding its shop name, owner name, latitude and
        // longitude, keeping the list order.
        List<MapData> mapDataList = new ArrayList<>();
        for(ShopsServices shopsServices: ShopsServiceList){
            MapData mapData = new MapData(shopsServices.getShopName(), shopsServices.getOwnerName(), shopsServices.getLatitude(), shopsServices.getLongitude());
            mapDataList.add(mapData);
        }
        return mapDataList;
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Only a signed-in user gets a profile icon; Picasso loads the photo at 100x100,
        // center-cropped, with the app logo as placeholder.
        if (user != null) {
            Picasso.get().load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Wraps the loaded bitmap in a drawable that is then made circular, so
                            // the profile photo appears round in the action bar.
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            dr.setCircular(true);
                            // The icon is set when the bitmap arrives, some time after
                            // onPrepareOptionsMenu returns, so the item is looked up again and
                            // checked for null.
                            MenuItem profile_item = menu.findItem(R.id.user_loged);
                            if (profile_item != null) {
                                profile_item.setIcon(dr);
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }
                    });
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/

    private void showAboutDialog() {

        // Shows the app title with the user's email and display name, and offers Logout or Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);

        // With no signed-in user the dialog has only a title, an icon and the two buttons.
        if (user != null) {
            String msg_logOut = "\n\nUser ID : " + user.getEmail() + "\nUser Name : " + user.getDisplayName();
            msg_logOut = msg_logOut + "\n\nA smarter move to digitize your groups.";
            builder.setMessage(msg_logOut);
        }

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Signs out of Firebase, closes this screen and opens the Google sign-in screen.
                FirebaseAuth.getInstance().signOut();  // Logout here
                finish();
                startActivity(new Intent(mContext, GoogleSignInActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
}
