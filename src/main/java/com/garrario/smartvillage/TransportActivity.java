/*
 * Shows the transport entries stored under one place in Firebase Realtime Database, sorted by
 * arrival time, and lets the user add, edit and delete them through dialogs. onCreate reads the
 * place id and editor list from the launching Intent and builds the Transport/<place id>
 * reference. onStart attaches a live listener that rebuilds the list and adapter on every change,
 * and onStop detaches it. Arrival times are stored as whole minutes since midnight and are turned
 * back into clock text for display. The shared Calendar clTime carries the picked time from the
 * time picker to the Add or Update button, and onPause saves the scroll position that the next
 * data callback restores.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrario.smartvillage.model.Transport;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransportActivity extends AppCompatActivity {

    /**
     * Points at Transport/<PlaceUniqID>. It is assigned in onCreate, which runs before onStart
     * attaches its listener.
     */
    DatabaseReference databaseTransport;
    private AdapterTransport mAdapter;
    private RecyclerView recyclerView;
    FloatingActionButton fab;
    FirebaseAuth mAuth;
    FirebaseUser user;
    Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Layout manager state saved in onPause. Parcelablestate marks it as pending, so the first
     * data callback after resuming restores it once and then clears the flag.
     */
    Parcelable state;
    GPSTracker gps;
    /**
     * One Calendar shared by both dialogs. Each dialog first resets it (to now for add, to the
     * stored time for update), the picker writes into it, and the positive button reads it back.
     */
    Calendar clTime = Calendar.getInstance();
    /**
     * Raw editor list from the Intent. It is passed to isListedEditor before every add, update or
     * delete.
     */
    String AutorizedEditors="";
    String PlaceName,PlaceUniqID,PlaceAddress;
    boolean Parcelablestate=false;
    /**
     * Backs the adapter and the item click handler. Each snapshot clears and refills it, so
     * positions refer to the latest load.
     */
    private List<Transport> TrasportList = new ArrayList<>();

    /**
     * Uses the 12-hour "hh" pattern. With am true it appends the marker, so 14:05 gives "02:05
     * PM"; with am false it gives "02:05".
     */
    public static String GetTimeString(Calendar clTime, boolean am){
        Date date = clTime.getTime();
        Format formatter = new SimpleDateFormat("hh:mm");
        if(am){
            formatter = new SimpleDateFormat("hh:mm a");
        }
        return formatter.format(date);
    }

    /**
     * Turns minutes since midnight into 12-hour text with no leading zero on the hour. For
     * example, 1005 gives hr 16 and mt 45, which becomes PM, then hr 4, so the result is "4:45
     * PM". 0 gives hr 0, which stays AM and is shown as 12, so the result is "12:00 AM".
     */
    public static String IntegerToTime(int totalMinitues){
        int hr=totalMinitues /60;
        int mt=totalMinitues %60;
        String prt=" AM";
        // Noon and later read as PM, so 750 (12:30) stays at hr 12 and gives "12:30 PM". Hour 24
        // is excluded, so 1440 reads as AM and then becomes "12:00 AM".
        if(hr >= 12 && hr!=24){
            prt=" PM";
        }
        if(hr > 12){
            hr=hr-12;
        }
        if(hr==0){
            hr=12;
        }
        // Minutes below 10 get a zero pad, so 5 becomes "05".
        return hr+":"+(mt < 10 ? "0" : "")+mt+prt;
    }

    /**
     * Kept in a field so onStop can remove this same listener instance.
     */
    ValueEventListener transportListener;
    @Override
    protected void onStart() {
        super.onStart();
        // Ordering by arrivalTime delivers the children in ascending minute order, and that is the
        // order shown in the list.
        transportListener = databaseTransport.orderByChild("arrivalTime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                // Clearing the list and the views first makes each snapshot replace the previous
                // contents instead of appending to them.
                TrasportList.clear();
                recyclerView.removeAllViews();
                for(DataSnapshot postSnapshot: snapshot.getChildren()){
                    Transport transport = postSnapshot.getValue(Transport.class);
                    TrasportList.add(transport);
                }
                // A fresh adapter is built for every snapshot. The search box filters whichever
                // adapter mAdapter holds at that moment.
                mAdapter = new AdapterTransport(TrasportList, true);
                // Set CustomAdapter as the adapter for RecyclerView.
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnItemClickListener(new AdapterTransport.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        showUpdateDeleteDialog(TrasportList.get(position));
                    }
                });
                // Restores the scroll position saved in onPause only on the first load after
                // resuming, so later live updates do not jump back to it.
                if (Parcelablestate){
                    mLayoutManager.onRestoreInstanceState(state);
                    Parcelablestate = false;
                }
            }
            @Override
            public void onCancelled( DatabaseError error) {

            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the live listener while the activity is not visible, so no snapshots rebuild
        // the list in the background.
        databaseTransport.orderByChild("arrivalTime").removeEventListener(transportListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the scroll position now and lets the next onDataChange apply it.
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth =FirebaseAuth.getInstance();
        user= mAuth.getCurrentUser();
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The launching Intent must supply PlacesUniqID, because the database path is built from
        // it.
        PlaceUniqID= intent.getStringExtra("PlacesUniqID");
        PlaceName= intent.getStringExtra("PlaceName");
        PlaceAddress=intent.getStringExtra("PlaceAddress");
        AutorizedEditors =intent.getStringExtra("AutorizedEditors");
        mContext=this;
        databaseTransport = FirebaseDatabase.getInstance().getReference("Transport").child(PlaceUniqID);
        recyclerView = findViewById(R.id.RecyclerViewMain);
        mLayoutManager =new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        fab = findViewById(R.id.fab_add);

        // The add button opens the add dialog. Whether anything is saved is decided inside that
        // dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTransportDialog();
            }
        });
    }

    private void setAdapter(final String searchedString) {
        databaseTransport.orderByChild("arrivalTime").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                TrasportList.clear();
                recyclerView.removeAllViews();
                for(DataSnapshot postSnapshot: snapshot.getChildren()){
                    Transport transport = postSnapshot.getValue(Transport.class);
                    if(transport.getVehicleType().toLowerCase().contains(searchedString.toLowerCase())           ||
                            transport.getSeriviceName().toLowerCase().contains(searchedString.toLowerCase())     ||
                            transport.getRouteDetails().toLowerCase().contains(searchedString.toLowerCase())){
                        TrasportList.add(transport);
                    }
                }
                mAdapter = new AdapterTransport(TrasportList, true);
            }
            @Override
            public void onCancelled( DatabaseError error) {
            }
        });
    }

    private void showAddTransportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.transport_add, null);
        builder.setView(dialogView);
        final EditText etVehicleType = dialogView.findViewById(R.id.etVehicleType);
        final EditText etServiceName = dialogView.findViewById(R.id.etServiceName);
        final EditText etRouteDetails = dialogView.findViewById(R.id.etRouteDetails);
        final TextView tvArrivalTime = dialogView.findViewById(R.id.tvArrivalTime);
        final TextView tvEditorEmail = dialogView.findViewById(R.id.tvEditorEmail);
        // Stores the picked hour and minute in clTime and shows them on the label. The Add button
        // later reads them from clTime.
        TimePickerDialog.OnTimeSetListener TimeListener=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hrs, int mins) {
                clTime.set(Calendar.HOUR_OF_DAY,hrs);
                clTime.set(Calendar.MINUTE,mins);
                tvArrivalTime.setText(GetTimeString(clTime,true));
            }
        };
        tvArrivalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at clTime's current value, so reopening it shows the last pick.
                // The false argument selects the 12-hour picker.
                TimePickerDialog tmp=new TimePickerDialog(mContext,TimeListener,(clTime.get(Calendar.HOUR_OF_DAY)),(clTime.get(Calendar.MINUTE)),false);
                tmp.show();
            }
        });
        // Resets the shared calendar to the current time, so a value left by an earlier update
        // dialog does not carry over. The listeners above read clTime when they run, which is
        // after this reset.
        clTime = Calendar.getInstance();
        tvArrivalTime.setText(GetTimeString(clTime,true));
        builder.setTitle("Transport");
        builder.setIcon(R.drawable.outline_directions_bus_black_24dp);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String serviceName = etServiceName.getText().toString().trim();
                String vehicleType = etVehicleType.getText().toString().trim();
                String routeDetails = etRouteDetails.getText().toString().trim();
                // push().getKey() creates a new child key. The same id is stored inside the object
                // and used as the child path, which update and delete rely on through getUniqId.
                String id = databaseTransport.push().getKey();
                // Stores the arrival time as hour*60+minute, so 2:05 PM becomes 14*60+5 = 845. The
                // signed-in user's email is recorded as the editor.
                Transport newTransport=new Transport(id,vehicleType, serviceName,routeDetails,((clTime.get(Calendar.HOUR_OF_DAY))*60 + clTime.get(Calendar.MINUTE)),user.getEmail());
                // The entry is written only when isListedEditor accepts the current email against
                // AutorizedEditors. Otherwise the dialog closes and nothing is saved.
                if (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())){
                    databaseTransport.child(id).setValue(newTransport);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showUpdateDeleteDialog(final Transport transport) {
        // Splits the stored minutes back into a clock time. For example, 845 gives hr 14 and mt 5.
        final int hr = transport.getArrivalTime()/60;
        final int mt =transport.getArrivalTime()%60;
        // Start from the stored arrival time so an untouched time is kept on update
        clTime.set(Calendar.HOUR_OF_DAY,hr);
        clTime.set(Calendar.MINUTE,mt);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.transport_add, null);
        builder.setView(dialogView);
        // Time Picker
        final TextView tvArrivalTime = dialogView.findViewById(R.id.tvArrivalTime);
        TimePickerDialog.OnTimeSetListener TimeListener=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hrs, int mins) {
                clTime.set(Calendar.HOUR_OF_DAY,hrs);
                clTime.set(Calendar.MINUTE,mins);
                tvArrivalTime.setText(GetTimeString(clTime,true));
            }
        };
        tvArrivalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the stored hr and mt each time it is shown, while clTime keeps whatever
                // was last picked.
                TimePickerDialog tmp=new TimePickerDialog(mContext,TimeListener,hr,mt,false);
                tmp.show();
            }
        });
        // Init Editviews
        final EditText etVehicleType = dialogView.findViewById(R.id.etVehicleType);
        etVehicleType.setText(transport.getVehicleType());

        final EditText etServiceName = dialogView.findViewById(R.id.etServiceName);
        etServiceName.setText(transport.getSeriviceName());

        final EditText etRouteDetails = dialogView.findViewById(R.id.etRouteDetails);
        etRouteDetails.setText(transport.getRouteDetails());

        final TextView tvEditorEmail = dialogView.findViewById(R.id.tvEditorEmail);
        tvEditorEmail.setText("Recently edited by : "+transport.getEditorEmail());

        // The label starts from the stored minutes formatted by IntegerToTime.
        tvArrivalTime.setText(IntegerToTime(transport.getArrivalTime()));

        builder.setTitle(transport.getVehicleType());
        builder.setIcon(R.drawable.outline_directions_bus_black_24dp);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String vehicleType = etVehicleType.getText().toString().trim();
                String serviceName = etServiceName.getText().toString().trim();
                String routeDetails = etRouteDetails.getText().toString().trim();
                // Reusing the existing id makes setValue overwrite the same child. The live
                // listener then delivers the changed list.
                String id = transport.getUniqId();
                // The editor email is replaced with the current user's email on every update.
                Transport updatedTransport=new Transport(id,vehicleType, serviceName,routeDetails,((clTime.get(Calendar.HOUR_OF_DAY))*60 + clTime.get(Calendar.MINUTE)),user.getEmail());
                if (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())){
                    databaseTransport.child(id).setValue(updatedTransport);
                }
            }
        });
        // Delete does not remove anything directly. It opens a second dialog that asks for
        // confirmation.
        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeleteTransport(transport);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_log_only, menu);

        MenuItem searchItem = menu.findItem(R.id.itemSearchTrans);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Text changes are forwarded to the adapter's filter. The null check covers a menu that is
        // created before the first snapshot has built an adapter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mAdapter != null)
                    mAdapter.getFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The account item opens the about dialog, and the Up arrow (enabled in onCreate) closes
        // this screen.
        switch(item.getItemId()) {
            case R.id.user_loged:
                showAboutDialog();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (user != null) {
            // Loads the profile photo at 100x100 with a center crop. The app logo is shown as a
            // placeholder while it loads.
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop().placeholder(R.drawable.app_logo1)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Wraps the loaded bitmap in a circular drawable for use as the
                            // account menu icon.
                            RoundedBitmapDrawable roundedBitmapDrawable= RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            MenuItem item = menu.findItem(R.id.user_loged);
                            // The icon is set only if the inflated menu contains the account item.
                            if(item != null) {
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
     * Asks for confirmation before removing the entry from the database.
     */
    private void DeleteTransport(final Transport transport) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete "+ transport.getSeriviceName() +" ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())){
                    // Removes the child keyed by the entry's id only for a listed editor. The live
                    // listener then rebuilds the list without it.
                    databaseTransport.child(transport.getUniqId()).removeValue();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        // Account details are added to the message only when a user is signed in.
        if (user != null) {
            String userInfo = "User ID : " + user.getEmail();
            userInfo += "\nUser Name : " + user.getDisplayName();
            builder.setMessage(userInfo + "\n\nA smarter move to digitize your Groups.");
        }
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Signs the user out and closes this screen, then opens the sign-in screen using
                // this activity as the context.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(mContext, GoogleSignInActivity.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
