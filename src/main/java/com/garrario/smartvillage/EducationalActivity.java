/*
 * Shows the educational institutes recorded for one place, read from Firebase Realtime Database
 * under Educational/<PlaceUniqID>, in a scrolling list. onCreate reads the place details from the
 * launching intent, builds the database reference and sets up the list and the add button. onStart
 * attaches a live listener that rebuilds EducationalList and a fresh adapter from each snapshot,
 * and onStop detaches it. onPause saves the scroll position, which the next load restores. The
 * shared EducationalList feeds the item and photo taps, the map conversion and the search helper,
 * while the menu adds search filtering, a map view and an account dialog with logout.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garrario.smartvillage.model.Educational;
import com.garrario.smartvillage.model.MapData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EducationalActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate and passed unchanged to EducationalAddActivity.
     * PlaceUniqID also picks the database child, so the launching intent has to supply it.
     */
    String PlaceUniqID,PlaceName,PlaceAddress;
    Context mContext;
    DatabaseReference databaseEducational;
    GPSTracker gps;
    /**
     * The empty default is replaced in onCreate by the intent extra, which getStringExtra returns
     * as null when the extra is absent; it is only forwarded to the add screen, never read here.
     */
    String AutorizedEditors="";

    /**
     * Read once in onCreate and then used by the menu avatar and the account dialog; it is not
     * re-read after a sign-out.
     */
    FirebaseUser user;
    FirebaseAuth mAuth;
    /**
     * Works with state as a one-shot flag: onPause saves the layout manager state and sets it, and
     * the next onDataChange restores that state and clears it.
     */
    boolean Parcelablestate=false;
    Parcelable state;
    FloatingActionButton fab;
    /**
     * Shows one photo with its caption in a dialog. The Close handler can be empty because an
     * AlertDialog button dismisses the dialog by default.
     */
    private void ShowPhotoDlg(String ImageUrl,String name) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        AlertDialog dialog = dialogBuilder.create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.image_dialog, null);

        // Window features have to be requested before the dialog's content is set up, so this
        // comes before setView and show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView newImageView = dialogView.findViewById(R.id.photoImg);
        TextView tvPhotoTitle  =  dialogView.findViewById(R.id.name_text);
        tvPhotoTitle.setText(name);
        final ProgressBar prograssBar = (ProgressBar) dialogView.findViewById(R.id.prograssBar);

        // With no URL, the camera icon is shown and the spinner hidden at once; otherwise the
        // spinner stays visible until Glide calls back with either success or failure.
        if(ImageUrl !=null){
            prograssBar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(ImageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            prograssBar.setVisibility(View.INVISIBLE);
                            // Returning false leaves Glide's default handling in place; on success
                            // this is what puts the drawable into newImageView, so returning true
                            // would leave the image empty.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            prograssBar.setVisibility(View.INVISIBLE);

                            return false;
                        }
                    })
                    .into(newImageView);
        } else {
            newImageView.setImageResource(R.drawable.icon_camera);
            prograssBar.setVisibility(View.INVISIBLE);
        }
        newImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setView(dialogView);

        dialog.show();

    }
    //Global Variable List For Adapter Init
    private List<Educational> EducationalList = new ArrayList<Educational>();

    /**
     * Holds the registered listener so that onStop can remove that same instance.
     */
    ValueEventListener educationalListener;
    @Override
    protected void onStart() {
        super.onStart();
        // This listener stays attached until onStop and fires once now and again on every change under
        // Educational/<PlaceUniqID>, so each call rebuilds the whole list from the snapshot.
        educationalListener = databaseEducational.orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is cleared before refilling, so repeated callbacks replace entries
                // instead of adding duplicates.
                EducationalList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                    // getValue maps the child's fields onto Educational by name, and getChildren
                    // yields them in memberNo order because of the query.
                    Educational Educationalobj = itemSnapshot.getValue (Educational.class);
                    EducationalList.add(Educationalobj);
                }
                // A new adapter is made for every snapshot, so the click listeners below have to
                // be attached again each time.
                mAdapter= new AdapterEducational(EducationalList,true);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // This is false until an onPause, so the first load starts at the top and the
                // first load after a pause returns to the saved position.
                if(Parcelablestate){
                    mLayoutManager.onRestoreInstanceState(state);
                    Parcelablestate = false;
                }

                // Positions index EducationalList, the same list the adapter was built from. For
                // example, tapping the third row gives position 2, and EducationalList.get(2) is
                // sent as the EducationalObj extra.
                mAdapter.setOnItemClickListener(new AdapterEducational.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent ProfileIntent = new Intent(getApplicationContext(), EducationalAddActivity.class);
                        ProfileIntent.putExtra("PlacesUniqID", PlaceUniqID);
                        ProfileIntent.putExtra("PlaceName", PlaceName);
                        ProfileIntent.putExtra("PlaceAddress", PlaceAddress);
                        ProfileIntent.putExtra("EducationalObj", (Serializable) EducationalList.get(position));
                        ProfileIntent.putExtra("AutorizedEditors",AutorizedEditors);

                        startActivity(ProfileIntent);

                    }
                });

                mAdapter.setOnPhotoClickListener(new AdapterEducational.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        // Uses the tapped record's small image path and institute name; a null
                        // path makes the dialog show the camera icon.
                        ShowPhotoDlg(EducationalList.get(position).getSmallImgPath(),EducationalList.get(position).getInstituteName());
                    }
                });



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the instance saved in onStart. Without this, each later onStart would add
        // another listener, and each one would rebuild the list.
        databaseEducational.orderByChild("memberNo").removeEventListener(educationalListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the scroll position before the screen is left; the restore waits for the next data
        // load after onStart.
        state=mLayoutManager.onSaveInstanceState();
        Parcelablestate=true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);
        // The up arrow is handled by the android.R.id.home case, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        PlaceUniqID  = intent.getStringExtra("PlacesUniqID");
        PlaceName= intent.getStringExtra("PlaceName");
        PlaceAddress= intent.getStringExtra("PlaceAddress");
        AutorizedEditors= intent.getStringExtra("AutorizedEditors");
        mContext=this;
        // Both the live listener in onStart and setAdapter query this reference,
        // Educational/<PlaceUniqID>.
        databaseEducational = FirebaseDatabase.getInstance().getReference("Educational").child(PlaceUniqID);

        recyclerView =  findViewById(R.id.RecyclerViewMain);
// use this setting to improve performance if you know that changes
// in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

// use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Unlike an item tap, this button sends no EducationalObj extra, so the add screen gets
        // only the place details.
        fab = (FloatingActionButton) findViewById(R.id.fab_add);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent ProfileIntent = new Intent(getApplicationContext(), EducationalAddActivity.class);
                ProfileIntent.putExtra("PlacesUniqID", PlaceUniqID);
                ProfileIntent.putExtra("PlaceName", PlaceName);
                ProfileIntent.putExtra("PlaceAddress", PlaceAddress);
                ProfileIntent.putExtra("AutorizedEditors",AutorizedEditors);
                startActivity(ProfileIntent);

            }

        });




    }



    private RecyclerView recyclerView ;


    private AdapterEducational   mAdapter  ;

    private RecyclerView.LayoutManager mLayoutManager;
    //this function is for searched related managment.
    private void setAdapter(final String searchedString) {
        databaseEducational.orderByChild("InstituteName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                EducationalList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Educational _item = snapshot.getValue(Educational.class);

                    // Both sides are lowercased. For example, "Sci" matches a record named
                    // "Science College" and also one whose courses are "computer science".
                    if (_item.getInstituteName().toLowerCase().contains
                            (searchedString.toLowerCase()) || _item.getCoursesOffered().toLowerCase().contains
                            (searchedString.toLowerCase())) {
                        EducationalList.add(_item);
                    }


                }

                //this contains the data we exctracted from firebase.

                mAdapter  = new AdapterEducational(EducationalList,true);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_log, menu);
        MenuItem searchItem = menu.findItem(R.id.itemSearchMapLog);
        final SearchView searchView
                = (SearchView) searchItem.getActionView();

        // Sets the keyboard's action key to Done rather than Search.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // mAdapter stays null until the first onDataChange, and the menu can be created before
            // that, hence the null check before filtering.
            @Override
            public boolean onQueryTextChange(String newText) {
                // filter the list as the text changes
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);
                // Returning false marks the event as not handled, so SearchView keeps its default
                // behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the map with the heading "Villages", the MarkerShape value 7 and the
            // institutes converted by GetMapList.
            case R.id.map_places:
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                intent.putExtra("MapHeading","Villages");
                // The list is built from whatever EducationalList holds at the moment of the tap,
                // so it is empty if no data has arrived yet.
                intent.putExtra("MapList", (Serializable)GetMapList());
                intent.putExtra("MarkerShape",7);
                startActivity(intent);
                return true;
            case  R.id.user_loged:
                showAboutDialog();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Makes one MapData per record: institute name, courses offered, latitude and longitude. Three
     * loaded institutes give a list of three entries.
     */
    private List<MapData> GetMapList() {
        List<MapData> temp = new ArrayList<>();
        for (Educational educational:
                EducationalList) {
            temp.add(new MapData(educational.getInstituteName(),educational.getCoursesOffered(),educational.getLatitude(),educational.getLongitude()));
        }
        return temp;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Only for a signed-in user: loads the profile photo at 100 by 100, center-cropped, and
        // turns it into a circular icon for the user_loged menu item.
        if (user != null) {
            Picasso.get().load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(),bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            MenuItem item = menu.findItem(R.id.user_loged);
                            // Guards against a menu that lacks the user_loged item when the bitmap
                            // arrives.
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

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");

        builder.setIcon(R.mipmap.ic_launcher);

        // When nobody is signed in, no message is set and the dialog shows just its title, icon
        // and buttons.
        if (user != null) {

            String userProfile = "User ID : " + user.getEmail();
            userProfile = userProfile + "\nUser Name : " + user.getDisplayName();
            builder.setMessage(userProfile + "\n\nA smarter move to digitize your Groups.");
            // The user is signed in
        }

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Signs out of Firebase, closes this screen and then opens the sign-in screen. The
                // activity's context still works for startActivity right after finish.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(mContext,GoogleSignInActivity.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
