/*
 * Collects the bank details for a money refund. Labels come from the issue's variables, the user
 * types the amount, bank, account name and account number, and each label–value pair becomes both
 * a description string and a JSON parameter string. initViews builds the base views, binds this
 * fragment's fields and then fills the labels. A number watcher keeps refundAmount in step with
 * the amount field, and isValidateFields uses that value.
 */
package vn.velvatec.member.fragments.tickets;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.views.NumberTextWatcher;

public class TicketRefundMoneyFragment extends BaseTicketFragment {

    private TextView tvRefundAmount,tvBankName,tvAccountName,tvAccountNumber;
    private EditText editRefundAmount,editBankName,editAccountName,editAccountNumber;
    /**
     * Parsed value of the amount field, written by the NumberTextWatcher listener; it stays 0
     * until a number is typed, and validation treats 0 the same as an empty field.
     */
    private double refundAmount = 0;

    @Override
    protected void initViews() {
        super.initViews();

        // Must run before the loop below, because the label views are null until they are looked
        // up.
        findViews();

        // Keys are matched ignoring case and unknown keys are skipped; if a key appears twice, the
        // later value is the one left on the label.
        for(IssueModel.Variable variable: issue.getVariables()){
            if(variable.getKey().equalsIgnoreCase("refund_amount")){
                tvRefundAmount.setText(variable.getValue());
            }else if(variable.getKey().equalsIgnoreCase("account_number")){
                tvAccountNumber.setText(variable.getValue());
            }else if(variable.getKey().equalsIgnoreCase("account_name")){
                tvAccountName.setText(variable.getValue());
            }else if(variable.getKey().equalsIgnoreCase("bank_name")){
                tvBankName.setText(variable.getValue());
           }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // With more than one adapter item the form is accepted at once, skipping both the field
        // checks below and the parent's checks.
        if(adapter != null && adapter.getItemCount() > 1){
            return true;
        }
        // All four inputs are required; typing "0" as the amount fails here just like leaving it
        // blank.
        if(refundAmount == 0 || editBankName.getText().length() == 0 || editAccountName.getText().length() == 0 || editAccountNumber.getText().length() == 0){
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }
        return super.isValidateFields();
    }

    private void findViews() {
        tvRefundAmount = findViewById(R.id.tv_refund_amount);
        editRefundAmount = findViewById(R.id.edit_refund_amount);
        tvBankName = findViewById(R.id.tv_bank_name);
        editBankName = findViewById(R.id.edit_bank_name);
        tvAccountName = findViewById(R.id.tv_account_name);
        editAccountName = findViewById(R.id.edit_account_name);
        tvAccountNumber = findViewById(R.id.tv_account_number);
        editAccountNumber = findViewById(R.id.edit_account_number);

        // Each change in the amount field is pushed into refundAmount, so validation never parses
        // the text itself.
        editRefundAmount.addTextChangedListener(new NumberTextWatcher(editRefundAmount, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                refundAmount = number;
            }
        }));

    }

    @Override
    protected String getDescription() {
        // Each label text is followed by what was typed, for example "Bank: X, Account name: Y";
        // an empty field still yields its label with nothing after the colon.
        return String.format("%s: %s, %s: %s, %s: %s, %s: %s",tvRefundAmount.getText().toString(),
                editRefundAmount.getText().toString(),
                tvBankName.getText().toString(),
                editBankName.getText().toString(),
                tvAccountName.getText().toString(),
                editAccountName.getText().toString(),
                tvAccountNumber.getText().toString(),
                editAccountNumber.getText().toString());
    }

    @Override
    protected String getParams() {
        JsonObject jsonObject = new JsonObject();
        // Label texts act as JSON keys, so if two labels had the same text, Gson's JsonObject
        // would keep only the later value.
        jsonObject.addProperty(tvRefundAmount.getText().toString(), editRefundAmount.getText().toString());
        jsonObject.addProperty(tvBankName.getText().toString(), editBankName.getText().toString());
        jsonObject.addProperty(tvAccountName.getText().toString(), editAccountName.getText().toString());
        jsonObject.addProperty(tvAccountNumber.getText().toString(), editAccountNumber.getText().toString());
        return jsonObject.toString();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_14;
    }
}
