/*
 * Drives the sign-in, account and help flows of the app's first screens under Robolectric. It
 * answers the Google sign-in request by hand with a result Intent whose email and display-name
 * extras GoogleSignIn.getSignedInAccountFromIntent reads. The helpers chain the steps: launch
 * starts the manifest's launcher screen, chooser taps its sign-in button and hands back the
 * request to answer, and assertOpened checks which screen follows. The tests share the
 * FirebaseAuth user and data through Fixtures, so setUp resets that state before each test.
 */
package com.garrario.smartvillage;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private GoogleSignInActivity launch() {
        // Uses the manifest's launcher Intent rather than one naming a class, so the tests follow
        // whatever screen the manifest starts first.
        return Fixtures.start(GoogleSignInActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Returns the for-result request that the sign-in button starts, so the caller can answer that
     * same request with receiveResult; the action check stops the test if the button starts
     * anything else.
     */
    private static ShadowActivity.IntentForResult chooser(Activity activity) {
        activity.findViewById(R.id.btnSignIn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, chooser.intent.getAction());
        return chooser;
    }

    /**
     * Besides the class of the next started screen, the source screen must be finishing.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    // Sign in from the launcher lands on My Groups; once signed in, the launcher goes straight there.
    @Test
    public void signInLandsOnMyGroups() {
        GoogleSignInActivity activity = launch();
        shadowOf(activity).receiveResult(chooser(activity).intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "asha@mail.example").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Asha"));
        // Runs the work posted to the main looper so that the sign-in result has been handled
        // before the user and the next screen are checked.
        idleMainLooper();
        assertEquals("Asha", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertOpened(activity, AssoSubscribedActivity.class);

        assertOpened(launch(), AssoSubscribedActivity.class);
    }

    // Rule: a cancelled sign-in stays on the sign-in screen, signed out.
    @Test
    public void cancelledSignInStays() {
        GoogleSignInActivity activity = launch();
        // With null data, getSignedInAccountFromIntent fails with an ApiException carrying the
        // cancelled status 12501, which the screen must turn into the toast checked below without
        // signing anyone in.
        shadowOf(activity).receiveResult(chooser(activity).intent, Activity.RESULT_CANCELED, null);
        idleMainLooper();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivity().getAction()); // nothing after the chooser
        assertFalse(activity.isFinishing());
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the account dialog from the user_loged menu item, checks that it shows the signed-in
     * e-mail and name on consecutive lines, and confirms Logout with the positive button. The user
     * must then be signed out, and the sign-in screen must replace this one.
     */
    private static void logout(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.user_loged);
        String text = ((TextView) Fixtures.dialog().findViewById(android.R.id.message)).getText().toString();
        // The text is also the failure message, so a mismatch prints the whole dialog message.
        assertTrue(text, text.contains("User ID : asha@mail.example\nUser Name : Asha"));
        Fixtures.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertOpened(screen, GoogleSignInActivity.class);
    }

    // The account dialog on the places list and on a group's view, and its Logout.
    @Test
    public void accountDialogLogsOut() throws Exception {
        Fixtures.signIn("asha@mail.example", "Asha");
        logout(Fixtures.start(PlaceListActivity.class, new Intent(app, PlaceListActivity.class)));

        // Signs in again because the first logout signed the user out; the returned user feeds the
        // GroupMessagingTest helpers that build the Intent for the first of the user's groups.
        FirebaseUser user = Fixtures.signIn("asha@mail.example", "Asha");
        logout(Fixtures.start(AssociationViewActivity.class, GroupMessagingTest.openFirst(GroupMessagingTest.myGroups(user))));
    }

    /**
     * Picks the help menu item, then starts HelpActivity with the very Intent the screen sent, so
     * its extras reach the help screen, and compares the URL its WebView last loaded with the
     * expected link.
     */
    private static void help(Activity screen, int item, String link) {
        shadowOf(screen).clickMenuItem(item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Fixtures.start(HelpActivity.class, intent);
        assertEquals(link, shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());
    }

    // Each help menu opens HelpActivity on its page.
    @Test
    public void helpMenusOpenHelpPages() throws Exception {
        Fixtures.signIn("asha@mail.example", "Asha");
        help(Fixtures.start(PlaceListActivity.class, new Intent(app, PlaceListActivity.class)),
                R.id.place_help, "https://docs.example/AllGroups.html");
        help(Fixtures.start(AssoSubscribedActivity.class, new Intent(app, AssoSubscribedActivity.class)),
                R.id.subscribe_help, "https://groups-help.example/MyGroups.html");
        // AssociationListActivity gets the place id, name and address extras; each of the three
        // screens has its own help link.
        help(Fixtures.start(AssociationListActivity.class, new Intent(app, AssociationListActivity.class)
                        .putExtra("PlacesUniqID", "P1").putExtra("PlaceName", "Ville").putExtra("PlaceAddress", "North")),
                R.id.association_help, "https://helpsite.example/AllGroups.html");
    }

    // Rule: PlaceListActivity.IsSuperAdmin holds for its four fixed uids only.
    @Test
    public void superAdminsAreTheFixedUids() throws Exception {
        for (String uid : new String[]{"pxc1fmq2RfXxLSs9PpbDan0ygmA3", "3iY5N5YoajRDm2YfqPdKcRV0Z0J3",
                "mzV9DHDffaR74zi6nmlfiqhRJcf2", "OB3Lj8MF8HbwhMqtujikvfQPLaA3"}) {
            assertTrue(uid, PlaceListActivity.IsSuperAdmin(uid));
        }
        // A freshly signed-in test user's uid is not in the list.
        assertFalse(PlaceListActivity.IsSuperAdmin(Fixtures.signIn("asha@mail.example", "Asha").getUid()));
        // The first fixed uid without its last character fails too, so the check matches whole
        // uids, not prefixes.
        assertFalse(PlaceListActivity.IsSuperAdmin("pxc1fmq2RfXxLSs9PpbDan0ygmA"));
    }
}
