/*
 * Passcode-reset ticket screen protected by a numeric captcha shown on screen. The send is allowed
 * only when the user types that number back. On success the ticket id goes back to the calling
 * activity instead of opening the ticket details.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketForgotPasscodeFragment extends BaseTicketFragment {

    private TextView tvCaptcha;
    private EditText editCaptcha;
    /**
     * Generated once per view setup, so a rebuilt view shows a new code.
     */
    private String captcha;

    @Override
    protected void initViews() {
        super.initViews();
        tvCaptcha = findViewById(R.id.tv_captcha);
        editCaptcha = findViewById(R.id.edit_captcha);
        // nextInt(9999) yields 0 to 9998, so after adding 1000 the code ranges from 1000 to 10998.
        captcha = String.valueOf(new SecureRandom().nextInt(9999) + 1000);
        tvCaptcha.setText(getContext().getString(R.string.format_captcha, captcha));

    }

    @Override
    protected boolean isValidateFields() {
        String input = editCaptcha.getText().toString();
        // An empty entry marks the field with an error; a wrong entry shows a snackbar instead.
        if (TextUtils.isEmpty(input)) {
            editCaptcha.setError(getContext().getString(R.string.error_empty_captcha));
            return false;
        } else if(!input.equalsIgnoreCase(captcha)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_wrong_captcha));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected String getDescription() {
        return Utils.parseHtml(issue.getContent()).toString();
    }

    @Override
    protected void createTicketSuccess(long ticketId) {
        // The caller receives RESULT_OK with the new id under "TicketId" and this screen closes.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("TicketId", ticketId));
        getActivity().finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_20;
    }
}
