/*
 * Reuses TicketNoReceiveOrderFragment with its own layout. The sub-title is set to the comment
 * label only after the parent has built its views.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.member.R;

public class TicketUpdatePersonalInfoFragment extends TicketNoReceiveOrderFragment {
    @Override
    protected void initViews() {
        super.initViews();

        tvSubTitle.setText(R.string.comment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_3;
    }
}
