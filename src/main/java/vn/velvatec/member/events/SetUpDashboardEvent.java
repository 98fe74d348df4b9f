/*
 * An event carrying an int position, set in the constructor and read back through getPosition.
 */
package vn.velvatec.member.events;

public class SetUpDashboardEvent {

    private int position;

    public SetUpDashboardEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
