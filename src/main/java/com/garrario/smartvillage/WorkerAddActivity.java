/*
 * Adds, edits or deletes one worker record of a place in the Firebase Realtime Database, with an
 * optional photo kept in Firebase Storage. onCreate reads the place key and an optional Workers
 * object from the intent: an object means edit mode, where Update and Delete appear only for
 * listed editors or super admins, and none means add mode with Save shown. Save reads the form,
 * picks the record key and writes the record, uploading a newly picked photo first. Shared state
 * is uriImage, set by onActivityResult, and ImageUrl, taken from the record or from a finished
 * upload.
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
import com.garrario.smartvillage.model.Workers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Screen for one worker; every button and the photo view route their clicks to the single onClick
 * below.
 */
public class WorkerAddActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressBar progressBar;
    EditText editTextLatitude, editTextLongitude;
    EditText editTextMemberNo, editTextName, editTextAddress, editTextMobileNo, editTextEmail, editTextServiceDetails;
    TextView tvEditorEmail;
    CheckBox checkBoxIsAccessible;
    Button bSave, bUpdate, bDelete;
    ImageButton imageButtonDail, imageButtonCopy, imageButtonCopyMail;

    /**
     * Non-null only after a picked image has been decoded and shown; Save uses it as the signal to
     * upload a new photo.
     */
    Uri uriImage;
    ImageView imageViewPhoto;

    /**
     * Request code passed to startActivityForResult in showImageChooser and checked again in
     * onActivityResult.
     */
    private static final int CHOOSE_IMAGE = 101;

    GPSTracker gps;
    DatabaseReference databaseWorkers;
    /**
     * Key of the worker being edited; stays null in add mode, where Save asks the database for a
     * fresh key instead.
     */
    String UniqID;
    /**
     * Download URL of the current photo; in edit mode it keeps the stored URL so a save without a
     * new pick writes the same photo back.
     */
    String ImageUrl;

    FirebaseAuth mAuth;
    FirebaseUser user;

    String PlaceUniqID;
    String PlaceName;
    String PlaceAddress;
    Workers workers;
    /**
     * Comma-joined editor emails from the intent; in edit mode the record's last editor and the
     * worker's own email are appended.
     */
    String AutorizedEditors = "";
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_add_activity);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        Intent intent = getIntent();
        PlaceUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        workers = (Workers) intent.getSerializableExtra("WorkersObj");
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");

        // Every record of this place lives under Workers/<place key>/<worker key>, so this
        // reference is the parent used by Save and Delete.
        databaseWorkers = FirebaseDatabase.getInstance().getReference("Workers").child(PlaceUniqID);
        progressBar = findViewById(R.id.progressbar);
        editTextMemberNo = findViewById(R.id.eTextMemberNo);
        editTextName = findViewById(R.id.eTextName);
        editTextAddress = findViewById(R.id.eTextAddress);
        editTextMobileNo = findViewById(R.id.eTextMobileNo);
        editTextEmail = findViewById(R.id.eTextEmail);
        editTextServiceDetails = findViewById(R.id.eTextCoursesOffered);
        checkBoxIsAccessible = findViewById(R.id.checkBoxIsAccessible);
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
        imageButtonDail = (ImageButton)findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);
        imageButtonCopy = (ImageButton) findViewById(R.id.imageButtonCopy);
        imageButtonCopy.setOnClickListener(this);
        imageButtonCopyMail = (ImageButton) findViewById(R.id.iButtonCopyMail);
        imageButtonCopyMail.setOnClickListener(this);
        mContext = this;

        // Listed editors may change member number and email, though add mode below disables the
        // member number again.
        if (user != null && EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())) {
            editTextMemberNo.setEnabled(true);
            editTextEmail.setEnabled(true);
        }
        if (workers != null) {
            // Appending both emails lets the last editor and the worker pass the editor check,
            // e.g. "a@x" becomes "a@x,<editor>,<worker email>".
            AutorizedEditors = AutorizedEditors + "," + workers.getEditorEmail() + "," + workers.getEmailId();
            if (user != null && (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()))) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);
            }
            UniqID = workers.getUniqID();
            // The member number is shown as text here and parsed back with Integer.parseInt in
            // Save.
            editTextMemberNo.setText(Integer.toString(workers.getMemberNo()));
            editTextName.setText(workers.getName());
            setTitle(workers.getName());
            editTextAddress.setText(workers.getAddress());
            editTextMobileNo.setText(workers.getMobileNo());
            editTextEmail.setText(workers.getEmailId());
            editTextServiceDetails.setText(workers.getServiceDetails());
            checkBoxIsAccessible.setChecked(workers.isAccessible());
            editTextLatitude.setText(String.valueOf(workers.getLatitude()));
            editTextLongitude.setText(String.valueOf(workers.getLongitude()));
            tvEditorEmail.setText("Recently edited by : " + workers.getEditorEmail());
            ImageUrl = workers.getSmallImgPath();
            // Glide runs only when a photo path exists, so records without a photo keep the
            // layout's default image.
            if (workers.getSmallImgPath() != null) {
                Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);
            }
        } else {
            bSave.setVisibility(View.VISIBLE);
            editTextMemberNo.setEnabled(false);
            // Add mode presets the email to the signed-in account, so it expects user to be
            // non-null here.
            editTextEmail.setText(user.getEmail());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful chooser result that carries a content URI is used; a cancelled pick
        // leaves the current photo and uriImage as they were.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Clearing the URI on a decode failure keeps Save from uploading whatever image is
                // still displayed.
                uriImage = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save parses member number, latitude and longitude before writing anything, so an
            // empty or non-numeric field throws here, shows the toast and keeps the screen open;
            // on success finish runs at once while any upload continues.
            case R.id.btnSave:
                try {
                    Save(null);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(WorkerAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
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
            // Passing the existing key makes setValue overwrite the same child instead of creating
            // a new record.
            case R.id.btnUpdate:
                try {
                    Save(UniqID);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(WorkerAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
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
     * Asks for confirmation, then removes the photo (if the record has one) and the record,
     * finishing the screen in every outcome.
     */
    private void Delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + workers.getName() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (workers.getSmallImgPath() != null) {
                    // Same path Save uploads to, built from the place key and worker key.
                    FirebaseStorage.getInstance().getReference("WorkersImg/" + PlaceUniqID + "/" + workers.getUniqID() + ".jpg")
                            .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            databaseWorkers.child(workers.getUniqID()).removeValue();
                            finish();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // The record is removed even when the photo deletion fails, so a
                            // missing file never blocks deleting the entry.
                            databaseWorkers.child(workers.getUniqID()).removeValue();
                            finish();
                        }
                    });

                } else {
                    databaseWorkers.child(workers.getUniqID()).removeValue();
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
     * ACTION_CALL places the call directly and needs CALL_PHONE; without that permission only a
     * toast is shown and nothing is started.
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

    private void Save(String uniqueID) {
        // All numeric parsing happens before any key or upload is created, so a bad number leaves
        // the database untouched.
        int intMemberNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String textName = editTextName.getText().toString().trim();
        String textAddress = editTextAddress.getText().toString().trim();
        String textMobileNo = editTextMobileNo.getText().toString().trim();
        String textEmail = editTextEmail.getText().toString().trim();
        boolean isAccessible = (checkBoxIsAccessible.isChecked() ? true : false);
        double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        String textServiceDetails = editTextServiceDetails.getText().toString().trim();
        String uniqID = null;
        // A null argument means a new record: push().getKey() generates a unique child key on the
        // client without writing anything.
        if(uniqueID == null)    {
            uniqID = databaseWorkers.push().getKey();
        }   else {
            uniqID = uniqueID;
        }
        // Naming the file after the record key means an update replaces the old photo and Delete
        // can find it without storing the path.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("WorkersImg/" + PlaceUniqID + "/" + uniqID + ".jpg");
        if (uriImage != null) {
            progressBar.setVisibility(View.VISIBLE);
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();
            // The upload uses the displayed bitmap, set by onActivityResult, rather than rereading
            // the URI; the cast relies on that drawable being a BitmapDrawable, and JPEG quality
            // 100 keeps it uncompressed in quality.
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] image = byteArrayOutputStream.toByteArray();
            UploadTask uploadTask = ImageStorageRef.putBytes(image);
            final String finalUniqId = uniqID;
            // Chains the upload to the download-URL request; rethrowing a failed upload makes
            // uriTask fail, so the listener below sees either a URL or an error.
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
                    // On success the new download URL replaces ImageUrl before the record is
                    // built, so the record points at the uploaded photo.
                    if (task.isSuccessful()) {
                        ImageUrl = task.getResult().toString();
                        Workers workers = new Workers(finalUniqId, intMemberNo, textName, textAddress, textMobileNo, textEmail,
                                textServiceDetails, isAccessible, Latitude, Longitude, ImageUrl, user.getEmail());
                        databaseWorkers.child(finalUniqId).setValue(workers);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // On failure the record is still written, carrying the previous ImageUrl:
                        // the stored URL when editing, null for a new worker.
                        Workers workers = new Workers(finalUniqId, intMemberNo, textName, textAddress, textMobileNo, textEmail,
                                textServiceDetails, isAccessible, Latitude, Longitude, ImageUrl, user.getEmail());
                        databaseWorkers.child(finalUniqId).setValue(workers);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // No new photo was picked, so the record is written immediately with the existing
            // ImageUrl, or null in add mode.
            Workers workers = new Workers(uniqID, intMemberNo, textName, textAddress, textMobileNo, textEmail,
                                textServiceDetails, isAccessible, Latitude, Longitude, ImageUrl, user.getEmail());
            databaseWorkers.child(uniqID).setValue(workers);
        }
    }

    /**
     * Fills the coordinate fields from GPSTracker when a fix is available; otherwise shows its
     * settings alert, plus a permission alert on Android 6.0 and later.
     */
    private void SetLatitudeLongitude() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            gps.showSettingsAlert();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                gps.showGrandGPS_PermissionAlert();
        }
    }

    private void showImageChooser() {
        //Creating Intent to open image file
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to onActivityResult tagged with CHOOSE_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Workers"), CHOOSE_IMAGE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow just closes the screen; the account item opens the about dialog with the
        // logout option.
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

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Picasso delivers the account photo here, and it is turned into a circular drawable and
        // set as the account menu icon.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                final RoundedBitmapDrawable drawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                drawable.setCircular(true);
                final MenuItem menuItem = menu.findItem(R.id.user_loged);
                if (menuItem != null) {
                    menuItem.setIcon(drawable);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        if (user != null) {
            // The photo is cropped to 100 by 100 pixels, and the app logo stands in while it
            // loads; nothing is requested when no one is signed in.
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1).into(target);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void showAboutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Smart Village (Groups)");
        dialog.setIcon(R.mipmap.ic_launcher);
        String textAbout = getString(R.string.app_copyright);
        // The account details and message are added only for a signed-in user; otherwise the
        // dialog shows just its title and buttons.
        if (user != null) {
            textAbout = textAbout + "\n\nGoogle User : " + user.getEmail();
            textAbout = textAbout + "\nDisplay Name : " + user.getDisplayName();
            dialog.setMessage(textAbout);
        }
        dialog.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Signing out, closing this screen and opening the sign-in screen together send
                // the user back to login without this editor behind it.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(WorkerAddActivity.this, GoogleSignInActivity.class));
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }
}
