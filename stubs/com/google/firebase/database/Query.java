package com.google.firebase.database;

import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's Query: a path of the in-process tree, its children
 * ordered by key or, after orderByChild, by that child's value.
 */
public class Query {

    final List<String> path;
    final String orderBy;

    Query(List<String> path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path);
    }

    /** Answers now with the current data and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
    }

    /** Stops answering this listener. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(listener);
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderBy);
    }
}
