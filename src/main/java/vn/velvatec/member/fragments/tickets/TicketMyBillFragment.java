/*
 * Reuses the comment-based ticket of TicketNoReceiveOrderFragment with the fragment_new_ticket_3
 * layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketMyBillFragment extends TicketNoReceiveOrderFragment {
    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_3;
    }
}
