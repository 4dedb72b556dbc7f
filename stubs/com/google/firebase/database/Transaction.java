package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's Transaction: the handler that
 * DatabaseReference.runTransaction runs, and its result.
 */
public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        final Object value;

        Result(Object value) {
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.value);
    }
}
