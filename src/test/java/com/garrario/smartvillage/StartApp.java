/*
 * Runs the app from its launcher screen under Robolectric as a command-line host rather than as a
 * check, and signs in through the chooser only when no user is signed in yet. It then starts the
 * screen the launcher asked for, if any, and prints the signed-in e-mail, that screen's action bar
 * title and the visible texts of its view tree.
 */
package com.garrario.smartvillage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The app's start under Robolectric, its host here (not a test: surefire's default names leave it out):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Demail=... -Dname=...]
 * Starts the launcher activity of the manifest, taps its sign-in button and answers the account chooser
 * as the host does, with the account given by -Demail and -Dname; then prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", "villager@mail.example");
        String name = System.getProperty("name", "Villager");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launch);
        ShadowActivity shadow = shadowOf(activity);
        // When a user is already signed in, the sign-in button is not tapped, and the launcher's
        // own next screen, if any, is read below.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            activity.findViewById(R.id.btnSignIn).performClick();
            ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
            Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                    .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
            shadow.receiveResult(chooser.intent, Activity.RESULT_OK, account);
            idleMainLooper();
        }
        // A null next Intent means the launcher started nothing, so the launcher's own screen is
        // printed.
        Intent next = shadow.getNextStartedActivity();
        Activity screen = next == null ? activity : start(next);
        System.out.println("Signed in as: " + FirebaseAuth.getInstance().getCurrentUser().getEmail());
        System.out.println("Screen: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Resolves the activity class named by the Intent's component and runs it through setup
     * (create, start, resume, visible). It then idles the main looper so the work the activity
     * posts at start is done before the caller reads it. A component that is not an Activity fails
     * with ClassCastException.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree. Buttons and text fields are
        // TextViews too, so their text is printed as well, depth-first with a two-space indent.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
