/*
 * An event carrying a long id, assigned once in the constructor and returned unchanged by its
 * getter.
 */
package vn.velvatec.member.events;

public class TicketChangeEvent {
    private long ticketId;

    public TicketChangeEvent(long ticketId) {
        this.ticketId = ticketId;
    }

    public long getTicketId() {
        return ticketId;
    }
}
