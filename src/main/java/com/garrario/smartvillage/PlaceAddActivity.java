/*
 * Lets a signed-in user create, edit or delete one place record stored under the "Places" node of
 * Firebase Realtime Database, with an optional picture in Firebase Storage. The intent's
 * "PlacesObj" extra decides the mode: with a record, the form is filled and Update/Delete are
 * shown by permission; without one, Save is shown and the typed name is checked against the list
 * kept current by the listener attached in onStart. Name, address and coordinates come from the
 * Places autocomplete screen or from GPSTracker, and the picture from a system chooser, all
 * returning through onActivityResult. SavePlace reads the form, makes a key for new records,
 * uploads any newly picked picture and writes the record. PlacesUniqID, svPlace, uriImage and
 * ImageUrl are shared state between these steps.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.garrario.smartvillage.model.SvPlaces;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and used from onStart on, which the activity lifecycle always runs
     * after onCreate.
     */
    DatabaseReference databasePlaces;
    EditText editTextSerialNo,editTextDistrict,editTextState,editTextPostalCode,editTextLoaclBodyMember,editTextRemarks,editTextLatitude,editTextLongitude;
    /**
     * Serial number proposed for a new entry, read from the "PlaceCount" extra and defaulting to
     * 0.
     */
    int SerilNo;
    TextView tvPlaceName,tvEditorEmail,tvGroupCount;
    CheckBox cbShopsFlag,cbWorkersFlag,cbAutoFlag,cbEducationalFlag,cbEstablishmentFlag,cbTransportFlag;
    Button bSave,bUpdate,bDelete;
    ProgressBar progressBar;
    ImageView imageViewPlace;
    /**
     * Request codes 101 here and 1 for autocomplete are what onActivityResult uses to tell the two
     * results apart, so they must stay different.
     */
    private  static final  int CHOOSE_IMAGE=101;
    ImageButton bGoogle;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE=1;
    /**
     * Null means a new entry; in edit mode it holds the passed record until SavePlace replaces it
     * with the saved one.
     */
    SvPlaces svPlace=null;
    String PlacesUniqID=null,editorEmail=null;
    /**
     * Non-null only after a picked image was decoded into imageViewPlace; it is what makes
     * SavePlace upload.
     */
    Uri uriImage;
    /**
     * Existing download URL, written back unchanged when no new picture is picked (null for a new
     * entry).
     */
    String ImageUrl;
    boolean PlaceExist=false;
    Context mContext;
    FirebaseAuth mAuth;
    FirebaseUser user;
    GPSTracker gps;
    /**
     * Snapshot of every stored place, rebuilt on each database change; used by isPlaceExist and
     * sent as "PlaceCount" after a save.
     */
    private List<SvPlaces>SvPlacesList = new ArrayList<>();
    /**
     * Replaced in onCreate by the "CountAll" extra; edit mode reads indexes 0 to 6, so that extra
     * must hold at least seven entries whenever "PlacesObj" is passed.
     */
    int CountAll[]=new int[7];
    /**
     * Kept so onStop can detach the same listener.
     */
    ValueEventListener placesListener;

    @Override
    protected void onStart() {
        super.onStart();
        // The listener fires once with the current data and again on every change under "Places",
        // each time with the full set of children, which is why the list is cleared first instead
        // of appended to.
        placesListener = databasePlaces.orderByChild("place").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SvPlacesList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    SvPlaces place = postSnapshot.getValue(SvPlaces.class);
                    SvPlacesList.add(place);
                 }
             }
            // Errors are ignored; the list keeps whatever it last held.
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without detaching, the listener would keep refilling the list while the activity is
        // stopped.
        databasePlaces.orderByChild("place").removeEventListener(placesListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_add_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAuth = FirebaseAuth.getInstance();
        // Expects a signed-in user: getCurrentUser returns null otherwise and the getEmail call
        // below would throw.
        user = mAuth.getCurrentUser();
        editorEmail=user.getEmail();

        Intent intent=getIntent();
        // A record present means edit mode; absent means a new entry.
        svPlace=(SvPlaces)intent.getSerializableExtra("PlacesObj");
        SerilNo=intent.getIntExtra("PlaceCount",0);
        CountAll=intent.getIntArrayExtra("CountAll");

        databasePlaces = FirebaseDatabase.getInstance().getReference("Places");
        mContext = this;
        editTextSerialNo = (EditText) findViewById(R.id.eTextSerialNo);
        tvPlaceName = (TextView) findViewById(R.id.TvPlaceName);
        editTextDistrict = (EditText) findViewById(R.id.eTextDistrict);
        editTextState = (EditText) findViewById(R.id.eTextState);
        editTextPostalCode = (EditText) findViewById(R.id.eTextPostalCode);
        editTextLoaclBodyMember = (EditText) findViewById(R.id.eTextLocalBodyMembersMobile);
        editTextRemarks = (EditText) findViewById(R.id.eTextRemarks);
        editTextLatitude = (EditText) findViewById(R.id.eTextLatitude);
        editTextLongitude = (EditText) findViewById(R.id.eTextLongitude);
        tvEditorEmail=(TextView)findViewById(R.id.tvEditorEmail);
        tvEditorEmail.setText(editorEmail);
        tvGroupCount =(TextView)findViewById(R.id.tvGroupCountText);
        progressBar=findViewById(R.id.progressbar);
        imageViewPlace = (ImageView) findViewById(R.id.imgPlace);
        imageViewPlace.setOnClickListener(this);
        findViewById(R.id.imgButtonLatiLong).setOnClickListener(this);
        bGoogle = (ImageButton) findViewById(R.id.buttonGooglePlace);


        bGoogle.setOnClickListener(this);

        bSave = (Button) findViewById(R.id.btnSave);
        bUpdate = (Button) findViewById(R.id.btnUpdate);
        bDelete = (Button) findViewById(R.id.btnDelete);

        bSave.setOnClickListener(this);
        bUpdate.setOnClickListener(this);
        bDelete.setOnClickListener(this);

        cbShopsFlag = (CheckBox) findViewById(R.id.cbPlShops);
        cbWorkersFlag = (CheckBox) findViewById(R.id.cbPlWorkers);
        cbAutoFlag = (CheckBox) findViewById(R.id.cbPlAuto);
        cbEducationalFlag = (CheckBox) findViewById(R.id.cbPlEducational);
        cbEstablishmentFlag = (CheckBox) findViewById(R.id.cbPlEstablishments);
        cbTransportFlag = (CheckBox) findViewById(R.id.cbPlTransport);

        // Initialize Places.
        mContext = this;
        // The Places SDK is set up once per process and must be ready before
        // callPlaceAutocompleteActivityIntent builds its intent.
        if (!com.google.android.libraries.places.api.Places.isInitialized()) {
            com.google.android.libraries.places.api.Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }

        if(svPlace!=null){

            editTextSerialNo.setText(Integer.toString(svPlace.getSerialNo()));
            PlacesUniqID = svPlace.getUniqID();
            tvPlaceName.setText(svPlace.getPlace());
            editTextDistrict.setText(svPlace.getDistrict());
            editTextState.setText(svPlace.getState());
            editTextPostalCode.setText(svPlace.getPostalCode());
            editTextLoaclBodyMember.setText(svPlace.getLocalBodyMembers());
            editTextRemarks.setText(svPlace.getRemarks());
            editTextLatitude.setText(String.valueOf(svPlace.getLatitude()));
            editTextLongitude.setText(String.valueOf(svPlace.getLongitude()));
            cbShopsFlag.setChecked(svPlace.isShopsFlag());
            cbWorkersFlag.setChecked(svPlace.isWorkersFlag());
            cbAutoFlag.setChecked(svPlace.isAutoFlag());
            cbEducationalFlag.setChecked(svPlace.isEducationalFlag());
            cbEstablishmentFlag.setChecked(svPlace.isEstablishmentFlag());
            cbTransportFlag.setChecked(svPlace.isTransportFlag());
            // Replaces the current user's email set above with the editor email stored in the
            // record.
            tvEditorEmail.setText(svPlace.getEditorEmails());
            tvGroupCount.setText("Associations & Groups: "+CountAll[0]+"\nShops & Services: "+CountAll[1]+"\nProfessionals & Workers: "+
                                    CountAll[2]+"\nAutoTaxi:"+CountAll[3]+
                                    "\nEducational: "+CountAll[4]+
                                    "\nEstablisgments : "+CountAll[5]+
                                    "\nTransport Timings :"+CountAll[6]);

            setTitle(svPlace.getPlace());
            ImageUrl=svPlace.getImgPath();
            // Glide is only called when the record has a picture path; otherwise the layout's
            // default image stays.
            if(svPlace.getImgPath()!=null){
                Glide.with(mContext).load(ImageUrl).into(imageViewPlace);
            }

            // editing functions only for super admins and the place's editors
            String placeEditorEmail = tvEditorEmail.getText().toString().trim();
            // Editing is allowed for super admins, or when the stored editor email equals the
            // current user's; an empty stored email never matches.
            if((PlaceListActivity.IsSuperAdmin(user.getUid())) || (!placeEditorEmail.isEmpty() && placeEditorEmail.equals(user.getEmail()))){
                bUpdate.setVisibility(View.VISIBLE);

                // Delete appears only when every count is zero: counts {0,0,0,0,0,0,0} sum to 0
                // and show it, while {0,2,0,0,0,0,0} sums to 2 and hide it.
                int counttot=CountAll[0]+CountAll[1]+CountAll[2]+CountAll[3]+
                        CountAll[4]+CountAll[5]+CountAll[6];
                if(counttot < 1){
                    bDelete.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            //New Entry
            bSave.setVisibility(View.VISIBLE);
            // For a new entry only the proposed serial number is prefilled.
            editTextSerialNo.setText(Integer.toString(SerilNo));

            // check this for existing Place while creating new
            tvPlaceName.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Sets the error text and the PlaceExist flag that the Save handler checks before
                // writing.
                public void afterTextChanged(Editable s) {
                    // check Field
                    if(isPlaceExist()){
                        tvPlaceName.setError(tvPlaceName.getText() + " already exist...!");
                        PlaceExist=true;
                    }else{
                        PlaceExist=false;
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // All clickable views of this screen share this one handler, dispatched by view id.
        switch (v.getId()) {


            case R.id.buttonGooglePlace:
                callPlaceAutocompleteActivityIntent();
                break;

            case R.id.imgButtonLatiLong:
                SetLatitudeLongitude();
                break;

            case R.id.imgPlace:
                showImageChooser();
                break;

            case R.id.btnSave:
                // A name already in the loaded list blocks the save and leaves the form open.
                if(PlaceExist){
                    Snackbar.make(v, tvPlaceName.getText() + " already exist...!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                    break;
                }

                // Names shorter than two characters are refused; the hint points the user to the
                // autocomplete search that fills the name.
                if(tvPlaceName.getText().toString().length() < 2){
                    Snackbar.make(v, "Press the search button to select the Place from Google", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                    break;
                }

                try {
                    // When SavePlace reports no record, the screen closes without opening the view
                    // screen.
                    if(!SavePlace()){
                        finish();
                        break;
                    }

                    // Opens the view screen with the saved record, and finishAffinity clears this
                    // task's back stack so Back does not return to the form.
                    Intent intent = new Intent(getApplicationContext(), PlaceViewActivity.class);
                    intent.putExtra("PlacesObj", svPlace);
                    intent.putExtra("PlaceCount", SvPlacesList.size());
                    startActivity(intent);

                    finishAffinity();
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "Please enter valid numbers for Serial No, Latitude and Longitude", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnUpdate:
                try {
                    // Update ignores SavePlace's result and closes the screen either way; a parse
                    // error keeps it open.
                    SavePlace();
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "Please enter valid numbers for Serial No, Latitude and Longitude", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnDelete:
                DeletePlace();
                break;
        }
    }

    /**
     * Compares whole names after upper-casing both sides without trimming: "Kochi" matches
     * "KOCHI", but "Kochi " does not; every loaded place must have a non-null name or toUpperCase
     * throws.
     */
    boolean isPlaceExist(){
        boolean ret=false;
        String Str1Place=tvPlaceName.getText().toString().toUpperCase();
        for (SvPlaces place : SvPlacesList) {
            String Str2Place=place.getPlace().toUpperCase();

            if(Str2Place.equals(Str1Place)){
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * Collects every form field, makes a key for a new record, then either uploads the picked
     * picture before writing or writes at once; the record always goes to "Places/<PlacesUniqID>",
     * so a later save with the same key overwrites it.
     */
    private boolean SavePlace() {

        boolean SvShopsFlag=cbShopsFlag.isChecked();
        boolean SvWorkersFlag=cbWorkersFlag.isChecked();
        boolean SvAutoFlag=cbAutoFlag.isChecked();
        boolean SvEducationalFlag=cbEducationalFlag.isChecked();
        boolean SvEstablishmentFlag=cbEstablishmentFlag.isChecked();
        boolean SvTransportFlag=cbTransportFlag.isChecked();
        // parseInt and the parseDouble calls below throw NumberFormatException on empty or
        // non-numeric text, before anything is written; the Save and Update handlers catch it.
        int SerialNo=Integer.parseInt(editTextSerialNo.getText().toString().trim());
        final String PlaceName = tvPlaceName.getText().toString().trim();
        final String District = editTextDistrict.getText().toString().trim();
        final String State = editTextState.getText().toString().trim();
        final String PostalCode = editTextPostalCode.getText().toString().trim();
        final String LocalBodyMember_Mobile = editTextLoaclBodyMember.getText().toString().trim();
        final String Remarks=editTextRemarks.getText().toString().trim();
        final double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        final double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        // An editor email shorter than four characters, such as an empty one, is replaced by the
        // current user's email before it is read back.
        String Str= tvEditorEmail.getText().toString();
        if(Str.length()<4){
            tvEditorEmail.setText(editorEmail);
        }
        final  String EditorEmail =tvEditorEmail.getText().toString().trim();

        // push().getKey() only creates a unique key locally; nothing is written until setValue
        // below.
        if (PlacesUniqID==null) {
            PlacesUniqID = databasePlaces.push().getKey();// Generate a new unique key
            // This refreshes the latitude and longitude fields from GPS; Latitude and Longitude
            // were parsed above, so the values written come from the fields as they stood before
            // this call.
            SetLatitudeLongitude();
        }

        // The picture path is name plus key plus ".jpg"; DeletePlace rebuilds the same path from
        // the saved name and key, so both builders must stay in step.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("placepics/" + PlaceName +PlacesUniqID+".jpg");
        if(uriImage!=null){
            progressBar.setVisibility(View.VISIBLE);
            // The bitmap comes from the ImageView, which onActivityResult filled with
            // setImageBitmap, so the cast to BitmapDrawable holds for a picked image.
            imageViewPlace.setDrawingCacheEnabled(true);
            imageViewPlace.buildDrawingCache();
            Bitmap bitmap = ((BitmapDrawable) imageViewPlace.getDrawable()).getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 is the least lossy setting and gives the largest upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            UploadTask uploadTask = ImageStorageRef.putBytes(data);
            // Rethrowing the upload's exception makes the chained task fail too; on success the
            // chain goes on to ask for the file's download URL.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Continue with the task to get the download URL
                    return ImageStorageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    // Both branches write the record: success stores the new URL, failure keeps
                    // the previous ImageUrl, which is null for a new entry.
                    if (task.isSuccessful()) {
                        ImageUrl=task.getResult().toString();

                        svPlace =new SvPlaces(PlacesUniqID,SerialNo,PlaceName,District,
                                State,PostalCode,LocalBodyMember_Mobile,Remarks,Latitude,Longitude,ImageUrl,EditorEmail,
                                SvShopsFlag,SvWorkersFlag,SvAutoFlag,SvEducationalFlag,SvEstablishmentFlag,SvTransportFlag);

                        databasePlaces.child(PlacesUniqID).setValue(svPlace);
                        progressBar.setVisibility(View.GONE);
                     }else {
                        svPlace = new SvPlaces(PlacesUniqID,SerialNo,PlaceName,District,
                                State,PostalCode,LocalBodyMember_Mobile,Remarks,Latitude,Longitude,ImageUrl,EditorEmail,
                                SvShopsFlag,SvWorkersFlag,SvAutoFlag,SvEducationalFlag,SvEstablishmentFlag,SvTransportFlag);

                        databasePlaces.child(PlacesUniqID).setValue(svPlace);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Without a newly picked picture the record is written at once with the existing
            // ImageUrl.
            svPlace =new SvPlaces(PlacesUniqID,SerialNo,PlaceName,District,
                    State,PostalCode,LocalBodyMember_Mobile,Remarks,Latitude,Longitude,ImageUrl,EditorEmail,
                    SvShopsFlag,SvWorkersFlag,SvAutoFlag,SvEducationalFlag,SvEstablishmentFlag,SvTransportFlag);

            databasePlaces.child(PlacesUniqID).setValue(svPlace);
        }
        return svPlace!=null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker branch; if decoding the chosen image fails, uriImage is reset so SavePlace will
        // not try an upload.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPlace.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                uriImage = null;
            }
        } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // Reads the four fields asked for in callPlaceAutocompleteActivityIntent; ADDRESS
                // and LAT_LNG must stay in that list or these reads fail.
                Place place = Autocomplete.getPlaceFromIntent(data);
                LatLng latlang =place.getLatLng();
                String Addr=place.getAddress();
                // Splitting on commas keeps the spaces after them: "A, B, C, D" gives four parts,
                // so District becomes "A,  B" and State " C,  D"; parts after the fifth are
                // dropped.
                String[] NewAddr=Addr.split(",");

                tvPlaceName.setText(place.getName());
                editTextDistrict.setText(NewAddr[0]);

                if(NewAddr.length >=2){
                    editTextDistrict.setText(NewAddr[0]+", "+NewAddr[1]);
                }
                if(NewAddr.length >=3){
                    editTextState.setText(NewAddr[2]);
                }
                if(NewAddr.length >=4){
                    editTextState.setText(NewAddr[2]+", "+NewAddr[3]);
                }
                if(NewAddr.length >=5){
                    editTextState.setText(NewAddr[2]+", "+NewAddr[3]+", "+NewAddr[4]);
                }
                editTextLatitude.setText(String.valueOf(latlang.latitude));
                editTextLongitude.setText(String.valueOf(latlang.longitude));

            } else if (resultCode == com.google.android.libraries.places.widget.AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    /**
     * Asks for confirmation first; on Delete the stored picture, if any, is removed before the
     * record, and the record is removed whether the picture delete succeeds or fails.
     */
    private void DeletePlace() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + svPlace.getPlace() + "?");  // Message
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(svPlace.getImgPath() != null){

                    // same path the image was uploaded to in SavePlace()
                    StorageReference photoRef = FirebaseStorage.getInstance().getReference("placepics/" + svPlace.getPlace() + PlacesUniqID+".jpg");

                    // Delete the file
                    photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // finishAffinity clears this task's back stack and the place list is
                            // started afresh.
                            databasePlaces.child(PlacesUniqID).removeValue();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
                        }
                    } ).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            databasePlaces.child(PlacesUniqID).removeValue();
                            finishAffinity();
                             startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
                        }
                    });
                }else{
                    databasePlaces.child(PlacesUniqID).removeValue();
                    finishAffinity();
                     startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
                }
            }
        });
        // Cancel does nothing beyond the default dismissal of the dialog.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Any image type may be picked; the result arrives in onActivityResult under CHOOSE_IMAGE.
     */
    private void showImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Place Logo"), CHOOSE_IMAGE);
    }

    /**
     * Fills the latitude and longitude fields when GPSTracker can get a location; otherwise asks
     * the user to enable location and, from API 23 where runtime permissions exist, shows the
     * permission prompt too.
     */
    private void SetLatitudeLongitude() {
        gps = new GPSTracker(PlaceAddActivity.this);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            gps.showSettingsAlert();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                gps.showGrandGPS_PermissionAlert();
            }
        }
    }

    /**
     * OVERLAY mode shows the search over this screen, and its result comes back under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void callPlaceAutocompleteActivityIntent() {
        // Set the fields to specify which types of place data to return after the
        // user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(PlaceAddActivity.this);
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

}
