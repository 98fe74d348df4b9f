/*
 * Immutable event carrying one int height value fixed at construction.
 */
package vn.velvatec.member.events;

public class TabChildHeightEvent {
    private final int height;

    public TabChildHeightEvent(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
