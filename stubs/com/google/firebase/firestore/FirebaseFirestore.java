// Stand-in for Cloud Firestore (Firebase is not served by any registry here): one in-memory
// document database for the process. Results reach the app as Tasks and listener calls on the
// main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    /** Paths this process has read or written, as the device cache holds them. */
    final Set<String> cached = new HashSet<>();
    final List<Query.Listener> listeners = new ArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Stand-in only: empties the database, its cache and its listeners (tests and the start). */
    public static synchronized void reset() {
        instance = null;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Stores each write as Firestore would, then tells the snapshot listeners whose result changed. */
    void write(Map<String, Map<String, Object>> writes) {
        for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
            cached.add(write.getKey());
            if (write.getValue() == null) documents.remove(write.getKey());
            else documents.put(write.getKey(), normalize(write.getValue()));
        }
        for (Query.Listener listener : new ArrayList<>(listeners)) listener.refresh();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> normalize(Map<String, Object> map) {
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) stored.put(entry.getKey(), normalizeValue(entry.getValue()));
        return stored;
    }

    @SuppressWarnings("unchecked")
    private static Object normalizeValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof FieldValue) return new Date();
        if (value instanceof Map) return normalize((Map<String, Object>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(normalizeValue(item));
            return list;
        }
        return value;
    }
}
