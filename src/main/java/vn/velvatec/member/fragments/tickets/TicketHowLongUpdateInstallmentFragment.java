/*
 * Installment ticket screen that asks for a payment amount. The amount field feeds both the
 * description and a JSON params string. Sending is allowed once an amount is entered, or when the
 * photo adapter reports more than one item.
 */
package vn.velvatec.member.fragments.tickets;

import android.widget.EditText;

import com.google.gson.JsonObject;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.views.NumberTextWatcher;

public class TicketHowLongUpdateInstallmentFragment extends BaseTicketFragment {

    protected EditText editPaymentAmount;
    /**
     * Mirrors the parsed number from the watcher; it stays 0 until the user enters a value.
     */
    private double paymentAmount = 0;

    @Override
    protected void initViews() {
        super.initViews();
        editPaymentAmount = findViewById(R.id.edit_payment_amount);
        // The watcher parses the field text and reports each new number to update paymentAmount.
        editPaymentAmount.addTextChangedListener(new NumberTextWatcher(editPaymentAmount, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                paymentAmount = number;
            }
        }));
    }

    @Override
    protected boolean isValidateFields() {
        // When the photo adapter reports more than one item, the amount check and the base checks
        // are skipped.
        if (adapter != null && adapter.getItemCount() > 1) {
            return true;
        }

        if (paymentAmount == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }

        return super.isValidateFields();
    }

    @Override
    protected String getParams() {
        JsonObject params = new JsonObject();
        // The field text is sent as typed. For example, "500" gives {"payment_amount":"500"}, and
        // an empty field gives "{}".
        if (Utils.isNotEmpty(editPaymentAmount.getText().toString())) {
            params.addProperty("payment_amount", editPaymentAmount.getText().toString());
        }

        return params.toString();
    }

    @Override
    protected String getDescription() {
        // The currency string follows the amount with no space, as in "label: 500" directly
        // followed by the currency.
        return String.format("%s: %s%s", tvSubTitle.getText().toString(),
                editPaymentAmount.getText().toString(), MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_9;
    }
}
