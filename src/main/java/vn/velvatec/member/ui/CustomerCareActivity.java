package vn.velvatec.member.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.utils.DialogUtils;

/**
 * Customer care: shows the hotline of the member's country (MOVIMemberApp.getCSPhoneNumber()).
 * Call goes through DialogUtils.openActionsPopup (copies the number, asks to call); the confirm
 * opens the dialer with the number, so no call permission is needed.
 */
public class CustomerCareActivity extends BaseActivity {
    private static final String TAG = "CustomerCareActivity";

    private TextView tvHotline;
    private Button btnCall;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_care);
        setTitle(R.string.customer_care);

        tvHotline = findViewById(R.id.tv_hotline);
        btnCall = findViewById(R.id.btn_call);
        btnCall.setOnClickListener(this);

        phoneNumber = MOVIMemberApp.getInstance().getCSPhoneNumber();
        tvHotline.setText(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCall) {
            DialogUtils.openActionsPopup(this, phoneNumber, new InformationDialog.InformationDialogListener() {
                @Override
                public void onPositiveButtonClick() {
                    openDialer();
                }

                @Override
                public void onNegativeButtonClick() {

                }
            });
        }
    }

    private void openDialer() {
        // Spaces are dropped for the tel: URI, so "+84 10000000" is dialled as "+8410000000".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace(" ", "")));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no dialer: " + e.getMessage());
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_dialer));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "CustomerCareScreen";
    }
}
