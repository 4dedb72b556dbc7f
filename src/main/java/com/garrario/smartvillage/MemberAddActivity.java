/*
 * Edits one resident record of an association under a place in the Firebase Realtime Database.
 * onCreate reads the place id, association id, an optional Member and a comma-separated editor
 * list from the Intent, fills the form, and decides which buttons and fields the signed-in user
 * may use. For an existing Member, onStart subscribes to that member's familyMembers node and
 * shows the entries in a horizontal list, and onStop detaches that listener. Save, Update, the up
 * arrow and Back all go through SaveResident, which parses the form, uploads a newly picked photo
 * to Firebase Storage if there is one, and then writes the Member under
 * residents/place/association/id.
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import com.squareup.picasso.Picasso;
import com.garrario.smartvillage.model.Member;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the views registered in onCreate and dispatches on view id in
 * onClick. The fields below hold the form widgets and the state shared by the lifecycle callbacks
 * and the save path.
 */
public class MemberAddActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that showImageChooser passes to startActivityForResult and that
     * onActivityResult matches.
     */
    private static final int CHOOSE_IMAGE = 101;
    Button bSave, bUpdate, bDelete;
    CheckBox CbLocked, CbGroupAdmin;

    TextView textViewEditorEmail, tvAddFamilyMember;
    ImageView imageViewPhoto;
    /**
     * Set only after a picture is picked. A non-null value tells SaveResident to upload the
     * ImageView's bitmap rather than reuse ImageUrl. It is reset to null when the picked image
     * cannot be decoded.
     */
    Uri uriImage;
    /**
     * Download URL of the member's photo. It is loaded from the Member in onCreate and replaced
     * after a successful upload. When no new image is picked, SaveResident writes it into the
     * record unchanged.
     */
    String ImageUrl;
    EditText editTextEmail, editTextMobileNo, editTextFamilyHead, editTextHouseName, editTextHouseId, editTextMemberNo, editTextGroupTitle, editTextGroupRank;
    EditText editTextLatitude, editTextLongitude, editTextMembers, editTextWorks, editTextThirdLine;
    GPSTracker gps;
    /**
     * Ids taken from the Intent. They form every database path used here and are also forwarded to
     * MemberFamilyAddAct.
     */
    String PlaceUniqID, AssoUniqID;
    /**
     * databaseResidents points at residents/PlaceUniqID/AssoUniqID. databaseMemFamily is assigned
     * only when a Member was passed in, so it stays null in add mode.
     */
    DatabaseReference databaseResidents, databaseMemFamily;
    String AssoShortName;

    FirebaseAuth mAuth;
    FirebaseUser user;

    /**
     * Comma-separated editor emails that IsAutorizedEditor splits. For an existing member,
     * onCreate appends the member's own email.
     */
    String AutorizedEditors = "";
    ProgressBar progressBar;
    /**
     * Null while adding a new member. Otherwise it is the record key that Update, the up arrow and
     * Back save to.
     */
    String MemberUniqID = null;
    LinearLayout linearLayoutMore;
    ImageButton imageButtonDail;
    /**
     * The Member passed as ResidentObj. A null value means add mode, where onStart and onStop skip
     * the family listener and only Save can be shown.
     */
    Member member = null;
    Context mContext;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FamilyMemAdapter mAdapter;
    private List<MemberFamily> memberFamilyList;
    /**
     * When Parcelablestate is true, onDataChange restores the horizontal list's scroll position
     * from this state after it rebuilds the adapter.
     */
    Parcelable state;

    boolean Parcelablestate = false;
    /**
     * Kept so that onStop detaches the same listener instance that onStart registered.
     */
    ValueEventListener familyListener;

    @Override
    protected void onStart() {

        super.onStart();
        // Only an existing member has a family node. In add mode databaseMemFamily is null, so no
        // listener is registered.
        if (member != null) {
            // addValueEventListener fires once with the current children and again after every
            // change under the node. Each call therefore rebuilds the whole list, with the
            // children ordered by their serialNo value.
            familyListener = databaseMemFamily.orderByChild("serialNo").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    int many = (int) snapshot.getChildrenCount();
                    // Once the member has at least one family entry, the Delete button is hidden,
                    // so a family head with entries cannot be deleted from this screen. With zero
                    // children, the visibility set in onCreate is left alone.
                    if (many > 0) {
                        bDelete.setVisibility(View.GONE);
                    }
                    // Cleared before refilling so that repeated callbacks do not append duplicate
                    // entries.
                    memberFamilyList.clear();
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        MemberFamily memberFamily = postSnapshot.getValue(MemberFamily.class);
                        memberFamilyList.add(memberFamily);
                    }
                    // A new adapter is built on every change, so both click listeners below are
                    // attached again each time.
                    mAdapter = new FamilyMemAdapter(memberFamilyList);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    if (Parcelablestate) {
                        mLayoutManager.onRestoreInstanceState(state);
                    }
                    // Clicking an entry opens MemberFamilyAddAct with the selected MemberFamily
                    // plus the same ids and editor list. The position indexes memberFamilyList,
                    // the same list the adapter was built from.
                    mAdapter.setOnItemClickListener(position -> {
                        Intent intent = new Intent(MemberAddActivity.this, MemberFamilyAddAct.class);
                        intent.putExtra("PlacesUniqID", PlaceUniqID);
                        intent.putExtra("AssoUniqID", AssoUniqID);
                        intent.putExtra("MemberUniqID", MemberUniqID);
                        intent.putExtra("FamilyHead", member.getFamilyHead());
                        intent.putExtra("MemberFamilyObj", memberFamilyList.get(position));
                        intent.putExtra("AutorizedEditors", AutorizedEditors);
                        startActivity(intent);
                    });

                    // Tapping an entry's photo shows it enlarged through ShowPhotoDlg, with the
                    // entry's name as the caption.
                    mAdapter.setOnPhotoClickListener(position -> {
                        ShowPhotoDlg(memberFamilyList.get(position).getImgPath(), memberFamilyList.get(position).getName());
                    });

                }

                // A cancelled read leaves the current list and adapter as they were.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: a listener exists only when a member was passed in.
        if (member != null) {
            databaseMemFamily.orderByChild("serialNo").removeEventListener(familyListener);
        }
    }

    /**
     * Shows a photo enlarged in a titleless dialog built from image_dialog, with the name
     * underneath. The Close button only dismisses the dialog.
     */
    private void ShowPhotoDlg(String imgPath, String name) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setPositiveButton("Close", (dialog, which) -> {

        });
        AlertDialog dialog = alert.create();
        View view = getLayoutInflater().inflate(R.layout.image_dialog, null);
        // A window feature has to be requested before the dialog is shown for the no-title request
        // to take effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photoView = (ImageView) view.findViewById(R.id.photoImg);
        TextView tv = (TextView) view.findViewById(R.id.name_text);
        tv.setText(name);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.prograssBar);
        // With a path, the spinner stays visible until Glide reports failure or readiness.
        // Returning false from both callbacks lets Glide go on with its normal handling of the
        // target.
        if (imgPath != null) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imgPath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(photoView);
        } else {
            // With no stored path, the camera placeholder is shown and the spinner is hidden at
            // once.
            photoView.setImageResource(R.drawable.icon_camera);
            progressBar.setVisibility(View.INVISIBLE);
        }

        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * When an authorized editor goes Back from an existing member, the form is saved. An
     * unparseable number field is reported with a toast instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (IsAutorizedEditor()) {
            if (MemberUniqID != null) {
                try {
                    SaveResident(MemberUniqID);
                } catch (NumberFormatException e) {
                    Toast.makeText(MemberAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Reads the Intent extras, binds the widgets and then applies permissions. Editors get
     * editable key fields. An existing member adds the family list and fills the form unless it is
     * locked for a non-editor. In add mode, only Save is revealed, and only to editors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_add);
        mContext = this;
        mAuth = FirebaseAuth.getInstance();
        // Read once here. It is used by every permission check and as the editor email written on
        // save.
        user = mAuth.getCurrentUser();
        Intent intent = getIntent();
        PlaceUniqID = intent.getStringExtra("PlacesUniqID");
        AssoUniqID = intent.getStringExtra("AssoUniqID");
        AssoShortName = intent.getStringExtra("AssoShortName");
        member = (Member) intent.getSerializableExtra("ResidentObj");
        AutorizedEditors = intent.getStringExtra("AutorizedEditors");
        // All residents of an association sit under residents/PlaceUniqID/AssoUniqID, keyed by
        // member id.
        databaseResidents = FirebaseDatabase.getInstance().getReference("residents").child(PlaceUniqID).child(AssoUniqID);
        editTextHouseId = findViewById(R.id.editTextHouseIdNo);
        // Prefills the house id with the association short name. The value is overwritten below
        // when an existing member is shown.
        editTextHouseId.setText(AssoShortName);

        editTextMemberNo = findViewById(R.id.editTextMemberNo);
        editTextHouseName = findViewById(R.id.editTextHouseName);
        editTextFamilyHead = findViewById(R.id.editTextFamilyHead);
        editTextThirdLine = findViewById(R.id.editTextThirdLine);
        editTextMobileNo = findViewById(R.id.editTextMobileNo);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextMembers = findViewById(R.id.editTextMembers);
        editTextWorks = findViewById(R.id.editTextWorks);
        editTextLatitude = findViewById(R.id.editTextLatitude);
        editTextLongitude = findViewById(R.id.editTextLongitude);
        textViewEditorEmail = findViewById(R.id.etEditorEmail);
        // Placeholder text that an existing member replaces with its own last editor.
        textViewEditorEmail.setText("Recently edited by : " + user.getEmail());

        imageButtonDail = findViewById(R.id.imageButtonDail);
        imageButtonDail.setOnClickListener(this);
        tvAddFamilyMember = findViewById(R.id.tvAddFamilyMembers);
        tvAddFamilyMember.setOnClickListener(this);

        linearLayoutMore = findViewById(R.id.leniorLayoutMore);

        CbLocked = findViewById(R.id.checkBoxLocked);
        CbGroupAdmin = findViewById(R.id.checkBoxAdmin);
        editTextGroupTitle = findViewById(R.id.editTextTitle);
        editTextGroupRank = findViewById(R.id.editTextRank);


        imageViewPhoto = findViewById(R.id.imgPhotoAsso);
        bSave = findViewById(R.id.btnSave);
        bUpdate = findViewById(R.id.btnUpdate);
        bDelete = findViewById(R.id.btnDelete);
        progressBar = findViewById(R.id.progressbar);
        imageViewPhoto.setOnClickListener(this);
        findViewById(R.id.imgButtonLatiLong).setOnClickListener(this);
        bSave.setOnClickListener(this);
        bDelete.setOnClickListener(this);
        bUpdate.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AssoShortName + " Member");
        // This check runs before the member's email is appended. Only editors in the original list
        // (or super admins) can change the member number, house id, lock, email and admin flag.
        if (IsAutorizedEditor()) {
            editTextMemberNo.setEnabled(true);
            editTextHouseId.setEnabled(true);
            CbLocked.setEnabled(true);
            editTextEmail.setEnabled(true);
            CbGroupAdmin.setEnabled(true);
        }

        if (member != null) {
            // This runs after the check above, so a member who is not in the original list can
            // afterwards use Update, Delete, the email field and the lock box. That member still
            // cannot change the member number, house id or admin flag. This extended list is also
            // passed on to the family screens.
            AutorizedEditors = AutorizedEditors + "," + member.getEmailId();
            MemberUniqID = member.getUniqId();
            // The member's family entries are stored under
            // familyMembers/place/association/memberId.
            databaseMemFamily = FirebaseDatabase.getInstance().getReference("familyMembers").child(PlaceUniqID).child(AssoUniqID).child(MemberUniqID);
            recyclerView = findViewById(R.id.RecyclerViewMembers);
            recyclerView.setSaveEnabled(true);
            recyclerView.setHasFixedSize(true);
            // Horizontal, non-reversed list of family entries. Its adapter is attached later, in
            // onStart's listener.
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            memberFamilyList = new ArrayList<>();
            if (IsAutorizedEditor()) {
                bUpdate.setVisibility(View.VISIBLE);
                bDelete.setVisibility(View.VISIBLE);
                editTextEmail.setEnabled(true);
                CbLocked.setEnabled(true);

            }
            // A locked member is hidden from anyone not in the extended editor list. A
            // non-cancelable dialog offers only Close, and the form is never filled.
            if (member.isLocked() && (!IsAutorizedEditor())) {
                new AlertDialog.Builder(this)
                        .setTitle("No Permission")
                        .setMessage("Sorry, no permission " + user.getEmail() + "\n\nFamily members only!...\n\nLocked Member.")
                        .setCancelable(false)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish(); // returns to previous activity
                            }
                        })
                        .show();
            } else {

                // Numbers are shown as text. SaveResident parses them back, so they must stay
                // numeric for a save to succeed.
                editTextMemberNo.setText(Integer.toString(member.getSerialNo()));
                editTextHouseId.setText(member.getHouseId());
                editTextHouseName.setText(member.getHouseName());
                editTextFamilyHead.setText(member.getFamilyHead());
                setTitle(member.getFamilyHead());
                editTextThirdLine.setText(member.getThirdLine());
                editTextMobileNo.setText(member.getMobileNo());
                editTextEmail.setText(member.getEmailId());
                editTextMembers.setText(member.getFamilyMembers());
                editTextWorks.setText(member.getWorks());
                // Coordinates are shown as their double text, for example 12.5. They also have to
                // parse as doubles on save.
                editTextLatitude.setText(String.valueOf(member.getLatitude()));
                editTextLongitude.setText(String.valueOf(member.getLongitude()));
                textViewEditorEmail.setText("Recently edited by : " + member.getEditorEmail());
                ImageUrl = member.getImgPath();
                CbLocked.setChecked(member.isLocked());
                CbGroupAdmin.setChecked(member.isGroupAdmin());
                editTextGroupTitle.setText(member.getGroupTitle());
                // The group rank is shown as text and parsed back with Integer.parseInt on save.
                editTextGroupRank.setText(Integer.toString(member.getGroupRank()));


                // Glide loads the stored photo only when the record has a path. Otherwise the
                // layout's default image stays.
                if (member.getImgPath() != null) {
                    Glide.with(mContext).load(ImageUrl).into(imageViewPhoto);

                }
            }

        } else {
            // Add mode: only editors see Save, which creates the record under a new key.
            if (IsAutorizedEditor()) {
                bSave.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Accepts only a successful CHOOSE_IMAGE result that carries a content Uri. The decoded bitmap
     * is shown at once, and it is what SaveResident later compresses and uploads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uriImage = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                imageViewPhoto.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
                // A Uri that cannot be decoded is dropped, so SaveResident makes no upload and
                // keeps the old ImageUrl.
                uriImage = null;
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        // Activity will return to the parent/previous activity
        if (itemId == android.R.id.home) {
            // For an existing member, editors save before leaving. If a number field fails to
            // parse, the toast is shown and true is returned without finishing, so the input can
            // be corrected. Non-editors and add mode just finish.
            if (IsAutorizedEditor()) {
                if (MemberUniqID != null) {
                    try {
                        SaveResident(MemberUniqID);
                    } catch (NumberFormatException e) {
                        Toast.makeText(MemberAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
            }

            finish();
            return true;

        }
        // Show Alert Dialog box to confirm Logout
        else if (itemId == R.id.user_loged) {
            // The user_loged item opens the about/logout dialog.
            showAboutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads the signed-in user's photo with Picasso, resized and center-cropped to 100 by 100.
     * When the bitmap arrives, it becomes a circular icon on the user_loged item. The failure and
     * placeholder callbacks do nothing, so the icon is left as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Picasso.get().load(user.getPhotoUrl()).resize(100, 100).centerCrop().placeholder(R.drawable.app_logo1).into(new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                MenuItem loged = menu.findItem(R.id.user_loged);
                if (loged != null) {
                    loged.setIcon(circularBitmapDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Delete, Save, Update and the location button require editor rights. Without them, an
        // indefinite Snackbar names the user, and its CLOSE action finishes the activity. The
        // photo, dial and add-family actions have no editor check here.
        switch (v.getId()) {
            case R.id.btnDelete:
                if (IsAutorizedEditor()) {
                    DeleteResident();
                } else {
                    Snackbar.make(v, user.getEmail() + ", No permission error!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }).show();
                }
                break;
            case R.id.btnSave:
                if (IsAutorizedEditor()) {
                    try {
                        // Passing null makes SaveResident push a new key and create a record.
                        // finish runs as soon as it returns, while the write, or an image upload
                        // it started, completes asynchronously.
                        SaveResident(null);
                        finish();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MemberAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(v, user.getEmail() + ", No permission error!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }).show();
                }
                break;
            case R.id.btnUpdate:
                if (IsAutorizedEditor()) {
                    try {
                        // Writes to the existing key. setValue replaces the whole record at that
                        // key with the form's values.
                        SaveResident(MemberUniqID);
                        finish();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MemberAddActivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(v, user.getEmail() + ", No permission error!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }).show();
                }
                break;
            case R.id.imgButtonLatiLong:
                if (IsAutorizedEditor()) {
                    // Fills the coordinate fields from the device location.
                    SetLatitudeLongitude();
                } else {
                    Snackbar.make(v, user.getEmail() + ", No permission error!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }).show();
                }
                break;

            case R.id.imgPhotoAsso:
                // Opens the image picker. The choice appears in the ImageView and is uploaded only
                // on the next save.
                showImageChooser();
                break;
            case R.id.imageButtonDail:
                // Dials the number currently in the mobile field, trimmed, after a confirmation
                // dialog.
                Dail(editTextMobileNo.getText().toString().trim());
                break;
            case R.id.tvAddFamilyMembers:
                // Adding family entries needs an existing member id. In add mode the tap does
                // nothing.
                if (member != null) {
                    Intent intent = new Intent(getApplicationContext(), MemberFamilyAddAct.class);
                    intent.putExtra("PlacesUniqID", PlaceUniqID);
                    intent.putExtra("AssoUniqID", AssoUniqID);
                    intent.putExtra("MemberUniqID", member.getUniqId());
                    intent.putExtra("FamilyHead", member.getFamilyHead());
                    intent.putExtra("AutorizedEditors", AutorizedEditors);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Grants editing to a super-admin uid, or to a user whose email exactly equals one
     * comma-separated entry after trimming. Example: for the list "x, y", the second entry " y" is
     * trimmed to "y" and matches an email of exactly "y". The comparison is case-sensitive. A null
     * email or a null list gives false.
     */
    private boolean IsAutorizedEditor() {
        if (PlaceListActivity.IsSuperAdmin(user.getUid())) {
            return true;
        }
        String email = user.getEmail();
        if (email != null && AutorizedEditors != null) {
            for (String editor : AutorizedEditors.split(",")) {
                if (editor.trim().equals(email)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Asks for confirmation and then deletes the record. If the record has a photo, the photo file
     * is deleted first, and the record is removed and the activity finished whether that deletion
     * succeeds or fails. Without a photo, both happen at once. Cancel only closes the dialog.
     */
    private void DeleteResident() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Warning");
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage("Are you sure want to delete " + member.getHouseId() + " ?");

        //  positive button
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (member.getImgPath() != null) {
                    // The storage path is built from the short name and member id, the same path
                    // SaveResident uploads to.
                    StorageReference storageResidentPhotoRef = FirebaseStorage.getInstance().getReference("residentpics/" + AssoShortName + "/" + member.getUniqId() + ".jpg");
                    storageResidentPhotoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            databaseResidents.child(member.getUniqId()).removeValue();
                            finish();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            databaseResidents.child(member.getUniqId()).removeValue();
                            finish();
                        }
                    });
                } else {
                    databaseResidents.child(member.getUniqId()).removeValue();
                    finish();
                }
            }


        });

        // Set the Negative button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If user click no then dialog box is canceled.
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Builds a Member from the form and writes it under databaseResidents. A null uniqId creates a
     * record under a pushed key; otherwise the given key is overwritten. All parsing happens
     * first, so a NumberFormatException from the member number, latitude, longitude or rank
     * reaches the caller before anything is written.
     */
    private void SaveResident(String uniqId) {

        // Integer.parseInt throws for empty or non-numeric text such as "" or "12a". Every caller
        // catches this and shows a toast.
        int SerialNo = Integer.parseInt(editTextMemberNo.getText().toString().trim());
        String HouseId = editTextHouseId.getText().toString().trim();
        String HouseName = editTextHouseName.getText().toString().trim();
        String FamilyHead = editTextFamilyHead.getText().toString().trim();
        String MobileNo = editTextMobileNo.getText().toString().trim();
        String EmailID = editTextEmail.getText().toString().trim();
        double Latitude = Double.parseDouble(editTextLatitude.getText().toString().trim());
        double Longitude = Double.parseDouble(editTextLongitude.getText().toString().trim());
        String FamilyMembers = editTextMembers.getText().toString().trim();
        String ThirdLine = editTextThirdLine.getText().toString().trim();
        String FamilyWorks = editTextWorks.getText().toString().trim();
        boolean isLocked = CbLocked.isChecked();
        boolean isGroupAdmin = CbGroupAdmin.isChecked();
        String GroupTitle = editTextGroupTitle.getText().toString().trim();
        int GroupRank = Integer.parseInt(editTextGroupRank.getText().toString().trim());
        String id;
        if (uniqId == null) {
            // push().getKey() generates a new unique child key on the client without writing
            // anything.
            id = databaseResidents.push().getKey();
        } else {
            id = uniqId;
        }

        // The key that the asynchronous completion listener below writes to.
        String finalUniqId = id;
        // Photo object path residentpics/AssoShortName/id.jpg, which DeleteResident also uses.
        StorageReference ImageStorageRef = FirebaseStorage.getInstance().getReference("residentpics/" + AssoShortName + "/" + id + ".jpg");
        // Only a newly picked image triggers an upload. Otherwise the record is written directly
        // with the existing ImageUrl.
        if (uriImage != null) {
            progressBar.setVisibility(View.VISIBLE);

            // The bytes come from the ImageView, which has shown the picked picture since
            // onActivityResult. They are re-encoded as JPEG at quality 100 before the upload.
            imageViewPhoto.setDrawingCacheEnabled(true);
            imageViewPhoto.buildDrawingCache();
            Bitmap bitmap = ((BitmapDrawable) imageViewPhoto.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            UploadTask uploadTask = ImageStorageRef.putBytes(data);

            // Chains the upload to getDownloadUrl. A failed upload rethrows its exception, so
            // uriTask fails instead of asking for the URL of a file that was not stored.
            Task<Uri> uriTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Continue with the task to get the download URL
                    return ImageStorageRef.getDownloadUrl();
                }

            });

            uriTask.addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        // On success, the new download URL replaces ImageUrl. The current user's
                        // email is stored as the editor shown later as "Recently edited by".
                        ImageUrl = task.getResult().toString(); // This is the path of the uploaded image
                        Member member = new Member(finalUniqId, SerialNo, HouseId, isLocked, false, HouseName, FamilyHead, MobileNo, EmailID, FamilyMembers, FamilyWorks, Latitude, Longitude, ImageUrl, user.getEmail(), ThirdLine, isGroupAdmin, GroupTitle, GroupRank);
                        databaseResidents.child(finalUniqId).setValue(member);
                        // The spinner is hidden only once the asynchronous chain completes.
                        progressBar.setVisibility(View.GONE);

                    } else {
                        // failed
                        Member member = new Member(finalUniqId, SerialNo, HouseId, isLocked, false, HouseName, FamilyHead, MobileNo, EmailID, FamilyMembers, FamilyWorks, Latitude, Longitude, ImageUrl, user.getEmail(), ThirdLine, isGroupAdmin, GroupTitle, GroupRank);
                        // If the upload or the URL lookup failed, the record is still written with
                        // the previous ImageUrl, so the text edits are kept.
                        databaseResidents.child(finalUniqId).setValue(member);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // No new image: the record is written synchronously from the form with the current
            // ImageUrl.
            Member member = new Member(id, SerialNo, HouseId, isLocked, false, HouseName, FamilyHead, MobileNo, EmailID, FamilyMembers, FamilyWorks, Latitude, Longitude, ImageUrl, user.getEmail(), ThirdLine, isGroupAdmin, GroupTitle, GroupRank);
            databaseResidents.child(id).setValue(member);
        }


    }

    /**
     * Fills latitude and longitude from a new GPSTracker when it reports that it can get a
     * location. Otherwise it shows the tracker's settings alert and, on Android 6.0 (API 23) and
     * later, its permission alert as well.
     */
    private void SetLatitudeLongitude() {
        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // Coordinates are written as text so that SaveResident parses them like typed values.
            editTextLatitude.setText(String.valueOf(latitude));
            editTextLongitude.setText(String.valueOf(longitude));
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
     * Opens a system chooser for any image type using ACTION_GET_CONTENT. The result returns to
     * onActivityResult under CHOOSE_IMAGE.
     */
    private void showImageChooser() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Family head"), CHOOSE_IMAGE);
    }

    private void showAboutDialog() {

        // Create a Alert Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title
        builder.setTitle("Smart Village (Groups)");
        // Set the alert dialog icon
        builder.setIcon(R.mipmap.ic_launcher);
        // Alert dialog Message
        String appText = getString(R.string.app_copyright);
        // Shows the signed-in email and display name, or a guest note when there is no user.
        if (user != null) {
            appText = appText + "\n\nGoogle User : " + user.getEmail();
            appText = appText + "\nDisplay Name : " + user.getDisplayName();
        } else {
            appText = appText + "\n\nGuest Login. \n\nYou can view the data but not allowed to edit it.";
        }
        builder.setMessage(appText);
        //  positive button
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Signs out of Firebase, closes this screen and opens GoogleSignInActivity so that
                // a user can sign in again.
                FirebaseAuth.getInstance().signOut();
                finish();
                Intent intent = new Intent(MemberAddActivity.this, GoogleSignInActivity.class);
                startActivity(intent);
            }
        });

        // Set the Negative button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If user click no then dialog box is canceled.
            }
        });

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    /**
     * Asks for confirmation before dialing, since ACTION_CALL places the call directly.
     */
    private void Dail(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // set title
        builder.setTitle("Phone Dial Warning");
        // set dialog icon and message
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Phone rates Apply...\nAre you sure want to dial?");

        //  positive button
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The tel: Uri is built from the trimmed number that onClick passes in.
                callIntent.setData(Uri.parse("tel:" + phone));
                // CALL_PHONE is checked at run time. Without it, only a toast is shown. With it,
                // the call starts and this activity finishes.
                if (ActivityCompat.checkSelfPermission(MemberAddActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MemberAddActivity.this, "Please enable phone call permission ...", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(callIntent);
                    finish();
                }

            }
        });

        // Set the Negative button
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If user click no then dialog box is canceled.
            }
        });

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }


    /**
     * Puts the message on the system clipboard as plain text with a fixed label and confirms with
     * a toast.
     */
    private void copyToClipBoard(String message) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text label", message);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(MemberAddActivity.this, "Copied to clipboard...", Toast.LENGTH_SHORT).show();

    }

}
