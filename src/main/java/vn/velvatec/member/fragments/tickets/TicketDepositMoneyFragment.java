/*
 * Ticket screen that must carry at least one photo and uses the issue text as its description.
 */
package vn.velvatec.member.fragments.tickets;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketDepositMoneyFragment extends BaseTicketFragment {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected boolean isValidateFields() {
        // Rejects the send with a snackbar when no photo is attached.
        if (Utils.isEmpty(adapter.getData())) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_attach));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected String getDescription() {
        // The issue's HTML content is converted to plain text to form the ticket description.
        return Utils.parseHtml(issue.getContent()).toString();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_13;
    }
}
