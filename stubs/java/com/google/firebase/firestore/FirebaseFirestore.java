// Local stand-in for com.google.firebase:firebase-firestore (FirebaseFirestore). The real library
// is not served here and needs Google's servers; this one is an in-memory document store for the
// process: collections of documents (field maps) addressed by path, with sub-collections under
// documents. Writes complete at once; values are stored the way Firestore stores them (whole
// numbers as Long, fractions as Double, Date as Timestamp).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseFirestore instance;

    /** Collection path -> (document id -> fields), documents ordered by id as Firestore lists them. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkSegment(collectionPath, "collection"));
    }

    // ---- store, used by the references and queries of this package ----

    static String checkSegment(String name, String what) {
        if (name == null) {
            throw new NullPointerException("Provided " + what + " path must not be null.");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Provided " + what + " path must not be empty.");
        }
        return name;
    }

    static String newId() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        Map<String, Object> fields = docs == null ? null : docs.get(id);
        return fields == null ? null : copyFields(fields);
    }

    synchronized void write(String collectionPath, String id, Map<String, Object> fields) {
        collections.computeIfAbsent(collectionPath, k -> new TreeMap<>()).put(id, copyFields(fields));
    }

    /** Merges the fields into an existing document; false when there is no such document. */
    synchronized boolean merge(String collectionPath, String id, Map<String, Object> fields) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        Map<String, Object> existing = docs == null ? null : docs.get(id);
        if (existing == null) {
            return false;
        }
        existing.putAll(copyFields(fields));
        return true;
    }

    /** The documents of a collection, ordered by id, as (id, fields copy) pairs. */
    synchronized List<Map.Entry<String, Map<String, Object>>> list(String collectionPath) {
        List<Map.Entry<String, Map<String, Object>>> result = new ArrayList<>();
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                result.add(new java.util.AbstractMap.SimpleImmutableEntry<>(doc.getKey(), copyFields(doc.getValue())));
            }
        }
        return result;
    }

    static Map<String, Object> copyFields(Map<String, Object> fields) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            copy.put(field.getKey(), normalize(field.getValue()));
        }
        return copy;
    }

    /** Converts a value to the form Firestore stores, copying containers. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof Iterable) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                copy.add(normalize(item));
            }
            return copy;
        }
        return value;
    }

    /** Equality as a Firestore filter sees it: numbers compare by value (1 equals 1.0). */
    static boolean valuesEqual(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            if ((stored instanceof Long) && (wanted instanceof Long)) {
                return stored.equals(wanted);
            }
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }
}
