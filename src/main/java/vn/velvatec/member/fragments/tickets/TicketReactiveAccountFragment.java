/*
 * A ticket form that reuses `TicketNoReceiveOrderFragment` and only changes its layout.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketReactiveAccountFragment extends TicketNoReceiveOrderFragment {

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_3;
    }
}
