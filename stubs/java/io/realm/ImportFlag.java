// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * Only named by CoreModuleMediator's signatures; the stand-in store takes no import flags.
 */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
