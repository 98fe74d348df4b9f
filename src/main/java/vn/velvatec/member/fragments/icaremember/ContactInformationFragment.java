/*
 * Edits the member's mobile phone, home phone, email and two addresses, reading them from the
 * shared member body when the view state is restored and writing them back on continue. Addresses
 * are picked in NewAddressActivity and return through onActivityResult under request code 5 for
 * the permanent address or 31 for the current one. The mobilePhone field keeps the last loaded or
 * verified number. On a site whose code is "vn", nextFragment compares the entered number with it
 * and, if they differ, first opens AuthenticateActivity under request code 20. The return of code
 * 20 updates mobilePhone and calls nextFragment again, which then proceeds.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.AuthenticateActivity;
import vn.velvatec.member.ui.NewAddressActivity;

public class ContactInformationFragment extends BaseNewMemberFragment {


    private EditText editMobilePhone;
    private EditText editHomePhone;
    private EditText editEmail;
    private LinearLayout layoutPermanentAddress;
    private TextView tvPermanentAddress;
    private LinearLayout layoutCurrentAddress;
    private TextView tvCurrentAddress;
    /**
     * Number the member had when loaded, or after the last successful authentication; it is
     * compared with the body's current number to decide whether to authenticate.
     */
    private String mobilePhone;
    /**
     * Held apart from the body until continue, so an address picked but not confirmed is not
     * written to the body.
     */
    private Address permanentAddress, currentAddress;

    @Override
    protected int getContentView() {
        return R.layout.fragment_contact_information;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        setData();
    }

    private void setData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {

            // Caches the loaded number as the verified one; if the user keeps it, no
            // authentication is needed.
            mobilePhone = iCareMemberBody.getMobilePhone();

            editMobilePhone.setText(mobilePhone);
            editHomePhone.setText(iCareMemberBody.getHomePhone());
            editEmail.setText(iCareMemberBody.getEmail());

            permanentAddress = iCareMemberBody.getPermanentAddress();
            if (permanentAddress != null) {
                tvPermanentAddress.setText(permanentAddress.getAddress());
            }

            currentAddress = iCareMemberBody.getCurrentAddress();
            if (currentAddress != null) {
                tvCurrentAddress.setText(currentAddress.getAddress());
            }

            // When editing an existing member outside the registration form, the mobile number
            // cannot be changed.
            if (iCareMemberBody.isEdit() && !iCareMemberBody.isRegistrationForm()) {
                editMobilePhone.setEnabled(false);
            }
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.contact_information);
    }

    @Override
    protected void actionContinue() {

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // Copies the screen values into the shared body before the base class, whose server
            // validation reads mobile phone and email from the body.
            iCareMemberBody.setMobilePhone(editMobilePhone.getText().toString());
            iCareMemberBody.setHomePhone(editHomePhone.getText().toString());
            iCareMemberBody.setEmail(editEmail.getText().toString());
            // A null address never overwrites one already stored in the body.
            if (permanentAddress != null) {
                iCareMemberBody.setPermanentAddress(permanentAddress);
            }
            if (currentAddress != null) {
                iCareMemberBody.setCurrentAddress(currentAddress);
            }
        }

        super.actionContinue();
    }

    @Override
    protected void nextFragment() {

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        // Authentication applies only to the "vn" site and only when the saved number differs from
        // the cached one, ignoring case.
        if (iCareMemberBody != null
                && iCareMemberBody.getWebsite().getCode().equalsIgnoreCase("vn")
                && !iCareMemberBody.getMobilePhone().equalsIgnoreCase(mobilePhone)) {

            Bundle cBundle = new Bundle();
            cBundle.putString("Phone", iCareMemberBody.getMobilePhone());
            // Builds a four-digit code: nextInt(8999) gives 0 to 8998, so adding 1000 gives a
            // value from 1000 to 9998.
            cBundle.putString("VerificationCode", Integer.toString(new SecureRandom().nextInt(8999) + 1000));

            // Request code 20 returns through onActivityResult, which advances again after the
            // number is accepted.
            MOVIMemberApp.getInstance().startActivityForResult(AuthenticateActivity.class, cBundle, 20);
        } else {
            super.nextFragment();
        }
    }

    private void findViews() {
        editMobilePhone = findViewById(R.id.edit_mobile_phone);
        editHomePhone = findViewById(R.id.edit_home_phone);
        editEmail = findViewById(R.id.edit_email);
        layoutPermanentAddress = findViewById(R.id.layout_permanent_address);
        tvPermanentAddress = findViewById(R.id.tv_permanent_address);
        layoutCurrentAddress = findViewById(R.id.layout_current_address);
        tvCurrentAddress = findViewById(R.id.tv_current_address);

        // Both address rows route clicks to this fragment's onClick, which opens the address
        // editor.
        layoutCurrentAddress.setOnClickListener(this);
        layoutPermanentAddress.setOnClickListener(this);
    }

    /**
     * Saves nothing; the fields are reloaded from the shared body by setData.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 5:
                    // Code 5 is the permanent address picked from the onClick request; it is
                    // tagged with type 1 and given the member's nationality as its country, or an
                    // empty string without a body.
                    permanentAddress = (Address)data.getSerializableExtra("Address");
                    permanentAddress.setType(1);
                    permanentAddress.setCountry(getICareMemberBody() != null 
                            ? getICareMemberBody().getNationality() : "");
                    tvPermanentAddress.setText(permanentAddress.getAddress());
                    tvPermanentAddress.setError(null);
                    break;
                case 31:
                    // Code 31 is the current address; it is tagged with type 2 and, like the
                    // permanent one, takes its country from the nationality.
                    currentAddress = (Address)data.getSerializableExtra("Address");
                    currentAddress.setType(2);
                    currentAddress.setCountry(getICareMemberBody() != null 
                            ? getICareMemberBody().getNationality() : "");

                    tvCurrentAddress.setText(currentAddress.getAddress());
                    tvCurrentAddress.setError(null);
                    break;
                case 20:

                    ICareMemberBody iCareMemberBody = getICareMemberBody();
                    if (iCareMemberBody != null) {
                        // After authentication succeeds, the body's number becomes the verified
                        // one, so the comparison in nextFragment now matches and the flow
                        // advances.
                        mobilePhone = iCareMemberBody.getMobilePhone();
                    }

                    nextFragment();
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        String phone = editMobilePhone.getText().toString().trim();
        // An empty or whitespace-only mobile number fails first, before any format check.
        if (phone.length() == 0) {

            editMobilePhone.setError(getContext().getString(R.string.error_empty_phone_number));
            editMobilePhone.requestFocus();

            return false;
        } else {

            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // Phone format is checked only for the "vn" site, and a home phone is checked only
            // when one was entered.
            if (iCareMemberBody != null && iCareMemberBody.getWebsite().getCode().equalsIgnoreCase("vn")) {
                if (!Utils.isValidPhoneVN(phone)) {
                    editMobilePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
                    editMobilePhone.requestFocus();

                    return false;
                } else {

                    String homePhone = editHomePhone.getText().toString().trim();
                    if (Utils.isNotEmpty(homePhone) && !Utils.isValidPhoneVN(homePhone)) {
                        editHomePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
                        editHomePhone.requestFocus();

                        return false;
                    }
                }
            }
        }

        String email = editEmail.getText().toString().trim();
        // Email is optional, but a non-empty value must pass the format check.
        if (Utils.isNotEmpty(email) && !Utils.isValidEmail(email)) {
            editEmail.setError(getContext().getString(R.string.error_email_invalid));
            editEmail.requestFocus();

            return false;
        }

        // A permanent address is required and must be valid; a current address is optional, but if
        // present it must be valid too.
        if (permanentAddress == null) {
            tvPermanentAddress.setError(getContext().getString(R.string.error_empty_permanent_address));
            tvPermanentAddress.requestFocus();

            return false;
        } else if (!permanentAddress.isValidateFields()) {
            tvPermanentAddress.setError(getContext().getString(R.string.error_address_invalid));
            tvPermanentAddress.requestFocus();

            return false;
        }

        if (currentAddress != null && !currentAddress.isValidateFields()) {
            tvCurrentAddress.setError(getContext().getString(R.string.error_address_invalid));
            tvCurrentAddress.requestFocus();

            return false;
        }

        return super.isValidateFields();
    }

    @Override
    public void onClick(View v) {

        // The permanent address editor gets the current value under "Address" so the user can edit
        // it.
        if (v == layoutPermanentAddress) {
            Bundle cBundle = new Bundle();
            cBundle.putSerializable("Address", permanentAddress);

            MOVIMemberApp.getInstance().startActivityForResult(NewAddressActivity.class, cBundle, 5);
        } else if (v == layoutCurrentAddress) {
            Bundle cBundle = new Bundle();
            cBundle.putSerializable("Address", currentAddress);
            // The current address editor also gets the permanent address, under the key
            // "CurrentAddress", with "Show" set to true only when a permanent address exists.
            cBundle.putSerializable("CurrentAddress", permanentAddress);
            cBundle.putBoolean("Show", permanentAddress != null);

            MOVIMemberApp.getInstance().startActivityForResult(NewAddressActivity.class, cBundle, 31);
        }

        // Passes the click on so that a press of the continue button still runs validation and
        // continuation.
        super.onClick(v);
    }
}
