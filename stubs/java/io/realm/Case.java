// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * How string conditions compare: exactly, or ignoring upper/lower case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
