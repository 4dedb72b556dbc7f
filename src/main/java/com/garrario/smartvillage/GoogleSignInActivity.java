/*
 * Entry screen that sends an already signed-in Firebase user straight to AssoSubscribedActivity,
 * and otherwise runs Google sign-in and exchanges the Google ID token for a Firebase credential.
 * onActivityResult receives the Google result and passes the token to firebaseAuthWithGoogle,
 * which opens the groups screen on success. The notification channel is created before any of this
 * on every launch.
 */
package com.garrario.smartvillage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * The launcher. A signed-in user goes straight on to My Groups; anyone else signs in with Google
 * first. Logout and the notifications lead back here.
 */
public class GoogleSignInActivity extends AppCompatActivity {

    /**
     * Request code that ties onActivityResult to the sign-in intent started below.
     */
    private static final int RC_SIGN_IN = 9001;
    // The OAuth web client id of the Firebase project; a placeholder here.
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID";

    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the early return, so the channel exists even when the user is already signed
        // in.
        createNotificationChannel();

        mAuth = FirebaseAuth.getInstance();
        // A cached Firebase session skips the layout and the Google client entirely.
        if (mAuth.getCurrentUser() != null) {
            openMyGroups();
            return;
        }

        setContentView(R.layout.google_sign_in_activity);
        // requestIdToken is required because firebaseAuthWithGoogle signs in to Firebase with the
        // account's ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEB_CLIENT_ID)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    /**
     * The channel MyNotificationManager posts on. Creating an existing channel again changes
     * nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SmartVillage", "SmartVillage",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Group messages");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails, which the
            // catch below handles.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Cancelled or failed: stay here.
                Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // Only the ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Registering with the activity removes the listener when the activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                openMyGroups();
            } else {
                Toast.makeText(this, "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMyGroups() {
        startActivity(new Intent(this, AssoSubscribedActivity.class));
        // Finishing removes the sign-in screen from the back stack, so Back does not return to it.
        finish();
    }
}
