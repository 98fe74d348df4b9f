/*
 * Edits one saved shipping address. The address passed in the intent extra "Address" fills the
 * form, and the province is picked on a separate list screen. Confirm validates the fields, builds
 * a new ShippingInfo and writes it into the current user's stored address list. The edited address
 * then goes back to the caller under the same "Address" key. The province is kept in a field
 * because both the picker result and createNewAddress read it.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

public class AddressActivity extends BaseActivity {

    /**
     * Address being edited. When no extra was passed it is null, so the form starts empty and no
     * id or type is copied into the result.
     */
    private ShippingInfo address;

    private EditText editAddressLine1;
    private LinearLayout layoutProvince;
    private TextView tvProvince;
    private EditText editDistrict;
    private EditText editPostalCode;
    /**
     * Chosen province name, set from the incoming address or from the picker result. Validation
     * checks this value, not the TextView.
     */
    private String province;

    private CircularProgressButton btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        address = (ShippingInfo) getIntent().getSerializableExtra("Address");

        findViews();

        if(address != null){
            setTitle(address.getAddressType() + " address");

            setData();
        }

    }

    private void setData() {

        editAddressLine1.setText(address.getStreet());

        editPostalCode.setText(address.getPostcode());
        editDistrict.setText(address.getDistrict());

        province = address.getCity();
        tvProvince.setText(province);
    }

    private void findViews() {
        editAddressLine1 = findViewById(R.id.edit_address_line_1);
        layoutProvince = findViewById(R.id.layout_province);
        tvProvince = findViewById(R.id.tv_province);
        editDistrict = findViewById(R.id.edit_district);
        editPostalCode = findViewById(R.id.edit_postal_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        layoutProvince.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == btnConfirm){
            if(isValidateFields()){
                actionUpdateAddress(createNewAddress());
            }
        }else if(v == layoutProvince){
            Bundle bundle = new Bundle();
            bundle.putString("Selected", province);
            // Request code 24 matches the check in onActivityResult. The current province is sent
            // as "Selected" so the list can mark it.
            MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 24);
        }
    }

    /**
     * Replaces the stored address whose id equals the new one, then saves the whole user through
     * PreferenceService and returns the new address with RESULT_OK. If no stored address matches,
     * nothing is saved and the screen stays open.
     */
    private void actionUpdateAddress(ShippingInfo newAddress) {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        for(int i=0; i < user.getAddresses(this).size(); i++){
            if(user.getAddresses(this).get(i).getId() == newAddress.getId()){
                user.getAddresses(this).set(i, newAddress);

                PreferenceService.getInstance(this).setUser(user);

                Intent intent = new Intent();
                intent.putExtra("Address", newAddress);
                setResult(RESULT_OK, intent);

                finish();

                break;
            }
        }
    }

    /**
     * Builds the address from the form fields and the chosen province, passing null for the last
     * four constructor arguments. Id and type are copied from the original address so
     * actionUpdateAddress can find the entry to replace.
     */
    private ShippingInfo createNewAddress() {
        ShippingInfo newAdd = new ShippingInfo(editAddressLine1.getText().toString(),
                editDistrict.getText().toString(),
                province,
                editPostalCode.getText().toString(),
                null, null, null, null);

        if(address != null){
            newAdd.setId(address.getId());
            newAdd.setAddressType(address.getAddressType());
        }

        return newAdd;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 24 updates the province. A cancelled picker keeps
        // the previous choice.
        if(resultCode == RESULT_OK && requestCode == 24){
            province = data.getStringExtra("Selected");
            tvProvince.setText(province);
        }
    }

    /**
     * Checks the address line, then the province, then the district, and stops at the first empty
     * one. A text field gets an inline error; a missing province gets a snackbar message.
     */
    private boolean isValidateFields(){

        if(editAddressLine1.getText().length() == 0){
            editAddressLine1.setError(getString(R.string.error_empty_address));
            return false;
        }

        if(TextUtils.isEmpty(province)){
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_province));
            return false;
        }

        if(editDistrict.getText().length() == 0){
            editDistrict.setError(getString(R.string.error_empty_district));
            return false;
        }

        return true;
    }

    @Override
    public String getScreenName() {
        return "AddressScreen";
    }
}
