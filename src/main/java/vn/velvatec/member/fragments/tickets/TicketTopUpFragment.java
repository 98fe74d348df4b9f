/*
 * Keeps all of TicketNoReceiveOrderFragment's behaviour and only swaps in its own layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketTopUpFragment extends TicketNoReceiveOrderFragment{
    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_3;
    }
}
