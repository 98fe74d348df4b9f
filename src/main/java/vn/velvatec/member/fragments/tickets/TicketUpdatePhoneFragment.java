/*
 * Turns the inherited comment field into a phone-number input, labelled as the new number. For
 * users whose country code is vn, a number that fails the Vietnamese format check is rejected
 * before the parent's checks run.
 */
package vn.velvatec.member.fragments.tickets;

import android.text.InputType;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketUpdatePhoneFragment extends TicketNoReceiveOrderFragment{
    @Override
    protected void initViews() {
        super.initViews();

        editComment.setInputType(InputType.TYPE_CLASS_PHONE);
        tvSubTitle.setText(R.string.new_phone_number);
    }

    @Override
    protected boolean isValidateFields() {
        String phone = editComment.getText().toString();
        // Users with any other country code skip the format check and get only the parent's
        // validation.
        if(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidPhoneVN(phone)) {
                // The error is shown inline on the field, and returning false keeps the ticket
                // from being submitted.
                editComment.setError(getContext().getString(R.string.phone_invalid));
                return false;
            }
        }
        return super.isValidateFields();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_update_personal_info;
    }
}
