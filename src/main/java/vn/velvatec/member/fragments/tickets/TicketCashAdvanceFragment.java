/*
 * Inherits all behaviour from TicketNoReceiveOrderFragment and only supplies its own layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketCashAdvanceFragment extends TicketNoReceiveOrderFragment {


    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_3;
    }
}
