/*
 * Creates, edits and deletes one shop or service record kept under a place in the Firebase
 * Realtime Database, with an optional photo in Firebase Storage. onCreate reads the place key, an
 * optional existing ShopsServices object and an editor list from the launching Intent. With an
 * object it fills the form and offers Update and Delete to listed editors or a super admin;
 * without one it offers only Save. Clicks go through onClick to saving, deleting, picking a photo,
 * filling coordinates from GPS, dialing or copying. Save reads the form, picks a record key and
 * writes the record, uploading the picked photo first when onActivityResult has set uriImage.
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
import androidx.appcompat.app.ActionBar;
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
import com.garrario.smartvillage.model.ShopsServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShopsServicesAddActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in showImageChooser and checked again in
     * onActivityResult, so only the picker's result is handled there.
     */
    private static final int CHOOSE_IMAGE = 101;

    EditText editTextMemberNo, editTextShopeName, editTextOwner, editTextMobileNo, editTextEmail, editTextServiceDetails, editTextWorkingHoures, editTextLatitude, editTextLongitude;

    CheckBox checkBoxIsOpen;

    Button bSave, bUpdate, bDelete;

    ImageButton imageButtonDail, imageButtonCopy, imageButtonCopyMail;

    ProgressBar progressBar;

    TextView textViewEditorEmail;

    ImageView imageViewPhoto;
    /**
     * Set only after a picked image has been decoded into the preview; a non-null value makes Save
     * upload the photo, and a failed decode sets it back to null.
     */
    Uri uriImage;
    /**
     * Download URL of the record's photo: it starts as the existing record's small image path and
     * is replaced after a successful upload, so a save with no new photo keeps the old one.
     */
    String ImageUrl;

    /**
     * UniqID is the key of the record being edited and is what Update writes to; PlaceUniqID names
     * both the database child and the storage folder.
     */
    String UniqID, PlaceUniqID, PlaceName, PlaceAddress;
    /**
     * Comma-separated list of emails allowed to edit; onCreate appends the record's editor email
     * and its own email when a record is passed in.
     */
    String AutorizedEditors = "";

    ShopsServices shopsServices;

    FirebaseAuth mAuth;
    FirebaseUser user;
    /**
     * Points at shopsServices/<PlaceUniqID>; each shop or service is a child under its own key.
     */
    DatabaseReference databaseShopsService;

    Context mContext;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops_services_add);

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        Intent myintent = getIntent();
        // This value is used as the database child here and in the storage path, so the launching
        // Intent has to supply it.
        PlaceUniqID = myintent.getStringExtra("PlacesUniqID");
        PlaceName = myintent.getStringExtra("PlaceName");
        PlaceAddress = myintent.getStringExtra("PlaceAddress");
        // A null object means a new record is being created; a non-null one puts the screen into
        // view/edit mode for that record.
        shopsServices = (ShopsServices) myintent.getSerializableExtra("ShopsServicesObj");
        AutorizedEditors = myintent.getStringExtra("AutorizedEditors");

        databaseShopsService = FirebaseDatabase.getInstance().getReference("shopsServices").child(PlaceUniqID);

        progressBar = findViewById(R.id.progressbar);

        editTextMemberNo = findViewById(R.id.eTextMemberNo);
        editTextShopeName = (EditText) findViewById(R.id.eTextEducationalName);
        editTextOwner = (EditText) findViewById(R.id.eTextHeadName);
        editTextMobileNo = (EditText) findViewById(R.id.eTextMobileNo);
        editTextEmail = (EditText) findViewById(R.id.eTextEmail);
        editTextServiceDetails = (EditText) findViewById(R.id.eTextCoursesOffered);
        editTextWorkingHoures = (EditText) findViewById(R.id.eTextWorkingHoures);
        checkBoxIsOpen = (CheckBox) findViewById(R.id.checkBoxIsOpen);
        editTextLatitude = findViewById(R.id.editTextLatitude);
        editTextLongitude = findViewById(R.id.editTextLongitude);
        textViewEditorEmail = findViewById(R.id.etEditorEmail);

        bSave = (Button) findViewById(R.id.btnSave);
        bSave.setOnClickListener(this);

        bUpdate = (Button) findViewById(R.id.btnUpdate);
        bUpdate.setOnClickListener(this);

        bDelete = (Button) findViewById(R.id.btnDelete);
        bDelete.setOnClickListener(this);

        imageViewPhoto = (ImageView) findViewById(R.id.imgPhotoAsso);
        imageViewPhoto.setOnClickListener(this);

        findViewById(R.id.imgButtonLatiLong).setOnClickListener(this);

        imageButtonDail = (ImageButton) findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);

        imageButtonCopy = (ImageButton) findViewById(R.id.imageButtonCopy);
        imageButtonCopy.setOnClickListener(this);

        imageButtonCopyMail = (ImageButton) findViewById(R.id.iButtonCopyMail);
        imageButtonCopyMail.setOnClickListener(this);

        mContext = this;

        // Only a listed editor gets the member number and email fields enabled here; for a new
        // record the else branch below disables the member number again.
        if (user != null && EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()))
        {
            editTextMemberNo.setEnabled(true);
            editTextEmail.setEnabled(true);
        }

        if (shopsServices != null) {
            // Widens the editor list so whoever last edited the record, or whose email is on it,
            // counts as an editor; for example "a@x" plus editor "c@z" and email "d@w" becomes
            // "a@x,c@z,d@w".
            AutorizedEditors += ","+shopsServices.getEditorEmail() + "," + shopsServices.getEmailId();
            // Update and Delete are revealed only to listed editors or a super admin identified by
            // uid; everyone else sees the record read-only buttons.
            if (user != null && (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()))) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);
            }

            // Keeping the key makes Update overwrite the same child instead of creating a new one.
            UniqID = shopsServices.getUniqID();
            // The member number is an int shown as text; Save parses it back with
            // Integer.parseInt.
            editTextMemberNo.setText(Integer.toString(shopsServices.getMemberNo()));
            editTextShopeName.setText(shopsServices.getShopName());
            setTitle(shopsServices.getShopName());
            editTextOwner.setText(shopsServices.getOwnerName());
            editTextMobileNo.setText(shopsServices.getMobileNo());
            editTextEmail.setText(shopsServices.getEmailId());
            editTextServiceDetails.setText(shopsServices.getServiceDetails());
            editTextWorkingHoures.setText(shopsServices.getWorkingHoures());
            checkBoxIsOpen.setChecked(shopsServices.isOpen());
            // String.valueOf turns a coordinate such as 18.52 into "18.52", which
            // Double.parseDouble in Save reads back unchanged.
            editTextLatitude.setText(String.valueOf(shopsServices.getLatitude()));
            editTextLongitude.setText(String.valueOf(shopsServices.getLongitude()));

            textViewEditorEmail.setText("Recently edited by : " + shopsServices.getEditorEmail());

            // Remembered so that saving without picking a new photo writes the same image path
            // back.
            ImageUrl = shopsServices.getSmallImgPath();
            if (shopsServices.getSmallImgPath() != null) {
                Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);
            }
        } else {
            // A new record shows only Save, disables the member number and pre-fills the email
            // with the signed-in user's email.
            bSave.setVisibility(View.VISIBLE);
            editTextMemberNo.setEnabled(false);
            editTextEmail.setText(user.getEmail());
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with a content URI is handled; a cancelled picker leaves the
        // preview and uriImage as they were.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // get image uri from data
            uriImage = data.getData();
            Bitmap bitmap = null;
            try {
                // The full bitmap is decoded for the preview; Save later compresses the bitmap
                // held by the ImageView, not the URI itself.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Clearing the URI makes Save skip the upload, since the preview was not replaced
                // with the new image.
                uriImage = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every registered button and the photo view route here, because onCreate set this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.btnSave:
                try {
                    // Save(null) makes a new key; a NumberFormatException from parsing the form
                    // keeps the screen open with a toast, and finish is reached only when parsing
                    // succeeded.
                    Save(null);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(ShopsServicesAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnUpdate:
                try {
                    // Passing the existing key makes Save overwrite the same record.
                    Save(UniqID);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(ShopsServicesAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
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

            case R.id.imageButtonDail:
                Dail(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.imageButtonCopy:
                copyToClipBoard(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.iButtonCopyMail:
                copyToClipBoard(editTextEmail.getText().toString().trim());
                break;
            default:
                break;
        }
    }


    /**
     * Shows a confirmation dialog; nothing is removed unless the Delete button in it is pressed.
     */
    private void Delete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete Warning");
        alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
        alertDialogBuilder.setMessage("Are you sure want to delete " + shopsServices.getShopName() + " ?");
        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The photo path is rebuilt the same way Save builds it,
                // ShopImg/<place>/<record>.jpg, so the stored image is removed before the record.
                if (shopsServices.getSmallImgPath() != null) {
                    StorageReference deletePhotoRef = FirebaseStorage.getInstance().getReference("ShopImg/" + PlaceUniqID + "/" + shopsServices.getUniqID() + ".jpg");
                    deletePhotoRef
                            .delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // After the photo is removed, the record itself is removed and
                                    // the screen closes.
                                    databaseShopsService.child(shopsServices.getUniqID()).removeValue();
                                    finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // When the photo deletion fails the record is still removed,
                                    // so the database entry never outlives a delete request.
                                    databaseShopsService.child(shopsServices.getUniqID()).removeValue();
                                    finish();
                                }
                            });


                } else {

                    // A record without an image path has no photo in storage, so only the database
                    // child is removed.
                    databaseShopsService.child(shopsServices.getUniqID()).removeValue();
                    finish();
                }

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Save or update shop / service
    private void Save(String UniqId) {

        // All numeric fields are parsed before anything is written; an empty or non-numeric member
        // number, latitude or longitude throws NumberFormatException, which onClick catches, so ""
        // fails while "12" gives 12.
        int vMemberNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String vShopName = editTextShopeName.getText().toString().trim();
        String vOwnerName = editTextOwner.getText().toString().trim();
        String vMobileNo = editTextMobileNo.getText().toString().trim();
        String vEmailId = editTextEmail.getText().toString().trim();
        double vLatitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double vLongitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        String vServiceDetails = editTextServiceDetails.getText().toString().trim();
        String vWorkingHoures = editTextWorkingHoures.getText().toString().trim();
        boolean bIsOpen = checkBoxIsOpen.isChecked();

        String UniqueID;
        // A null key means a new record: push().getKey() makes a fresh unique key on the client
        // without writing anything yet.
        if (UniqId == null)
            UniqueID = databaseShopsService.push().getKey();
        else
            UniqueID = UniqId;

        // The photo path depends only on the place and record keys, so uploading again on Update
        // overwrites the same file and Delete can rebuild the path.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("ShopImg/" + PlaceUniqID + "/" + UniqueID + ".jpg");

        if (uriImage != null) {
            progressBar.setVisibility(View.VISIBLE);

            // The bytes come from the bitmap in the preview set by onActivityResult, so the
            // drawable there is cast to BitmapDrawable.
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the least loss; the whole image is held in memory before
            // the upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            UploadTask uploadTask = ImageStorageRef.putBytes(baos.toByteArray());
            // Chains the upload to a download URL request; an upload failure is rethrown so the
            // completion listener sees an unsuccessful task.
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return ImageStorageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // On success the new download URL replaces ImageUrl before the record is
                    // built, so the record points at the uploaded photo.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        ImageUrl = downloadUri.toString();
                        ShopsServices shopsServices = new ShopsServices(UniqueID, vMemberNo, vShopName, vOwnerName, vMobileNo, vEmailId,
                                vServiceDetails, vWorkingHoures, bIsOpen, vLatitude, vLongitude, ImageUrl, user.getEmail());

                        databaseShopsService.child(UniqueID).setValue(shopsServices);

                        progressBar.setVisibility(View.GONE);
                    } else {
                        // When the upload or URL request fails, the record is still written with
                        // the previous ImageUrl so the typed changes are not lost.
                        ShopsServices shopsServices = new ShopsServices(UniqueID, vMemberNo, vShopName, vOwnerName, vMobileNo, vEmailId,
                                vServiceDetails, vWorkingHoures, bIsOpen, vLatitude, vLongitude, ImageUrl, user.getEmail());

                        databaseShopsService.child(UniqueID).setValue(shopsServices);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no new photo the record is written at once; setValue replaces the whole child,
            // and the editor email is always the current user's.
            ShopsServices shopsServices = new ShopsServices(UniqueID, vMemberNo, vShopName, vOwnerName, vMobileNo, vEmailId,
                    vServiceDetails, vWorkingHoures, bIsOpen, vLatitude, vLongitude, ImageUrl, user.getEmail());
            databaseShopsService.child(UniqueID).setValue(shopsServices);
        }
    }

    /**
     * A new GPSTracker is made on each tap.
     */
    private void SetLatitudeLongitude() {
        gps = new GPSTracker(this);


        // Coordinates are written as text so that Save parses them like typed values.
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));
        } else {
            // Without a location the user is sent to settings, and on API 23 and above also asked
            // for the location permission.
            gps.showSettingsAlert();
            //API 23 and above: ask for the GPS permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gps.showGrandGPS_PermissionAlert();
            }
        }

    }

    /**
     * Opens a chooser for any image type; the result returns to onActivityResult under
     * CHOOSE_IMAGE.
     */
    private void showImageChooser() {
        //Showing image choose intent
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Shope"), CHOOSE_IMAGE);
    }

    //menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen; the user_loged item opens the account dialog.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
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
        //user menu icon changed to the user's photo from the internet
        if (user != null) {
            // Loads the user's profile photo asynchronously, resized to 100 by 100 and
            // center-cropped, then shows it as a circular icon on the user_loged item.
            Picasso.get().load(user.getPhotoUrl())
                    .resize(100, 100).centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            //Create rounded image from bitmap
                            RoundedBitmapDrawable rounddrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            rounddrawable.setCircular(true);
                            // The menu may not contain the item, so the icon is only set when it
                            // is found; a failed load leaves the icon as it was.
                            MenuItem menuItem = menu.findItem(R.id.user_loged);
                            if (menuItem != null) {
                                menuItem.setIcon(rounddrawable);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Village (Groups)");
        builder.setIcon(R.mipmap.ic_launcher);
        String sMsg = getString(R.string.app_copyright);
        // Signed-in users see their email and display name; without a user a guest notice is shown
        // instead.
        if (user != null) {
            sMsg += "\n\nGoogle User : " + user.getEmail() + "";
            sMsg += "\nDisplay Name : " + user.getDisplayName() + "";
        } else
            sMsg += "\n\nGuest Login. \n\nYou can view the data but not allowed to edit it.";
        builder.setMessage(sMsg);

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Signs out, closes this screen and opens the sign-in screen.
                FirebaseAuth.getInstance().signOut();
                finish();

                Intent myIntent = new Intent(ShopsServicesAddActivity.this, GoogleSignInActivity.class);
                startActivity(myIntent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Do nothing
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void Dail(String MobileNo) {
        // ACTION_CALL places the call directly, so it needs the CALL_PHONE permission.
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + MobileNo));


        // Without the permission only a toast is shown; no permission request is made from here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(dialIntent);
        }
    }

    private void copyToClipBoard(String TxtToCopy) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard content with plain text; the label is not part of the copied
        // text.
        ClipData clip = ClipData.newPlainText("text label", TxtToCopy);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "Copied to clipboard...", Toast.LENGTH_SHORT).show();
    }
}
