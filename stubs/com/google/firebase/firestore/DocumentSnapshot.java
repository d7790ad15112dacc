/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): a copy of one
 * document as it was read. A missing document or field reads as null.
 */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Only four getters here; Firestore's snapshot also has exists, get and getData.
 */
public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields == null ? Collections.<String, Object>emptyMap() : new HashMap<>(fields);
    }

    public String getId() {
        return id;
    }

    public String getString(String field) {
        return (String) fields.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) fields.get(field);
    }

    public Date getDate(String field) {
        return (Date) fields.get(field);
    }
}
