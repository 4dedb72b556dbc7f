/*
 * Lets a user view, add, edit or delete one auto/taxi driver record of a place in Firebase
 * Realtime Database, with an optional photo kept in Firebase Storage under the same key. onCreate
 * reads the place id and an optional Autotaxi from the Intent. With a record it fills the form and
 * shows Update and Delete only to listed editors, the record's editor or driver, or a super admin;
 * without one it shows Save. A picked image sets uriImage, and Save then uploads the ImageView's
 * bitmap before writing the record with its download URL; Delete removes the photo first, then the
 * record.
 */
package com.garrario.smartvillage;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.garrario.smartvillage.model.Autotaxi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Shows, adds, updates and deletes one auto/taxi driver of a place, stored under
 * AutoTaxi/<place id>/<entry id>, the photo at AutoTaxiImg/<place id>/<entry id>.jpg.
 */
public class AutotaxiAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Made visible only while a new photo is uploading in Save, and hidden again in the upload
     * callback.
     */
    ProgressBar progressBar;
    EditText editTextLatitude, editTextLongitude;
    EditText editTextMemberNo, editTextDriverName, editTextMobileNo, editTextEmail, editTextVehicleDetails, editTextParkingPlace;
    TextView tvEditorEmail;
    CheckBox checkBoxIsVacant;
    Button bSave, bUpdate, bDelete;
    ImageButton imageButtonDail, imageButtonCopy, imageButtonCopyMail;

    /**
     * Set by onActivityResult when a picked image decodes. A non-null value is what makes Save
     * upload a photo; it is reset to null when decoding fails.
     */
    Uri uriImage;
    ImageView imageViewPhoto;

    /**
     * Request code passed by showImageChooser and matched in onActivityResult.
     */
    private static final int CHOOSE_IMAGE = 101;

    GPSTracker gps;
    DatabaseReference databaseAutotaxi;
    /**
     * Key of the record being edited, copied from the passed Autotaxi. It is null for a new entry;
     * Update passes it to Save so the same child is overwritten.
     */
    String UniqID;
    /**
     * Download URL written into every saved record. It starts as the existing record's photo, is
     * replaced only when an upload returns a URL, and stays null for a new entry without a photo.
     */
    String ImageUrl;

    FirebaseAuth mAuth;
    FirebaseUser user;

    String PlaceUniqID;
    String PlaceName;
    String PlaceAddress;
    Autotaxi autotaxi;
    /**
     * Comma-joined emails checked through EducationalAddActivity.isListedEditor. For an existing
     * record onCreate also appends the record's editor and driver emails.
     */
    String AutorizedEditors = "";
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autotaxi_add_activity);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        Intent intent = getIntent();
        PlaceUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        // Absent for a new entry.
        autotaxi = (Autotaxi) intent.getSerializableExtra("AutotaxiObj");
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");

        // Every record path in this screen hangs off this place's node, so reads, writes and
        // deletes never reach other places.
        databaseAutotaxi = FirebaseDatabase.getInstance().getReference("AutoTaxi").child(PlaceUniqID);
        progressBar = findViewById(R.id.progressbar);
        editTextMemberNo = findViewById(R.id.eTextMemberNo);
        editTextDriverName = findViewById(R.id.eTextDriverName);
        editTextMobileNo = findViewById(R.id.eTextMobileNo);
        editTextEmail = findViewById(R.id.eTextEmail);
        editTextVehicleDetails = findViewById(R.id.eTextVehicleDetails);
        editTextParkingPlace = findViewById(R.id.eTextParkingPlace);
        checkBoxIsVacant = findViewById(R.id.checkBoxIsVacant);
        editTextLatitude = findViewById(R.id.editTextLatitude);
        editTextLongitude = findViewById(R.id.editTextLongitude);
        tvEditorEmail = findViewById(R.id.etEditorEmail);
        bSave = findViewById(R.id.btnSave);
        bSave.setOnClickListener(this);
        bUpdate = findViewById(R.id.btnUpdate);
        bUpdate.setOnClickListener(this);
        bDelete = findViewById(R.id.btnDelete);
        bDelete.setOnClickListener(this);
        imageViewPhoto = findViewById(R.id.imgPhotoAsso);
        imageViewPhoto.setOnClickListener(this);
        findViewById(R.id.imgButtonLatiLong).setOnClickListener(this);
        imageButtonDail = findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);
        imageButtonCopy = findViewById(R.id.imageButtonCopy);
        imageButtonCopy.setOnClickListener(this);
        imageButtonCopyMail = findViewById(R.id.iButtonCopyMail);
        imageButtonCopyMail.setOnClickListener(this);
        mContext = this;

        // Listed editors may change the member number and email. For a new entry the else branch
        // below disables the member number again, so only the email stays editable there.
        if (user != null && EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())) {
            editTextMemberNo.setEnabled(true);
            editTextEmail.setEnabled(true);
        }
        if (autotaxi != null) {
            AutorizedEditors = AutorizedEditors + "," + autotaxi.getEditorEmail() + "," + autotaxi.getDriverEmailId();
            if (user != null && (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()))) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);
            }
            UniqID = autotaxi.getUniqID();
            // The member number is shown as text; Save parses it back with Integer.parseInt, so
            // the field must hold an integer.
            editTextMemberNo.setText(Integer.toString(autotaxi.getMemberNo()));
            editTextDriverName.setText(autotaxi.getDriverName());
            setTitle(autotaxi.getDriverName());
            editTextMobileNo.setText(autotaxi.getMobileNo());
            editTextEmail.setText(autotaxi.getDriverEmailId());
            editTextVehicleDetails.setText(autotaxi.getVehicleDetailes());
            editTextParkingPlace.setText(autotaxi.getParkingPlace());
            checkBoxIsVacant.setChecked(autotaxi.isVacant());
            editTextLatitude.setText(String.valueOf(autotaxi.getLatitude()));
            editTextLongitude.setText(String.valueOf(autotaxi.getLongitude()));
            tvEditorEmail.setText("Recently edited by : " + autotaxi.getEditorEmail());
            ImageUrl = autotaxi.getDriverImgPath();
            // Glide loads only when a URL exists; otherwise the layout's own image stays.
            if (autotaxi.getDriverImgPath() != null) {
                Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);
            }
        } else {
            bSave.setVisibility(View.VISIBLE);
            editTextMemberNo.setEnabled(false);
            // A new entry defaults the driver email to the signed-in user's, so a user must be
            // signed in here.
            editTextEmail.setText(user.getEmail());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without a content URI, which leaves uriImage and the
        // preview unchanged.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();
            try {
                // The decoded bitmap becomes the preview, and Save later reads it back from the
                // ImageView, so the preview is exactly what gets uploaded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);
            } catch (IOException e) {
                // With uriImage cleared, Save skips the upload and keeps the previous ImageUrl.
                uriImage = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                try {
                    // Save(null) makes a new key. Save parses the member number, latitude and
                    // longitude before it writes anything, so a NumberFormatException leaves the
                    // database untouched and the form open.
                    Save(null);
                    // Finishes as soon as Save returns; a photo upload and its record write carry
                    // on through their task listeners.
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(AutotaxiAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageButtonCopy:
                copyToClipBoard(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.iButtonCopyMail:
                copyToClipBoard(editTextEmail.getText().toString().trim());
                break;
            case R.id.imageButtonDail:
                Dail(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.btnUpdate:
                try {
                    // Reusing UniqID makes setValue replace every field of the existing child with
                    // the form's values.
                    Save(UniqID);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(AutotaxiAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnDelete:
                Delete();
                break;
            case R.id.imgPhotoAsso:
                showImageChooser();
                break;
            case R.id.imgButtonLatiLong:
                SetLatitudeLongitude();
                break;
        }
    }

    /**
     * Asks for confirmation first. On confirm, a record with a photo has its storage file deleted,
     * then the record is removed whether that delete succeeds or fails, so a file that is already
     * gone cannot block removing the record.
     */
    private void Delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + autotaxi.getDriverName() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A record without a photo URL has no storage file to delete, so the record is
                // removed at once.
                if (autotaxi.getDriverImgPath() != null) {
                    // The same path Save uploads to.
                    FirebaseStorage.getInstance().getReference("AutoTaxiImg/" + PlaceUniqID + "/" + autotaxi.getUniqID() + ".jpg")
                            .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            databaseAutotaxi.child(autotaxi.getUniqID()).removeValue();
                            finish();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Runs the same removal as the success path; only the photo delete
                            // failed.
                            databaseAutotaxi.child(autotaxi.getUniqID()).removeValue();
                            finish();
                        }
                    });

                } else {
                    databaseAutotaxi.child(autotaxi.getUniqID()).removeValue();
                    finish();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
            }
        });
        AlertDialog deleteAlert = builder.create();
        deleteAlert.show();
    }

    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied to clipboard...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Places the call directly when CALL_PHONE is granted. Otherwise it shows a toast and returns
     * without asking for the permission.
     */
    private void Dail(String sMobileNo) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + sMobileNo));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }

    /**
     * Writes one record, under a fresh key when uniqueID is null and under uniqueID otherwise.
     * Parsing errors surface as NumberFormatException to onClick. With a new photo the write waits
     * for the upload and its download URL; without one it happens immediately.
     */
    private void Save(String uniqueID) {
        int intMemberNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String textDriverName = editTextDriverName.getText().toString().trim();
        String textMobileNo = editTextMobileNo.getText().toString().trim();
        String textEmail = editTextEmail.getText().toString().trim();
        String textVehicleDetails = editTextVehicleDetails.getText().toString().trim();
        String textParkingPlace = editTextParkingPlace.getText().toString().trim();
        boolean isVacant = checkBoxIsVacant.isChecked();
        double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        String uniqID = null;
        if (uniqueID == null) {
            // push().getKey() only generates a unique, time-ordered key on the client; nothing is
            // written until setValue.
            uniqID = databaseAutotaxi.push().getKey();
        } else {
            uniqID = uniqueID;
        }
        // The photo path uses the record's key, which is what lets Delete find the file again.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("AutoTaxiImg/" + PlaceUniqID + "/" + uniqID + ".jpg");
        if (uriImage != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The cast holds because onActivityResult set the image through setImageBitmap, which
            // wraps it in a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, so the upload is the full-resolution picked image, re-encoded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] image = byteArrayOutputStream.toByteArray();
            UploadTask uploadTask = ImageStorageRef.putBytes(image);
            // An effectively final copy of the key for use inside the callbacks.
            final String finalUniqId = uniqID;
            // Chains the upload to the download URL request: an upload failure is rethrown so
            // uriTask fails, and otherwise uriTask yields the file's URL.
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
                    // Without a download URL the record keeps the photo it had.
                    if (task.isSuccessful()) {
                        ImageUrl = task.getResult().toString();
                    }
                    // Built inside the callback so that it carries the new URL; the field values
                    // were read from the form before the upload began.
                    Autotaxi autotaxi = new Autotaxi(finalUniqId, intMemberNo, textDriverName, textMobileNo, textEmail,
                            textVehicleDetails, textParkingPlace, isVacant, Latitude, Longitude, ImageUrl, user.getEmail());
                    databaseAutotaxi.child(finalUniqId).setValue(autotaxi);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // No new photo: the record keeps ImageUrl as loaded, which is null for a new entry.
            Autotaxi autotaxi = new Autotaxi(uniqID, intMemberNo, textDriverName, textMobileNo, textEmail,
                    textVehicleDetails, textParkingPlace, isVacant, Latitude, Longitude, ImageUrl, user.getEmail());
            databaseAutotaxi.child(uniqID).setValue(autotaxi);
        }
    }

    /**
     * GPSTracker reads a position only when it is constructed. If none is known, the user is
     * offered the location settings and, on Android 6.0 and later, the permission request; a later
     * tap then tries again.
     */
    private void SetLatitudeLongitude() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            gps.showSettingsAlert();
            // Runtime permission requests exist only from API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                gps.showGrandGPS_PermissionAlert();
        }
    }

    private void showImageChooser() {
        //Creating Intent to open image file
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back to onActivityResult under CHOOSE_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Auto/Taxi"), CHOOSE_IMAGE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow just closes the screen, without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
