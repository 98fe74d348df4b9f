// Local stand-in for com.google.firebase:firebase-firestore (CollectionReference). The real
// library is not served here and needs Google's servers; this one addresses a collection of the
// in-memory FirebaseFirestore store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.<Object[]>emptyList());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, FirebaseFirestore.checkSegment(documentPath, "document"));
    }

    /** A reference to a new document with a generated id. */
    public DocumentReference document() {
        return new DocumentReference(firestore, collectionPath, FirebaseFirestore.newId());
    }

    /** Stores the data as a new document with a generated id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference = document();
        firestore.write(collectionPath, reference.getId(), data);
        return Tasks.forResult(reference);
    }
}
