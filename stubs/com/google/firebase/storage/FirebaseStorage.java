package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage: keeps each stored object as a file under
 * ${java.io.tmpdir}/firebase-storage-stub, at its storage path.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stub");

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
