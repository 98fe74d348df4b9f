/*
 * An event carrying an int count, kept in a package-visible, non-final field.
 */
package vn.velvatec.member.events;

public class MoviNotificationCountEvent {
    int count;

    public MoviNotificationCountEvent(int count){
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
