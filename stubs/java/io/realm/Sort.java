// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
