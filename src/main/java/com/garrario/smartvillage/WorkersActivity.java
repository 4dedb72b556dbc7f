/*
 * Shows the workers stored under one place in the Firebase Realtime Database node "Workers/<place
 * id>" as a RecyclerView list. onCreate reads the place id, name, address and editor string from
 * the launching intent and builds the database reference and the list view. onStart attaches a
 * listener that rebuilds WorkersList and a fresh AdapterWorkers on each change, and onStop
 * detaches it. onPause saves the scroll position so the next load can restore it. Row taps and the
 * add button open WorkerAddActivity with the place extras, photo taps open an image dialog, and
 * the menu offers search, a map of the listed workers and an account dialog with logout.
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
import com.garrario.smartvillage.model.Workers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkersActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate and forwarded unchanged to every WorkerAddActivity
     * launch.
     */
    String PlaceUniqID,PlaceName,PlaceAddress;
    /**
     * Overwritten in onCreate by the "AutorizedEditors" extra, so it is null when the launching
     * intent lacks that extra.
     */
    String AutorizedEditors = "";
    /**
     * True from an onPause until the next data load has restored the scroll state saved there.
     */
    boolean Parcelablestate= false;
    /**
     * Scroll position of mLayoutManager captured in onPause; it is read only while Parcelablestate
     * is true.
     */
    Parcelable state;
    Context mContext;
    /**
     * Points at "Workers/<PlaceUniqID>", so every query here reads only the workers of the place
     * passed in.
     */
    DatabaseReference databaseWorkers;
    GPSTracker gps;
    private RecyclerView recyclerView;
    private AdapterWorkers mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    FloatingActionButton fab;
    /**
     * Shared by the live listener, setAdapter, the click handlers and GetMapList. Click positions
     * index straight into it, so it must match the adapter's rows.
     */
    private List<Workers> WorkersList = new ArrayList<>();
    FirebaseAuth mAuth;
    FirebaseUser user;
    /**
     * Kept so onStop can detach the same listener that onStart attached.
     */
    ValueEventListener workersListener;
    @Override
    protected void onStart() {
        super.onStart();
        // Stays attached until onStop and fires once at once, then again on every
        // change under this place, so each call rebuilds the list and a new adapter from scratch,
        // ordered by "memberNo".
        workersListener = databaseWorkers.orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps repeated change events from appending duplicates of workers
                // already shown.
                WorkersList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot workerSnapshot : dataSnapshot.getChildren()) {
                    // Maps each child's fields onto a Workers object.
                    Workers worker = workerSnapshot.getValue(Workers.class);
                    WorkersList.add(worker);
                }
                // A new adapter is built on every event, so the click listeners below must be
                // attached again each time.
                mAdapter = new AdapterWorkers(WorkersList, true);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged(); // notify adapter
                // Restores the position saved in onPause only on the first load after it.
                // Resetting the flag keeps later live updates from jumping back to that position.
                if(Parcelablestate)
                    mLayoutManager.onRestoreInstanceState(state);
                Parcelablestate = false;
                mAdapter.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(),WorkerAddActivity.class);
                    intent.putExtra("PlacesUniqID",PlaceUniqID);
                    intent.putExtra("PlaceName",PlaceName);
                    intent.putExtra("PlaceAddress",PlaceAddress);
                    // The cast requires Workers to be Serializable so the whole object can travel
                    // in the intent.
                    intent.putExtra("WorkersObj",(Serializable) WorkersList.get(position));
                    intent.putExtra("AutorizedEditors",AutorizedEditors);
                    startActivity(intent);

                });
                mAdapter.setOnPhotoClickListener(position -> {
                    ShowPhotoDlg(WorkersList.get(position).getSmallImgPath(),WorkersList.get(position).getName());
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    /**
     * Builds a dialog from the image_dialog layout with the worker's name. The photo comes from
     * PhotoUrl via Glide, or a camera icon when the URL is null.
     */
    private void ShowPhotoDlg(String PhotoUrl,String Name){

        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        // The empty handler still gives a Close button, which dismisses the dialog when pressed.
        b.setPositiveButton("Close", (dialog, which) -> {

        });
        AlertDialog alertdialog = b.create();
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.image_dialog, null);
        // Window features must be requested before the dialog's content is created, so this
        // precedes show().
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photoImg = v.findViewById(R.id.photoImg);
        TextView name_text = v.findViewById(R.id.name_text);
        name_text.setText(Name);
        ProgressBar prograssBar = v.findViewById(R.id.prograssBar);
        if (PhotoUrl != null) {
            prograssBar.setVisibility(View.VISIBLE);
            // Both callbacks only hide the spinner and return false, so Glide still places the
            // image or its failure drawable into photoImg.
            Glide.with(mContext).load(PhotoUrl).listener(new RequestListener<Drawable>() {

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
        alertdialog.setView(v);
        alertdialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Builds the same "memberNo" query as onStart so that the listener removal matches the
        // query it was added to.
        databaseWorkers.orderByChild("memberNo").removeEventListener(workersListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here and not in onSaveInstanceState, so the position survives trips to
        // WorkerAddActivity and back.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent SentBundle = getIntent();
        PlaceUniqID = SentBundle.getStringExtra("PlacesUniqID");
        PlaceName = SentBundle.getStringExtra("PlaceName");
        PlaceAddress = SentBundle.getStringExtra("PlaceAddress");
        AutorizedEditors = SentBundle.getStringExtra("AutorizedEditors");
        mContext = this;
        // Depends on the "PlacesUniqID" extra; everything below reads this place's subtree.
        databaseWorkers = FirebaseDatabase.getInstance().getReference("Workers").child(PlaceUniqID);
        recyclerView = findViewById(R.id.RecyclerViewMain);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that content changes do not resize it, so it can skip relayouts of
        // itself.
        recyclerView.setHasFixedSize(true);
        // ClickListener
        fab=(FloatingActionButton)findViewById(R.id.fab_add);
        // Opens WorkerAddActivity without a "WorkersObj" extra, unlike a row tap, which passes the
        // tapped worker.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WorkerAddActivity.class);
                intent.putExtra("PlacesUniqID",PlaceUniqID);
                intent.putExtra("PlaceName",PlaceName);
                intent.putExtra("PlaceAddress",PlaceAddress);
                intent.putExtra("AutorizedEditors",AutorizedEditors);
                startActivity(intent);
            }
        });
    }

    /**
     * One-time read ordered by name that keeps only the workers whose name or service details
     * contain searchedString, ignoring case. For example, "ram" keeps "Ramesh". It replaces
     * WorkersList and mAdapter.
     */
    private void setAdapter(final String searchedString) {
        databaseWorkers.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                WorkersList.clear();
                recyclerView.removeAllViews();
                for (DataSnapshot workerSnapshot : dataSnapshot.getChildren()) {
                    Workers worker = workerSnapshot.getValue(Workers.class);
                    // Both getName and getServiceDetails are dereferenced, so every stored worker
                    // needs both fields.
                    if (worker.getName().toLowerCase().contains(searchedString.toLowerCase()) ||
                            worker.getServiceDetails().toLowerCase().contains(searchedString.toLowerCase()))
                        WorkersList.add(worker);
                }
                mAdapter = new AdapterWorkers(WorkersList, true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.map_log,menu);
        MenuItem SearchMapLog = menu.findItem(R.id.itemSearchMapLog);
        SearchView searchView = (SearchView) SearchMapLog.getActionView();
        // Shows a Done action on the soft keyboard instead of a search action.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query){
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens as text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the first data has arrived
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            case R.id.map_places:
                Intent i = new Intent(getApplicationContext(), MapActivity.class);
                i.putExtra("MapHeading","Workers");
                // Sends a snapshot of the workers currently in WorkersList to the map screen.
                i.putExtra("MapList",(Serializable) GetMapList());
                i.putExtra("MarkerShape",4);
                startActivity(i);
                return true;
            case R.id.user_loged:
                showAboutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Produces one MapData per worker, in list order, with the worker's name, address and
     * coordinates. An empty list gives an empty map list.
     */
    private List<MapData> GetMapList() {
        List<MapData> MapList = new ArrayList<>();
        for (Workers worker:WorkersList ) {
            MapList.add(new MapData(worker.getName(),worker.getAddress(),worker.getLatitude(),worker.getLongitude()));
        }
        return MapList;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (user != null) {
            // Loads the signed-in user's photo, cropped to 100x100, and turns it into a circular
            // icon for the account menu item.
            Picasso.get().load(user.getPhotoUrl()).resize(100, 100).centerCrop().placeholder(R.drawable.app_logo1).into(new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                    dr.setCircular(true);
                    MenuItem LogUser = menu.findItem(R.id.user_loged);
                    // Guards against a menu that lacks the account item when the image arrives.
                    if (LogUser != null) {
                        LogUser.setIcon(dr);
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
     * Offers logout. The account details appear in the message only when a user is signed in.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        if (user != null) {
            String email = user.getEmail();
            String name = user.getDisplayName();
            String values = "User ID : " + email ;
            values = values + "\nUser Name : " + name ;
            builder.setMessage(values + "\n\nA smarter move to digitize your Groups.");
        }
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Signs out, closes this screen and opens the Google sign-in screen.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(mContext, GoogleSignInActivity.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }
}
