// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm.internal;

/**
 * Named by CoreModuleMediator and the generated proxy classes only; the stand-in store has no
 * native schema.
 */
public final class OsObjectSchemaInfo {
}
