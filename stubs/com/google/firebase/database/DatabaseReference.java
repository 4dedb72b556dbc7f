package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes a path of the
 * tree that FirebaseDatabase keeps in this process.
 */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(childPath);
    }

    /** A new child with a fresh key that sorts after the earlier ones. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes a bean, a Map, a String, a number or a Boolean; null removes. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs the handler on the main thread with the current value and writes what it returns; if
     * the handler throws, nothing is written and onComplete gets an error with committed false.
     */
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            Object value = database.get(path);
            Transaction.Result result;
            try {
                result = handler.doTransaction(new MutableData(value));
            } catch (Throwable e) {
                Log.w("Transaction", "Caught exception in transaction handler", e);
                handler.onComplete(new DatabaseError(), false, snapshot(value));
                return;
            }
            database.set(path, result.value);
            handler.onComplete(null, true, snapshot(database.get(path)));
        });
    }
}
