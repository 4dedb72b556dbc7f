package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's GoogleSignInAccount: the account the host's chooser picked. Its
 * ID token carries the e-mail and the display name, one per line, for the FirebaseAuth stand-in.
 */
public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return email + "\n" + (displayName == null ? "" : displayName);
    }
}
