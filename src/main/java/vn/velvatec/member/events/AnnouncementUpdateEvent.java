/*
 * Immutable event carrying an announcement id and whether that announcement is now read, both
 * fixed when it is built.
 */
package vn.velvatec.member.events;

public class AnnouncementUpdateEvent {
    private final long announcementId;
    private final boolean read;

    public AnnouncementUpdateEvent(long announcementId, boolean read){
        this.announcementId = announcementId;
        this.read = read;
    }

    public long getAnnouncementId() {
        return announcementId;
    }

    public boolean isRead() {
        return read;
    }
}
