/*
 * Immutable event carrying a single int count fixed at construction time.
 */
package vn.velvatec.member.events;

public class NotificationCountEvent {
    private final int count;

    public NotificationCountEvent(int count){
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
