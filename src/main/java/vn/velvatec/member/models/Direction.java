/*
 * Three constants, HORIZONTAL, VERTICAL and GRID, with no fields or methods.
 */
package vn.velvatec.member.models;

public enum Direction {
    HORIZONTAL, VERTICAL, GRID
}
