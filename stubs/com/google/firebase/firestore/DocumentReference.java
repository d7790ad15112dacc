/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore). FieldValue's server
 * timestamp is stored as the time of the write.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(new HashMap<String, Object>(), data);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // The options are ignored: this stub always merges into the stored fields, while
        // Firestore's SetOptions.mergeFields merges only the named fields.
        Map<String, Object> stored = firestore.documents(collection).get(id);
        return write(stored == null ? new HashMap<String, Object>() : new HashMap<>(stored), data);
    }

    private Task<Void> write(Map<String, Object> fields, Map<String, Object> data) {
        Date now = new Date();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            fields.put(field.getKey(), field.getValue() == FieldValue.SERVER_TIMESTAMP ? now : field.getValue());
        }
        firestore.documents(collection).put(id, fields);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Task<DocumentSnapshot> denial = firestore.denial(collection);
        if (denial != null) {
            return denial;
        }
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(collection).get(id)));
    }

    public Task<Void> delete() {
        firestore.documents(collection).remove(id);
        return Tasks.forResult(null);
    }
}
