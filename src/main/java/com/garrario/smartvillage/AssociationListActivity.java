/*
 * Lists the associations stored under one place in Firebase Realtime Database and lets the user
 * open, add or search them. onCreate reads the place fields from the launching intent, saves three
 * of them to private shared preferences, and builds the RecyclerView and the path
 * associations/<place id>. onStart registers a value listener that rebuilds the list and the
 * adapter on every data change, and onStop detaches it, so updates arrive only while the activity
 * is visible. onPause saves the scroll position, and the next data change restores it. The options
 * menu adds a search filter, the user's round profile icon, an about and logout dialog, and links
 * to subscribed groups and help.
 */
package com.garrario.smartvillage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.MapData;

import java.util.ArrayList;
import java.util.List;

public class AssociationListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced on every data change in onStart and null until the first snapshot arrives, which is
     * why the search listener checks it before filtering.
     */
    private AdapterGroup adapterGroup;

    /**
     * Layout manager state saved in onPause. Parcelablestate turns true at the first pause and
     * stays true, so every later snapshot restores the position that was saved last.
     */
    Parcelable state;
    boolean Parcelablestate = false;

    GPSTracker gps;

    SharedPreferences sharedpreferences;

    /**
     * Place fields from the launching intent, passed on unchanged to the detail and add screens.
     */
    String PlaceUniqID;
    String PlaceName;
    String PlaceAddress;
    String PlaceImageUrl;
    Context mContext;

    FirebaseAuth mAuth;
    FirebaseUser user;

    DatabaseReference databaseAssociations;
    ValueEventListener associationsListener;
    FloatingActionButton fab;

    /**
     * Refilled from each snapshot. Item and photo clicks look up entries here by the position the
     * adapter reports.
     */
    private List<Association> associationList = new ArrayList<>();

    @Override
    protected void onStart(){
        super.onStart();
        // Children are ordered by their shortName value, so the list shows associations in that
        // order.
        Query query = databaseAssociations.orderByChild("shortName");
        associationsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot carries the full set of children, so the old entries are cleared
                // first to avoid duplicates.
                associationList.clear();
                recyclerView.removeAllViews();
                //iterating through all the nodes
                for (DataSnapshot assoInfoSnapshot : dataSnapshot.getChildren()) {
                    //getting association
                    Association association = assoInfoSnapshot.getValue(Association.class);
                    associationList.add(association);
                }
                // A new adapter is built for each snapshot, so the click listeners below must be
                // attached again every time.
                adapterGroup = new AdapterGroup(associationList, true);
                recyclerView.setAdapter(adapterGroup);
                adapterGroup.notifyDataSetChanged();
                // Restoring after setAdapter puts the list back at the position saved in onPause
                // instead of at the top.
                if (Parcelablestate) {
                    mLayoutManager.onRestoreInstanceState(state);
                }
                adapterGroup.setOnItemClickListener(new AdapterGroup.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Sends the tapped association and the place fields to the detail screen.
                        // Because the association is passed as an intent extra, Association must
                        // be Parcelable or Serializable.
                        Association asso = associationList.get(position);
                        Intent intent = new Intent(getApplicationContext(), AssociationViewActivity.class);
                        intent.putExtra("PlacesUniqID", PlaceUniqID);
                        intent.putExtra("PlaceName", PlaceName);
                        intent.putExtra("PlaceAddress", PlaceAddress);
                        intent.putExtra("PlaceImageUrl", PlaceImageUrl);
                        intent.putExtra("AssociationObj", asso);
                        startActivity(intent);
                    }
                });

                adapterGroup.setOnPhotoClickListener(new AdapterGroup.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(associationList.get(position).getImgPath(), associationList.get(position).getLongName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a dialog whose Close button only dismisses it. The dialog shows the long name and the
     * image at ImagePath, with a spinner while Glide loads it, or a camera icon when the path is
     * null.
     */
    private void ShowPhotoDlg(String ImagePath, String longName){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog b = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.image_dialog, null);

        // Called before show, so the dialog has no title bar above the inflated layout.
        b.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photoImg = dialogView.findViewById(R.id.photoImg);
        TextView fullName = dialogView.findViewById(R.id.name_text);
        fullName.setText(longName);
        final ProgressBar prograssBar = dialogView.findViewById(R.id.prograssBar);
        if(ImagePath != null) {
            prograssBar.setVisibility(View.VISIBLE);
            // Both callbacks hide the spinner and return false, so Glide still places the loaded
            // image or the error result into photoImg itself.
            Glide.with(mContext).load(ImagePath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    prograssBar.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    prograssBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(photoImg);
        } else {
            photoImg.setImageResource(R.drawable.icon_camera);
            prograssBar.setVisibility(View.INVISIBLE);
        }
        photoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        b.setView(dialogView);
        b.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener added in onStart, using the same shortName ordering, so no
        // snapshots arrive while the activity is stopped.
        databaseAssociations.orderByChild("shortName").removeEventListener(associationsListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save the list scroll state so it can be restored when the data reloads.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the place id, name and address in preferences under the same keys as the extras,
        // and commit writes them synchronously. The image URL is not stored.
        sharedpreferences = getSharedPreferences("Smart Village (Groups)",
                Context.MODE_PRIVATE);

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.association_main);
        Intent iin= getIntent();

        PlaceUniqID = iin.getStringExtra("PlacesUniqID");
        PlaceName = iin.getStringExtra("PlaceName");
        PlaceAddress = iin.getStringExtra("PlaceAddress");
        PlaceImageUrl = iin.getStringExtra("PlaceImageUrl");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("PlacesUniqID", PlaceUniqID);
        editor.putString("PlaceName", PlaceName);
        editor.putString("PlaceAddress", PlaceAddress);
        editor.commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(PlaceName);

        // onStart runs after onCreate and queries this reference, so it must be assigned here.
        databaseAssociations = FirebaseDatabase.getInstance().getReference("associations").child(PlaceUniqID);

        // RecyclerView  recyclerView call by id
        recyclerView = (RecyclerView)findViewById(R.id.RecyclerViewMain);
        // setSaveEnable True
        recyclerView.setSaveEnabled(true);
        //using LinearLayout create
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        //assignment ArrayList
        associationList = new ArrayList<>();

        // Used as the activity context by the photo dialog and by the profile icon callback.
        mContext = this;

        // Opens the add screen with the same place fields that the detail screen receives.
        fab = findViewById(R.id.fab_add);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AssociationAddActivity.class);
                intent.putExtra("PlacesUniqID", PlaceUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("PlaceImageUrl", PlaceImageUrl);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.association, menu);
        MenuItem searchitem = menu.findItem(R.id.itemSearchAso);
        SearchView svAso = (SearchView) searchitem.getActionView();
        svAso.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Filters the current adapter on every keystroke. Submitting adds nothing, and returning
        // false leaves the default SearchView handling in place.
        svAso.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapterGroup != null)
                    adapterGroup.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Each handled item returns true except help, which breaks out of the switch and so
        // returns the superclass result.
        switch (id) {
            case R.id.user_loged: {
                showAboutDialog();
                return true;
            }
            case R.id.my_groups: {
                Intent intent = new Intent(this, AssoSubscribedActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.association_help: {
                final Intent intent = new Intent(getApplicationContext(),
                        HelpActivity.class);
                intent.putExtra("HelpLink", "https://helpsite.example/AllGroups.html");
                startActivity(intent);
                break;
            }
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts each loaded association into a MapData holding its short name, long name and
     * coordinates, in list order.
     */
    private List<MapData> GetMapList(){
        List<MapData> list = new ArrayList<>();
        for (Association asso : associationList) {
            MapData mapData = new MapData(asso.getShortName(), asso.getLongName(), asso.getLatitude(), asso.getLongitude());
            list.add(mapData);
        }
        return list;
    }

    /**
     * Joins each association's admin email with a leading comma. For example, admins A and B give
     * ",A,B", and an empty list gives an empty string.
     */
    private String GetAllAssociationEditors(){
        String list = "";
        for (Association asso : associationList) {
            list = list + "," + asso.getAdminEmailId();
        }
        return list;
    }

    /**
     * Uses the same format for one association, for example ",A".
     */
    private String GetAutorizedEditors(Association asso){
        return "," + asso.getAdminEmailId();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Loads the signed-in user's photo at 100 by 100, center-cropped, into a custom target
        // rather than into a view.
        Picasso.get().load(user.getPhotoUrl())
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.app_logo1)
                .into(new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Turns the bitmap into a circular drawable and makes it the user_loged
                        // item's icon, if the menu still has that item.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        MenuItem menuItem = menu.findItem(R.id.user_loged);
                        if(menuItem != null) {
                            menuItem.setIcon(circularBitmapDrawable);
                        }
                    }
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the user's email and name when a user is signed in. Logout signs out of Firebase,
     * closes this activity and opens the sign-in screen.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        if(user != null){
            String strInfo = "User ID : " + user.getEmail();
            strInfo = strInfo + "\nUser Name : " + user.getDisplayName();
            strInfo = strInfo + "\n\nA smarter move to digitize your Groups.";
            builder.setMessage(strInfo);
        }
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(AssociationListActivity.this, GoogleSignInActivity.class ));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });
        builder.create().show();
    }

}
