// Local stand-in for com.google.firebase:firebase-storage (FirebaseStorage). The real library is
// not served here and needs Google's servers; this one keeps each bucket as a folder under the
// temporary directory (java.io.tmpdir/firebase-storage/<bucket>).
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private final File bucketDir;

    private FirebaseStorage(File bucketDir) {
        this.bucketDir = bucketDir;
    }

    /** The storage of a bucket given as "gs://bucket" or "bucket". */
    public static synchronized FirebaseStorage getInstance(String url) {
        String bucket = url == null ? "" : url.trim();
        if (bucket.startsWith("gs://")) {
            bucket = bucket.substring("gs://".length());
        }
        while (bucket.endsWith("/")) {
            bucket = bucket.substring(0, bucket.length() - 1);
        }
        if (bucket.isEmpty() || bucket.contains("/")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
        }
        FirebaseStorage storage = INSTANCES.get(bucket);
        if (storage == null) {
            File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
            storage = new FirebaseStorage(new File(root, bucket));
            INSTANCES.put(bucket, storage);
        }
        return storage;
    }

    /** A reference to the object at the path inside the bucket. */
    public StorageReference getReference(String location) {
        String path = location == null ? "" : location;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (String segment : path.split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("Invalid storage path: " + location);
            }
        }
        return new StorageReference(path.isEmpty() ? bucketDir : new File(bucketDir, path));
    }
}
