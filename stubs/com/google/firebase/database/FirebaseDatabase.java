package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database: keeps the whole tree in this process, as nested maps
 * (children sorted by key) with String, Boolean, Long and Double leaves, and answers the value
 * listeners on the main thread. Each write replaces the maps along its path, so a snapshot never
 * changes once taken. Clear it with getReference("").removeValue().
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object NONE = new Object();
    /** Beans map to and from the tree by their getters and setters. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);

    private Object root;
    private long lastPush;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeIf(String::isEmpty);
        return parts;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, toTree(value));
        post(this::dispatch);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** The tree form of a value, numbers as Long (whole) or Double, as Firebase stores them. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 1e18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (!(value instanceof Map)) return toTree(MAPPER.convertValue(value, Map.class));
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) map.put(String.valueOf(entry.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    static <T> T fromTree(Object value, Class<T> valueType) {
        return value == null ? null : MAPPER.convertValue(value, valueType);
    }

    /** A key that sorts after every key made before it, as Firebase's push ids do. */
    synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        char[] chars = new char[11];
        long n = lastPush;
        for (int i = chars.length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (n & 63));
            n >>>= 6;
        }
        return new String(chars);
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        synchronized (this) {
            registrations.add(registration);
        }
        post(() -> deliver(registration));
    }

    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private void dispatch() {
        List<Registration> list;
        synchronized (this) {
            list = new ArrayList<>(registrations);
        }
        for (Registration registration : list) {
            if (registration.last != NONE) deliver(registration);
        }
    }

    /** Answers a listener with the data at its path, unless it already has exactly that. */
    private void deliver(Registration registration) {
        Object value;
        synchronized (this) {
            if (!registrations.contains(registration)) return;
            value = get(registration.query.path);
            if (registration.last != NONE && Objects.equals(registration.last, value)) return;
            registration.last = value;
            if (registration.once) registrations.remove(registration);
        }
        registration.listener.onDataChange(registration.query.snapshot(value));
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last = NONE;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
