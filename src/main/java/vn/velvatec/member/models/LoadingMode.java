/*
 * Four constants naming loading modes; their declaration order fixes each ordinal().
 */
package vn.velvatec.member.models;

public enum LoadingMode {
    REFRESH,
    LOAD_MORE,
    BLOCK_UI_LOAD,
    FIRST_LOAD
}
