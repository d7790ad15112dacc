/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): the server timestamp
 * marker, replaced by the time of the write.
 */
package com.google.firebase.firestore;

/**
 * Only serverTimestamp here; Firestore's FieldValue also has delete, increment and array
 * operations.
 */
public class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
