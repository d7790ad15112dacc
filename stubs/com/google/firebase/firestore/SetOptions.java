/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): merge() keeps the
 * fields that a write does not name.
 */
package com.google.firebase.firestore;

public class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
