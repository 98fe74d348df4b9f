/*
 * Declares four named loading modes as a plain enum with no fields or behaviour.
 */
package vn.velvatec.core.models;

public enum LoadingMode {
    REFRESH,
    LOAD_MORE,
    FIRST_LOAD,
    BLOCK_UI_LOAD
}
