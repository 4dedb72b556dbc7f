package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's GoogleAuthProvider: turns a Google account's ID token
 * (from the GoogleSignInAccount stand-in: its e-mail and display name) into a credential.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
