package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's MutableData: the value a transaction handler reads
 * and replaces.
 */
public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toTree(value);
    }
}
