/*
 * Reuses the comment-based ticket of TicketNoReceiveOrderFragment with the fragment_new_ticket_4
 * layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketNoReceiveGiftFragment extends TicketNoReceiveOrderFragment {
    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_4;
    }
}
