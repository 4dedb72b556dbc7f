package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication's FirebaseUser: the signed-in account, without a photo.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null here; Firebase gives the account's photo URL, if set.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
