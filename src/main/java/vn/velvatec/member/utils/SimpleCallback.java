/*
 * Callback receiving any number of untyped arguments whose meaning caller and implementer agree
 * on.
 */
package vn.velvatec.member.utils;

public interface SimpleCallback {
    void callback(Object... objs);
}
