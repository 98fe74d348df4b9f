/*
 * Reuses the inherited comment field to collect a new social ID. For users whose country code is
 * vn, it switches the keyboard to digits and rejects IDs that fail the Vietnamese check before the
 * parent's validation runs.
 */
package vn.velvatec.member.fragments.tickets;

import android.text.InputType;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketUpdateSocialIdFragment extends TicketNoReceiveOrderFragment {
    @Override
    protected void initViews() {
        super.initViews();

        tvSubTitle.setText(R.string.new_social_id);

        // Only vn users get the numeric keyboard, matching the country test in isValidateFields.
        if(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn"))
            editComment.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected boolean isValidateFields() {
        String socialId = editComment.getText().toString();
        // For vn users, an invalid ID sets an inline error and returns before the parent's checks
        // run; other users go straight to those checks.
        if(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidSocialIdVN(socialId)) {
                editComment.setError(getContext().getString(R.string.error_social_id_invalid));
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
