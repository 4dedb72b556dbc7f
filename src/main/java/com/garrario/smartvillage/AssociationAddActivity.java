/*
 * Creates or edits one association record under a place in Firebase Realtime Database, with an
 * optional logo in Firebase Storage. onCreate reads the intent extras and chooses a mode: edit
 * mode fills the form from the passed Association, and create mode shows an empty form. Button and
 * image taps go through onClick to SaveAssociation, DeleteAssociation, SetLatitudeLongitude or
 * showImageChooser. The image Uri picked in onActivityResult is shared state that SaveAssociation
 * checks before uploading. The "my group" switch subscribes to a messaging topic named by the
 * association id, and a database listener keeps the switch in step until onDestroy detaches it.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.garrario.smartvillage.model.Association;
import com.garrario.smartvillage.model.Subcriptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AssociationAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * AssoUniqID is the association's key under the place node and also the messaging topic name;
     * it is set only in edit mode. ImageUrl holds the stored download URL, or the new one after a
     * successful upload.
     */
    String AssoUniqID, ImageUrl, PlacesUniqID, PlaceName, PlaceAddress;
    DatabaseReference databaseAssociations;
    DatabaseReference databaseSubscriptions;
    FirebaseUser user;
    FirebaseAuth mAuth;
    Button bSave, bUpdate, bDelete;
    EditText editTextMemberNo, editTextLongitude, editTextLatitude, editTextLongName, editTextShortName, etHistory, etAuthoEditors;
    CheckBox CbLocked, cbShopsFlag, cbWorkersFlag, cbAutoFlag, cbEducationalFlag, cbEstablishmentFlag, cbTransportFlag;
    ImageView imageViewPhoto;
    ProgressBar progressBar;
    Switch swMyGroup;
    /**
     * Request code sent with the chooser intent and checked again in onActivityResult.
     */
    private static final int CHOOSE_IMAGE = 101;
    /**
     * Set only after a successful image pick; a non-null value is what makes SaveAssociation
     * upload an image.
     */
    Uri uriImage;
    GPSTracker gps;
    Context mContext;
    /**
     * Comma-joined email list that IsAdmin checks; it starts from the intent extra and in edit
     * mode gets the stored admin email and editors appended.
     */
    String AutorizedEditors = "";
    TextView textViewPlace, textViewAdminEmail;
    /**
     * Starts as the signed-in user's email and is replaced by the stored admin email in edit mode;
     * SaveAssociation writes it into every record it builds.
     */
    String adminEmail = null;
    Association association = null;
    /**
     * Member count supplied by the caller; the delete button appears only when it is below 1.
     */
    long AssoMemberCount = 0;
    /**
     * Kept so onDestroy can detach the same listener from the same path.
     */
    ValueEventListener subscribedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.association_add);

        // Initiate the Firebase & its dbConnection
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getEmail and getUid are called on this value without
        // a check.
        user = mAuth.getCurrentUser();
        adminEmail = user.getEmail();

        // Read the intent extras and set the database references
        Intent intent = getIntent();
        PlacesUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        association = (Association) intent.getSerializableExtra("AssociationObj");
        AssoMemberCount = intent.getLongExtra("AssoMemberCount", 0);
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");

        // Records live at associations/<PlacesUniqID>/<association key>, so the PlacesUniqID extra
        // must be present before this line. Subscriptions live at
        // Subscriptions2/<uid>/<place>/<association>.
        databaseAssociations = FirebaseDatabase.getInstance().getReference("associations").child(PlacesUniqID);
        databaseSubscriptions = FirebaseDatabase.getInstance().getReference("Subscriptions2");

        // Set source
        editTextMemberNo = findViewById(R.id.editTextMemberNo);
        editTextLongName = findViewById(R.id.editTextLongName);
        editTextShortName = findViewById(R.id.editTextShortName);
        textViewPlace = findViewById(R.id.tvPlace);
        textViewPlace.setText(PlaceName);
        editTextLatitude = findViewById(R.id.editTextLatitude);
        editTextLongitude = findViewById(R.id.editTextLongitude);
        etHistory = findViewById(R.id.editTextHistory);
        imageViewPhoto = findViewById(R.id.imgPhotoAsso);
        textViewAdminEmail = findViewById(R.id.tvAdminEmail);
        textViewAdminEmail.setText(adminEmail);
        bSave = findViewById(R.id.btnSave);
        bUpdate = findViewById(R.id.btnUpdate);
        bDelete = findViewById(R.id.btnDelete);
        CbLocked = findViewById(R.id.checkBoxLocked);
        swMyGroup = findViewById(R.id.swMyGroup);
        etAuthoEditors = findViewById(R.id.etAuthoEditors);
        cbShopsFlag = findViewById(R.id.cbShops);
        cbWorkersFlag = findViewById(R.id.cbWorkers);
        cbAutoFlag = findViewById(R.id.cbAuto);
        cbEducationalFlag = findViewById(R.id.cbEducational);
        cbEstablishmentFlag = findViewById(R.id.cbEstablishments);
        cbTransportFlag = findViewById(R.id.cbTransport);
        mContext = this;

        // Subscribe to or unsubscribe from the association topic
        final CompoundButton.OnCheckedChangeListener myGroupListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The topic call runs first, and the database entry is written only if it
                // succeeds, so the stored flag follows the actual topic subscription.
                if (isChecked) {
                    FirebaseMessaging.getInstance().subscribeToTopic(AssoUniqID).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful())
                                databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).setValue(new Subcriptions(PlacesUniqID, AssoUniqID, true, 0));
                        }
                    });
                } else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(AssoUniqID).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful())
                                databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).removeValue();
                        }
                    });
            }
        };
        swMyGroup.setOnCheckedChangeListener(myGroupListener);

        // A passed Association object means edit mode; without one the screen creates a new
        // record.
        if (association != null)
        {
            adminEmail = association.getAdminEmailId();
            this.setTitle(association.getShortName());
            // The serial number is shown as text and parsed back with Integer.parseInt when
            // saving.
            editTextMemberNo.setText(Integer.toString(association.getSerialNo()));
            AssoUniqID = association.getUniqId();
            editTextLongName.setText(association.getLongName());
            editTextShortName.setText(association.getShortName());
            editTextLatitude.setText(String.valueOf(association.getLatitude()));
            editTextLongitude.setText(String.valueOf(association.getLongitude()));
            etHistory.setText(association.getHistory());
            CbLocked.setChecked(association.isLocked());
            cbShopsFlag.setChecked(association.isShopsFlag());
            cbWorkersFlag.setChecked(association.isWorkersFlag());
            cbAutoFlag.setChecked(association.isAutoFlag());
            cbEducationalFlag.setChecked(association.isEducationalFlag());
            cbEstablishmentFlag.setChecked(association.isEstablishmentFlag());
            cbTransportFlag.setChecked(association.isTransportFlag());
            textViewAdminEmail.setText(adminEmail);

            etAuthoEditors.setText(association.getAuthoEditors());
            AutorizedEditors = AutorizedEditors + "," + association.getAdminEmailId() + "," + association.getAuthoEditors();

            //check mygroup; showing the stored state is no tap, so it does not rewrite the subscription
            subscribedListener = databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).child("subscribed").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The change listener is removed while the switch is set from data, so this
                    // update does not subscribe or unsubscribe again; it is put back afterwards.
                    swMyGroup.setOnCheckedChangeListener(null);
                    try {
                        // If the flag is missing or not a boolean, the exception is swallowed and
                        // the switch keeps its current state.
                        swMyGroup.setChecked(dataSnapshot.getValue(boolean.class));
                    } catch (Exception e) {
                    }
                    swMyGroup.setOnCheckedChangeListener(myGroupListener);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

            //Load Image
            ImageUrl = association.getImgPath();
            // Glide loads the logo only when a stored image path exists; otherwise the layout's
            // default image stays.
            if (association.getImgPath() != null)
                Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);

            //Set Buttons
            if (IsAdmin(user.getEmail())) {
                bUpdate.setVisibility(View.VISIBLE);
                // show delete button only if members are zero
                if (AssoMemberCount < 1)
                    bDelete.setVisibility(View.VISIBLE);
            }
        } else {
            // Create mode shows only Save, along with the member number and lock fields. The
            // switch is hidden because there is no id yet to subscribe to.
            bSave.setVisibility(View.VISIBLE);
            editTextMemberNo.setVisibility(View.VISIBLE);
            CbLocked.setVisibility(View.VISIBLE);
            swMyGroup.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progressbar);

        imageViewPhoto.setOnClickListener(this);
        findViewById(R.id.imgButtonLatiLong).setOnClickListener(this);
        bSave.setOnClickListener(this);
        bUpdate.setOnClickListener(this);
        bDelete.setOnClickListener(this);

        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only in edit mode, so the null check skips create mode; the path
        // must match the one used to register it.
        if (subscribedListener != null)
            databaseSubscriptions.child(user.getUid()).child(PlacesUniqID).child(AssoUniqID).child("subscribed").removeEventListener(subscribedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a content Uri is accepted. The decoded bitmap is the
        // preview, and SaveAssociation later reads it back from the ImageView for upload.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);
            } catch (IOException e) {
                // If decoding fails, uriImage is already set but the preview keeps its previous
                // image.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Save and Update share one block. A NumberFormatException from parsing the member number,
        // latitude or longitude in SaveAssociation shows a toast, and finish is skipped so the
        // user can correct the form.
        switch (v.getId()) {
            case R.id.btnSave:
            case R.id.btnUpdate:
                try {
                    if (v.getId() == R.id.btnSave) {
                        //Save Association
                        SaveAssociation(null);
                        AssociationAddActivity.this.finish();
                    } else {
                        // Update Association
                        SaveAssociation(AssoUniqID);
                        AssociationAddActivity.this.finish();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(AssociationAddActivity.this, "Please enter valid numbers for member no, latitude and longitude", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnDelete:
                // Uses the id of the passed object; the delete button is visible only in edit
                // mode, where that object exists.
                DeleteAssociation(association.getUniqId());
                break;

            case R.id.imgButtonLatiLong:
                SetLatitudeLongitude();
                break;

            case R.id.imgPhotoAsso:
                showImageChooser();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a confirmation dialog. On confirm, the stored logo is deleted first when the record
     * has one, and then the record is removed whether or not the image delete succeeded. Each path
     * ends by clearing the task's activities and opening PlaceListActivity.
     */
    private void DeleteAssociation(final String AssociationUniqID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + association.getShortName() + "?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete Image from storage (same path as used when saving)
                if (association.getImgPath() != null)
                    FirebaseStorage.getInstance().getReference("associationspics/" + association.getShortName() +
                            AssociationUniqID + ".jpg").delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Delete Record from dbassociations
                                    databaseAssociations.child(AssociationUniqID).removeValue();

                                    // Go to the place list. Finish all previous activities
                                    finishAffinity();
                                    startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // Delete Record from dbassociations
                                    databaseAssociations.child(AssociationUniqID).removeValue();
                                    finishAffinity();
                                    startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));
                                }
                            });
                else {
                    // Delete Record from dbassociations
                    databaseAssociations.child(AssociationUniqID).removeValue();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), PlaceListActivity.class));

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Reads the form and parses the numeric fields first, so bad input throws before anything is
     * written. It then creates a key when none is given and writes an Association under the place
     * node. The write happens directly, or in the upload callback when a new image was picked.
     */
    private boolean SaveAssociation(String AssociationUniqId) {
        // For example, "12" parses to 12, while a blank or non-numeric entry throws
        // NumberFormatException, which onClick catches.
        int SerialNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String LongName = editTextLongName.getText().toString().trim();
        String ShortName = editTextShortName.getText().toString().trim();
        String Place = textViewPlace.getText().toString().trim();
        double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        boolean isLocked = CbLocked.isChecked();
        String History = etHistory.getText().toString().trim();
        String AuthoEditors = etAuthoEditors.getText().toString();
        boolean ShopsFlag = cbShopsFlag.isChecked();
        boolean WorkersFlag = cbWorkersFlag.isChecked();
        boolean AutoFlag = cbAutoFlag.isChecked();
        boolean EducationalFlag = cbEducationalFlag.isChecked();
        boolean EstablishmentFlag = cbEstablishmentFlag.isChecked();
        boolean TransportFlag = cbTransportFlag.isChecked();

        //getting a unique id using push().getKey() method
        //it will create a unique id and we will use it as the Unique AssociationUniqID to store name

        if (AssociationUniqId == null) {
            // push().getKey() makes a new unique child key on the client without writing anything.
            // The latitude and longitude for this save were already parsed above, so the GPS
            // reading that follows only refills the form fields.
            AssociationUniqId = databaseAssociations.push().getKey();
            SetLatitudeLongitude();
        }

        // The storage name joins the short name and the key, the same scheme DeleteAssociation
        // uses to find the file.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference().child("associationspics/" + ShortName + AssociationUniqId + ".jpg");

        //Save Image as Firebase Storage
        if (uriImage != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);

            //getting image from imageView of the layout form
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();
            //Compress Image
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] imgbyte = baos.toByteArray();
            // The anonymous callback below can capture only a final or effectively final local,
            // and the parameter was reassigned above.
            final String finalAssociationUniqId = AssociationUniqId;
            UploadTask uploadTask = ImageStorageRef.putBytes(imgbyte);
            // Chains the upload to a download-URL request. A failed upload rethrows its exception,
            // so uriTask fails and the URL lookup is skipped.
            Task<Uri> uriTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return ImageStorageRef.getDownloadUrl();
                }
            });

            uriTask.addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Both branches build and write the same record. On failure, ImageUrl keeps
                    // its earlier value, so an edit keeps the old logo URL.
                    if (task.isSuccessful()) {
                        ImageUrl = task.getResult().toString();

                        //creating an Association Object
                        association = new Association(adminEmail, PlacesUniqID, finalAssociationUniqId,
                                SerialNo, isLocked, false, false, ShortName, LongName, Place,
                                Latitude, Longitude, ImageUrl, History, PlaceAddress, AuthoEditors,
                                ShopsFlag, WorkersFlag, AutoFlag, EducationalFlag, EstablishmentFlag,
                                TransportFlag);

                        //Saving the Association & Image
                        databaseAssociations.child(finalAssociationUniqId).setValue(association);
                        progressBar.setVisibility(ProgressBar.GONE);

                    } else {
                        //creating an Association Object
                        association = new Association(adminEmail, PlacesUniqID, finalAssociationUniqId,
                                SerialNo, isLocked, false, false, ShortName, LongName, Place,
                                Latitude, Longitude, ImageUrl, History, PlaceAddress, AuthoEditors,
                                ShopsFlag, WorkersFlag, AutoFlag, EducationalFlag, EstablishmentFlag,
                                TransportFlag);

                        //Saving the Association
                        databaseAssociations.child(finalAssociationUniqId).setValue(association);
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
            });
        } else {
            //creating an Association Object
            association = new Association(adminEmail, PlacesUniqID, AssociationUniqId,
                    SerialNo, isLocked, false, false, ShortName, LongName, Place,
                    Latitude, Longitude, ImageUrl, History, PlaceAddress, AuthoEditors,
                    ShopsFlag, WorkersFlag, AutoFlag, EducationalFlag, EstablishmentFlag,
                    TransportFlag);

            //Saving the Association
            databaseAssociations.child(AssociationUniqId).setValue(association);
        }

        return association != null;
    }

    /**
     * Uses a new GPSTracker on each call. When a location is available, both fields are filled as
     * decimal text. Otherwise the settings alert is shown, plus the permission alert on Android
     * 6.0 (API 23) and later, where location permission is granted at runtime.
     */
    private void SetLatitudeLongitude() {
        // Create class object
        gps = new GPSTracker(AssociationAddActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                gps.showGrandGPS_PermissionAlert();
        }
    }

    private void showImageChooser() {
        //FOR IMAGE CHOOSING
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Association Logo"), CHOOSE_IMAGE);
    }

    /**
     * Returns true for a super admin, checked by the current user's uid rather than the email
     * argument. Otherwise it returns true when the given email is found in the AutorizedEditors
     * list built in onCreate.
     */
    private boolean IsAdmin(String UserEmailId) {
        if (PlaceListActivity.IsSuperAdmin(user.getUid()))
            return true;
        else if (EducationalAddActivity.isListedEditor(AutorizedEditors, UserEmailId))
            return true;
        return false;
    }

}
