/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): a document that a
 * query found.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> fields) {
        super(id, fields);
    }
}
