// Local stand-in for com.google.firebase:firebase-firestore (DocumentReference). The real library
// is not served here and needs Google's servers; this one addresses a document of the in-memory
// FirebaseFirestore store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A sub-collection under this document. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore,
                this.collectionPath + "/" + id + "/" + FirebaseFirestore.checkSegment(collectionPath, "collection"));
    }

    /** Replaces the document's fields with the data, creating the document if needed. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.write(collectionPath, id, data);
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.merge(collectionPath, id, data)) {
            return Tasks.forException(new FirebaseException(
                    "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
        }
        return Tasks.forResult(null);
    }
}
