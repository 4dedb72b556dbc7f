/*
 * Shows the establishments stored under one place in the Firebase Realtime Database as a list that
 * stays live while the screen is visible. onCreate reads the place id, name, address and editor
 * string from the launching intent and sets up the database reference and list. onStart attaches a
 * value listener that rebuilds the adapter on every change, and onStop removes that same listener.
 * onPause saves the list's scroll position so the next data load can restore it. Row taps and the
 * add button open EstablishmentAddActivity, and the menu offers search filtering, a map of the
 * loaded entries and an account dialog with logout.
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
import com.garrario.smartvillage.model.Establishment;
import com.garrario.smartvillage.model.MapData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EstablishmentActivity extends AppCompatActivity {
    /**
     * Read from the launching intent in onCreate and passed on unchanged with every
     * EstablishmentAddActivity launch; this class never inspects its contents.
     */
    String AutorizedEditors = "";
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private AdapterEstablishment mAdapter;
    /**
     * Set by onPause and consumed once by the next onDataChange, so a saved scroll position is
     * applied to the first reload only; later live updates do not jump back to it.
     */
    boolean Parcelablestate = false;
    Parcelable state;
    FloatingActionButton fab;
    String PlaceUniqID;
    String PlaceName;
    String PlaceAddress;
    DatabaseReference databaseEstablishment;
    FirebaseAuth mAuth;
    FirebaseUser user;
    Context mContext;
    /**
     * Shared by the live listener, both click handlers and GetMapList, and cleared and refilled on
     * every data change. The click handlers look up rows in it by adapter position.
     */
    private List<Establishment> EstablishmentList = new ArrayList<>();
    GPSTracker gps;
    /**
     * Kept so that onStop can detach exactly the listener instance that onStart attached.
     */
    ValueEventListener establishmentListener;
    /** Picasso holds its Target only weakly; this keeps the account icon's until it is set. */
    com.squareup.picasso.Target profileTarget;
    /**
     * Each time the activity starts, a live listener is attached until onStop; every change under this place
     * reloads the whole list in ascending memberNo order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The children arrive in memberNo order, and the loop below preserves that order in the
        // list.
        establishmentListener = databaseEstablishment.orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first matters because every change delivers the full snapshot; without
                // it each update would append duplicates.
                EstablishmentList.clear();
                recyclerView.removeAllViews();
                for (final DataSnapshot data : dataSnapshot.getChildren()) {
                    Establishment establishment = data.getValue(Establishment.class);
                    EstablishmentList.add(establishment);
                }
                // A new adapter is built for each snapshot, so the item and photo click listeners
                // below have to be registered again each time, inside this callback.
                mAdapter = new AdapterEstablishment(EstablishmentList,true);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // The restore runs after the new adapter is attached so the layout manager applies
                // the saved position to the freshly loaded rows.
                if(Parcelablestate){
                    mLayoutManager.onRestoreInstanceState(state);
                    Parcelablestate = false;
                }
                // The tapped Establishment is put into the intent as a Serializable extra,
                // alongside the same place extras that the add button sends.
                mAdapter.setOnItemClickListener(pos -> {
                    Intent intent = new Intent(getApplicationContext(), EstablishmentAddActivity.class );
                    intent.putExtra("PlacesUniqID", PlaceUniqID);
                    intent.putExtra("PlaceName", PlaceName);
                    intent.putExtra("PlaceAddress", PlaceAddress);
                    intent.putExtra("EstablishmentsObj",(Serializable) EstablishmentList.get(pos));
                    intent.putExtra("AutorizedEditors", AutorizedEditors);
                    startActivity(intent);
                });
                // A photo tap shows the entry's small image and name in a dialog instead of
                // opening the edit screen.
                mAdapter.setOnPhotoClickListener(position -> {
                    ShowPhotoDlg(EstablishmentList.get(position).getSmallImgPath(),EstablishmentList.get(position).getEstablishmentName());
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the dialog from the image_dialog layout. A null path shows the camera icon with no
     * spinner; otherwise Glide loads the path, and the progress bar stays visible until the load
     * succeeds or fails.
     */
    private void ShowPhotoDlg(String imagePath, String eName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setPositiveButton("Close"
                , (dialogInterface, i) -> {});
        final AlertDialog mDialog = dialog.create();
        View dialogView = getLayoutInflater().inflate(R.layout.image_dialog, null);
        // This is requested before show(), which happens last in this method.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView mImage  = (ImageView) dialogView.findViewById(R.id.photoImg);
        TextView nameView = (TextView ) dialogView.findViewById(R.id.name_text);
        nameView.setText(eName);
        final ProgressBar progressBar = dialogView.findViewById(R.id.prograssBar);
        if(imagePath != null) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imagePath)
                    .listener(new RequestListener< Drawable >() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target< Drawable > target, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target< Drawable > target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(mImage);
        }
        else{
            mImage.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // FIT_CENTER is set for both the loaded image and the fallback icon, so the whole picture
        // fits inside the dialog.
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDialog.setView(dialogView);
        mDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The query is rebuilt with the same memberNo ordering, and the listener instance stored
        // in onStart is removed, so no updates arrive while the activity is stopped.
        databaseEstablishment.orderByChild("memberNo").removeEventListener(establishmentListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved on every pause, because the listener's next onDataChange replaces
        // the adapter and would otherwise reset the scroll.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // PlaceUniqID selects the database node Establishments/<id>, so the caller has to supply
        // it under the key "PlacesUniqID".
        PlaceUniqID=intent.getStringExtra("PlacesUniqID");
        PlaceName=intent.getStringExtra("PlaceName");
        PlaceAddress=intent.getStringExtra("PlaceAddress");
        AutorizedEditors =intent.getStringExtra("AutorizedEditors");
        // The activity instance is kept as the context for dialogs and Glide; the list's layout
        // manager uses the application context instead.
        mContext=EstablishmentActivity.this;

        databaseEstablishment = FirebaseDatabase.getInstance().getReference("Establishments").child(PlaceUniqID);
        recyclerView = findViewById( R.id.RecyclerViewMain );
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager( mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        fab = findViewById(R.id.fab_add);
        // Unlike a row tap, this launch sends only the place extras and no EstablishmentsObj.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EstablishmentAddActivity.class);
                intent.putExtra("PlacesUniqID", PlaceUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors", AutorizedEditors);
                startActivity(intent);
            }
        });
    }
    private void setAdapter(final String searchedString) {
        databaseEstablishment.orderByChild("EstablishmentName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                EstablishmentList.clear();
                recyclerView.removeAllViews();

                for (final DataSnapshot data : dataSnapshot.getChildren()) {
                    Establishment establishments =  data.getValue(Establishment.class);
                    if (
                            establishments.getEstablishmentName().toLowerCase().contains(searchedString.toLowerCase())||
                                    establishments.getHeadName().toLowerCase().contains(searchedString.toLowerCase())

                    ) {
                        EstablishmentList.add(establishments);
                    }
                }
                mAdapter = new AdapterEstablishment(EstablishmentList,true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.map_log, menu );

        MenuItem searchViewItem = menu.findItem( R.id.itemSearchMapLog );
        final SearchView searchViewAndroidActionBar = (SearchView) searchViewItem.getActionView();
        // With IME_ACTION_DONE the keyboard's action key closes input rather than submitting a
        // search.
        searchViewAndroidActionBar.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering happens only as the text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // mAdapter stays null until the first snapshot arrives, so typing before then
                // filters nothing. After that, each keystroke is handed to the adapter's Filter.
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The map receives a copy of whatever establishments are loaded at that moment, in list
        // order, with the heading "Villages" and marker shape 8.
        if (itemId == R.id.map_places) {
            Intent intent1 = new Intent(getApplicationContext(), MapActivity.class);
            intent1.putExtra("MapHeading", "Villages");
            intent1.putExtra("MapList",(Serializable) GetMapList());
            intent1.putExtra("MarkerShape", 8);
            startActivity(intent1);
            return true;
        } else if (itemId == R.id.user_loged) {
            showAboutDialog();
            return true;
        } else if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds one MapData per loaded establishment from its name, service details and coordinates.
     * If nothing has loaded yet, the map receives an empty list.
     */
    private List<MapData> GetMapList() {
        List<MapData> mList = new ArrayList<>();
        for (Establishment establishment : EstablishmentList) {
            mList.add(new MapData(establishment.getEstablishmentName(), establishment.getServiceDetails(), establishment.getLatitude(),establishment.getLongitude()));
        }
        return mList;
    }
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // For a signed-in user, the account photo is loaded at 100x100 with a center crop and
        // turned into a circular icon for the user_loged item. The target is stored in
        // profileTarget so it survives until Picasso calls back.
        if (user != null) {
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(profileTarget = new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The circular drawable is created from the Bitmap that Picasso
                            // delivers, using the activity's resources.
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            MenuItem item = menu.findItem(R.id.user_loged);
                            // The item is looked up again at callback time and the icon is set
                            // only if the item is still in the menu.
                            if (item != null) {
                                item.setIcon(roundedBitmapDrawable);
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
     * Shows the signed-in user's email and display name, and the message appears only when a user
     * exists. Logout signs out, finishes this screen and opens GoogleSignInActivity.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Smart Village (Groups)");
        builder1.setIcon(R.mipmap.ic_launcher);
        if(user != null){
            String str = "User ID : "+user.getEmail();
            str += "\nUser Name : "+user.getDisplayName();
            str +="\n\nA smarter move to digitize your Groups.";
            builder1.setMessage(str);
        }
        builder1.setPositiveButton("Logout", (dialog, i ) -> {
            FirebaseAuth.getInstance().signOut();
            // finish() does not end this callback, so the sign-in activity is still started on the
            // next line.
            finish();
            startActivity(new Intent(mContext, GoogleSignInActivity.class));
        });

        builder1.setNegativeButton("Cancel", (dialog, id) -> {
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
