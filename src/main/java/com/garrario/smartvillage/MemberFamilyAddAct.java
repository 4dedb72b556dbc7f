/*
 * Shows one family-member record that belongs to a member and lets an authorised user add, edit or
 * delete it in the Firebase Realtime Database, with an optional photo in Firebase Storage.
 * onCreate reads the place, association and member IDs from the intent and may also read a
 * MemberFamily object; that object being present puts the screen in edit mode (Update and Delete),
 * and its absence puts it in add mode (Save). IsResidenceEditor decides which buttons appear and
 * is checked again before Update and Delete act. A photo picked through showImageChooser comes
 * back in onActivityResult and is kept in uriImage, and SaveResident uploads it before writing the
 * record only when uriImage is set. Save and Update close the screen as soon as SaveResident
 * returns, so a photo upload and its record write finish in callbacks after that.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MemberFamilyAddAct extends AppCompatActivity implements View.OnClickListener {
        FirebaseAuth mAuth;
        DatabaseReference databaseMemFamily;
        Button bSave, bDelete, bUpdate;
        ImageView imageViewPhoto;
        ProgressBar progressBar;
        TextView editTextName, editTextSrlNo, editTextEmail, editTextMobileNo, editTextRelation, editTextProfession, tvEditorEmail, tvHeading;

        /**
         * Set from the loaded record in edit mode and left null in add mode.
         */
        String MemFamilyUniqID = null;

        /**
         * AutorizedEditors is a comma-separated list of email addresses that IsResidenceEditor
         * matches against the signed-in user's email.
         */
        String PlaceUniqID, AssoUniqID, MemberUniqID, AutorizedEditors, FamilyHead;

        /**
         * Request code for the image chooser, so onActivityResult can tell its own result from
         * others.
         */
        private static final int CHOOSE_IMAGE = 101;

        /**
         * Non-null only in edit mode, where it holds the record passed in by the caller.
         */
        MemberFamily fmMember = null;

        /**
         * Holds the existing photo URL in edit mode, or the download URL after a successful
         * upload, and is written into every saved record; it stays null in add mode until a photo
         * uploads.
         */
        String ImageUrl;
    Context mContext;
        /**
         * Set only after a picked image decodes successfully; a non-null value makes SaveResident
         * upload the photo.
         */
        Uri uriImage;
        FirebaseUser user;

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.member_family_add);

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Family Member");

            mContext = this;
            mAuth = FirebaseAuth.getInstance();
            // A signed-in user is expected, since IsResidenceEditor and SaveResident call methods
            // on user without checking it for null.
            user = mAuth.getCurrentUser();

            Intent myIntent = getIntent();

            // The three IDs become path segments of the database reference below, so the caller
            // has to supply all of them.
            PlaceUniqID = myIntent.getStringExtra("PlacesUniqID");
            AssoUniqID = myIntent.getStringExtra("AssoUniqID");
            MemberUniqID = myIntent.getStringExtra("MemberUniqID");
            FamilyHead = myIntent.getStringExtra("FamilyHead");

            fmMember = (MemberFamily) myIntent.getSerializableExtra("MemberFamilyObj");
            AutorizedEditors = myIntent.getStringExtra("AutorizedEditors");

            // Points at familyMembers/<place>/<association>/<member>; each family member is a
            // child under it, keyed by its unique ID.
            databaseMemFamily = FirebaseDatabase.getInstance().getReference("familyMembers").child(PlaceUniqID).child(AssoUniqID).child(MemberUniqID);

            editTextSrlNo = (TextView) findViewById(R.id.editTextNo);
            editTextName = (TextView) findViewById(R.id.editTextName);
            editTextRelation = (TextView) findViewById(R.id.editTexteRelation);
            editTextProfession = (TextView) findViewById(R.id.editTextProfession);
            editTextMobileNo = (TextView) findViewById(R.id.editTextMobileNo);
            editTextEmail = (TextView) findViewById(R.id.editTextEmail);
            tvEditorEmail = (TextView) findViewById(R.id.tvEditorEmail);

            tvHeading = (TextView) findViewById(R.id.tvHeadLine);
            tvHeading.setText("Family member of " + FamilyHead);

            bSave = (Button) findViewById(R.id.btnSave);
            bSave.setOnClickListener(this);

            bUpdate = (Button) findViewById(R.id.btnUpdate);
            bUpdate.setOnClickListener(this);

            bDelete = (Button) findViewById(R.id.btnDelete);
            bDelete.setOnClickListener(this);

            progressBar = (ProgressBar) findViewById(R.id.progressbar);

            imageViewPhoto = (ImageView) findViewById(R.id.imgPhotoAsso);
            imageViewPhoto.setOnClickListener(this);

            if (fmMember != null) {
                AutorizedEditors = AutorizedEditors + "," + fmMember.getEmailId();
                MemFamilyUniqID = fmMember.getUniqId();
                // The serial number is stored as an int and shown as text; SaveResident parses it
                // back.
                editTextSrlNo.setText(Integer.toString(fmMember.getSerialNo()));
                editTextName.setText(fmMember.getName());
                editTextRelation.setText(fmMember.getReleation());
                editTextProfession.setText(fmMember.getProfession());
                editTextMobileNo.setText(fmMember.getMobileNo());
                editTextEmail.setText(fmMember.getEmailId());
                tvEditorEmail.setText("Recently edited by : " + fmMember.getEditorEmailId());

                ImageUrl = fmMember.getImgPath();

                // Glide loads the stored photo only when the record has an image path.
                if (fmMember.getImgPath() != null) {
                    Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);
                }

                // Update and Delete become visible only for editors; for everyone else they keep
                // the visibility set in the layout.
                if (IsResidenceEditor()) {
                    bUpdate.setVisibility(View.VISIBLE);
                    bDelete.setVisibility(View.VISIBLE);
                }
            } else {
                // Add mode: only editors get the Save button.
                if (IsResidenceEditor()) {
                    bSave.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The action-bar up arrow just closes this screen.
            if (id == android.R.id.home) {
                this.finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // The result is used only when it answers this screen's chooser request, was not
            // cancelled, and carries a content URI.
            if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
                uriImage = data.getData();
                try {
                    // The decoded bitmap is shown as a preview, and SaveResident later reads the
                    // bytes back from this ImageView, not from the URI.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                    imageViewPhoto.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the URI after a failed decode stops SaveResident from uploading, so
                    // the previous ImageUrl is kept.
                    uriImage = null;
                }
            }
        }

        private boolean IsResidenceEditor() {
            if (PlaceListActivity.IsSuperAdmin(user.getUid())) {
                return true;
            } else if (AutorizedEditors != null && user.getEmail() != null) {
                for (String editor : AutorizedEditors.split(",")) {
                    if (editor.trim().equals(user.getEmail())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSave:
                    try {
                        // Passing null makes SaveResident create a new push key, so Save always
                        // adds a new child.
                        SaveResident(null);
                        // This runs only when the serial number parsed, because a
                        // NumberFormatException skips it and leaves the screen open with the
                        // toast.
                        finish();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MemberFamilyAddAct.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnUpdate:
                    try {
                        // Permission is checked again here; a non-editor saves nothing, but the
                        // screen still closes.
                        if (IsResidenceEditor()) {
                            // Reusing the existing unique ID overwrites the same child and keeps
                            // the storage path for the photo.
                            SaveResident(fmMember.getUniqId());
                        }
                        finish();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MemberFamilyAddAct.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.imgPhotoAsso:
                    showImageChooser();
                    break;
                case R.id.btnDelete:
                    // Delete checks the editor rule again before asking for confirmation.
                    if (IsResidenceEditor()) {
                        DeleteResident();
                    } else {
                        // A non-editor gets an indefinite snackbar whose CLOSE action closes the
                        // screen.
                        Snackbar.make(view, user.getEmail() + ", No permission error!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                    break;
            }
        }

        /**
         * Opens the system picker for any image type; the result arrives in onActivityResult under
         * CHOOSE_IMAGE.
         */
        private void showImageChooser() {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Family head"), CHOOSE_IMAGE);
        }

        /**
         * Nothing is removed until the user presses Delete in the confirmation dialog.
         */
        private void DeleteResident() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete Warning");
            builder.setIcon(android.R.drawable.ic_delete);
            builder.setMessage("Are you sure want to delete " + fmMember.getName() + " ?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    // Remove the stored photo first (if any), then the database entry either way
                    if (fmMember.getImgPath() != null) {
                        // This path has to match the one SaveResident uploads to:
                        // familyMemPics/<AssoUniqID>/<uniqId>.jpg.
                        StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("familyMemPics/" + AssoUniqID + "/" + fmMember.getUniqId() + ".jpg");
                        ImageStorageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Both the success and failure handlers remove the database entry,
                                // so a missing or undeletable photo does not block deleting the
                                // record.
                                databaseMemFamily.child(fmMember.getUniqId()).removeValue();
                                finish();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                databaseMemFamily.child(fmMember.getUniqId()).removeValue();
                                finish();
                            }
                        });
                    } else {
                        databaseMemFamily.child(fmMember.getUniqId()).removeValue();
                        finish();
                    }
                }
            });

            // Cancel only dismisses the dialog; the record and the screen stay as they are.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
               }
            });

            AlertDialog ad=builder.create();
            ad.show();
        }

        /**
         * Builds a MemberFamily from the input fields and writes it with setValue at child UniqID,
         * which replaces the whole child; a null UniqID gets a new key. Without a new photo the
         * write happens at once, and with one it happens in the upload callback.
         */
        private void SaveResident(String UniqID) {
            // The serial number field must hold a whole number. parseInt throws on empty or other
            // text, and nothing is written; Save and Update then show a toast and keep the screen.
            int SerialNo = Integer.parseInt(editTextSrlNo.getText().toString().trim());
            String Name = editTextName.getText().toString().trim();
            String Relation = editTextRelation.getText().toString().trim();
            String Profession = editTextProfession.getText().toString().trim();
            String MobileNo = editTextMobileNo.getText().toString().trim();
            String EmailID = editTextEmail.getText().toString().trim();



            if (UniqID == null) {
                // push().getKey() makes a unique, time-ordered key on the device without writing
                // anything yet.
                UniqID = databaseMemFamily.push().getKey();
            }

            // The file is named after the record ID, so saving a new photo for the same record
            // overwrites the same object.
            StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("familyMemPics/" + AssoUniqID + "/" + UniqID + ".jpg");

            if (uriImage != null) {

                progressBar.setVisibility(View.VISIBLE);
                // Get the data from an ImageView as bytes
                imageViewPhoto.setDrawingCacheEnabled(true);
                imageViewPhoto.buildDrawingCache();

                // The cast holds after a pick, because setImageBitmap in onActivityResult wraps
                // the picked bitmap in a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // JPEG at quality 100, at the bitmap's full size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] data = baos.toByteArray();
                // A final copy is needed because UniqID may be reassigned above, and the anonymous
                // callback can only capture final or effectively final locals.
                final String finalUniqId = UniqID;
                UploadTask uploadTask = ImageStorageRef.putBytes(data);

                // Chains the upload with a download-URL request; rethrowing the upload's exception
                // makes the chained task fail, so onComplete sees the failure.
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
                    public void onComplete(Task<Uri> task)
                    {
                        if (task.isSuccessful()) {
                            // The new URL is stored in the field so that it goes into the saved
                            // record.
                            ImageUrl = task.getResult().toString();

                            MemberFamily memFamily = new MemberFamily(finalUniqId, SerialNo, ImageUrl, Name, Relation, Profession, MobileNo, EmailID, user.getEmail());

                            databaseMemFamily.child(finalUniqId).setValue(memFamily);

                            progressBar.setVisibility(View.GONE);

                        } else {
                            // If the upload or the URL request fails, the record is still written,
                            // using the previous ImageUrl (the old URL in edit mode, null in add
                            // mode).
                            MemberFamily memFamily = new MemberFamily(finalUniqId, SerialNo, ImageUrl, Name, Relation, Profession, MobileNo, EmailID, user.getEmail());

                            databaseMemFamily.child(finalUniqId).setValue(memFamily);

                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                // With no new photo the record is written at once, carrying the current ImageUrl.
                MemberFamily memFamily = new MemberFamily(UniqID, SerialNo, ImageUrl, Name, Relation, Profession, MobileNo, EmailID, user.getEmail());

                databaseMemFamily.child(UniqID).setValue(memFamily);
            }
        }
    }
