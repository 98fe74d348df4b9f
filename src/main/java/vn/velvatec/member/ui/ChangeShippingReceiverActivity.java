/*
 * Shows a form for a new shipping receiver, checks its four fields and returns them to the caller
 * as a ShippingInfo. Confirm runs the checks, and only when all pass does the activity finish with
 * RESULT_OK and the info under the "Receiver" extra. The first failing field gets an error message
 * and stops the check.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import vn.velvatec.core.Utils;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ShippingInfo;

public class ChangeShippingReceiverActivity extends BaseActivity implements View.OnClickListener {

    private EditText editReceiverFirstName;
    private EditText editReceiverLastName;
    private EditText editPhoneNumber;
    private EditText editSocialId;
    private CircularProgressButton btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_shipping_receiver);
        setTitle(R.string.change_receiver);
        findViews();
    }

    private void findViews() {
        editReceiverFirstName = findViewById(R.id.edit_receiver_first_name);
        editReceiverLastName = findViewById(R.id.edit_receiver_last_name);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editSocialId = findViewById(R.id.edit_social_id);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            if (!isValidateFields()) {
                return;
            }
            ShippingInfo shippingInfo = new ShippingInfo();
            shippingInfo.setFirstName(editReceiverFirstName.getText().toString());
            shippingInfo.setLastName(editReceiverLastName.getText().toString());
            shippingInfo.setTelephone(editPhoneNumber.getText().toString());
            shippingInfo.setSocialId(editSocialId.getText().toString());
            Intent intent = new Intent();
            // The receiver travels as a parcelable or serializable ShippingInfo, which the caller
            // reads back under the same "Receiver" key.
            intent.putExtra("Receiver", shippingInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fields are checked in screen order and only for emptiness, so text that is only spaces
     * passes; the format checks apply only when the app's country code is "vn", ignoring case.
     */
    private boolean isValidateFields() {
        if (TextUtils.isEmpty(editReceiverFirstName.getText().toString())) {
            editReceiverFirstName.setError(getString(R.string.error_empty_receiver_first_name));
            return false;
        }
        if (TextUtils.isEmpty(editReceiverLastName.getText().toString())) {
            editReceiverLastName.setError(getString(R.string.error_empty_receiver_last_name));
            return false;
        }
        String phone = editPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            editPhoneNumber.setError(getString(R.string.error_empty_phone_number));
            return false;
        }
        String socialId = editSocialId.getText().toString();
        if (TextUtils.isEmpty(socialId)) {
            editSocialId.setError(getString(R.string.error_empty_social_id));
            return false;
        }
        if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            // The phone format rule lives in Utils.isValidPhoneVN; a non-empty number it rejects
            // is marked invalid rather than empty.
            if (!Utils.isValidPhoneVN(phone)) {
                editPhoneNumber.setError(getString(R.string.error_phone_number_invalid));
                return false;
            }
            // Only 9- or 12-character social ids pass, so an 8-character id is rejected; other
            // countries accept any non-empty id.
            if (socialId.length() != 9 && socialId.length() != 12) {
                editSocialId.setError(getString(R.string.error_social_id_invalid));
                return false;
            }
        }
        return true;
    }

    @Override
    public String getScreenName() {
        return "ChangeShippingReceiverScreen";
    }
}
