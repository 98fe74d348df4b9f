package vn.velvatec.member.dialogs;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import vn.velvatec.member.R;

/**
 * The terms of payment shown from the order form's commitment text. It is the plain text popup of
 * InformationDialog (type 0: title, content, OK) filled with the terms.
 */
public class TermsOfPaymentDialog {

    private TermsOfPaymentDialog() {
    }

    public static DialogFragment newInstance(Context context) {
        return InformationDialog.newInstance(context, context.getString(R.string.terms_of_payment),
                context.getString(R.string.terms_of_payment_content), 0);
    }
}
