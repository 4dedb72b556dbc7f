/*
 * Shows the signed-in user's subscribed groups as a searchable list. onCreate listens to the
 * user's subscription records and flattens them into SubscList. When there are none, it subscribes
 * the user to a starting set of messaging topics and stores a record for each one. Every
 * subscription change reruns the association listener, which keeps each association whose place
 * key and group key match a subscription and copies that subscription's notification count onto
 * it. That listener is attached in onStart and removed in onStop. Tapping a row reads the place
 * record before opening the association view; onCreate also checks for an immediate app update and
 * asks for permissions.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.MapData;
import com.garrario.smartvillage.model.Subcriptions;
import com.garrario.smartvillage.model.SvPlaces;

import java.util.ArrayList;
import java.util.List;

public class AssoSubscribedActivity extends AppCompatActivity {

    /**
     * Kept as a field so that a saved scroll position can be given back to it after the list is
     * rebuilt.
     */
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * "Subscriptions2" is read as user id, then place key, then group key. "associations" is read
     * as place key, then association key. "Places" is keyed by place key.
     */
    DatabaseReference databaseSubscriptions,databasePlaces,databaseAssociations ;
    /**
     * Stored so that onStop can remove the same object that onStart registered. The subscriptions
     * callback also reuses it for a one-shot read.
     */
    ValueEventListener assoListener;
    AdapterGroup adapterGroup;
    /**
     * Flat list of the user's subscriptions. It is cleared and refilled on each subscription
     * change, and the association match reads it.
     */
    List<Subcriptions> SubscList=new ArrayList<>();
    /**
     * The rows now shown. The adapter is built on this list, so positions passed to the click
     * listeners index into it.
     */
    List<Association> associationList=new ArrayList<>();
    FirebaseAuth mAuth;
    FirebaseUser user;
    Context mContext;
    RecyclerView recyclerView ;
    Parcelable state;
    /**
     * Only when this is true does the rebuilt list restore the saved state.
     */
    boolean Parcelablestate=false;
    String PlaceUniqID;
    /**
     * Written by each row tap's place lookup. It holds only the most recent result.
     */
    SvPlaces place=null;
    Association Asso;
    /**
     * Entry i here pairs with entry i of SubscGroup to form one starter subscription. The loop in
     * onCreate walks SubscGroup's length and reads this array at the same index, so both arrays
     * must keep the same length.
     */
    private String SubscPlace[] = {"-LClzpZdG7tDxQrJ6WUP","-LClzpZdG7tDxQrJ6WUP","-LMoxNFhhWUslwMwYSax","-LQsgYgg5zzNA3KEJ06f","-LdbkTMOdKMvoeUjgrId",
            "-Le_Jky6wf6fViIu2ric","-Le_Jky6wf6fViIu2ric"};
    private String SubscGroup[] = {"-LBA2Sqo9K7nwZneV_pD","-LMotzEJwU04wQDfp17s","-LNELdIuv2Ci47ujqh-K","-LglwZYCHmx9GPiUuE95","-LdblSxIDJN3Xiw5bhja",
            "-Leu4h38i63q2vvhez6C","-LhAcJUOaQFQSMrWr26A"};
    /**
     * Request code that comes back with the permission result.
     */
    private static final int PERMISSION_ALL = 100;
    /**
     * Request code under which the update flow reports back.
     */
    private static final int UPDATE_REQUEST_CODE = 900;

    @Override
    protected void onStart() {
        super.onStart();
        // databaseAssociations is assigned in onCreate, which always runs before onStart. The list
        // is rebuilt from SubscList as it stands when this callback fires; the subscriptions
        // listener runs it again whenever they change.
        databaseAssociations.orderByChild("shortName").addValueEventListener(assoListener = new ValueEventListener() { // get All Association belongs to Subscribed Place

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first means each event shows only the matches from this snapshot, never
                // ones left over from an earlier pass.
                associationList.clear();
                recyclerView.removeAllViews();

                String assoKey;
                int SubscListSize = SubscList.size();
                Subcriptions subcription;

                // Three nested loops: for each place node, for each subscription with that place
                // key, scan that place's associations for the subscription's group key. Example:
                // subscriptions (P,A) and (P,B), with P holding A, B and C, add A and B, each with
                // its own count. A subscription listed twice adds its association twice.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String placeKey = postSnapshot.getKey();
                    for (int i =0 ; i< SubscListSize ;i++)
                    {
                        subcription = SubscList.get(i);        // To get Subscription Item
                        if(subcription.getPalceUniqId().equals(placeKey)) // if placeuniqid in subscription match that of Association
                        {
                            for (DataSnapshot assoSnapshot : postSnapshot.getChildren()) {
                                assoKey = assoSnapshot.getKey();
                                if (subcription.getAssoUniqId().equals(assoKey)) { // association of subscribed group
                                    Association association = assoSnapshot.getValue(Association.class);
                                    // The count shown comes from the user's subscription record,
                                    // not from the stored association.
                                    association.setNotifications(subcription.getNotificationCount());
                                    associationList.add(association);
                                }
                            }
                        }
                    }
                }

                // A fresh adapter replaces the old one on every pass. That is why the click and
                // photo listeners are attached again below each time.
                adapterGroup =  new AdapterGroup(associationList,true);
                recyclerView.setAdapter(adapterGroup);
                adapterGroup.notifyDataSetChanged();
                if(Parcelablestate)
                    mLayoutManager.onRestoreInstanceState(state);

                // The clicked association is kept in a local Asso of this tap, and the place lookup
                // reads it when the callback fires. The place's image path is only known after that
                // read, which is why the view opens inside the callback.
                adapterGroup.setOnItemClickListener(position ->    {

                            // This local hides the field of the same name, and the place callback
                            // captures this one. The intent is therefore built from the row that
                            // was tapped.
                            Association Asso = associationList.get(position);

                    databasePlaces.child(Asso.getPalceUniqId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // If the place has no record, place is null and the image extra is
                            // sent as null.
                            place = snapshot.getValue(SvPlaces.class);
                            Intent intentAssoView = new Intent(getApplicationContext(), AssociationViewActivity.class);
                            intentAssoView.putExtra("PlacesUniqID", Asso.getPalceUniqId());
                            intentAssoView.putExtra("PlaceName", Asso.getPlace());
                            intentAssoView.putExtra("PlaceAddress", Asso.getPlaceAddress());
                            intentAssoView.putExtra("PlaceImageUrl", place != null ? place.getImgPath() : null);
                            // The count travels as a string, made by concatenating it onto an
                            // empty string.
                            intentAssoView.putExtra("ChatCount", ""+Asso.getNotifications());
                            intentAssoView.putExtra("AssociationObj", Asso);
                            startActivity(intentAssoView);
                        }
                        // If the read is cancelled, nothing opens and no message is shown.
                        @Override public void onCancelled(@NonNull DatabaseError error) {}
                    });
                });

                // The photo dialog uses the row's image path and long name. A null path shows the
                // camera icon instead.
                adapterGroup.setOnPhotoClickListener(position ->
                        ShowPhotoDlg(associationList.get(position).getImgPath(),associationList.get(position).getLongName()));
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

    }


    @Override
    protected void onStop() {
        super.onStop();
        // This removal builds the same ordered query that onStart used, so that the registration
        // it made can be found and dropped.
        databaseAssociations.orderByChild("shortName").removeEventListener(assoListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // The user is read once here. Later code calls user.getUid() and user.getPhotoUrl()
        // without a null check, so the activity expects someone to be signed in.
        user =  mAuth.getCurrentUser();
        setContentView(R.layout.association_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.myplace);
        getSupportActionBar().setTitle("My Groups");

        recyclerView = findViewById(R.id.RecyclerViewMain);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        mContext = this;

        databaseSubscriptions = FirebaseDatabase.getInstance().getReference("Subscriptions2");
        // Each child under the user's node is a place key, and each of its children is one
        // subscription record. The two loops below flatten that into SubscList.
        databaseSubscriptions.child(user.getUid()).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SubscList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    for( DataSnapshot SubSnapshot : postSnapshot.getChildren())   {
                        Subcriptions subcriptions = SubSnapshot.getValue(Subcriptions.class);
                        SubscList.add(subcriptions);
                    }
                }

                /**** In case of New user subscribe Inital Groups*****/
                if(SubscList.isEmpty())
                {
                    // Each starter topic is subscribed on its own. Only a successful subscribe
                    // writes the record at user/place/group and adds it to SubscList. The write
                    // lands under the listened node, so this listener fires again and rebuilds
                    // SubscList from the stored records.
                    for (int i = 0; i < SubscGroup.length; i++)
                    {
                        // Copied into a final local so that the completion callback can read the
                        // index.
                        final int finalI = i;
                        FirebaseMessaging.getInstance().subscribeToTopic(SubscGroup[i])
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful())
                                        {
                                            Subcriptions subcription = new Subcriptions (SubscPlace[finalI], SubscGroup[finalI], true,0);
                                            databaseSubscriptions.child(user.getUid()).child(SubscPlace[finalI]).child(SubscGroup[finalI]).setValue(subcription);
                                            SubscList.add(subcription);
                                        }
                                    }
                                });
                    }
                }

                // Runs the association match again against the new subscriptions and their counts.
                databaseAssociations.orderByChild("shortName").addListenerForSingleValueEvent(assoListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        databaseAssociations = FirebaseDatabase.getInstance().getReference("associations");

        databasePlaces = FirebaseDatabase.getInstance().getReference("Places");

        // The add button is hidden, so this screen only lists groups.
        findViewById(R.id.fab_add).setVisibility(View.GONE);

        // For App UpDate
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // The blocking update flow starts only when an update is available and the immediate
            // type is allowed. In every other case the screen carries on unchanged.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) ){
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,this, UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // A failed launch is only logged, and the screen stays usable.
                    e.printStackTrace();
                }
            }
        });

        /* FOR PERMISSION */

        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,Manifest.permission.SEND_SMS};

        // All five permissions are requested together, but only if at least one is missing.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    final void ShowPhotoDlg(String url,String Name)  {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The Close button's handler is empty, so the dialog only dismisses.
        builder.setPositiveButton("Close", (dialog, which) -> {});

        AlertDialog dialog = builder.create();
        View Viewlayout = getLayoutInflater().inflate(R.layout.image_dialog,null);

        // Asked on the dialog before show() so that it appears without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView photoImg = Viewlayout.findViewById(R.id.photoImg);
        TextView photoname = Viewlayout.findViewById(R.id.name_text);
        photoname.setText(Name);

        ProgressBar spinner = Viewlayout.findViewById(R.id.prograssBar);
        // With a URL, the spinner shows until Glide reports either outcome. Returning false from
        // both callbacks lets Glide itself put the image, or its failure result, into the view.
        if(url != null)   {
            spinner.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    spinner.setVisibility(View.INVISIBLE);
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    spinner.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(photoImg);

        } else {
            // With no URL there is nothing to load, so the spinner is hidden straight away.
            photoImg.setImageResource(R.drawable.icon_camera);
            spinner.setVisibility(View.INVISIBLE);
        }
        photoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        dialog.setView(Viewlayout);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)   {

        getMenuInflater().inflate(R.menu.assosubscribe,menu);

        MenuItem searchItem = menu.findItem(R.id.itemSearchAso);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The keyboard's action key closes input instead of starting a search.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing of its own, because filtering already happens as each
                // character is typed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // adapterGroup stays null until the first association read completes, so text
                // typed before then filters nothing.
                if (adapterGroup != null)
                    adapterGroup.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onBackPressed()
    {
        // Finishes this activity and any below it in the same task, then opens the place list.
        // Back therefore always lands on the place list.
        ActivityCompat.finishAffinity(this);
        startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId())
        {
            case R.id.subscribe_help:
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                intent.putExtra("HelpLink", "https://groups-help.example/MyGroups.html");
                startActivity(intent);
                return true;

            case R.id.all_groups:
                // The all-groups item, the Up arrow and Back all do the same thing.
                ActivityCompat.finishAffinity(this);
                startActivity(new Intent(this, PlaceListActivity.class));
                return true;

            case android.R.id.home:
                ActivityCompat.finishAffinity(this);
                startActivity(new Intent(this, PlaceListActivity.class));
                return true;

            case R.id.user_loged:
                // The user item opens the account dialog, which also offers logout.
                showAboutDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String GetAutorizedEditors(Association Asso)
    {
        // Returns the association's admin email as stored.
        return  Asso.getAdminEmailId();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Fetches the user's photo, cropped to 100 by 100, and sets a circular copy as the user
        // item's icon. The item is looked up when the bitmap arrives, and the null check covers a
        // menu without it. A failed load leaves the existing icon in place.
        Picasso.get().load(user.getPhotoUrl()).resize(100, 100).centerCrop().placeholder(R.drawable.app_logo1).into(new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                img.setCircular(true);
                MenuItem item = menu.findItem(R.id.user_loged);
                if(item != null){
                    item.setIcon(img);}
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        });

        return super.onPrepareOptionsMenu(menu);
    }


    private void showAboutDialog()
    {
        AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
        aboutDialog.setTitle("Smart Village (Groups)");
        aboutDialog.setIcon(R.mipmap.ic_launcher);
        String MyText ="";
        // Without a user, the dialog shows only its title and buttons.
        if(user !=null ){
            MyText += "User ID : " + user.getEmail();
            MyText += "\nUser Name : " + user.getDisplayName();
            MyText += "\n\nA smarter move to digitize your Groups.";
            aboutDialog.setMessage(MyText);}

        aboutDialog.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Signs out, closes this screen and opens the sign-in screen.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(AssoSubscribedActivity.this,  GoogleSignInActivity.class));
            }
        });
        aboutDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        aboutDialog.create().show();
    }


    private List<MapData> GetMapList()
    {    List<MapData> mapList = new ArrayList<>();

        // One entry per shown association, in list order, carrying its names and coordinates.
        for (Association Asso : associationList)    {
            MapData mapData = new MapData(Asso.getShortName(), Asso.getLongName(),Asso.getLatitude(),Asso.getLongitude());
            mapList.add(mapData);
        }
        return mapList;
    }

    private void setAdapter(final String searchedString ) {
        // Runs the same place-and-group match as onStart, but keeps only associations whose long
        // name, short name or place name contains the search text, ignoring case. An empty string
        // matches all. Example: "club" keeps a group whose long name is "Sports Club".
        // Notification counts are not copied, and no click listeners are attached.
        databaseAssociations.orderByChild("shortName").addListenerForSingleValueEvent(new ValueEventListener() { // get All Association belongs to Subscribed Place

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                associationList.clear();
                recyclerView.removeAllViews();

                String assoKey;
                int SubscListSize = SubscList.size();
                Subcriptions subcription;

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String placeKey = postSnapshot.getKey();
                    for (int i =0 ; i< SubscListSize ;i++)
                    {
                        subcription = SubscList.get(i);        // To get Subscription Item
                        if(subcription.getPalceUniqId().equals(placeKey)) // if placeuniqid in subscription match that of Association
                        {
                            for (DataSnapshot assoSnapshot : postSnapshot.getChildren()) {
                                assoKey = assoSnapshot.getKey();
                                if (subcription.getAssoUniqId().equals(assoKey)) { // association of subscribed group
                                    Association association = assoSnapshot.getValue(Association.class);

                                    if(association.getLongName().toLowerCase().contains(searchedString.toLowerCase()) ||
                                            association.getShortName().toLowerCase().contains(searchedString.toLowerCase()) ||
                                            association.getPlace().toLowerCase().contains(searchedString.toLowerCase()))
                                        associationList.add(association);
                                }
                            }
                        }
                    }
                }
                // Only the adapter is replaced. Unlike the onStart path, no notifyDataSetChanged
                // call or state restore follows.
                adapterGroup =  new AdapterGroup(associationList,true);
                recyclerView.setAdapter(adapterGroup);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

}
