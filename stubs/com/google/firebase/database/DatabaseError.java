package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError: what a failed transaction reports.
 */
public class DatabaseError {

    DatabaseError() {
    }
}
