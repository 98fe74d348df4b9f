/*
 * Lets the user enter or edit one address and returns it to the caller as the "Address" result
 * extra. The "Address" extra fills the form in advance. The "Show" extra reveals a switch that
 * copies the "CurrentAddress" extra into the form. The province is not typed: it comes back from
 * ProvinceListActivity through request code 24. Confirm checks street, province and district, then
 * builds the Address, storing "00000" when the postal code is blank; both setData and the switch
 * turn "00000" back into an empty field.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText editAddressLine1;
    private EditText editPostalCode;
    private EditText editDistrict;
    private CircularProgressButton btnConfirm;
    private SwitchCompat switchSame;
    private View layoutSame;
    /**
     * address fills the form on open and sameAddress is what the switch copies; either can be
     * null, and each use checks for that.
     */
    private Address address, sameAddress;
    private boolean show;
    private View layoutProvince;
    private TextView tvProvince;
    /**
     * Kept in a field rather than read from a view because it is set by the switch, by setData or
     * by the province list; null or empty fails validation.
     */
    private String province = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        setTitle(R.string.address);
        address = (Address) getIntent().getSerializableExtra("Address");
        show = getIntent().getBooleanExtra("Show", false);
        sameAddress = (Address) getIntent().getSerializableExtra("CurrentAddress");
        findViews();
        setData();
    }

    @Override
    public String getScreenName() {
        return "NewAddressScreen";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setData() {
        if (show) {
            layoutSame.setVisibility(View.VISIBLE);
        } else {
            layoutSame.setVisibility(View.GONE);
        }
        if (address != null) {
            String postalCode = "";
            // An empty code and "00000" both show as a blank field, mirroring what
            // createNewAddress writes for a blank entry.
            if (!TextUtils.isEmpty(address.getPostalCode()) && !address.getPostalCode().equals("00000"))
                postalCode = address.getPostalCode();
            editAddressLine1.setText(address.getStreet());
            editPostalCode.setText(postalCode);
            editDistrict.setText(address.getDistrict());
            province = address.getCity();
            tvProvince.setText(province);
        }
    }

    /**
     * Checks fields in order and stops at the first failure, so only one error shows at a time;
     * the postal code is optional and never checked.
     */
    private boolean isValidateFields() {
        if (editAddressLine1.getText().length() == 0) {
            editAddressLine1.setError(getString(R.string.error_empty_address));
            return false;
        }
        if (TextUtils.isEmpty(province)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_province));
            return false;
        }
        if (editDistrict.getText().length() == 0) {
            editDistrict.setError(getString(R.string.error_empty_district));
            return false;
        }
        return true;
    }

    private void findViews() {
        layoutSame = findViewById(R.id.layout_same);
        switchSame = findViewById(R.id.switch_same);
        editAddressLine1 = findViewById(R.id.edit_address_line_1);
        editDistrict = findViewById(R.id.edit_district);
        editPostalCode = findViewById(R.id.edit_postal_code);
        btnConfirm = findViewById(R.id.btn_confirm);
        layoutProvince = findViewById(R.id.layout_province);
        tvProvince = findViewById(R.id.tv_province);
        btnConfirm.setOnClickListener(this);
        layoutProvince.setOnClickListener(this);
        layoutSame.setOnClickListener(this);
        switchSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (sameAddress != null) {
                        editAddressLine1.setText(sameAddress.getStreet());
                        editPostalCode.setText("00000".equals(sameAddress.getPostalCode()) ? null : sameAddress.getPostalCode());
                        editDistrict.setText(sameAddress.getDistrict());
                        province = sameAddress.getCity();
                        tvProvince.setText(province);
                    }
                } else {
                    // Turning the switch off clears every field, including anything typed by hand
                    // after the switch was turned on.
                    editAddressLine1.setText(null);
                    editPostalCode.setText(null);
                    editDistrict.setText(null);
                    province = null;
                    tvProvince.setText(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            if (!isValidateFields())
                return;
            actionConfirmAddress();
        } else if (v == layoutSame) {
            // Toggling the switch fires its change listener, so tapping anywhere on the row
            // behaves like tapping the switch.
            switchSame.performClick();
        } else if (v == layoutProvince) {
            Bundle bundle = new Bundle();
            bundle.putString("Selected", province);
            // The current province goes in as "Selected" for the list to use; 24 must match the
            // request code checked in onActivityResult.
            MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 24);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 24 changes the province; a cancelled pick keeps the
        // previous value.
        if (resultCode == RESULT_OK && requestCode == 24) {
            province = data.getStringExtra("Selected");
            tvProvince.setText(province);
        }
    }

    private void actionConfirmAddress() {
        Address newAddress = createNewAddress();
        Intent intent = new Intent();
        intent.putExtra("Address", newAddress);
        // The caller reads the new address from the "Address" extra of this OK result.
        setResult(RESULT_OK, intent);
        finish();
    }

    private Address createNewAddress() {
        String street = editAddressLine1.getText().toString();
        String district = editDistrict.getText().toString();
        String city = province;
        String postalCode = editPostalCode.getText().toString();
        // A blank postal code is stored as "00000"; setData and the switch show that value as
        // empty again.
        if (TextUtils.isEmpty(postalCode))
            postalCode = "00000";
        return new Address(street, district, city, postalCode);
    }
}
