// Stand-in for Cloud Firestore's document reference (Firebase is not served by any registry here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(db, path + "/" + id);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** CACHE fails for a document this process has never read or written. */
    public Task<DocumentSnapshot> get(Source source) {
        if (source == Source.CACHE && !db.cached.contains(path))
            return Tasks.forException(new FirebaseFirestoreException("Failed to get document from cache."));
        db.cached.add(path);
        Map<String, Object> data = db.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(path, data == null ? null : new LinkedHashMap<>(data)));
    }

    public Task<Void> set(Map<String, ?> data) {
        return write(new LinkedHashMap<String, Object>(data));
    }

    /** Fails when the document does not exist; otherwise changes only the given fields. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> current = db.documents.get(path);
        if (current == null)
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
        Map<String, Object> merged = new LinkedHashMap<>(current);
        // Keys are taken literally in this stub; Firestore's update reads dots in a key as a path
        // to a nested field.
        merged.putAll(data);
        return write(merged);
    }

    public Task<Void> delete() {
        return write(null);
    }

    private Task<Void> write(Map<String, Object> data) {
        db.write(Collections.singletonMap(path, data));
        return Tasks.forResult(null);
    }
}
