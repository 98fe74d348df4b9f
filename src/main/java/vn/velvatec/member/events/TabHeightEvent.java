/*
 * Immutable event carrying one int height value, set once in the constructor.
 */
package vn.velvatec.member.events;

public class TabHeightEvent {
    private final int height;

    public TabHeightEvent(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
