// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * The type of every class a Realm stores. The stand-in stores only classes that extend
 * RealmObject, which is how all the project's models are written.
 */
public interface RealmModel {
}
