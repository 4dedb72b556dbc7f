/*
 * Shows one association of a place, with its names and image, horizontal lists of its members and
 * its leaders, and the place-wide lists of workers, shops, auto/taxi, transport, educational
 * institutes and establishments, all read from Firebase Realtime Database. onCreate takes the
 * place id and the Association object from the launching Intent, builds the database references
 * and recycler views, and syncs the group subscription switch with the stored value. onStart
 * reloads the association record and attaches live listeners, each of which rebuilds its list and
 * adapter on every change; onStop detaches them, and onPause saves scroll positions that later
 * refreshes restore. Taps on headers, cards and items open other screens, passing the place id,
 * the names and a comma-joined list of authorised editors.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.Autotaxi;
import com.garrario.smartvillage.model.Educational;
import com.garrario.smartvillage.model.Establishment;
import com.garrario.smartvillage.model.MapData;
import com.garrario.smartvillage.model.Member;
import com.garrario.smartvillage.model.ShopsServices;
import com.garrario.smartvillage.model.Subcriptions;
import com.garrario.smartvillage.model.SvPlaces;
import com.garrario.smartvillage.model.Transport;
import com.garrario.smartvillage.model.Workers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssociationViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the signed-in user's email in onCreate.
     */
    String adminEmail = null;
    /**
     * Points at associations/<place id>; onStart reads the child keyed by the association id from
     * it.
     */
    DatabaseReference databaseAssociations;
    /**
     * Set in onCreate to the same residents/<place id>/<association id> node as databaseResidents;
     * the leaders listener orders it by groupRank and keeps only group admins.
     */
    DatabaseReference databaseAdmins;
    /**
     * Members of this association, under residents/<place id>/<association id>; the members
     * listener orders them by serialNo.
     */
    DatabaseReference databaseResidents;
    /**
     * Root of the per-user subscription records, laid out as Subscriptions2/<user uid>/<place
     * id>/<association id>.
     */
    DatabaseReference databaseSubscriptions;

    /**
     * Starts as the object passed in the Intent and is replaced by the record fetched in onStart;
     * most click handlers and intents read its ids and names.
     */
    Association association = null;
    SvPlaces place = null;
    TextView tvLongName;
    TextView tvShortName;
    TextView textviewListMembers;
    TextView textviewListLeaders;
    TextView tvMoreAsso;
    ImageView imageViewPlace;
    ImageView imageViewAssociation;
    String AssoUniqID;
    /**
     * Child count of the latest members snapshot, passed to AssociationAddActivity when the "more"
     * link is tapped; it stays 0 until the first snapshot arrives.
     */
    long AssoMemberCount = 0;
    String PlacesUniqID;
    String PlaceName;
    String PlaceAddress;
    CheckBox CbLocked;
    Parcelable ledState;
    /**
     * Scroll states of the leaders, members and workers layout managers, saved in onPause and
     * restored after those lists are rebuilt.
     */
    Parcelable memState;
    Parcelable wrkState;
    /**
     * Becomes true at the first onPause, so a list built before any pause never restores a state
     * that was never saved.
     */
    boolean Parcelablestate = false;
    /**
     * The listener handles are kept so onStop can detach the exact instances that onStart and
     * PopulateAllAdaptesRecycletViews attached.
     */
    ValueEventListener membersListener, establishmentsListener, educationalListener, workersListener, shopsListener, autoTaxiListener, transportListener, leadersListener;
    /**
     * Working time for the transport edit dialog; it holds the hour and minute between the time
     * picker and the Update button.
     */
    Calendar clTime=Calendar.getInstance();

    //card views
    private CardView cvWokers, cvShops, cvAutoTaxi, cvTransport,cvEducational, cvEstablishments;

    //recycle views
    private RecyclerView.LayoutManager layoutManagerMembers;
    /**
     * Filled only by the members listener and read by GetAutorizedEditors, IsMember, GetMapList
     * and the menu intents, so all of them see an empty list until the first snapshot arrives.
     */
    private List<Member> membersList = new ArrayList<>();
    private RecyclerView recyclerViewMembers;
    private AdapterMember mAdapter;

    private RecyclerView RecyclerViewLeaders;
    private RecyclerView.LayoutManager layoutManagerLeaders;
    /**
     * Holds only the members whose isGroupAdmin is true, in groupRank order.
     */
    private List<Member> leadersList = new ArrayList<>();
    private AdminAdapter adminAdapter;

    private RecyclerView rvWokers;
    private RecyclerView.LayoutManager layoutManWorkers;
    private List<Workers> WorkersList = new ArrayList<>();
    private AdapterWorkers adapterWorkers;

    private RecyclerView rvShops;
    private RecyclerView.LayoutManager layoutManShops;
    private List<ShopsServices> ShopsList = new ArrayList<>();
    private AdapterShopsServices adapterShopsServices;

    private RecyclerView rvAutoTaxi;
    private List<Autotaxi> AutoTaxiList = new ArrayList<>();
    private AdapterAutotaxi adapterAutotaxi;

    private RecyclerView rvTransport;
    private List<Transport> TransportList = new ArrayList<>();
    private AdapterTransport adapterTransport;

    private RecyclerView rvEducational;
    private List<Educational> EducationalList = new ArrayList<>();
    private AdapterEducational adapterEducational;

    private RecyclerView rvEstablishments;
    private List<Establishment> EstablishmentList = new ArrayList<>();
    private AdapterEstablishment adapterEstablishment;

    ProgressBar progressBar;
    Context mContext;

    Switch swMyGroup ;
    FirebaseUser user;
    FirebaseAuth mAuth;
    /**
     * Image path of the association taken in onCreate; onStart's Glide load uses this value rather
     * than the path in the freshly fetched record.
     */
    String ImageUrl;
    Uri uriImage;
    /**
     * Notification count of the association as text; the menu shows it as a badge and the chat
     * item parses it to decide whether to reset the stored count.
     */
    String Chat_count;
    GPSTracker gps;

    LinearLayout linearLayoutMore;


    /**
     * Returns true only when Integer.parseInt accepts the whole string: "7" passes, while "7a",
     * null, and values beyond int range such as "3000000000" return false. The menu badge uses it
     * before setting a count.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException | NullPointerException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Runs on every start, after onCreate on the first launch and again on each return from
     * another screen, so the association record and every list are fetched again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Fetches the association record once; the callback runs later on the main thread, after
        // the rest of this method has finished.
        databaseAssociations.child(AssoUniqID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue builds the Association from the snapshot; the flag checks below assume
                // the record exists at this path.
                association = dataSnapshot.getValue(Association.class);
                // Each service card is shown or removed from the layout according to the matching
                // flag in the record, so a group can hide, for example, the shops section.
                cvShops.setVisibility(association.isShopsFlag() ? View.VISIBLE : View.GONE);
                cvWokers.setVisibility(association.isWorkersFlag() ? View.VISIBLE : View.GONE);
                cvAutoTaxi.setVisibility(association.isAutoFlag() ? View.VISIBLE : View.GONE);
                cvEducational.setVisibility(association.isEducationalFlag() ? View.VISIBLE : View.GONE);
                cvEstablishments.setVisibility(association.isEstablishmentFlag() ? View.VISIBLE : View.GONE);
                cvTransport.setVisibility(association.isTransportFlag() ? View.VISIBLE : View.GONE);
                tvLongName.setText(association.getLongName());
                tvShortName.setText(association.getShortName());
                if(association.getImgPath() != null){
                    progressBar.setVisibility(View.VISIBLE);
                    // The progress bar is hidden on both success and failure; returning false lets
                    // Glide still place the image, or its error handling, into the view.
                    Glide.with(mContext).load(ImageUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .into(imageViewAssociation);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The fetch above finishes asynchronously, so this test sees the association already held,
        // which is the Intent's object on the first start, not the record just requested.
        if (association != null) {
            //get and show members
            membersListener = databaseResidents.orderByChild("serialNo").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The count covers every child node, read before any filtering.
                    AssoMemberCount = dataSnapshot.getChildrenCount();
                    // Each callback delivers the whole node, so the list is emptied first; without
                    // this, every update would append a second copy of all members.
                    membersList.clear(); //clear array list after List update== >> fixed double display problem
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        //getting member from  firebase
                        Member member = postSnapshot.getValue(Member.class);
                        //adding member to the list
                        membersList.add(member);
                    }

                    // The lock check runs after the list is filled because IsMember searches it. A
                    // locked group lets in only users whose email matches a member or whose uid
                    // passes IsSuperAdmin; anyone else gets a dialog that cannot be cancelled and
                    // closes the screen, and the return skips building the list.
                    if(association.isLocked() && (!IsMember(user.getEmail())) && (!PlaceListActivity.IsSuperAdmin(user.getUid()))){
                        new AlertDialog.Builder(AssociationViewActivity.this)
                                .setTitle("No Permission")
                                .setMessage("Sorry, no permission " +user.getEmail() +"\n\nGroup members only!...Locked group..\n\n")
                                .setCancelable(false)
                                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                        return;
                    }

                    //creating adapter
                    mAdapter = new AdapterMember(membersList,false);
                    //adding adapter to recyclerview
                    recyclerViewMembers.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    //Restore position of the RecyclerView which we have stored at state variable
                    if(Parcelablestate) {
                        layoutManagerMembers.onRestoreInstanceState(memState);
                    }

                    //tvMoreAsso
                    tvMoreAsso.setVisibility(View.VISIBLE);

                    // The position indexes membersList, which matches what the adapter was built
                    // from at this callback.
                    mAdapter.setOnItemClickListener(new AdapterMember.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            //go to member Activity
                            Intent myIntent = new Intent(getApplicationContext(), MemberAddActivity.class);
                            myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                            // The member goes along with the association ids and the editor list,
                            // so the member screen can decide whether the user may edit.
                            myIntent.putExtra("ResidentObj", membersList.get(position));
                            myIntent.putExtra("AssoUniqID", association.getUniqId());
                            myIntent.putExtra("AssoShortName", association.getShortName());
                            myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                            startActivity(myIntent);
                        }
                    });
                    // Shows the member's photo with the family head's name as caption.
                    mAdapter.setOnPhotoClickListener(new AdapterMember.OnPhotoClickListener() {
                        @Override
                        public void onPhotoClick(int position) {
                            ShowPhotoDlg(membersList.get(position).getImgPath(),membersList.get(position).getFamilyHead());
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // The place-wide lists and the leaders list are attached in the same pass, and only
            // when an association is held, which matches the membersListener check in onStop.
            PopulateAllAdaptesRecycletViews(); //populating all
        }
    }

    /**
     * Sets up everything that does not depend on live data: the user, the Intent values, database
     * references, views, list layouts and click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.association_view);

        // A signed-in user is required here; the email and uid are read without a null check and
        // used throughout the screen.
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        adminEmail = user.getEmail();

        //getting the Organization object
        Intent intent = getIntent();
        PlacesUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        // The association arrives as a Serializable extra; the line after it reads from the
        // object, so callers must always supply it.
        association = (Association) intent.getSerializableExtra("AssociationObj");
        // Concatenating with an empty string turns the count into text, for example 3 becomes "3".
        Chat_count = association.getNotifications() + "";

        imageViewPlace = (ImageView) findViewById(R.id.imgPlace);
        String ImagePath = intent.getStringExtra("PlaceImageUrl");
        // The place image is optional; without the extra, the view keeps its layout default.
        if(ImagePath != null) {
            Glide.with(AssociationViewActivity.this).load(ImagePath).into(imageViewPlace);
        }

        //firebase
        databaseAssociations = FirebaseDatabase.getInstance().getReference("associations").child(PlacesUniqID);
        databaseSubscriptions = FirebaseDatabase.getInstance().getReference("Subscriptions2");

        //houses and persons list initialize
        recyclerViewMembers = (RecyclerView) findViewById(R.id.RecyclerViewMembers);
        // setSaveEnabled keeps the view's own state saving on; the scroll positions are also saved
        // by hand in onPause.
        recyclerViewMembers.setSaveEnabled(true);
        recyclerViewMembers.setHasFixedSize(true);
        // Horizontal, not reversed, so items scroll sideways from the start edge.
        layoutManagerMembers = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewMembers.setLayoutManager(layoutManagerMembers);
        recyclerViewMembers.setItemAnimator(new DefaultItemAnimator());

        RecyclerViewLeaders = (RecyclerView) findViewById(R.id.RecyclerViewOfficeBearers);
        RecyclerViewLeaders.setSaveEnabled(true);
        RecyclerViewLeaders.setHasFixedSize(true);
        layoutManagerLeaders = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerViewLeaders.setLayoutManager(layoutManagerLeaders);
        RecyclerViewLeaders.setItemAnimator(new DefaultItemAnimator());

        tvLongName = (TextView)findViewById(R.id.TvLongName);
        tvShortName = (TextView)findViewById(R.id.TvShortName);
        imageViewAssociation = (ImageView) findViewById(R.id.imgPhotoAsso);
        CbLocked = (CheckBox)findViewById(R.id.checkBoxLocked);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        textviewListLeaders = (TextView) findViewById(R.id.tvListLeaders);
        textviewListLeaders.setOnClickListener(this);
        textviewListMembers = (TextView) findViewById(R.id.tvListMembers);
        textviewListMembers.setOnClickListener(this);

        // My Group subscription status
        swMyGroup = findViewById(R.id.swMyGroup);
        tvMoreAsso = (TextView) findViewById(R.id.TvMoreAsso);
        tvMoreAsso.setOnClickListener(this);
        linearLayoutMore = (LinearLayout) findViewById(R.id.leniorLayoutMore);
        // mContext is set before the switch listener, Glide loads and dialogs use it.
        mContext = this;

        //swMyGroup Toggol
        CompoundButton.OnCheckedChangeListener myGroupListener = (buttonView, isChecked) -> {
            if(isChecked)
            {
                databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).setValue(new Subcriptions(PlacesUniqID, AssoUniqID, true, 0));
                //subscribe to the group's messaging topic
                FirebaseMessaging.getInstance().subscribeToTopic(AssoUniqID).addOnCompleteListener(task -> {
                    String msg = "Sucessfully Subscribed " + association.getShortName();
                    if (!task.isSuccessful()) msg = "Faild to Subscribe " + association.getShortName();
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                });
            } else {
                databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).removeValue();
                //unsubscribe from the group's messaging topic
                FirebaseMessaging.getInstance().unsubscribeFromTopic(AssoUniqID).addOnCompleteListener(task -> {
                    String msg = "Sucessfully Unsubscribed " + association.getShortName();
                    if (!task.isSuccessful()) msg = "Faild to Unsubscribe " + association.getShortName();
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                });
            }
        };
        swMyGroup.setOnCheckedChangeListener(myGroupListener);

        //cards ids initialize
        cvWokers = (CardView) findViewById(R.id.CardViewWorkers);
        cvShops = (CardView) findViewById(R.id.CardViewShops);
        cvAutoTaxi = (CardView) findViewById(R.id.CardViewAutoTaxi);
        cvEducational = (CardView) findViewById(R.id.CardViewEducational);
        cvEstablishments = (CardView) findViewById(R.id.CardViewEstablishments);
        cvTransport = (CardView) findViewById(R.id.CardViewTransport);

        //get the selected Organization detailes
        if (association != null) {

            // The action bar title shows the short name.
            setTitle(association.getShortName());
            databaseResidents = FirebaseDatabase.getInstance().getReference("residents").child(PlacesUniqID).child(association.getUniqId());
            databaseAdmins = FirebaseDatabase.getInstance().getReference("residents").child(PlacesUniqID).child(association.getUniqId());
            AssoUniqID = association.getUniqId();
            tvLongName.setText(association.getLongName());
            tvShortName.setText(association.getShortName());

            // check whether the user is subscribed to his Association
            databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).child("subscribed").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                    // Shown on the main thread; showing the stored state is no tap, so it does not rewrite the subscription
                    Boolean result = currentData == null ? null : currentData.getValue(Boolean.class);
                    swMyGroup.setOnCheckedChangeListener(null);
                    swMyGroup.setChecked(Boolean.TRUE.equals(result));
                    swMyGroup.setOnCheckedChangeListener(myGroupListener);
                }
            });

            // ImageUrl keeps this path for the progress-tracked reload in onStart.
            ImageUrl = association.getImgPath();
            if(association.getImgPath() != null){
                //setting the image to Image Veiw using Glide lib
                Glide.with(mContext).load(ImageUrl).into(imageViewAssociation);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow; a tap arrives as android.R.id.home in onOptionsItemSelected and
        // closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Each "list" header opens the full screen for that section. The workers and shops layout
        // managers are kept in fields, and onPause saves the workers' scroll position; the other
        // lists build their managers inline and their position is not saved.
        findViewById(R.id.tvListWorkers).setOnClickListener(this);
        layoutManWorkers =  new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvWokers = (RecyclerView) findViewById(R.id.RecyclerViewWorkers);rvWokers.setSaveEnabled(true);
        rvWokers.setLayoutManager(layoutManWorkers);
        rvWokers.setItemAnimator(new DefaultItemAnimator());
        rvWokers.setHasFixedSize(true);

        findViewById(R.id.tvListShops).setOnClickListener(this);
        rvShops = (RecyclerView) findViewById(R.id.RecyclerViewShops);rvShops.setSaveEnabled(true);
        layoutManShops =  new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvShops.setLayoutManager(layoutManShops);
        rvShops.setItemAnimator(new DefaultItemAnimator());
        rvShops.setHasFixedSize(true);

        findViewById(R.id.tvListAutoTaxi).setOnClickListener(this);
        rvAutoTaxi = (RecyclerView) findViewById(R.id.RecyclerViewAutoTaxi);rvAutoTaxi.setSaveEnabled(true);
        rvAutoTaxi.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvAutoTaxi.setItemAnimator(new DefaultItemAnimator());
        rvAutoTaxi.setHasFixedSize(true);

        findViewById(R.id.tvListTransport).setOnClickListener(this);
        rvTransport = (RecyclerView) findViewById(R.id.RecyclerViewTransport);rvTransport.setSaveEnabled(true);
        rvTransport.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTransport.setItemAnimator(new DefaultItemAnimator());
        rvTransport.setHasFixedSize(true);

        findViewById(R.id.tvListEducational).setOnClickListener(this);
        rvEducational = (RecyclerView) findViewById(R.id.RecyclerViewEducational);rvEducational.setSaveEnabled(true);
        rvEducational.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEducational.setItemAnimator(new DefaultItemAnimator());
        rvEducational.setHasFixedSize(true);

        findViewById(R.id.tvListEstablishments).setOnClickListener(this);
        rvEstablishments = (RecyclerView) findViewById(R.id.RecyclerViewEstablishments);rvEstablishments.setSaveEnabled(true);
        rvEstablishments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEstablishments.setItemAnimator(new DefaultItemAnimator());
        rvEstablishments.setHasFixedSize(true);
    }



    /**
     * Detaches every live listener so no callback touches views while the screen is stopped. All
     * of them are attached together in onStart, so a non-null members listener means the others
     * were attached too.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (membersListener != null) {
            // The query is rebuilt exactly as when it was attached, at the same path with the same
            // orderByChild, so the listener is removed from that query.
            databaseResidents.orderByChild("serialNo").removeEventListener(membersListener);
            FirebaseDatabase.getInstance().getReference("Establishments").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(establishmentsListener);
            FirebaseDatabase.getInstance().getReference("Educational").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(educationalListener);
            FirebaseDatabase.getInstance().getReference("Workers").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(workersListener);
            FirebaseDatabase.getInstance().getReference("shopsServices").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(shopsListener);
            FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(autoTaxiListener);
            FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).orderByChild("arrivalTime").removeEventListener(transportListener);
            databaseAdmins.orderByChild("groupRank").removeEventListener(leadersListener);
        }
    }

    /**
     * Saves scroll positions for the members, leaders and workers lists before the screen is left,
     * and marks them as valid for the next rebuild.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Save position of the recyclerview
        memState = layoutManagerMembers.onSaveInstanceState();
        ledState = layoutManagerLeaders.onSaveInstanceState();
        wrkState = layoutManWorkers.onSaveInstanceState();
        Parcelablestate = true;
    }


    // options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.association_view, menu);

        return true;
    }

    /**
     * Each handled item starts its screen and returns true; any other item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent;

        switch (id)
        {

            // The action bar's up arrow just closes this screen.
            case android.R.id.home:
                this.finish();  // close this activity and return to preview activity (if there is any)
                return true;

            // Marks every member's house on the map, with the short name as heading and marker
            // shape 2.
            case  R.id.map_residence:
                intent = new Intent(getApplicationContext(), MapActivity.class);
                intent.putExtra("MapHeading", association.getShortName());
                intent.putExtra("MapList", (Serializable) GetMapList());
                intent.putExtra("MarkerShape", 2);
                startActivity(intent);
                return true;
            // The three SMS items open the same screen with the member list and differ only by
            // Option: 1 for the default view, 2 to select all mobile numbers, 3 to select all
            // email ids.
            case R.id.sms_residence:
                intent = new Intent(getApplicationContext(), MemberSMSactivity.class);
                intent.putExtra("ShortName", association.getShortName());
                intent.putExtra("LIST", (Serializable) membersList);
                intent.putExtra("Option", 1);
                startActivity(intent);
                return true;
            case R.id.all_mobile:
                intent = new Intent(getApplicationContext(), MemberSMSactivity.class);
                intent.putExtra("ShortName", association.getShortName());
                intent.putExtra("LIST", (Serializable) membersList);
                intent.putExtra("Option", 2); //select all mobile no
                startActivity(intent);
                return true;
            case R.id.all_email:
                intent = new Intent(getApplicationContext(), MemberSMSactivity.class);
                intent.putExtra("ShortName", association.getShortName());
                intent.putExtra("LIST", (Serializable) membersList);
                intent.putExtra("Option", 3); //select all email ids
                startActivity(intent);
                return true;
            case  R.id.user_loged:
                showAboutDialog();
                return true;
            // Opening the chat clears the unread count stored in the user's subscription record,
            // but only when there is something to clear.
            case  R.id.chat_residence:
                //reset count as zero from Firebase
                if(Integer.parseInt(Chat_count) > 0) {
                    FirebaseDatabase.getInstance().getReference("Subscriptions2").child(user.getUid()).child(association.getPalceUniqId()).child(association.getUniqId()).child("notificationCount").setValue(0);
                }
                // The chat screen gets the place and association ids, the short name and the
                // current member list.
                intent = new Intent(getApplicationContext(), MemberChat.class);
                intent.putExtra("PalceUniqId", association.getPalceUniqId());
                intent.putExtra("AssoUniqID", association.getUniqId());
                intent.putExtra("AssoShortName", association.getShortName());
                intent.putExtra("LIST", (Serializable) membersList);
                startActivity(intent);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one map point per member, labelled "family head, house name", so a member with head A
     * and house B is labelled "A, B".
     */
    private List<MapData> GetMapList(){
        List<MapData> mapDataList = new ArrayList<>();
        for(Member member: membersList){
            mapDataList.add(new MapData(member.getHouseId(), member.getFamilyHead()+", "+member.getHouseName(), member.getLatitude(),member.getLongitude()));
        }
        return mapDataList;
    }

    /**
     * Runs each time the menu is prepared: it refreshes the chat badge and sets the signed-in
     * user's photo as the account icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //  set notifications
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.chat_residence).getIcon();
        Drawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_chat_count);
        // Reuses a CountDrawable already in the badge layer, so repeated calls update one badge
        // instead of creating a new one each time.
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = reuse;
        } else {
            badge = new CountDrawable(this);
        }
        // The count is set only when Chat_count is a valid integer.
        if(isInteger(Chat_count)){
            ((CountDrawable) badge).setCount(Chat_count);
        }
        // mutate gives this icon its own drawable state, so replacing the layer does not change
        // other uses of the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_chat_count, badge);


        // Loads the user's profile photo at 100x100, centre-cropped, with the app logo as
        // placeholder, then makes it circular and sets it as the user_loged item's icon.
        Picasso.get().load(user.getPhotoUrl()).resize(100,100).centerCrop().
                placeholder(R.drawable.app_logo1).
                into(new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(),bitmap);
                        roundedBitmapDrawable.setCircular(true);

                        // The item is looked up again inside the callback, which runs after
                        // loading finishes, and is used only if it exists.
                        MenuItem user_loged = menu.findItem(R.id.user_loged);
                        if(user_loged != null)
                            user_loged.setIcon(roundedBitmapDrawable);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every branch sends the place id, name and address. The leaders and members headers pass only
     * the admin email plus the authoEditors field as editors, while every other branch uses
     * GetAutorizedEditors.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Leaders and members open the same MemberActivity; the IsLeaders flag and the lock
            // state tell it which list to show.
            case R.id.tvListLeaders:
                intent = new Intent(getApplicationContext(), MemberActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AssoUniqID", association.getUniqId());
                intent.putExtra("AssoShortName", association.getShortName());
                intent.putExtra("AssoLongName", association.getLongName());
                intent.putExtra("AutorizedEditors", association.getAdminEmailId()+","+association.getAuthoEditors());
                intent.putExtra("AssociationIsLocked", association.isLocked());
                intent.putExtra("IsLeaders", true);
                startActivity(intent);
                break;
            case R.id.tvListMembers:
                intent = new Intent(getApplicationContext(), MemberActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AssoUniqID", association.getUniqId());
                intent.putExtra("AssoShortName", association.getShortName());
                intent.putExtra("AssoLongName", association.getLongName());
                intent.putExtra("AutorizedEditors", association.getAdminEmailId()+","+association.getAuthoEditors());
                intent.putExtra("AssociationIsLocked", association.isLocked());
                intent.putExtra("IsLeaders", false);
                startActivity(intent);
                break;
            case R.id.tvListWorkers:
                intent = new Intent(getApplicationContext(), WorkersActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
                break;
            case R.id.tvListShops:
                intent = new Intent(getApplicationContext(), ShopsServicesActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
                break;
            case R.id.tvListAutoTaxi:
                intent = new Intent(getApplicationContext(), AutotaxiActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
                break;
            case R.id.tvListTransport:
                intent = new Intent(getApplicationContext(), TransportActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
            break;
            case R.id.tvListEducational:
                intent = new Intent(getApplicationContext(), EducationalActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
                break;
            case R.id.tvListEstablishments:
                intent = new Intent(getApplicationContext(), EstablishmentActivity.class);
                intent.putExtra("PlacesUniqID", PlacesUniqID);
                intent.putExtra("PlaceName", PlaceName);
                intent.putExtra("PlaceAddress", PlaceAddress);
                intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                startActivity(intent);
                break;
            // Opens the association's own details with the full object and the member count from
            // the latest snapshot.
            case R.id.TvMoreAsso:
                    intent = new Intent(getApplicationContext(), AssociationAddActivity.class);
                    intent.putExtra("AssociationObj", association);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", PlaceName);
                    intent.putExtra("PlaceAddress", PlaceAddress);
                    intent.putExtra("AutorizedEditors",GetAutorizedEditors());
                    intent.putExtra("AssoMemberCount", AssoMemberCount);
                    startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * Builds a comma-joined editor list: a fixed address, the admin email, the authoEditors field,
     * then the email of every group admin member whose rank is below 10. For example, admin A,
     * editors field B, and admin members ranked 2 (email C) and 12 (email D) give "fixed,A,B,C".
     * Before members load, only the first three parts are present.
     */
    private String GetAutorizedEditors(){
        String autoEditors = "editor@mail.example"+","+association.getAdminEmailId()+","+association.getAuthoEditors();
        for (Member member : membersList) {
            if (member.isGroupAdmin()){
                if(member.getGroupRank() < 10) {
                    autoEditors = autoEditors + "," + member.getEmailId();
                }
            }
        }
        return autoEditors;
    }

    /**
     * A substring test, so it also finds the admin email inside a comma-joined list.
     */
    private boolean IsAdmin(String EmailId){
        if(EmailId.contains(association.getAdminEmailId())) return true;
        return false;
    }
    /**
     * Shows app info with the user's email and name. Logout signs out of Firebase, closes this
     * screen and opens the Google sign-in screen.
     */
    private void showAboutDialog() {
        //Show about card to user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        String strMsg = getString(R.string.app_copyright);
        // Without a user, the message instead says the visitor is a guest who may view but not
        // edit.
        if(user !=null) {
            strMsg = strMsg + "\n\nUser ID : " + user.getEmail();
            strMsg = strMsg + "\nUser Name : " + user.getDisplayName();
        }
        else
            strMsg = strMsg + "\n\nGuest Login. \n\nYou can view the data but not allowed to edit it.";
        builder.setMessage(strMsg);

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                FirebaseAuth.getInstance().signOut();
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
    /**
     * Asks the user to confirm, then places a direct call only if CALL_PHONE is granted at that
     * moment; otherwise it shows a toast and does not ask for the permission.
     */
    private void Dail(String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Phone Dial Warning");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        String strMsg = "Phone rates Apply...\nAre you sure want to dial?";

        builder.setMessage(strMsg);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // ACTION_CALL dials at once without the dialer's own confirmation, which is why
                // both the prompt and the permission check come first.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phone));

                int permissionCheck = ContextCompat.checkSelfPermission(AssociationViewActivity.this,
                        Manifest.permission.CALL_PHONE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                {
                    startActivity(callIntent);
                    // The screen closes after the call starts.
                    finish();
                }
                else {
                    Toast.makeText(AssociationViewActivity.this,"Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Puts the given text on the clipboard as plain text and confirms it with a toast.
     */
    private void copyToClipBoard(String textLabel) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("text label",textLabel);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this,"Copied to clipboard...", Toast.LENGTH_SHORT).show();
    }

    /*
    =============================
    transport update/delete dialog box
    =============================
    */


    private void showUpdateDeleteDialog(Transport transport) {

        // Arrival time is stored as minutes since midnight: 545 gives hour 9 and minute 5. clTime
        // starts with these, so Update keeps the old time if the picker is never opened.
        int hourx = transport.getArrivalTime()/60;
        int minutex = transport.getArrivalTime()%60;
        clTime.set(Calendar.HOUR_OF_DAY, hourx);
        clTime.set(Calendar.MINUTE, minutex);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.transport_add, null);
        builder.setView(dialogView);

        final TextView textViewArrivalTime = (TextView) dialogView.findViewById(R.id.tvArrivalTime);

        // The picker writes into the shared clTime and refreshes the label, and Update reads the
        // time from there.
        TimePickerDialog.OnTimeSetListener TimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                clTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                clTime.set(Calendar.MINUTE, minute);
                textViewArrivalTime.setText(TransportActivity.GetTimeString(clTime, true));
            }
        };

        textViewArrivalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the stored arrival time rather than the last picked
                // one, and uses the 12-hour clock (is24HourView false).
                new TimePickerDialog(mContext, TimeListener, hourx, minutex, false).show();
            }
        });

        final EditText editTextVehicleType = (EditText) dialogView.findViewById(R.id.etVehicleType); editTextVehicleType.setText(transport.getVehicleType());
        final EditText editTextServiceName = (EditText) dialogView.findViewById(R.id.etServiceName); editTextServiceName.setText(transport.getSeriviceName());;

        final EditText editTextRouteDetails = (EditText) dialogView.findViewById(R.id.etRouteDetails); editTextRouteDetails.setText(transport.getRouteDetails());

        // Shows which user last saved this entry.
        final TextView tvEditorEmail  = (TextView) dialogView.findViewById(R.id.tvEditorEmail); tvEditorEmail.setText("Recently edited by : " + transport.getEditorEmail());

        // The label starts from the stored minutes, formatted by TransportActivity.
        textViewArrivalTime.setText(TransportActivity.IntegerToTime(transport.getArrivalTime()));

        builder.setTitle(transport.getVehicleType());
        builder.setIcon(R.drawable.outline_directions_bus_black_24dp);

        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String vehicleType = editTextVehicleType.getText().toString().trim();
                String servicename = editTextServiceName.getText().toString().trim();
                String details = editTextRouteDetails.getText().toString().trim();
                String id = transport.getUniqId();
                // Converts the picked time back to minutes, for example 9:05 gives 9*60+5 = 545,
                // and records the current user as editor.
                Transport UpdatedTransport = new Transport(id,vehicleType,servicename,details,(clTime.get(Calendar.HOUR_OF_DAY))*60+(clTime.get(Calendar.MINUTE)), user.getEmail());
                // setValue replaces the whole Transport/<place>/<id> node; the transport listener
                // then rebuilds the list with the new values.
                FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).child(id).setValue(UpdatedTransport);
            }
        });

        // Delete does not remove anything directly; it opens a second confirmation dialog.
        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeleteTransport(transport);
            }
        });

        AlertDialog b = builder.create();
        b.show();

    }

    /**
     * Asks for confirmation with the service name, then removes that transport node; the live
     * transport listener drops it from the list.
     */
    private void DeleteTransport(Transport transport){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        String strMsg = "Are you sure want to delete "+transport.getSeriviceName()+" ?";

        builder.setMessage(strMsg);

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).child(transport.getUniqId()).removeValue();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Attaches one live listener for each place-wide section and one for leaders. Every handler
     * clears its list, rebuilds it from the snapshot, sets a fresh adapter and re-wires the click
     * handlers, so they can fire on any remote change.
     */
    private void PopulateAllAdaptesRecycletViews()
    {
        // Establishments of the whole place, not only this association, ordered by their memberNo
        // child.
        establishmentsListener = FirebaseDatabase.getInstance().getReference("Establishments").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                EstablishmentList.clear();
                // Clears the old rows before the new adapter is set.
                rvEstablishments.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting establishment from  firebase
                    Establishment establishment = postSnapshot.getValue(Establishment.class);
                    //adding establishment to the list
                    EstablishmentList.add(establishment);
                }

                //creating adapter
                adapterEstablishment = new AdapterEstablishment(EstablishmentList, false);
                //adding adapter to recyclerview
                rvEstablishments.setAdapter(adapterEstablishment);

                //refresh the recycler view
                adapterEstablishment.notifyDataSetChanged();

                // The tapped establishment is passed as Serializable along with the editor list,
                // so the detail screen can decide whether editing is allowed.
                adapterEstablishment.setOnItemClickListener(new AdapterEstablishment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to establishment details addActivity
                        Intent myIntent = new Intent(getApplicationContext(), EstablishmentAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        myIntent.putExtra("PlaceName", PlaceName);
                        myIntent.putExtra("PlaceAddress", PlaceAddress);
                        myIntent.putExtra("EstablishmentsObj", (Serializable) EstablishmentList.get(position));
                        myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                // The photo dialog uses the small image path, captioned with the establishment
                // name.
                adapterEstablishment.setOnPhotoClickListener(new AdapterEstablishment.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(EstablishmentList.get(position).getSmallImgPath(),EstablishmentList.get(position).getEstablishmentName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Educational institutes of the place, ordered by memberNo; handled the same way as
        // establishments.
        educationalListener = FirebaseDatabase.getInstance().getReference("Educational").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                EducationalList.clear();
                rvEducational.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting educational institute from  firebase
                    Educational educational = postSnapshot.getValue(Educational.class);
                    //adding educational institute to the list
                    EducationalList.add(educational);
                }

                //creating adapter
                adapterEducational = new AdapterEducational(EducationalList, false);
                //adding adapter to recyclerview
                rvEducational.setAdapter(adapterEducational);

                //refresh the recycler view
                adapterEducational.notifyDataSetChanged();

                // The position indexes EducationalList, which this callback has just refilled.
                adapterEducational.setOnItemClickListener(new AdapterEducational.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to educational details addActivity
                        Intent myIntent = new Intent(getApplicationContext(), EducationalAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        myIntent.putExtra("PlaceName", PlaceName);
                        myIntent.putExtra("PlaceAddress", PlaceAddress);
                        myIntent.putExtra("EducationalObj", (Serializable) EducationalList.get(position));
                        myIntent.putExtra("AutorizedEditors", GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                adapterEducational.setOnPhotoClickListener(new AdapterEducational.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(EducationalList.get(position).getSmallImgPath(),EducationalList.get(position).getInstituteName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Workers of the place, ordered by memberNo. This is the only place-wide list whose scroll
        // position is restored.
        workersListener = FirebaseDatabase.getInstance().getReference("Workers").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                WorkersList.clear();
                rvWokers.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting worker from  firebase
                    Workers workers = postSnapshot.getValue(Workers.class);
                    //adding worker to the list
                    WorkersList.add(workers);
                }

                //creating adapter
                adapterWorkers = new AdapterWorkers(WorkersList, false);
                //adding adapter to recyclerview
                rvWokers.setAdapter(adapterWorkers);

                //refresh the recycler view
                adapterWorkers.notifyDataSetChanged();
                //Restore position of the RecyclerView which we have stored at state variable
                if(Parcelablestate) {
                    // wrkState is applied after the new adapter is in place, so the workers list
                    // keeps its scroll position across pauses.
                    layoutManWorkers.onRestoreInstanceState(wrkState);
                }

                adapterWorkers.setOnItemClickListener(new AdapterWorkers.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to worker details addActivity
                        Intent myIntent = new Intent(getApplicationContext(), WorkerAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        myIntent.putExtra("PlaceName", PlaceName);
                        myIntent.putExtra("PlaceAddress", PlaceAddress);
                        myIntent.putExtra("WorkersObj", (Serializable) WorkersList.get(position));
                        myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                adapterWorkers.setOnPhotoClickListener(new AdapterWorkers.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(WorkersList.get(position).getSmallImgPath(),WorkersList.get(position).getName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Shops and services of the place, ordered by memberNo; the photo dialog is captioned with
        // the shop name.
        shopsListener = FirebaseDatabase.getInstance().getReference("shopsServices").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ShopsList.clear();
                rvShops.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting shop from  firebase
                    ShopsServices shopsServices = postSnapshot.getValue(ShopsServices.class);
                    //adding shop to the list
                    ShopsList.add(shopsServices);
                }

                //creating adapter
                adapterShopsServices = new AdapterShopsServices(ShopsList, false);
                //adding adapter to recyclerview
                rvShops.setAdapter(adapterShopsServices);

                //refresh the recycler view
                adapterShopsServices.notifyDataSetChanged();

                adapterShopsServices.setOnItemClickListener(new AdapterShopsServices.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to shop details addActivity
                        Intent myIntent = new Intent(getApplicationContext(), ShopsServicesAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        myIntent.putExtra("PlaceName", PlaceName);
                        myIntent.putExtra("PlaceAddress", PlaceAddress);
                        myIntent.putExtra("ShopsServicesObj", (Serializable) ShopsList.get(position));
                        myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                adapterShopsServices.setOnPhotoClickListener(new AdapterShopsServices.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(ShopsList.get(position).getSmallImgPath(),ShopsList.get(position).getShopName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Auto/taxi entries of the place, ordered by memberNo; the photo shown is the driver's,
        // captioned with the driver's name.
        autoTaxiListener = FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AutoTaxiList.clear();
                rvAutoTaxi.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting auto/taxi from  firebase
                    Autotaxi autotaxi = postSnapshot.getValue(Autotaxi.class);
                    //adding auto/taxi to the list
                    AutoTaxiList.add(autotaxi);
                }

                //creating adapter
                adapterAutotaxi = new AdapterAutotaxi(AutoTaxiList, false);
                //adding adapter to recyclerview
                rvAutoTaxi.setAdapter(adapterAutotaxi);

                //refresh the recycler view
                adapterAutotaxi.notifyDataSetChanged();

                adapterAutotaxi.setOnItemClickListener(new AdapterAutotaxi.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to auto/taxi details addActivity
                        Intent myIntent = new Intent(getApplicationContext(), AutotaxiAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        myIntent.putExtra("PlaceName", PlaceName);
                        myIntent.putExtra("PlaceAddress", PlaceAddress);
                        myIntent.putExtra("AutotaxiObj", (Serializable) AutoTaxiList.get(position));
                        myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                adapterAutotaxi.setOnPhotoClickListener(new AdapterAutotaxi.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(AutoTaxiList.get(position).getDriverImgPath(),AutoTaxiList.get(position).getDriverName());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Ordered by arrivalTime, and since that is minutes since midnight, earlier services come
        // first.
        transportListener = FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).orderByChild("arrivalTime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                TransportList.clear();
                rvTransport.removeAllViews();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting transport from  firebase
                    Transport transport = postSnapshot.getValue(Transport.class);
                    //adding transport to the list
                    TransportList.add(transport);
                }

                //creating adapter
                adapterTransport = new AdapterTransport(TransportList, false);
                //adding adapter to recyclerview
                rvTransport.setAdapter(adapterTransport);

                //refresh the recycler view
                adapterTransport.notifyDataSetChanged();

                // Unlike the other sections, a transport tap edits in place through the
                // update/delete dialog instead of opening another screen.
                adapterTransport.setOnItemClickListener(new AdapterTransport.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //show transport update/delete dialog
                        showUpdateDeleteDialog(TransportList.get(position));
                    }
                });


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        //get and show leaders
        leadersListener = databaseAdmins.orderByChild("groupRank").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Reads the same residents node as the members list, ordered by groupRank, and
                // keeps only group admins, so the leaders appear in rank order.
                leadersList.clear(); //clear array list after List update== >> fixed double display problem
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //getting member from  firebase
                    Member admin = postSnapshot.getValue(Member.class);
                    //getting only admins
                    if(admin.isGroupAdmin()){
                        //adding leader to the list
                        leadersList.add(admin);
                    }
                }
                //creating adapter
                adminAdapter = new AdminAdapter(leadersList);
                //adding adapter to recyclerview
                RecyclerViewLeaders.setAdapter(adminAdapter);
                adminAdapter.notifyDataSetChanged();
                //Restore position of the RecyclerView which we have stored at state variable
                if(Parcelablestate) {
                    // Restores the leaders list's saved scroll position after the new adapter is
                    // set.
                    layoutManagerLeaders.onRestoreInstanceState(ledState);
                }
                adminAdapter.setOnItemClickListener(new AdminAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //go to member Activity
                        Intent myIntent = new Intent(getApplicationContext(), MemberAddActivity.class);
                        myIntent.putExtra("PlacesUniqID", PlacesUniqID);
                        // Leaders open the same member screen as ordinary members, using the
                        // leader's entry.
                        myIntent.putExtra("ResidentObj", leadersList.get(position));
                        myIntent.putExtra("AssoUniqID", association.getUniqId());
                        myIntent.putExtra("AssoShortName", association.getShortName());
                        myIntent.putExtra("AutorizedEditors",GetAutorizedEditors());
                        startActivity(myIntent);
                    }
                });
                adminAdapter.setOnPhotoClickListener(new AdminAdapter.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        ShowPhotoDlg(leadersList.get(position).getImgPath(),leadersList.get(position).getFamilyHead());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows an image full size with a caption and a Close button; a null path shows the camera
     * icon instead of loading anything.
     */
    private void ShowPhotoDlg(String ImgPath, String datumName)
    {

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dlgAlert = alert.create();

        View view = getLayoutInflater().inflate(R.layout.image_dialog, null);
        // The title bar is removed before the dialog is shown, because window features can only be
        // requested before the dialog's content is created.
        dlgAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photoImg = (ImageView) view.findViewById(R.id.photoImg);
        TextView datumNameTView = (TextView) view.findViewById(R.id.name_text);
        datumNameTView.setText(datumName);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.prograssBar);

        if(ImgPath != null){
            // The dialog's own progress bar spins until Glide either delivers the image or fails.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(ImgPath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(photoImg);
        }else {
            photoImg.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // FIT_CENTER scales the whole image to fit the view without cropping.
        photoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        dlgAlert.setView(view);
        dlgAlert.show();
    }
    /**
     * Exact, case-sensitive match of the email against every member loaded so far, so it returns
     * false until the members snapshot has arrived.
     */
    private boolean IsMember(String EmailId){

        for (Member member : membersList) {
            if (EmailId.equals(member.getEmailId())) return true;
        }
        return false;
    }
}
