/*
 * Inherits all behaviour from TicketNoReceiveOrderFragment and only supplies its own product-help
 * layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketHowToUseProductFragment extends TicketNoReceiveOrderFragment {


    @Override
    protected int getContentView() {
        return R.layout.fragment_ticket_how_to_use_product;
    }
}
