/*
 * Runs the same date-and-salary calculation as TicketMyCreditLimitLowFragment on the
 * fragment_new_ticket_17 layout, which needs the same view ids.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketMySalaryJustChangedFragment extends TicketMyCreditLimitLowFragment {
    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_17;
    }
}
