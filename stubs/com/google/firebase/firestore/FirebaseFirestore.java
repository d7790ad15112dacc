/*
 * Replacement for Cloud Firestore, a server that can't be had here: collections of documents kept
 * in memory for the life of the process. Results come as completed Tasks, whose listeners run on
 * the main thread. A test may deny the reads of some collections, as the server's rules would.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Collection name to document id to fields. */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Set<String> denied = new HashSet<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        // Any name is accepted here; Firestore throws IllegalArgumentException for a path with an
        // even number of segments.
        return new CollectionReference(this, name);
    }

    /** Only a test's own call denies reads; none are denied otherwise. */
    public void setReadsDeniedForTesting(String... collections) {
        denied.clear();
        denied.addAll(Arrays.asList(collections));
    }

    /** A failed read if the collection's reads are denied, else null. */
    <T> Task<T> denial(String collection) {
        return denied.contains(collection)
                ? Tasks.<T>forException(new IllegalStateException("PERMISSION_DENIED: " + collection)) : null;
    }

    Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }
}
