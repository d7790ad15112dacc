/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String name) {
        super(firestore, name, new HashMap<String, Object>(), null, Query.Direction.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collection, id);
    }

    /** Stores the data under a new id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids here are 20 hex characters of a UUID; Firestore draws its 20 from letters and
        // digits.
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        document.set(data);
        return Tasks.forResult(document);
    }
}
