/*
 * Creates, edits or deletes one establishment record under a place in the Firebase Realtime
 * Database node "Establishments/<place id>", with an optional photo kept in Firebase Storage.
 * onCreate reads the place id, an optional existing Establishment and an editor list from the
 * launching Intent. It then fills the form and chooses which of the Save, Update and Delete
 * buttons appear. onClick routes every tap: Save and Update both go through Save, which parses the
 * form and, if onActivityResult stored a picked image in uriImage, uploads it first and stores its
 * download URL in ImageUrl before writing the record. Other taps fill GPS coordinates, pick a
 * photo, dial or copy the phone number, or copy the email.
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
import androidx.annotation.Nullable;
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
import com.garrario.smartvillage.model.Establishment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Acts as its own click listener: onCreate registers this for every tappable view, so all taps
 * reach the single switch on view id in onClick.
 */
public class EstablishmentAddActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Form fields, all bound in onCreate; Save reads them back and parses the member number and
     * coordinates as numbers.
     */
    EditText editTextMemberNo,editTextEstablishmentName,editTextHeadName,editTextMobileNo,editTextEmail,editTextServiceDetails
            ,editTextWorkingHoures,editTextAddress,editTextLatitude,editTextLongitude;
    TextView textViewEditorEmail;
    Button bSave,bUpdate,bDelete;
    CheckBox checkBoxIsOpen;
    ProgressBar progressBar;
    ImageButton imageButtonDail,imageButtonCopy,imageButtonCopyMail;

    DatabaseReference databaseEstablishment;
    FirebaseAuth mAuth;
    FirebaseUser user;
    /**
     * Request code that links the chooser started in showImageChooser to the check in
     * onActivityResult.
     */
    private static final int CHOOSE_IMAGE=101;
    /**
     * Non-null only after a picked image was decoded successfully; Save uses this to decide
     * whether to upload a new photo.
     */
    Uri uriImage;
    ImageView imageViewPhoto;
    /**
     * Null means add mode; otherwise the record being viewed or edited, passed in by the caller.
     */
    Establishment establishment;
    /**
     * PlaceUniqID names both the database child and the storage folder; UniqID is the key of the
     * record being edited; ImageUrl carries the current photo URL so a save without a new picture
     * keeps it.
     */
    String PlaceUniqID,UniqID,PlaceName,PlaceAddress,ImageUrl,AutorizedEditors="";
    GPSTracker gps;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.establishment_add_activity);

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        Intent intent = getIntent();
        PlaceUniqID = intent.getStringExtra("PlacesUniqID");
        PlaceName   = intent.getStringExtra("PlaceName");
        PlaceAddress = intent.getStringExtra("PlaceAddress");
        establishment = (Establishment) intent.getSerializableExtra("EstablishmentsObj");
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");

        // Every write and delete in this screen goes under this place-scoped node, keyed by
        // establishment id.
        databaseEstablishment = FirebaseDatabase.getInstance().getReference("Establishments").child(PlaceUniqID);

        progressBar             = findViewById(R.id.progressbar);
        editTextMemberNo        = findViewById(R.id.eTextMemberNo);
        editTextEstablishmentName = findViewById(R.id.eTextEstablishmentName);
        editTextHeadName        = findViewById(R.id.eTextHeadName);
        editTextMobileNo        = findViewById(R.id.eTextMobileNo);
        editTextEmail           = findViewById(R.id.eTextEmail);
        editTextServiceDetails  = findViewById(R.id.eTextServicesOffered);

        editTextWorkingHoures   = findViewById(R.id.eTextWorkingHoures);
        checkBoxIsOpen          = findViewById(R.id.checkBoxIsOpen);
        editTextLatitude        = findViewById(R.id.editTextLatitude);
        editTextLongitude       = findViewById(R.id.editTextLongitude);
        textViewEditorEmail     = findViewById(R.id.etEditorEmail);

        editTextAddress         = findViewById(R.id.eTextAddress);

        bSave                   = findViewById(R.id.btnSave);
        bSave.setOnClickListener(this);

        bUpdate                  =findViewById(R.id.btnUpdate);
        bUpdate.setOnClickListener(this);

        bDelete                  = findViewById(R.id.btnDelete);
        bDelete.setOnClickListener(this);

        imageViewPhoto          = findViewById(R.id.imgPhotoAsso);
        imageViewPhoto.setOnClickListener(this);

        View imageButtonLatLong = findViewById(R.id.imgButtonLatiLong);
        imageButtonLatLong.setOnClickListener(this);

        imageButtonDail = findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);

        imageButtonCopy = findViewById(R.id.imageButtonCopy);
        imageButtonCopy.setOnClickListener(this);
        imageButtonCopyMail  = findViewById(R.id.iButtonCopyMail);
        imageButtonCopyMail.setOnClickListener(this);

        mContext = this;

        // Listed editors get the member number and email fields enabled; in add mode the else
        // branch below disables the member number again, so only the email stays enabled from this
        // step.
        if (user != null && EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail())){
            editTextMemberNo.setEnabled(true);
            editTextEmail.setEnabled(true);
        }

        if(establishment != null){
            // Appends the last editor and the establishment's own email to the list, so those two
            // addresses are checked along with the editors passed in. For example "a@x" becomes
            // "a@x,<editor email>,<establishment email>".
            AutorizedEditors = AutorizedEditors + "," + establishment.getEditorEmail()+ "," + establishment.getEmailId();
            // Update and Delete appear only for a signed-in user who passes the editor check or
            // the super-admin check; for everyone else they keep their layout visibility.
            if (user != null && (EducationalAddActivity.isListedEditor(AutorizedEditors, user.getEmail()) || PlaceListActivity.IsSuperAdmin(user.getUid()))) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);

            }
            UniqID = establishment.getUniqID();
            // The member number is shown as text; Save parses it back with Integer.parseInt.
            editTextMemberNo.setText(Integer.toString(establishment.getMemberNo()));
            editTextEstablishmentName.setText(establishment.getEstablishmentName());
            setTitle(establishment.getEstablishmentName());

            editTextHeadName.setText(establishment.getHeadName());
            editTextMobileNo.setText(establishment.getMobileNo());
            editTextEmail.setText(establishment.getEmailId());
            editTextServiceDetails.setText(establishment.getServiceDetails());
            editTextWorkingHoures.setText(establishment.getWorkingHoures());

            checkBoxIsOpen.setChecked(establishment.isOpenNow());

            editTextLatitude.setText(String.valueOf(establishment.getLatitude()));
            editTextLongitude.setText(String.valueOf(establishment.getLongitude()));
            textViewEditorEmail.setText("Recently edited by : " + establishment.getEditorEmail());
            editTextAddress.setText(establishment.getAddress());

            // Kept so that Save, when no new photo is picked, writes the same URL back instead of
            // dropping it.
            ImageUrl = establishment.getSmallImgPath();

            if(establishment.getSmallImgPath() != null)
            {
                Glide.with(mContext)
                        .load(ImageUrl)
                        .into(imageViewPhoto); // show image from link directly
            }
        }else{ //new establishment, show the Save button
            bSave.setVisibility(View.VISIBLE);
            // Save still parses whatever text this disabled field holds.
            editTextMemberNo.setEnabled(false);
            // Pre-fills the contact email with the signed-in user's address.
            editTextEmail.setText(user.getEmail()); //setting the editor email as created by email
        }

        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which just finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is used; cancelling leaves uriImage
        // and the preview as they were.
        if(requestCode==CHOOSE_IMAGE && resultCode==RESULT_OK && data !=null && data.getData()!=null)
        {
            uriImage=data.getData();

            try
            {
                // Decodes the full image into the preview; Save later compresses the bitmap taken
                // from this view, not from the URI.
                Bitmap bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(),uriImage);
                imageViewPhoto.setImageBitmap(bitmap);

            } catch (IOException e) {
                // Clearing the URI on a decode failure makes Save skip the upload, while the
                // preview keeps its previous image.
                uriImage = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Save(null) creates a new record.
            case R.id.btnSave:
                try {
                    Save(null);
                    // finish runs as soon as Save returns, while any upload and database write
                    // started by Save still run in the background. A NumberFormatException is
                    // thrown before anything is written, so the screen stays open and shows the
                    // toast instead.
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(EstablishmentAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnUpdate:
                try {
                    // Passing the existing key makes Save overwrite this record rather than create
                    // a new one.
                    Save(UniqID);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(EstablishmentAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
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
                // Dials the trimmed number currently in the field, which may differ from the
                // stored value.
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
     * Shows a confirmation dialog and deletes only on the positive button. When the record has an
     * image path, the storage file is deleted first. The database node is then removed in both the
     * success and failure callbacks, so the record goes away even if the file delete fails, and
     * the screen closes only after that outcome.
     */
    private void Delete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + establishment.getEstablishmentName() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete from database
                if(establishment.getSmallImgPath() != null) {//check image exist
                    // This path must match the one Save builds: the place id folder plus the
                    // record key with a ".jpg" suffix.
                    FirebaseStorage.getInstance().getReference("Establishment/" + PlaceUniqID +"/" + establishment.getUniqID() + ".jpg").delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    databaseEstablishment.child(establishment.getUniqID()).removeValue();
                                    finish();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            databaseEstablishment.child(establishment.getUniqID()).removeValue();
                            finish();
                        }
                    });
                }else{ //no image exists
                    databaseEstablishment.child(establishment.getUniqID()).removeValue();
                    finish();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes the form as one Establishment under the given key, or under a new push key when
     * updateUniqId is null. The parse calls run first and throw NumberFormatException before any
     * write, for example "12" gives 12 while "abc" in latitude throws. The signed-in user's email
     * is stored as the editor on every write.
     */
    private void Save(final String updateUniqId) {

        // Trimming means " 12 " parses to 12, while an empty field throws.
        final int MemberNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        final String EstablishmentName = editTextEstablishmentName.getText().toString().trim();
        final String HeadName = editTextHeadName.getText().toString().trim();
        final String MobileNo = editTextMobileNo.getText().toString().trim();
        final String EmailID = editTextEmail.getText().toString().trim();
        final double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        final double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        final String ServiceDetails = editTextServiceDetails.getText().toString().trim();
        final String WorkingHoures = editTextWorkingHoures.getText().toString().trim();
        final String Address = editTextAddress.getText().toString().trim();
        final boolean IsOpen = checkBoxIsOpen.isChecked();

        final String uniqID;
        // push().getKey() only generates a unique child key; nothing is written until setValue
        // below.
        if(updateUniqId==null)
            uniqID = databaseEstablishment.push().getKey();
        else
            uniqID = updateUniqId;

        // One JPEG per record, named after its key, so uploading again for the same record
        // replaces the earlier file.
        final StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("Establishment/" + PlaceUniqID + "/" + uniqID + ".jpg");

        if(uriImage !=null) // new image selected
        {
            progressBar.setVisibility(View.VISIBLE);
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();

            // The cast holds when the preview was set with setImageBitmap in onActivityResult,
            // which is the only way uriImage becomes non-null.
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100 into memory and uploads the bytes, not the picked
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] data = stream.toByteArray();

            UploadTask uploadTask = ImageStorageRef.putBytes(data);

            // Chains the download-URL request after the upload; rethrowing the upload's exception
            // makes the chained task fail, so the completion listener sees a single success or
            // failure.
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation< UploadTask.TaskSnapshot,Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if(!task.isSuccessful()){
                        throw task.getException();
                    }

                    return ImageStorageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // On success the new download URL replaces ImageUrl before the record is
                    // built.
                    if (task.isSuccessful()) {
                        ImageUrl = task.getResult().toString();
                        Establishment establishments = new Establishment(uniqID, MemberNo, EstablishmentName, HeadName
                                , MobileNo, EmailID, ServiceDetails, WorkingHoures, IsOpen, Address, Latitude, Longitude, ImageUrl, user.getEmail());
                        databaseEstablishment.child(uniqID).setValue(establishments);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // On failure the record is still written, carrying the previous ImageUrl
                        // (the existing URL when editing, null for a new record), so the typed
                        // data is not lost.
                        Establishment establishments = new Establishment(uniqID, MemberNo, EstablishmentName,HeadName
                                ,MobileNo,EmailID,ServiceDetails,WorkingHoures, IsOpen, Address,Latitude,Longitude,ImageUrl , user.getEmail());
                        databaseEstablishment.child(uniqID).setValue(establishments);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        else{

            // With no new image the record is written at once with the current ImageUrl; setValue
            // replaces the whole child, so every field comes from the form.
            Establishment establishments = new Establishment(uniqID, MemberNo, EstablishmentName, HeadName
                    , MobileNo, EmailID, ServiceDetails, WorkingHoures, IsOpen, Address, Latitude, Longitude, ImageUrl, user.getEmail());
            databaseEstablishment.child(uniqID).setValue(establishments);

        }

    }


    /**
     * Copies coordinates from a fresh GPSTracker when it reports a location is available.
     * Otherwise it shows the tracker's settings alert and, on Android 6.0 (API 23) and later, its
     * permission alert as well.
     */
    private void SetLatitudeLongitude() {

        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            editTextLatitude.setText(String.valueOf(gps.getLatitude()));
            editTextLongitude.setText(String.valueOf(gps.getLongitude()));

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               gps.showGrandGPS_PermissionAlert();
            }
        }

    }


    /**
     * Opens a system chooser for any image type; the result arrives in onActivityResult under
     * CHOOSE_IMAGE.
     */
    private void showImageChooser() {


        Intent intent=new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Shope"),CHOOSE_IMAGE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // The user icon item opens the account dialog with the logout option.
            case R.id.user_loged:
                showAboutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * For a signed-in user, loads the profile photo at 100x100, center-cropped, and sets it as a
     * circular icon on the user_loged item. If the load fails, the icon stays unchanged. The item
     * lookup is null-checked because the menu may lack that item.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        if (user != null) {
            Picasso.get().load(user.getPhotoUrl())
                    .resize(100,100)
                    .centerCrop()
                    .placeholder(R.drawable.app_logo1)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                            img.setCircular(true);
                            MenuItem settingsItem = menu.findItem(R.id.user_loged);
                            if (settingsItem != null) {
                                settingsItem.setIcon(img);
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

        String copyright = getString(R.string.app_copyright);
        if (user != null) {
            copyright += "\n\nGoogle User : " + user.getEmail();
            copyright += "\nDisplay Name : " + user.getDisplayName();
        } else {
            copyright += "\n\nGuest Login. \n\nYou can view the data but not allowed to edit it.";
        }

        builder.setMessage(copyright);

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout signs out of Firebase, closes this screen and opens the sign-in screen.
                FirebaseAuth.getInstance().signOut();
                finish();

                startActivity(new Intent(EstablishmentAddActivity.this,GoogleSignInActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Places the call directly with ACTION_CALL, which needs CALL_PHONE. Without that permission
     * it shows a toast and returns without requesting it.
     */
    private void Dail(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(this, "Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
            return;
        }else {
            startActivity(intent);
        }

    }

    /**
     * Puts the given text on the system clipboard as plain text and confirms with a toast.
     */
    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied to clipboard...", Toast.LENGTH_SHORT).show();
    }
}
