/*
 * Lists the places stored under the Firebase "Places" node, ordered by their "place" child, and
 * opens a detail screen, a photo dialog, an add screen, a map, help, subscribed groups or an
 * about/logout dialog from that list. onCreate sets up the views and the two database references.
 * onStart attaches two value listeners: one rebuilds the list and adapter on every change, and the
 * other tallies counts under "residents". onStop detaches both listeners, and onPause saves the
 * scroll state that the next places delivery restores. PlacesList is shared by reference with the
 * adapter, so search filtering rewrites the same list that click handlers and the map index into.
 */
package com.garrario.smartvillage;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.garrario.smartvillage.model.SvPlaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaceListActivity extends AppCompatActivity {

    private EditText mSearch_edit;
    Context mContext;
    private RecyclerView recyclerView;
    FloatingActionButton fab;
    GPSTracker gps;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Scroll state captured in onPause; Parcelablestate stays false until the first pause, so the
     * first data load restores nothing.
     */
    Parcelable state;
    /**
     * Handed by reference to each new adapter, whose filter clears and refills this same list.
     */
    private List<SvPlaces> PlacesList = new ArrayList<>();
    boolean Parcelablestate = false;
    private PlacesAdapter mAdapter;
    FirebaseAuth mAuth;
    FirebaseUser user;

    /**
     * PlaceCount holds the child count of the last places snapshot; AssoCount and MemberCount hold
     * the residents tallies. All three stay 0 until their data arrives.
     */
    long PlaceCount,AssoCount = 0;
    long MemberCount = 0 ;
    /**
     * Returns true only when uid equals one of the four fixed ids; a null uid throws
     * NullPointerException from equals.
     */
    public static boolean IsSuperAdmin(String uid)
    {
        if (uid.equals("pxc1fmq2RfXxLSs9PpbDan0ygmA3")) { return true;}
        else if (uid.equals("3iY5N5YoajRDm2YfqPdKcRV0Z0J3")) { return true;}
        else if (uid.equals("mzV9DHDffaR74zi6nmlfiqhRJcf2")) { return true;}
        else if (uid.equals("OB3Lj8MF8HbwhMqtujikvfQPLaA3")) { return true;}
        else return  false;
    }
    DatabaseReference databasePlaces;
    DatabaseReference databaseResidents;
    ValueEventListener placesListener, residentsListener;
    // Picasso holds its targets only weakly, so the profile photo's target is kept here.
    com.squareup.picasso.Target profileTarget;

    @Override
    protected void onStart() {
        super.onStart();
        //. Read the database for the count of Groups and save it.
        placesListener = databasePlaces.orderByChild("place").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PlacesList.clear();
                recyclerView.removeAllViews();
                PlaceCount = dataSnapshot.getChildrenCount();
                //iterating through all the values in database
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    SvPlaces places = postSnapshot.getValue(SvPlaces.class);
                    PlacesList.add(places);
                }
                // A new adapter is built for every snapshot, and its constructor copies the full
                // list as the unfiltered search source, so each delivery shows all places again.
                mAdapter = new PlacesAdapter(PlacesList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Puts back the scroll position saved in onPause once the rows exist, so returning
                // from another screen keeps the user's place.
                if (Parcelablestate) {
                    mLayoutManager.onRestoreInstanceState(state);
                }

                // Positions index into PlacesList, which the filter rewrites, so while searching
                // the clicked row and the object sent stay in step; PlaceCount here is the
                // current, possibly filtered, list size.
                mAdapter.setOnItemClickListener((view, position) -> {
                    Intent intent = new Intent(getApplicationContext(), PlaceViewActivity.class);
                    intent.putExtra("PlacesObj", (Serializable) PlacesList.get(position));
                    intent.putExtra("PlacesUniqID", PlacesList.get(position).getUniqID());
                    intent.putExtra("PlaceCount", PlacesList.size());
                    startActivity(intent);
                });

                mAdapter.setOnPhotoClickListener(position -> {
                    ShowPhotoDlg(PlacesList.get(position).getImgPath(), PlacesList.get(position).getPlace());
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        //. reading no of residents...
        residentsListener = databaseResidents.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reset on each delivery so repeated snapshots replace the totals instead of
                // adding to them.
                AssoCount = 0;
                MemberCount = 0;
                //iterating through all the values in database
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    AssoCount += postSnapshot.getChildrenCount();

                    for (DataSnapshot postSnapshot2 : postSnapshot.getChildren()) {
                        MemberCount += postSnapshot2.getChildrenCount();

                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shows the photo of one place, or the camera icon when there is no path, with the name as the
     * caption.
     */
    private void ShowPhotoDlg(String PhotoURL, String name) {
        // mContext is this activity, set in onCreate, which a dialog builder needs for its theme
        // and window.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setPositiveButton("Close", (dialog, which) -> {   });
        final AlertDialog mDialog = mBuilder.create();
        final View mView = getLayoutInflater().inflate(R.layout.image_dialog, null);
        // Requested before setView and show, since window features must be set before the dialog's
        // content is created.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = (ImageView) mView.findViewById(R.id.photoImg);
        TextView tvName = (TextView) mView.findViewById(R.id.name_text);
        tvName.setText(name);
        final ProgressBar progressBar;
        progressBar =  (ProgressBar) mView.findViewById(R.id.prograssBar);
        if (PhotoURL != null) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(PhotoURL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide still apply its own result to imageView;
                            // the listener only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDialog.setView(mView);
        mDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause and read back by the places listener after onStart reattaches it.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching here and reattaching in onStart keeps exactly one listener of each kind while
        // the screen is visible.
        databasePlaces.orderByChild("place").removeEventListener(placesListener);
        databaseResidents.removeEventListener(residentsListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);
        databasePlaces = FirebaseDatabase.getInstance().getReference("Places");
        databaseResidents = FirebaseDatabase.getInstance().getReference("residents");
        recyclerView = findViewById(R.id.RecyclerViewMain);
        recyclerView.setSaveEnabled(true);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Kept for the dialogs and the Picasso callback, which need an activity context.
        mContext = this;
         getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_people3);
        getSupportActionBar().setTitle("All Groups");
        PlacesList = new ArrayList<>();
        fab = findViewById(R.id.fab_add);
        fab.setVisibility(View.VISIBLE);
        // PlaceCount comes from the places listener, so a tap before the first delivery passes 1.
        fab.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), PlaceAddActivity.class);
            // Passes one more than the number of places stored.
            intent.putExtra("PlaceCount", (int) PlaceCount+1);
            startActivity(intent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.places, menu);
        MenuItem searchItem = menu.findItem(R.id.itemSearchPlace);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; filtering already happens
                // on each keystroke below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after the first data load.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Moves to the home screen, finishes this activity, then ends the whole process with
        // System.exit(0).
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        System.exit(0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help case uses break and so returns whatever the superclass returns; the other
        // handled items return true.
        switch (item.getItemId()) {
            case android.R.id.home :
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory( Intent.CATEGORY_HOME );
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                System.exit(0);
                return true;
            case R.id.place_help:
                Intent helpIntent = new Intent(getApplicationContext(),
                        HelpActivity.class);
                helpIntent.putExtra("HelpLink", "https://docs.example/AllGroups.html");
                startActivity(helpIntent);
                break;
            case R.id.map_places:
                Intent MapIntent = new Intent(getApplicationContext(),
                        MapActivity.class);
                MapIntent.putExtra("MapHeading", "Villages");
                // Built from PlacesList, so during a search only the places that match are sent to
                // the map.
                MapIntent.putExtra("MapList", (Serializable) GetMapList());
                MapIntent.putExtra("MarkerShape", 10);
                startActivity(MapIntent);
                return true;

            case R.id.my_groups:
                Intent intent = new Intent(this, AssoSubscribedActivity.class);
                startActivity(intent);
                return true;

            case R.id.user_loged:
                showAboutDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each place to a MapData of name, remarks, latitude and longitude, in list order.
     */
    private List<MapData> GetMapList() {
        List<MapData> list = new ArrayList<>();
        for (SvPlaces pl : PlacesList) {
            MapData aItem = new MapData(pl.getPlace(), pl.getRemarks(), pl.getLatitude(), pl.getLongitude());
            list.add(aItem);
        }
        return list;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        //. Get Profile image and Set it.
        if (user != null) {
            // Loads the signed-in user's photo as a 100x100 center crop; nothing is loaded when no
            // user is signed in.
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(profileTarget = new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmapImage, Picasso.LoadedFrom from) {
                            // Wrapping the bitmap in a circular drawable gives the menu icon a
                            // round avatar.
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmapImage);
                            // Set circular bitmap.
                            imageDrawable.setCircular(true);
                            // The menu was captured when the load began; the item check avoids a
                            // null if the menu lacks that entry.
                            MenuItem item = menu.findItem(R.id.user_loged);
                            // Set drawable to the menu icon
                            if (item != null) item.setIcon(imageDrawable);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            //. Nothing to do.
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
        return super.onPrepareOptionsMenu(menu);
    }


    private void showAboutDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Smart Village (Groups)");
        mBuilder.setIcon(R.mipmap.ic_launcher);
        String message = getString(R.string.app_copyright);
        if (user != null) {
            message = message + "\n" + "\nUser ID : " + user.getEmail();
            message = message + "\n" + "User Name : " + user.getDisplayName();
            mBuilder.setMessage(message );
        }

        // Signs out first, so the sign-in screen opens with no current user, then replaces this
        // activity with it.
        mBuilder.setPositiveButton("Logout", (dialog, which) -> {
            FirebaseAuth.getInstance().signOut();
            finish();
            startActivity(new Intent(mContext,
                    GoogleSignInActivity.class));
        });
        mBuilder.setNegativeButton("Cancel", (dialog, which) -> {   });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }
}
