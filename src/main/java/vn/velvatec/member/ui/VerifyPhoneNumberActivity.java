/*
 * Checks that the user re-enters the phone number on record before going on to
 * AuthenticateActivity. The UserModel comes from the User extra, or from saved state after
 * recreation, and the last three digits of its phone are shown as a hint. A match opens
 * authentication with a fresh four-digit code under request code 20. A successful result is passed
 * back to this activity's caller with its User and Phone values.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;

public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvEnterPhoneNumberDescription;
    private EditText editPhoneNumber;
    private CircularProgressButton btnConfirm;

    private UserModel user;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        setTitle(getString(R.string.verify_phone_number));

        if (savedInstanceState == null) {
            // After recreation, saved state is used instead of the intent; onSaveInstanceState
            // stores the same key.
            user = (UserModel) getIntent().getSerializableExtra("User");
        } else {
            user = (UserModel) savedInstanceState.getSerializable("User");
        }

        findViews();
        setUp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("User", user);
    }

    private void findViews() {
        tvEnterPhoneNumberDescription = findViewById(R.id.tv_enter_phone_number_description);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void setUp() {
        editPhoneNumber.requestFocus();

        String lastDigits;

        if (user != null && user.getTelephone() != null) {
            // For a stored number ending in 789, the hint shows 789. Without a user or number it
            // shows ***.
            lastDigits = user.getTelephone().substring(user.getTelephone().length() - 3);
        } else {
            lastDigits = "***";
        }

        tvEnterPhoneNumberDescription.setText(getString(R.string.enter_phone_number_description, lastDigits));
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            btnConfirm.startIndeterminateProgress();

            // The input is trimmed and compared to the stored number ignoring case. A mismatch
            // marks the field with an error, refocuses it and stops the button's progress.
            if (editPhoneNumber.getText().toString().trim().equalsIgnoreCase(user.getTelephone())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", user);
                SecureRandom random = new SecureRandom();
                // nextInt(8999) yields 0 to 8998, so the code ranges from 1000 to 9998 and always
                // has four digits.
                bundle.putString("VerificationCode", Integer.toString(random.nextInt(8999) + 1000));
                MOVIMemberApp.getInstance().startActivityForResult(AuthenticateActivity.class, bundle, 20);
            } else {
                editPhoneNumber.setError(getString(R.string.error_phone_number_invalid));
                editPhoneNumber.requestFocus();
                btnConfirm.idle();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the request code 20 started in onClick is forwarded.
        if (resultCode == RESULT_OK && requestCode == 20) {
            Intent intent = new Intent();
            intent.putExtra("User", data.getSerializableExtra("User"));
            intent.putExtra("Phone", data.getSerializableExtra("Phone"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "VerifyPhoneNumberScreen";
    }
}
