// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm.internal;

/**
 * Named by CoreModuleMediator only; the stand-in store has no native rows.
 */
public interface Row {
}
