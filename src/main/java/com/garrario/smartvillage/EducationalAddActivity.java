/*
 * Shows one educational institute record that belongs to a place, and lets the user create, update
 * or delete it in Firebase Realtime Database, with its photo kept in Firebase Storage. onCreate
 * reads the place id, an optional existing record and a comma-separated editor list from the
 * Intent. The record's presence decides whether the screen works as a new entry (only Save shown)
 * or as an existing entry (Update and Delete shown to permitted users). Picking a photo goes
 * through showImageChooser and onActivityResult, which sets uriImage. Save checks uriImage to
 * decide between uploading the image before writing the record and writing the record straight
 * away. Delete removes the stored image, then the database node, using the same path pattern that
 * Save writes to.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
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
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrario.smartvillage.model.Educational;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Implementing View.OnClickListener lets one onClick method handle every button and the photo,
 * dispatching on the view id.
 */
public class EducationalAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult; onActivityResult accepts a result only when
     * this value comes back.
     */
    private static final int CHOOSE_IMAGE = 101;
    /**
     * Key of the record being edited, taken from the passed record; Update passes it to Save so
     * the existing node is overwritten rather than a new one created.
     */
    String EduUniqID;
    EditText editTextMemberNo, editTextInstituteName, editTextHeadName, editTextMobileNo, editTextEmail;
    EditText editTextCoursesOffered, editTextWorkingHoures, editTextLatitude, editTextLongitude, editTextAddress;
    TextView textViewEditorEmail;
    CheckBox checkBoxIsOpen;
    ImageView imageViewPhoto;
    ProgressBar progressBar;
    ImageButton imageButtonDail, imageButtonCopy, imageButtonCopyMail;
    /**
     * Download URL stored with the record; it starts as the existing record's small image path, so
     * a save without a new photo writes the same URL back.
     */
    String ImageUrl;
    /**
     * Set only after a picked image decodes successfully; a non-null value makes Save upload the
     * photo before writing.
     */
    Uri uriImage;
    Button bSave, bDelete, bUpdate;
    /**
     * AutorizedEditors holds email addresses separated by commas, matched by isListedEditor.
     */
    String AutorizedEditors, PlaceUniqID, PlaceName, PlaceAddress;
    Context mContext;
    /**
     * Null when the screen was opened to add a new record; non-null means an existing record is
     * being viewed or edited.
     */
    Educational educational;
    GPSTracker gps;
    DatabaseReference databaseEducational;
    FirebaseUser user;
    FirebaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.educational_add_activity);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        Intent intent = getIntent();
        PlaceUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        educational = (Educational) intent.getSerializableExtra("EducationalObj");
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");
        // Every read, write and delete in this screen goes under Educational/<place id>, one child
        // node per institute key.
        databaseEducational = FirebaseDatabase.getInstance().getReference("Educational").child(PlaceUniqID);
        progressBar = findViewById(R.id.progressbar);
        editTextMemberNo = findViewById(R.id.eTextMemberNo);
        editTextInstituteName = findViewById(R.id.eTextInstituteName);
        editTextHeadName = findViewById(R.id.eTextHeadName);
        editTextMobileNo = findViewById(R.id.eTextMobileNo);
        editTextEmail = findViewById(R.id.eTextEmail);
        editTextCoursesOffered = findViewById(R.id.eTextCoursesOffered);
        editTextWorkingHoures = findViewById(R.id.eTextWorkingHoures);
        checkBoxIsOpen = findViewById(R.id.checkBoxIsOpen);
        editTextLatitude = (EditText) findViewById(R.id.editTextLatitude);
        editTextLongitude = (EditText) findViewById(R.id.editTextLongitude);
        textViewEditorEmail = (TextView) findViewById(R.id.etEditorEmail);
        editTextAddress = (EditText) findViewById(R.id.eTextAddress);

        bSave = (Button) findViewById(R.id.btnSave);
        bSave.setOnClickListener(this);
        bUpdate = (Button) findViewById(R.id.btnUpdate);
        bUpdate.setOnClickListener(this);
        bDelete = (Button) findViewById(R.id.btnDelete);
        bDelete.setOnClickListener(this);
        imageViewPhoto = findViewById(R.id.imgPhotoAsso);
        imageViewPhoto.setOnClickListener(this);
        View imageButtonLatiLong = findViewById(R.id.imgButtonLatiLong);
        imageButtonLatiLong.setOnClickListener(this);
        imageButtonDail = (ImageButton) findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);
        imageButtonCopy = (ImageButton) findViewById(R.id.imageButtonCopy);
        imageButtonCopy.setOnClickListener(this);
        imageButtonCopyMail = (ImageButton) findViewById(R.id.iButtonCopyMail);
        imageButtonCopyMail.setOnClickListener(this);
        mContext = this;

        // Users whose email is in the editor list get the member number and email fields enabled.
        if (user != null && isListedEditor(AutorizedEditors, user.getEmail())){
            editTextMemberNo.setEnabled(true);
            editTextEmail.setEnabled(true);
        }
        if (educational != null) {
            AutorizedEditors = AutorizedEditors +  "," + educational.getEditorEmail() + "," + educational.getEmailId();
            // Update and Delete appear only for a listed editor or a super admin; everyone else
            // sees the record read-only.
            if (user != null && (isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()))) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);
            }

            EduUniqID = educational.getUniqID();
            // The member number is shown as text; Save parses it back with Integer.parseInt.
            editTextMemberNo.setText(Integer.toString(educational.getMemberNo()));
            editTextInstituteName.setText(educational.getInstituteName());
            this.setTitle(educational.getInstituteName());
            editTextHeadName.setText(educational.getHeadName());
            editTextMobileNo.setText(educational.getMobileNo());
            editTextEmail.setText(educational.getEmailId());
            editTextCoursesOffered.setText(educational.getCoursesOffered());
            editTextWorkingHoures.setText(educational.getWorkingHoures());
            checkBoxIsOpen.setChecked(educational.isOpenNow());
            editTextLatitude.setText(String.valueOf(educational.getLatitude()));
            editTextLongitude.setText(String.valueOf(educational.getLongitude()));
            textViewEditorEmail.setText("Recently edited by : " + educational.getEditorEmail());
            editTextAddress.setText(educational.getAddress());

            // ImageUrl keeps the existing path, so a later save with no new photo preserves it.
            ImageUrl = educational.getSmallImgPath();
            if (educational.getSmallImgPath() != null) {
                Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);
            }
        } else {
            // New-record mode: only Save is visible, the member number field is disabled, and the
            // email field is prefilled with the signed-in user's email.
            bSave.setVisibility(View.VISIBLE);
            editTextMemberNo.setEnabled(false);
            editTextEmail.setText(user.getEmail());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and results without a content URI.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();
            try {
                // The decoded bitmap is only a preview, but Save later compresses whatever bitmap
                // the ImageView holds, so this preview is what gets uploaded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Clearing uriImage on a decode failure stops Save from uploading the old picture
                // still in the ImageView.
                uriImage = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgPhotoAsso:
                showImageChooser();
                break;
            case R.id.btnSave:
                // Save throws NumberFormatException before any write when member number, latitude
                // or longitude is not a number; the toast keeps the screen open. On success finish
                // runs at once, while any photo upload carries on asynchronously.
                try {
                    Save(null);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(EducationalAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnUpdate:
                try {
                    // Passing the existing key makes setValue replace the stored record in place.
                    Save(EduUniqID);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(EducationalAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnDelete:
                Delete();
                break;
            case R.id.imgButtonLatiLong:
                SetLatitudeLongitude();
                break;
            case R.id.imageButtonDail:
                Dail(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.imageButtonCopy:
                copyToClipBoard(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.iButtonCopyMail:
                copyToClipBoard(editTextEmail.getText().toString().trim());
                break;
        }
    }

    private void Delete() {

        // Nothing is deleted until the user confirms; only the positive button's callback performs
        // the removal.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete Warning");
        alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
        alertDialogBuilder.setMessage("Are you sure want to delete " + educational.getInstituteName() + " ?");
        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the record has an image, the Storage object at
                // Educational/<place>/<key>.jpg is deleted first. The database node is removed on
                // both success and failure, so deleting the record never depends on the storage
                // call.
                if (educational.getSmallImgPath() != null) {
                    StorageReference storageReference1 = FirebaseStorage.getInstance().getReference("Educational/" + PlaceUniqID + "/" + educational.getUniqID() + ".jpg");
                    storageReference1.delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    databaseEducational.child(educational.getUniqID()).removeValue();
                                    finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    databaseEducational.child(educational.getUniqID()).removeValue();
                                    finish();
                                }
                            });
                } else {
                    databaseEducational.child(educational.getUniqID()).removeValue();
                    finish();
                }
            }
        });
        // Cancel has no action; the dialog just closes and the record stays.
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();

    }

    /**
     * Builds a record from the form fields and writes it at the given key, or at a newly generated
     * key when uniqId is null.
     */
    private void Save(String uniqId) {

        // All numeric parsing happens before anything is written, so invalid input aborts the save
        // with no partial data.
        int MemberNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String InstituteName = editTextInstituteName.getText().toString().trim();
        String HeadName = editTextHeadName.getText().toString().trim();
        String MobileNo = editTextMobileNo.getText().toString().trim();
        String EmailID = editTextEmail.getText().toString().trim();
        double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        String CoursesOffered = editTextCoursesOffered.getText().toString().trim();
        String WorkingHoures = editTextWorkingHoures.getText().toString().trim();
        String Address = editTextAddress.getText().toString().trim();
        boolean IsOpen = checkBoxIsOpen.isChecked();
        String key;
        // push().getKey() generates a new unique child key locally, without writing anything until
        // setValue is called.
        if (null == uniqId) {
            key = databaseEducational.push().getKey();
        } else {
            key = uniqId;
        }
        // The image is named after the record key, which ties each photo to exactly one record;
        // Delete rebuilds this same path.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("Educational/" + PlaceUniqID + "/" + key + ".jpg");
        final String finalUniqId = key;
        if (uriImage != null) {
            progressBar.setVisibility(View.VISIBLE);
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();
            // The bitmap is read back from the ImageView rather than the URI, then compressed to
            // JPEG at quality 100 into an in-memory byte array for putBytes.
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            UploadTask uploadTask = ImageStorageRef.putBytes(data);
            // continueWithTask chains the upload into a download-URL request. Rethrowing the
            // upload's exception makes the chained task fail, so getDownloadUrl is skipped when
            // the upload failed.
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return ImageStorageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // On success the new download URL is stored. On failure the record is still
                    // written with the previous ImageUrl (the old path, or null for a new record),
                    // so the text fields are never lost. Both paths hide the progress bar.
                    if (task.isSuccessful()) {
                        ImageUrl = task.getResult().toString();
                        Educational educational = new Educational(finalUniqId, MemberNo, InstituteName, HeadName, MobileNo, EmailID, CoursesOffered, WorkingHoures, IsOpen, Address, Latitude, Longitude, ImageUrl, user.getEmail());
                        databaseEducational.child(finalUniqId).setValue(educational);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Educational educational = new Educational(finalUniqId, MemberNo, InstituteName, HeadName, MobileNo, EmailID, CoursesOffered, WorkingHoures, IsOpen, Address, Latitude, Longitude, ImageUrl, user.getEmail());
                        databaseEducational.child(finalUniqId).setValue(educational);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no new photo the record is written immediately, keeping the current ImageUrl.
            Educational educational = new Educational(key, MemberNo, InstituteName, HeadName, MobileNo, EmailID, CoursesOffered, WorkingHoures, IsOpen, Address, Latitude, Longitude, ImageUrl, user.getEmail());
            databaseEducational.child(key).setValue(educational);
        }
    }

    private void SetLatitudeLongitude() {

        // Fills the coordinate fields from GPSTracker when it can provide a location; otherwise it
        // shows the settings alert and, on Android M and later, the permission alert.
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            gps.showSettingsAlert();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gps.showGrandGPS_PermissionAlert();
            }
        }
    }

    private void showImageChooser() {
        Intent intent = new Intent();
        // Requests any image type through a system chooser; the picked URI comes back to
        // onActivityResult under CHOOSE_IMAGE.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Educational"), CHOOSE_IMAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.user_loged:
                showAboutDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Loads the signed-in user's photo at 100x100, centre-cropped, and sets it as a circular
        // icon on the user_loged item. The item is looked up inside the callback and checked for
        // null because it may not be in the menu.
        if (user != null) {
            Picasso.get()
                    .load(user.getPhotoUrl()).resize(100, 100).centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            img.setCircular(true);
                            MenuItem item = menu.findItem(R.id.user_loged);
                            if (item != null) {
                                item.setIcon(img);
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

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Smart Village (Groups)");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        String message = getString(R.string.app_copyright);
        // Signed-in users see their account email and display name; guests see a notice that they
        // can view but not edit.
        if (user != null) {
            message = message + "\n\nGoogle User : " + user.getEmail();
            message = message + "\nDisplay Name : " + user.getDisplayName();
        } else {
            message = message + "\n\nGuest Login. \n\nYou can view the data but not allowed to edit it.";
        }
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Signs out, closes this screen and opens the sign-in screen, so the user must log
                // in again before returning.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(EducationalAddActivity.this, GoogleSignInActivity.class));
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it the
     * method shows a toast and returns instead of starting the intent.
     */
    private void Dail(String Number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Number));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(EducationalAddActivity.this, "Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }

    static boolean isListedEditor(String editors, String email) {
        if (editors == null || email == null || email.trim().isEmpty()) {
            return false;
        }
        for (String entry : editors.split(",")) {
            if (entry.trim().equals(email.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip and confirms with a toast; the
     * clip label is not shown to the user.
     */
    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(EducationalAddActivity.this, "Copied to clipboard...", Toast.LENGTH_SHORT).show();
    }
}
