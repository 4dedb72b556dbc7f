/*
 * Lists the members of one group under a place, read live from the Firebase Realtime Database path
 * residents/<place>/<group> ordered by serialNo. onCreate reads the Intent extras, builds the
 * database reference and prepares the RecyclerView. onStart attaches a value listener that
 * rebuilds the lists on every change, derives the authorised editor string, decides whether the
 * add button is shown and whether a locked group turns the user away, then installs a fresh
 * AdapterMember; onStop detaches the listener. onPause saves the scroll position, which is
 * restored after the next data load. Item clicks open MemberAddActivity, photo clicks open a
 * picture dialog, and search text filters the adapter.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garrario.smartvillage.model.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***********************************************************************************************
 *
 *    List Of Members in a group
 *
 ***********************************************************************************************/
public class MemberActivity extends AppCompatActivity {


    /**
     * Built in onCreate; both onStart and onStop depend on it being set.
     */
    DatabaseReference databaseResidents;
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Scroll state saved in onPause and reapplied only when Parcelablestate is true.
     */
    Parcelable state;
    /**
     * Rows actually shown: every member, or only group admins when IsLeaders is set.
     */
    private List<Member> residencesList;
    /**
     * Every member, whatever the display mode; IsMember searches this list.
     */
    private List<Member> allMembersList = new ArrayList<>();
    private AdapterMember mAdapter;
    String PlaceUniqID;
    String PlaceName;
    String PlaceAddress;
    String AssoId;
    String AssoShortName;
    String AssoAdminEmailID;
    /**
     * Comma-separated list of emails, rebuilt on every data change by GetAutorizedEditors.
     */
    String AutorizedEditors = "";
    boolean Parcelablestate = false;
    boolean IsLockedAsso;
    boolean IsLeaders;

    Context mContext;
    GPSTracker gps;
    /**
     * Kept so that onStop can detach the same listener.
     */
    ValueEventListener residentsListener;

/***********************************************************************************************
 *
 * Read the Member details from the RealTimeDataBase
 *
 ***********************************************************************************************/
@Override
protected void onStart() {
    // Attaching here and removing in onStop keeps listeners from stacking when the user returns to
    // this screen.
    super.onStart();

    //attaching value event listener
    residentsListener = databaseResidents.orderByChild("serialNo").addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            //clearing the previous member list
            residencesList.clear();
            // Both lists are cleared because each callback delivers the whole group again, not
            // just the changes.
            allMembersList.clear();

            //iterating through all the nodes
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                //getting member
                Member member = postSnapshot.getValue(Member.class);
                // Added before the leader filter so that IsMember still recognises ordinary
                // members in leaders mode.
                allMembersList.add(member);

                if(IsLeaders) {
                    if(member.isGroupAdmin())
                       residencesList.add(member);
                }
                else
                            //adding member to the list
                    residencesList.add(member);
            }

            // Built from residencesList; GetAutorizedEditors counts only group admins, so the
            // leaders filter does not change the result.
            AutorizedEditors = GetAutorizedEditors();

            FloatingActionButton fab = findViewById(R.id.fab_add);


            // Only listed editors or the super admin get a working add button; user is the
            // signed-in account read in onCreate.
            if(EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()) )
            {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Intent residenceEdit = new Intent(MemberActivity.this, MemberAddActivity.class);

                        residenceEdit.putExtra("PlacesUniqID", PlaceUniqID);
                        residenceEdit.putExtra("AssoUniqID", AssoId);
                        residenceEdit.putExtra("AssoShortName", AssoShortName);
                        residenceEdit.putExtra("AutorizedEditors", AutorizedEditors);

                        startActivity(residenceEdit);
                    }
                });
            }
            else
            {
                fab.setVisibility(View.GONE);
            }

            // In a locked group, anyone who is not an editor, a member or the super admin gets a
            // dialog that cannot be cancelled and closes the activity. The return skips the
            // adapter setup, so no rows are shown behind the dialog.
            if((IsLockedAsso &&  !EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())) && !IsMember(user.getEmail()) && !PlaceListActivity.IsSuperAdmin(user.getUid()) ) {
                String  ErrorMessage = "Sorry, no permission " +
                                        user.getEmail() +
                                       "\n\nGroup members only!...Locked group..\n\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(MemberActivity.this)
                        .setTitle("No Permission")
                        .setMessage(ErrorMessage)
                        .setCancelable(false)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            { MemberActivity.this.finish();
                            }
                        });
                builder.show();
                return;
            }

            // A new adapter is created on every data change rather than updating the old one, and
            // the click listeners below are attached to it again.
            mAdapter = new AdapterMember(residencesList, true);
            recyclerView.setAdapter(mAdapter);

            //notifying the adapter that data has been changed
            mAdapter.notifyDataSetChanged();

            // For example, "ABC(12 Members)", or "ABC(3 Leaders)" when only admins are listed.
            if(IsLeaders)
               setTitle(AssoShortName + "(" + String.valueOf(mAdapter.getItemCount()) + " Leaders)");
           else
               setTitle(AssoShortName + "(" + String.valueOf(mAdapter.getItemCount()) + " Members)");

            // Restore state
            if(Parcelablestate)
                mLayoutManager.onRestoreInstanceState(state);


            // Opens the editor with the member at that position as "ResidentObj"; the add button
            // sends no such extra.
            mAdapter.setOnItemClickListener((position) -> {
                Intent residenceEdit = new Intent(getApplicationContext(), MemberAddActivity.class);

                residenceEdit.putExtra("PlacesUniqID", PlaceUniqID);
                residenceEdit.putExtra("ResidentObj", (Serializable) residencesList.get(position));
                residenceEdit.putExtra("AssoUniqID", AssoId);
                residenceEdit.putExtra("AssoShortName", AssoShortName);
                residenceEdit.putExtra("AutorizedEditors", AutorizedEditors);

                startActivity(residenceEdit);
            });

            mAdapter.setOnPhotoClickListener((position) -> {

                // Opens the member's stored image path with the family head as the caption.
                ShowPhotoDlg(residencesList.get(position).getImgPath(),residencesList.get(position).getFamilyHead());
            });

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });

}
    /*************************************************************************
     * Show the selecetd photo in full size in a new dialog
     *************************************************************************/
    private void ShowPhotoDlg(String ImagePath, String Caption) {

        // A dialog that shows a member photo at full size, with a spinner while the photo loads.
        AlertDialog alertDialog;

        AlertDialog.Builder dialogBuilder   = new AlertDialog.Builder(mContext);
        // The Close handler is empty, because the dialog closes itself when its button is pressed.
        dialogBuilder.setPositiveButton("Close",
                (arg0, arg1) -> {});

        alertDialog = dialogBuilder.create();
        //Get the view from image_dialog layout
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.image_dialog, null);

        // The title feature must be requested before the dialog is shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView  photoImg = (ImageView) dialogView.findViewById(R.id.photoImg);
        TextView caption_text = (TextView) dialogView.findViewById(R.id.name_text);
        caption_text.setText(Caption);

        final ProgressBar prograssBarObj = dialogView.findViewById(R.id.prograssBar);
        // With a path, the spinner stays visible until Glide reports success or failure. Returning
        // false from both callbacks lets Glide go on and set the image or its error drawable
        // itself.
        if(ImagePath !=null) {
            prograssBarObj.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(ImagePath)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                prograssBarObj.setVisibility(View.INVISIBLE);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                prograssBarObj.setVisibility(View.INVISIBLE);

                                return false;
                            }
                        })
                        .into(photoImg);
        }
        else
        {
            // With no path, a camera icon is shown instead of a photo.
            photoImg.setImageResource(R.drawable.icon_camera);
            prograssBarObj.setVisibility(View.INVISIBLE);

        }

        photoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        alertDialog.setView(dialogView);

        alertDialog.show();

    }
    /**********************************************************************
     *
     * Get List of Autorised person --PlaceAdmin,AssoAdmin,Editors
     *
     **********************************************************************/

    private String GetAutorizedEditors() {
        // Starts with a fixed super-admin email and the group admin email taken from the Intent.
        // It then appends each group admin whose rank is below 10: with admins of rank 3 and 12,
        // only the rank 3 email is added.
        String PrivilegedUsers = "superadmin@mail.example" +","+ AssoAdminEmailID;
        for (Member resObj : residencesList) {

            if(resObj.isGroupAdmin()) {
                if(resObj.getGroupRank() < 10) {
                    PrivilegedUsers += ","+resObj.getEmailId();
                }
            }
        }
        return  PrivilegedUsers;

    }

    /********************************************************************
     *
     * Cross check for this email is association a member
     *
     * **********************************************************************/
    private boolean  IsMember(String emailid) {

        // Linear scan by exact email match over all members, so leaders mode does not hide
        // ordinary members from this check.
        for (Member resObj : allMembersList) {
            if (emailid.equals(resObj.getEmailId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Signed-in account, read once in onCreate and used for every permission check in onStart.
     */
    FirebaseUser user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        setContentView(R.layout.association_main);

        Intent  i = getIntent();
        PlaceUniqID = i.getStringExtra("PlacesUniqID");
        PlaceName =  i.getStringExtra("PlaceName");
        PlaceAddress =  i.getStringExtra("PlaceAddress");
        AssoId =  i.getStringExtra("AssoUniqID");
        AssoShortName =  i.getStringExtra("AssoShortName");
        // The extra named "AutorizedEditors" is stored as AssoAdminEmailID and seeds
        // GetAutorizedEditors.
        AssoAdminEmailID =  i.getStringExtra("AutorizedEditors");
        IsLockedAsso =   i.getBooleanExtra("AssociationIsLocked",false);
        IsLeaders =   i.getBooleanExtra("IsLeaders",false);


        //getting database reference from firebase database
        databaseResidents = FirebaseDatabase.getInstance().getReference("residents").child(PlaceUniqID).child(AssoId);


        recyclerView = findViewById(R.id.RecyclerViewMain);
        // Lets the RecyclerView keep its own view state across recreation, alongside the manual
        // scroll state kept in onPause.
        recyclerView.setSaveEnabled(true);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //initializing the member list
        residencesList = new ArrayList<>();

        setTitle(AssoShortName);

        mContext    = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     }

    /**
     * Each pause saves the list position, so coming back after the data reloads keeps the user's
     * place.
     */
    protected void onPause() {
        super.onPause();

        // Save list state @ onPause
        state = mLayoutManager.onSaveInstanceState();
        Parcelablestate = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates while the screen is not visible, so the list and dialogs are not rebuilt
        // in the background.
        databaseResidents.orderByChild("serialNo").removeEventListener(residentsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /*******************************************************************************************
     * Click event for search button
     ********************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.residence, menu);

        MenuItem searchItem = menu.findItem(R.id.itemSearchRes);
        SearchView sv = (SearchView) searchItem.getActionView();

        // The keyboard action shows Done instead of a search key.
        sv.setImeOptions(EditorInfo.IME_ACTION_DONE);

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // mAdapter stays null until the first data load, so any text typed before then is
                // ignored.
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);


                // Returning false leaves the default SearchView handling in place; filtering
                // happens while the user types, not when the query is submitted.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
