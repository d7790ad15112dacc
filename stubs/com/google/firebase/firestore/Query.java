/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): equality filters,
 * ordering and a limit, applied when get() runs.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> equalities;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> equalities,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.equalities = equalities;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(equalities);
        more.put(field, value);
        return new Query(firestore, collection, more, orderField, direction, limit);
    }

    public Query orderBy(String field, Direction direction) {
        // A later orderBy replaces the earlier one here; Firestore adds it as a further sort key.
        return new Query(firestore, collection, equalities, field, direction, limit);
    }

    public Query limit(long limit) {
        // No check is made here; Firestore throws IllegalArgumentException for a limit that is not
        // positive.
        return new Query(firestore, collection, equalities, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        Task<QuerySnapshot> denial = firestore.denial(collection);
        if (denial != null) {
            return denial;
        }
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        // Results follow insertion order here, and sorting keeps that order for ties; Firestore
        // orders by document id instead.
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collection).entrySet()) {
            Map<String, Object> fields = document.getValue();
            boolean matches = orderField == null || fields.containsKey(orderField);
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                matches &= fields.containsKey(equality.getKey())
                        && Objects.equals(fields.get(equality.getKey()), equality.getValue());
            }
            if (matches) {
                found.add(new QueryDocumentSnapshot(document.getKey(), fields));
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = new Comparator<QueryDocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Comparable<Object> x = (Comparable<Object>) a.fields.get(orderField);
                    Object y = b.fields.get(orderField);
                    // Mixed value types throw ClassCastException here; Firestore ranks types in a
                    // fixed order.
                    return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                }
            };
            Collections.sort(found, direction == Direction.DESCENDING ? Collections.reverseOrder(order) : order);
        }
        if (found.size() > limit) {
            found = found.subList(0, (int) limit);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
