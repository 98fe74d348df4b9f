// Local stand-in for com.google.firebase:firebase-firestore (Query). The real library is not
// served here and needs Google's servers; queries run over the in-memory FirebaseFirestore store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> equalityFilters;

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> equalityFilters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.equalityFilters = equalityFilters;
    }

    /** A new query that also requires the field to equal the value. */
    public Query whereEqualTo(String field, Object value) {
        FirebaseFirestore.checkSegment(field, "field");
        List<Object[]> filters = new ArrayList<>(equalityFilters);
        filters.add(new Object[]{field, FirebaseFirestore.normalize(value)});
        return new Query(firestore, collectionPath, Collections.unmodifiableList(filters));
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.list(collectionPath)) {
            if (matches(doc.getValue())) {
                matches.add(new DocumentSnapshot(doc.getKey(), doc.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Object[] filter : equalityFilters) {
            String field = (String) filter[0];
            // A document without the field never matches, not even a null value.
            if (!fields.containsKey(field) || !FirebaseFirestore.valuesEqual(fields.get(field), filter[1])) {
                return false;
            }
        }
        return true;
    }
}
