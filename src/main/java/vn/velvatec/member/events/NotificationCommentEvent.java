/*
 * Immutable event wrapping one PushNotification, stored as passed to the constructor and returned
 * by its getter without change.
 */
package vn.velvatec.member.events;

import vn.velvatec.member.models.PushNotification;

public class NotificationCommentEvent {
    private final PushNotification notification;

    public NotificationCommentEvent(PushNotification notification){
        this.notification = notification;
    }

    public PushNotification getNotification() {
        return notification;
    }
}
