// Stand-in for Cloud Firestore's write batch (Firebase is not served by any registry here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference ref, Map<String, ?> data) {
        writes.put(ref.path, new LinkedHashMap<String, Object>(data));
        return this;
    }

    /** Stores every write of the batch at once. */
    public Task<Void> commit() {
        // Committing again writes again in this stub; Firestore throws once a batch has been
        // committed.
        db.write(writes);
        return Tasks.forResult(null);
    }
}
