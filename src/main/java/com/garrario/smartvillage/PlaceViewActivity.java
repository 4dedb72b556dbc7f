/*
 * Shows one village place from the Firebase Realtime Database: a header with its name, address and
 * image, and seven horizontal lists of associations, shops and services, workers, auto-taxis,
 * educational bodies, establishments and transport, each read from a node keyed by the place's id.
 * onCreate takes the place from the "PlacesObj" intent extra, finds the views and gives each
 * RecyclerView its layout manager. onStart then re-reads the place, reads associations once and
 * attaches six continuous listeners, which onStop detaches again. Each load sets its own flag and
 * stores its row count in countAll, and the "more" link opens the place editor only after all
 * eight flags are set. Transport rows are edited in a dialog that overwrites or removes the row
 * under the place's Transport node.
 */
package com.garrario.smartvillage;

import android.app.TimePickerDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.Autotaxi;
import com.garrario.smartvillage.model.Educational;
import com.garrario.smartvillage.model.Establishment;
import com.garrario.smartvillage.model.ShopsServices;
import com.garrario.smartvillage.model.SvPlaces;
import com.garrario.smartvillage.model.Transport;
import com.garrario.smartvillage.model.Workers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Owns the whole place screen and acts as the click listener for the list headers and the "more"
 * link, dispatching on the view id in onClick.
 */
public class PlaceViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One horizontal RecyclerView per category, each rebuilt with a fresh adapter every time its
     * data arrives.
     */
    private RecyclerView rvGroup, rvWokers, rvShops, rvAutoTaxi, rvTransport, rvEducational, rvEstablishments;
    /**
     * Load markers: onStart clears seven of them, and each database callback sets its own to true.
     * onClick on the "more" link needs all eight before it opens the editor, so it cannot run on
     * half-loaded counts.
     */
    boolean PlaceFlag, GroupFlag, WorkersFlag, AutotaxiFlag, ShopsFlag, TransportFlag, EducationalFlag, EstablishmentFlag;
    /**
     * Starts as the object passed in the intent, then is replaced by the copy read from the Places
     * node in onStart.
     */
    SvPlaces place;
    DatabaseReference databasePlaces;
    Context mContext;
    /**
     * layoutMan drives the associations row and layoutMan1 the workers row; onPause saves
     * layoutMan1's scroll state.
     */
    RecyclerView.LayoutManager layoutMan, layoutMan1;
    /**
     * PlacesUniqID is the child key used in every query and write in this class, so it must be set
     * in onCreate before onStart runs.
     */
    String PlacesUniqID = null, ImageUrl, editorEmail = null;
    FirebaseAuth mAuth;
    FirebaseUser user;
    /**
     * Becomes true at the first onPause and is never cleared, so every later workers delivery
     * restores the saved scroll state.
     */
    boolean Parcelablestate = false;
    GPSTracker gps;
    /**
     * Points at Transport/<place id>; the transport update and delete dialogs write through it.
     */
    DatabaseReference databaseTransport;
    private AdapterGroup adapterGroup;
    private AdapterWorkers adapterWorkers;
    private AdapterShopsServices adapterShopsServices;
    private AdapterAutotaxi adapterAutotaxi;
    private AdapterEducational adapterEducational;
    private AdapterEstablishment adapterEstablishment;
    private AdapterTransport adapterTransport;
    private TextView tvPlaceName;
    private TextView tvDistrict;
    private ImageView imageViewPlace;
    private TextView tvMorePlace;
    private ProgressBar progressBar;
    private CardView cvWokers, cvShops, cvAutoTaxi, cvTransport, cvEducational, cvEstablishments;
    /**
     * Scroll state of the workers row, captured in onPause and applied in the workers listener.
     */
    private Parcelable state;
    /**
     * Holds the arrival time being edited in the transport dialog; the update button reads it. It
     * is shared by every dialog opened from this screen.
     */
    Calendar clTime = Calendar.getInstance();
    private List<Association> associationList = new ArrayList<>();
    private List<Workers> WorkersList = new ArrayList<>();
    private List<ShopsServices> ShopsList = new ArrayList<>();
    private List<Autotaxi> AutoTaxiList = new ArrayList<>();
    private List<Transport> TransportList = new ArrayList<>();
    private List<Educational> EducationalList = new ArrayList<>();
    private List<Establishment> EstablishmentList = new ArrayList<>();
    /**
     * Row counts per category, passed to the place editor as "CountAll": index 0 associations, 1
     * shops, 2 workers, 3 auto-taxis, 4 educational, 5 establishments, 6 transport.
     */
    int[] countAll = new int[7];
    /**
     * The returned listeners are kept so onStop can detach exactly the ones attached in onStart.
     */
    ValueEventListener shopsListener, workersListener, autoTaxiListener, educationalListener, establishmentsListener, transportListener;
    // Picasso holds its targets only weakly, so the profile photo's target is kept here.
    com.squareup.picasso.Target profileTarget;

    /**
     * Runs on every return to the screen, so the place and every list are reloaded and the load
     * flags begin again from false.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // PlaceFlag is not cleared here, so after the first place read it stays true across later
        // visits.
        EstablishmentFlag = false;
        EducationalFlag = false;
        TransportFlag = false;
        ShopsFlag = false;
        AutotaxiFlag = false;
        WorkersFlag = false;
        GroupFlag = false;

        // Reads the place once from Places/<id>, so edits made in other screens show up when the
        // user comes back.
        databasePlaces.child(PlacesUniqID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //getting a place
                place = dataSnapshot.getValue(SvPlaces.class);
                // Each category card is shown only when the matching flag on the place is set; a
                // hidden card still has its listener and still counts toward the flags.
                cvShops.setVisibility(place.isShopsFlag() ? View.VISIBLE : View.GONE);
                cvWokers.setVisibility(place.isWorkersFlag() ? View.VISIBLE : View.GONE);
                cvAutoTaxi.setVisibility(place.isAutoFlag() ? View.VISIBLE : View.GONE);
                cvEducational.setVisibility(place.isEducationalFlag() ? View.VISIBLE : View.GONE);
                cvEstablishments.setVisibility(place.isEstablishmentFlag() ? View.VISIBLE : View.GONE);
                cvTransport.setVisibility(place.isTransportFlag() ? View.VISIBLE : View.GONE);
                ImageUrl = place.getImgPath();
                // The spinner is shown only while Glide fetches a real path. Both callbacks hide
                // it and return false, so Glide still sets the loaded image or its error result on
                // the view.
                if (place.getImgPath() != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(ImageUrl)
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
                            .into(imageViewPlace);
                }
                tvPlaceName.setText(place.getPlace());
                // Joins district, state and postal code with single spaces; for example "North",
                // "Kerala" and "680001" become "North Kerala 680001".
                tvDistrict.setText(place.getDistrict() + " " + place.getState() + " " + place.getPostalCode());
                PlaceFlag = true;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Associations are read once, ordered by shortName. They are not a continuous listener, so
        // onStop has nothing to remove for them.
        FirebaseDatabase.getInstance().getReference("associations").child(PlacesUniqID).orderByChild("shortName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps a repeated delivery from appending to old rows.
                associationList.clear();
                rvGroup.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Association association = dataSnapshot1.getValue(Association.class);
                    associationList.add(association);
                }
                // A new adapter is built each time, so the click listeners below must be attached
                // to this new instance again.
                adapterGroup = new AdapterGroup(associationList, false);
                rvGroup.setAdapter(adapterGroup);
                adapterGroup.notifyDataSetChanged();
                GroupFlag = true;
                // Counts only the associations under this place's id.
                countAll[0] = associationList.size();

                adapterGroup.setOnItemClickListener(new AdapterGroup.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // The clicked row is looked up by adapter position in associationList,
                        // which matches the adapter's data because the adapter was built from this
                        // same list.
                        Association association = associationList.get(position);
                            Intent intent = new Intent(getApplicationContext(), AssociationViewActivity.class);
                            intent.putExtra("PlacesUniqID", PlacesUniqID);
                            intent.putExtra("PlaceName", association.getPlace());
                            intent.putExtra("PlaceAddress", association.getPlaceAddress());
                            intent.putExtra("AssociationObj", association);
                            // Image path and editor list come from the current place object,
                            // either the one read in onStart or the one from the intent.
                            intent.putExtra("PlaceImageUrl", place.getImgPath());
                            intent.putExtra("AutorizedEditors", place.getEditorEmails());
                            startActivity(intent);
                    }
                });

                // A photo tap shows the association's image and long name in a popup dialog.
                adapterGroup.setOnPhotoClickListener(position -> ShowPhotoDlg(associationList.get(position).getImgPath(), associationList.get(position).getLongName()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Listens continuously to shopsServices/<id> ordered by shopName, so the list rebuilds
        // whenever any shop under this place changes until onStop detaches it.
        shopsListener = FirebaseDatabase.getInstance().getReference("shopsServices").child(PlacesUniqID).orderByChild("shopName").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ShopsList.clear();
                rvShops.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    ShopsServices shopsServices = dataSnapshot1.getValue(ShopsServices.class);
                    ShopsList.add(shopsServices);
                }
                adapterShopsServices = new AdapterShopsServices(ShopsList, false);
                rvShops.setAdapter(adapterShopsServices);
                adapterShopsServices.notifyDataSetChanged();
                ShopsFlag = true;
                // Rewritten on each delivery, so the count handed to the editor follows the latest
                // data.
                countAll[1] = ShopsList.size();
                // A tap opens the shop editor with the place context and the clicked shop itself.
                adapterShopsServices.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(), ShopsServicesAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", place.getPlace());
                    intent.putExtra("PlaceAddress", place.getDistrict());
                    intent.putExtra("AutorizedEditors", place.getEditorEmails());

                    // The cast selects the Serializable overload of putExtra for the model object.
                    intent.putExtra("ShopsServicesObj", (Serializable) ShopsList.get(position));
                    startActivity(intent);
                });

                adapterShopsServices.setOnPhotoClickListener(position
                        -> ShowPhotoDlg(ShopsList.get(position).getSmallImgPath(), ShopsList.get(position).getShopName()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Workers are ordered by memberNo and kept live in the same way as shops.
        workersListener = FirebaseDatabase.getInstance().getReference("Workers").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                WorkersList.clear();
                rvWokers.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                    Workers workers = dataSnapshot1.getValue(Workers.class);
                    WorkersList.add(workers);
                }
                adapterWorkers = new AdapterWorkers(WorkersList, false);
                rvWokers.setAdapter(adapterWorkers);
                adapterWorkers.notifyDataSetChanged();
                // The saved state is applied after the new adapter is set, so the scroll position
                // from the last pause refers to the newly filled list.
                if (Parcelablestate) {
                    layoutMan1.onRestoreInstanceState(state);
                }
                WorkersFlag = true;
                // Index 2 is read by the place editor as the workers count.
                countAll[2] = WorkersList.size();
                adapterWorkers.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(), WorkerAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", place.getPlace());
                    intent.putExtra("PlaceAddress", place.getDistrict());
                    // The clicked worker goes to the editor as a Serializable extra, looked up by
                    // position in WorkersList.
                    intent.putExtra("WorkersObj", (Serializable) WorkersList.get(position));
                    intent.putExtra("AutorizedEditors", place.getEditorEmails());
                    startActivity(intent);
                });
                // Workers use the small image path and the worker's name in the photo popup.
                adapterWorkers.setOnPhotoClickListener(position
                        -> ShowPhotoDlg(WorkersList.get(position).getSmallImgPath(), WorkersList.get(position).getName()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Sorted by driver name.
        autoTaxiListener = FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlacesUniqID).orderByChild("driverName").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Same clear-and-rebuild sequence as the other rows, stored at index 3 of
                // countAll.
                AutoTaxiList.clear();
                rvAutoTaxi.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Autotaxi autotaxi = dataSnapshot1.getValue(Autotaxi.class);
                    AutoTaxiList.add(autotaxi);
                }
                adapterAutotaxi = new AdapterAutotaxi(AutoTaxiList, false);
                rvAutoTaxi.setAdapter(adapterAutotaxi);
                adapterAutotaxi.notifyDataSetChanged();
                AutotaxiFlag = true;
                countAll[3] = AutoTaxiList.size();
                // A tap opens the auto-taxi editor for the clicked driver entry.
                adapterAutotaxi.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(), AutotaxiAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", place.getPlace());
                    intent.putExtra("PlaceAddress", place.getDistrict());
                    intent.putExtra("AutorizedEditors", place.getEditorEmails());
                    intent.putExtra("AutotaxiObj", (Serializable) AutoTaxiList.get(position));
                    startActivity(intent);
                });
                // The popup uses the driver's photo and name rather than a vehicle image.
                adapterAutotaxi.setOnPhotoClickListener(position
                        -> ShowPhotoDlg(AutoTaxiList.get(position).getDriverImgPath(), AutoTaxiList.get(position).getDriverName()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Educational entries are ordered by memberNo and fill index 4 of countAll.
        educationalListener = FirebaseDatabase.getInstance().getReference("Educational").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                EducationalList.clear();
                rvEducational.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Educational educational = dataSnapshot1.getValue(Educational.class);
                    EducationalList.add(educational);
                }
                adapterEducational = new AdapterEducational(EducationalList, false);
                rvEducational.setAdapter(adapterEducational);
                adapterEducational.notifyDataSetChanged();
                EducationalFlag = true;
                countAll[4] = EducationalList.size();
                // A tap opens the educational editor with the clicked institute and the place's
                // editor list.
                adapterEducational.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(), EducationalAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", place.getPlace());
                    intent.putExtra("PlaceAddress", place.getDistrict());
                    intent.putExtra("AutorizedEditors", place.getEditorEmails());
                    intent.putExtra("EducationalObj", (Serializable) EducationalList.get(position));
                    startActivity(intent);
                });
                // The popup shows the institute's small image under the institute name.
                adapterEducational.setOnPhotoClickListener(position
                        -> ShowPhotoDlg(EducationalList.get(position).getSmallImgPath(), EducationalList.get(position).getInstituteName()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Establishments are ordered by memberNo and fill index 5 of countAll.
        establishmentsListener = FirebaseDatabase.getInstance().getReference("Establishments").child(PlacesUniqID).orderByChild("memberNo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                EstablishmentList.clear();
                rvEstablishments.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Establishment establishments = dataSnapshot1.getValue(Establishment.class);
                    EstablishmentList.add(establishments);
                }
                adapterEstablishment = new AdapterEstablishment(EstablishmentList, false);
                rvEstablishments.setAdapter(adapterEstablishment);
                adapterEstablishment.notifyDataSetChanged();
                EstablishmentFlag = true;
                countAll[5] = EstablishmentList.size();
                // A tap opens the establishment editor with the clicked entry passed as
                // "EstablishmentsObj".
                adapterEstablishment.setOnItemClickListener(position -> {
                    Intent intent = new Intent(getApplicationContext(), EstablishmentAddActivity.class);
                    intent.putExtra("PlacesUniqID", PlacesUniqID);
                    intent.putExtra("PlaceName", place.getPlace());
                    intent.putExtra("PlaceAddress", place.getDistrict());
                    intent.putExtra("AutorizedEditors", place.getEditorEmails());
                    intent.putExtra("EstablishmentsObj", (Serializable) EstablishmentList.get(position));
                    startActivity(intent);
                });
                // The popup uses the establishment's small image and its name.
                adapterEstablishment.setOnPhotoClickListener(position
                        -> ShowPhotoDlg(EstablishmentList.get(position).getSmallImgPath(), EstablishmentList.get(position).getEstablishmentName()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Transport rows are ordered by arrivalTime, which is stored as minutes after midnight, so
        // trips list in time-of-day order.
        transportListener = FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).orderByChild("arrivalTime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TransportList.clear();
                rvTransport.removeAllViews();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Transport transport = dataSnapshot1.getValue(Transport.class);
                    TransportList.add(transport);
                }
                adapterTransport = new AdapterTransport(TransportList, false);
                rvTransport.setAdapter(adapterTransport);
                adapterTransport.notifyDataSetChanged();
                TransportFlag = true;
                // Index 6 is the last slot of countAll.
                countAll[6] = TransportList.size();

                // Unlike the other rows, a transport tap edits the trip here in a dialog instead
                // of opening another activity.
                adapterTransport.setOnItemClickListener(position -> {
                    UpdateDeleteTransport(TransportList.get(position));
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Shows a photo and a caption in a popup with one Close button; a null url shows a camera icon
     * instead of loading anything.
     */
    private void ShowPhotoDlg(String url, String name) {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(mContext);
        mbuilder.setPositiveButton("Close", (dialog, which) -> {
        });

        AlertDialog mDialog = mbuilder.create();
        // Inflated without a parent because the dialog takes the view through setView below.
        View mView = getLayoutInflater().inflate(R.layout.image_dialog, null);

        // The no-title feature is requested before show, which is when the dialog's window is
        // built.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView ivImage = mView.findViewById(R.id.photoImg);
        TextView tvName = mView.findViewById(R.id.name_text);
        tvName.setText(name);
        ProgressBar prograssBar = mView.findViewById(R.id.prograssBar);
        // The progress bar stays visible only while Glide is loading, and either callback hides
        // it.
        if (url != null) {
            prograssBar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            prograssBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            prograssBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(ivImage);
        } else {
            ivImage.setImageResource(R.drawable.icon_camera);
            prograssBar.setVisibility(View.INVISIBLE);
        }
        // FIT_CENTER keeps the whole image visible inside the popup without cropping.
        ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDialog.setView(mView);
        mDialog.show();
    }

    /**
     * Saves the workers row's scroll state; the workers listener applies it when data next
     * arrives.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Saves the Workers row's scroll position when the screen is left. The Workers listener
        // restores it into its layout manager on the next data delivery.
        state = layoutMan1.onSaveInstanceState();
        Parcelablestate = true;

    }

    /**
     * Detaches the six continuous listeners so no deliveries arrive while the screen is stopped;
     * onStart attaches new ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Each query is rebuilt with the same node, place id and orderByChild key used in onStart,
        // so it matches the query the listener was added to.
        FirebaseDatabase.getInstance().getReference("shopsServices").child(PlacesUniqID).orderByChild("shopName").removeEventListener(shopsListener);
        FirebaseDatabase.getInstance().getReference("Workers").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(workersListener);
        FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlacesUniqID).orderByChild("driverName").removeEventListener(autoTaxiListener);
        FirebaseDatabase.getInstance().getReference("Educational").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(educationalListener);
        FirebaseDatabase.getInstance().getReference("Establishments").child(PlacesUniqID).orderByChild("memberNo").removeEventListener(establishmentsListener);
        FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID).orderByChild("arrivalTime").removeEventListener(transportListener);
    }

    /**
     * Sets up views and layout managers only; all data loading waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_view_activity);
        //adding back arrow to actionbar
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Getting Firebase Auth instance
        mAuth = FirebaseAuth.getInstance();
        //Getting current user
        user = mAuth.getCurrentUser();

        // Left null when no user is signed in.
        if (user != null) editorEmail = user.getEmail();

        // The "PlacesObj" extra is required: its id is read a few lines below and used as the key
        // for every query.
        place = (SvPlaces) getIntent().getSerializableExtra("PlacesObj");
        databasePlaces = FirebaseDatabase.getInstance().getReference("Places");
        mContext = this;

        tvPlaceName = findViewById(R.id.TvPlaceName);
        tvDistrict = findViewById(R.id.TvAddress);
        progressBar = findViewById(R.id.progressbar);
        imageViewPlace = findViewById(R.id.imgPlace);
        tvMorePlace = findViewById(R.id.TvMorePalce);
        // The "more" link goes through onClick, which opens the editor only after every load has
        // finished.
        tvMorePlace.setOnClickListener(this);

        cvWokers = findViewById(R.id.CardViewWorkers);
        cvShops = findViewById(R.id.CardViewShops);
        cvAutoTaxi = findViewById(R.id.CardViewAutoTaxi);
        cvEducational = findViewById(R.id.CardViewEducational);
        cvEstablishments = findViewById(R.id.CardViewEstablishments);

        cvTransport = findViewById(R.id.CardViewTransport);

        mContext = this;
        // PlacesUniqID must be set here, before onStart builds its queries from it.
        PlacesUniqID = place.getUniqID();

        // Built once here so the transport update and delete paths both write under the same
        // place.
        databaseTransport = FirebaseDatabase.getInstance().getReference("Transport").child(PlacesUniqID);
        // The action bar title shows the place name from the intent.
        setTitle(place.getPlace());

        //Association
        findViewById(R.id.tvListGroups).setOnClickListener(this);
        // Kept in a field, unlike the shops layout manager, which is a local.
        layoutMan = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvGroup = findViewById(R.id.RecyclerViewAssociations);
        rvGroup.setSaveEnabled(true);
        rvGroup.setLayoutManager(layoutMan);
        rvGroup.setItemAnimator(new DefaultItemAnimator());
        rvGroup.setHasFixedSize(true);

        //Workers
        findViewById(R.id.tvListWorkers).setOnClickListener(this);
        // This layout manager is the one saved in onPause and restored by the workers listener.
        layoutMan1 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvWokers = findViewById(R.id.RecyclerViewWorkers);
        rvWokers.setSaveEnabled(true);
        rvWokers.setLayoutManager(layoutMan1);
        rvWokers.setItemAnimator(new DefaultItemAnimator());
        rvWokers.setHasFixedSize(true);

        //Shops
        findViewById(R.id.tvListShops).setOnClickListener(this);
        RecyclerView.LayoutManager layoutMan2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvShops = findViewById(R.id.RecyclerViewShops);
        rvShops.setSaveEnabled(true);
        rvShops.setLayoutManager(layoutMan2);
        rvShops.setItemAnimator(new DefaultItemAnimator());
        rvShops.setHasFixedSize(true);

        //AutoTaxi
        findViewById(R.id.tvListAutoTaxi).setOnClickListener(this);
        rvAutoTaxi = findViewById(R.id.RecyclerViewAutoTaxi);
        rvAutoTaxi.setSaveEnabled(true);
        // Rows from auto-taxi onward get anonymous layout managers, since nothing else needs a
        // handle on them.
        rvAutoTaxi.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvAutoTaxi.setItemAnimator(new DefaultItemAnimator());
        rvAutoTaxi.setHasFixedSize(true);

        //Transport
        findViewById(R.id.tvListTransport).setOnClickListener(this);
        rvTransport = findViewById(R.id.RecyclerViewTransport);
        rvTransport.setSaveEnabled(true);
        rvTransport.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTransport.setItemAnimator(new DefaultItemAnimator());
        rvTransport.setHasFixedSize(true);

        //Educational
        findViewById(R.id.tvListEducational).setOnClickListener(this);
        rvEducational = findViewById(R.id.RecyclerViewEducational);

        rvEducational.setSaveEnabled(true);
        rvEducational.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEducational.setItemAnimator(new DefaultItemAnimator());
        rvEducational.setHasFixedSize(true);

        //Establishments
        findViewById(R.id.tvListEstablishments).setOnClickListener(this);
        rvEstablishments = findViewById(R.id.RecyclerViewEstablishments);
        rvEstablishments.setSaveEnabled(true);
        rvEstablishments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEstablishments.setItemAnimator(new DefaultItemAnimator());
        rvEstablishments.setHasFixedSize(true);

    }

    /**
     * Inflates the place_view menu, which holds the user item that onPrepareOptionsMenu gives a
     * photo icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_view, menu);
        return true;
    }

    /**
     * The up arrow closes this screen, and the user item opens the account dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.user_loged:
                showAboutDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When someone is signed in, loads their profile photo at 100x100, center-cropped, and sets it
     * as a circular icon on the user menu item; the app logo shows while it loads.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu  menu) {
        if (user != null) {
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(profileTarget = new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is wrapped in a circular RoundedBitmapDrawable before it
                            // becomes the menu icon.
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            // The item is looked up again inside the callback, and the icon is set
                            // only if the menu still contains it.
                            MenuItem item = menu.findItem(R.id.user_loged);
                            if (item != null)
                                item.setIcon(roundedBitmapDrawable);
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
        String copyright;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);

        copyright = getString(R.string.app_copyright);

        // The message is set only when someone is signed in; otherwise the dialog shows just the
        // title and buttons.
        if (user != null) {
            copyright = copyright + "\n\nUser ID : " + user.getEmail();
            copyright = copyright + "\nUser Name : " + user.getDisplayName();
            builder.setMessage(copyright);
        }
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Signs out, closes this screen and opens the Google sign-in screen.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(mContext, GoogleSignInActivity.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Each list header opens the full list activity for its category with the place id, name,
     * district as "PlaceAddress" and the editor list.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvListGroups:
                // The group list also receives the place image path, which the other list
                // activities are not given.
                Intent intentGroups = new Intent(getApplicationContext(), AssociationListActivity.class);
                intentGroups.putExtra("PlacesUniqID", place.getUniqID());
                intentGroups.putExtra("PlaceName", place.getPlace());
                intentGroups.putExtra("PlaceAddress", place.getDistrict());
                intentGroups.putExtra("PlaceImageUrl", place.getImgPath());
                intentGroups.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentGroups);
                break;
            case R.id.tvListWorkers:
                Intent intentWorkers = new Intent(getApplicationContext(), WorkersActivity.class);
                intentWorkers.putExtra("PlacesUniqID", place.getUniqID());
                intentWorkers.putExtra("PlaceName", place.getPlace());
                intentWorkers.putExtra("PlaceAddress", place.getDistrict());
                intentWorkers.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentWorkers);
                break;
            case R.id.tvListShops:
                Intent intentShops = new Intent(getApplicationContext(), ShopsServicesActivity.class);
                intentShops.putExtra("PlacesUniqID", place.getUniqID());
                intentShops.putExtra("PlaceName", place.getPlace());
                intentShops.putExtra("PlaceAddress", place.getDistrict());
                intentShops.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentShops);
                break;
            case R.id.tvListAutoTaxi:
                Intent intentAutoT = new Intent(getApplicationContext(), AutotaxiActivity.class);
                intentAutoT.putExtra("PlacesUniqID", place.getUniqID());
                intentAutoT.putExtra("PlaceName", place.getPlace());
                intentAutoT.putExtra("PlaceAddress", place.getDistrict());
                intentAutoT.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentAutoT);
                break;
            case R.id.tvListTransport:
                Intent intentTransport = new Intent(getApplicationContext(), TransportActivity.class);
                intentTransport.putExtra("PlacesUniqID", place.getUniqID());
                intentTransport.putExtra("PlaceName", place.getPlace());
                intentTransport.putExtra("PlaceAddress", place.getDistrict());
                intentTransport.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentTransport);
                break;
            case R.id.tvListEducational:
                Intent intentEducational = new Intent(getApplicationContext(), EducationalActivity.class);
                intentEducational.putExtra("PlacesUniqID", place.getUniqID());
                intentEducational.putExtra("PlaceName", place.getPlace());
                intentEducational.putExtra("PlaceAddress", place.getDistrict());
                intentEducational.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentEducational);
                break;
            case R.id.tvListEstablishments:
                Intent intentEstablishment = new Intent(getApplicationContext(), EstablishmentActivity.class);
                intentEstablishment.putExtra("PlacesUniqID", place.getUniqID());
                intentEstablishment.putExtra("PlaceName", place.getPlace());
                intentEstablishment.putExtra("PlaceAddress", place.getDistrict());
                intentEstablishment.putExtra("AutorizedEditors", place.getEditorEmails());
                startActivity(intentEstablishment);
                break;
            case R.id.TvMorePalce:
                // If any load has not finished, the tap is ignored, so the editor never receives
                // counts from half-loaded data.
                if (PlaceFlag && GroupFlag && WorkersFlag && AutotaxiFlag && ShopsFlag && TransportFlag && EducationalFlag && EstablishmentFlag) {
                    Intent intentPalceEdit = new Intent(getApplicationContext(), PlaceAddActivity.class);
                    intentPalceEdit.putExtra("PlacesObj", place);
                    // The editor receives all seven counts in one int array, in the order countAll
                    // documents.
                    intentPalceEdit.putExtra("CountAll", countAll);
                    startActivity(intentPalceEdit);
                }
                break;

        }
    }


    /**
     * Opens an edit dialog for one trip, filled with its stored values; Update overwrites the trip
     * and Delete asks for confirmation first.
     */
    private void UpdateDeleteTransport(final Transport transport) {

        // Arrival time is minutes after midnight, so 570 becomes hour 9 and minute 30.
        int hour = transport.getArrivalTime() / 60;
        int minute = transport.getArrivalTime() % 60;
        // start from the stored arrival time so an update without picking a time keeps it
        clTime.set(Calendar.HOUR_OF_DAY, hour);
        clTime.set(Calendar.MINUTE, minute);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.transport_add, null);
        dialog.setView(dialogView);

        final TextView textViewArrivalTime = (TextView) dialogView.findViewById(R.id.tvArrivalTime);
        // A picked time updates clTime and the label; the stored trip changes only when Update is
        // pressed.
        TimePickerDialog.OnTimeSetListener TimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                clTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                clTime.set(Calendar.MINUTE, minuteOfHour);
                textViewArrivalTime.setText(TransportActivity.GetTimeString(clTime, true));
            }
        };

        textViewArrivalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the trip's stored hour and minute, captured when the
                // dialog was built, in 12-hour mode.
                new TimePickerDialog(mContext, TimeListener, hour, minute, false).show();
            }
        });


        final EditText editTextVehicleType = (EditText) dialogView.findViewById(R.id.etVehicleType);
        editTextVehicleType.setText(transport.getVehicleType());

        final EditText editTextServiceName = (EditText) dialogView.findViewById(R.id.etServiceName);
        editTextServiceName.setText(transport.getSeriviceName());

        final EditText editTextDetails = (EditText) dialogView.findViewById(R.id.etRouteDetails);
        editTextDetails.setText(transport.getRouteDetails());

        TextView tvEditorEmail = dialogView.findViewById(R.id.tvEditorEmail);
        // Shows who last saved this trip, as stored on the row.
        tvEditorEmail.setText("Recently edited by : " + transport.getEditorEmail());

        // The label starts with the stored time, formatted by TransportActivity.IntegerToTime.
        textViewArrivalTime.setText(TransportActivity.IntegerToTime(transport.getArrivalTime()));

        dialog.setTitle("Transport");
        dialog.setIcon(R.drawable.outline_directions_bus_black_24dp);
        dialog.setNegativeButton("Cancel", null);
        // Update rebuilds the whole trip from the form fields, keeps its id and records the
        // current user's email as the editor.
        dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String VehicleType = editTextVehicleType.getText().toString().trim();
                String ServiceName = editTextServiceName.getText().toString().trim();
                String RouteDetails = editTextDetails.getText().toString().trim();

                // Reusing the trip's id makes setValue overwrite the existing row rather than add
                // a new one.
                String tripId = transport.getUniqId();

                // The time goes back to minutes after midnight; for example 14:05 becomes 14 * 60
                // + 5 = 845.
                Transport transportTmp = new Transport(tripId, VehicleType, ServiceName, RouteDetails, (clTime.get(Calendar.HOUR_OF_DAY) * 60 + clTime.get(Calendar.MINUTE)), user.getEmail());
                // The live transport listener gets this change and rebuilds the list.
                databaseTransport.child(tripId).setValue(transportTmp);
            }
        });
        // Delete does not remove the trip directly; it first opens a separate confirmation dialog.
        dialog.setNeutralButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DeleteTransport(transport);
                    }
                });
        dialog.create().show();
    }

    /**
     * Asks for confirmation by service name, then removes the trip's node under this place; the
     * transport listener then drops it from the list.
     */
    private void DeleteTransport(final Transport transport) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete Warning");
        alertDialog.setIcon(android.R.drawable.ic_delete);
        alertDialog.setMessage("Are you sure want to delete " + transport.getSeriviceName() + " ?");
        alertDialog.setPositiveButton("Delete",
                (dialog, which) -> databaseTransport.child(transport.getUniqId()).removeValue());

        alertDialog.setNegativeButton("Cancel",
                (dialog, which) -> {
                });
        alertDialog.create().show();
    }

}
