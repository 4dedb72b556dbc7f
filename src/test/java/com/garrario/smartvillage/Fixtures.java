package com.garrario.smartvillage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Test helper: signs a user in through the stand-ins, seeds and reads the stand-in database. */
final class Fixtures {

    private Fixtures() {
    }

    /** Signs out, empties the database and drops the listeners of earlier tests' screens. */
    static void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        ((List<?>) ReflectionHelpers.getField(database, "registrations")).clear();
        database.getReference("").removeValue();
        idleMainLooper();
    }

    /** Stops the screen and starts it again, as a return from a child screen does: its database listeners stay as many. */
    static void restart(ActivityController<? extends Activity> screen) {
        idleMainLooper();
        List<?> listeners = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "registrations");
        int before = listeners.size();
        screen.pause().stop().restart().resume();
        idleMainLooper();
        assertEquals("database listeners after a restart", before, listeners.size());
    }

    /** Signs in the Google account with this e-mail and name, as the account chooser answers it. */
    static FirebaseUser signIn(String email, String name) throws Exception {
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        String token = GoogleSignIn.getSignedInAccountFromIntent(account).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        idleMainLooper();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idleMainLooper();
    }

    static DataSnapshot read(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleMainLooper();
        return result[0];
    }

    static <T> T read(String path, Class<T> type) {
        return read(path).getValue(type);
    }

    /** Starts an activity with the Intent its caller sends, through its whole start, and lets its data arrive. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    /** Answers the screen's photo chooser, as the gallery does, with a small picture. */
    static void pickPhoto(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        answer(activity, new Intent().setData(uri));
    }

    /** Answers the activity that the screen last started for a result, with RESULT_OK and this data. */
    static void answer(Activity activity, Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idleMainLooper();
    }

    /** The file that the Storage stand-in keeps for this path. */
    static File stored(String path) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stub"), path);
    }

    /** Grants the location permission and puts the GPS at this position. */
    static void gps(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lays out the list with this id on 1000 x 2000 pixels, so that its rows have views. */
    static RecyclerView laidOut(Activity activity, int id) {
        return laidOut(activity.findViewById(id));
    }

    /** Lays out the list on 1000 x 2000 pixels, so that its rows have views. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** The text of the view with this id in this row of the list, laid out first. */
    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) laidOut(rv).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Binds the row now at position from to the entry at position to, as the list does when it reuses a row. */
    @SuppressWarnings("unchecked")
    static View rebind(RecyclerView rv, int from, int to) {
        RecyclerView.ViewHolder holder = laidOut(rv).findViewHolderForAdapterPosition(from);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).onBindViewHolder(holder, to);
        return holder.itemView;
    }

    /** Checks that no photo load is bound to the image view with this id in the row, that could still fill it. */
    static void noPhotoLoad(View row, int id) {
        assertNull("a photo load bound to the row", new DrawableImageViewTarget((ImageView) row.findViewById(id)).getRequest());
    }

    /** The first view of this type in the tree, or null. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the search box and lets the adapter's filter, which runs on its own thread, publish its rows. */
    static void search(SearchView view, String text) {
        view.setQuery(text, false);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        idleMainLooper();
    }

    /** Creates the screen without starting it, so that no data has come yet, and types into its search box (menu item searchId). */
    static void searchBeforeData(Class<? extends Activity> type, Intent intent, int searchId) {
        Activity screen = Robolectric.buildActivity(type, intent).create().get();
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        search((SearchView) menu.findItem(searchId).getActionView(), "a");
    }

    /** The latest dialog shown. */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses this button of the latest dialog and lets its work run. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idleMainLooper();
    }

    /** Checks that Update and Delete show as given on an edit screen (who: the user, for the message), Save never. */
    static void editButtons(Activity screen, String who, int shown) {
        assertEquals(who, shown, screen.findViewById(R.id.btnUpdate).getVisibility());
        assertEquals(who, shown, screen.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSave).getVisibility());
    }
}
