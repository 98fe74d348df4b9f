/*
 * Ticket screen on the fragment_new_ticket_16 layout that adds nothing to the base ticket
 * behaviour except returning no description.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketMyCreditLimitWasHigherFragment extends BaseTicketFragment {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_16;
    }
}
