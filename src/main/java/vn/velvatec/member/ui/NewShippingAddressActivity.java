/*
 * Collects and confirms a delivery address for an order. The address is filled in from a receiver,
 * a chosen shipping address, the customer's data or the app's member body, or typed in by hand.
 * onCreate restores state from the intent or the saved bundle, findViews wires the views and
 * setData fills them. The edit, province and address book buttons open other screens, and their
 * results in onActivityResult update the fields and refill the form. Confirm validates the form,
 * looks up an iCare center id for the province and builds the address in getShippingInfo, then
 * finishes with RESULT_OK, first asking MagentoService for an order summary when a customer is
 * known.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.core.Utils;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ICareCenterAddressId;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class NewShippingAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Province used for validation, the center lookup and the built address. setData and the
     * province picker set it, while the member-body and manual branches of setData leave it as it
     * is.
     */
    private String province = null;
    private double savingAmount;
    private boolean isAcceptInsuranceFee;
    private ShippingInfo shipping;
    /**
     * Set only by the receiver editor result or the saved bundle; when present it outranks every
     * other source in setData and getShippingInfo.
     */
    private ShippingInfo receiver;

    private View layoutAutoFetchData;
    private View layoutInputManual;
    private CircularProgressButton btnConfirm;
    private View layoutProvince;
    private TextView tvName;
    private ImageView btnEdit;
    private TextView tvPhone;
    private TextView tvSocialId;
    private TextView tvProvince;
    private EditText editFullName;
    private EditText editPostalCode;
    private EditText editDistrict;
    private EditText editAddressLine1;
    private View btnAddressBook;
    private UserModel customer;
    private Product product;
    /**
     * Starts from the intent and is replaced by the lookup result before confirming; the caller
     * gets it back in the result intent.
     */
    private long iCareCenterAddressId;
    /**
     * Above zero while the address is an unchanged address book entry; getShippingInfo resets it
     * to 0 whenever it builds a new address.
     */
    private long addressBookId;
    private boolean isNotExistICareCenter;

    /**
     * Snapshot of the typed address taken when the receiver editor opens, used as the receiver's
     * address when no history exists for that receiver.
     */
    private String tempStreet;
    private String tempProvince;
    private String tempDistrict;
    private String tempPostcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shipping_address);
        setTitle(R.string.enter_shipping_address);

        // A fresh start reads the caller's extras; after recreation the saved bundle also restores
        // the receiver and the address snapshot, which the intent never carries.
        if (savedInstanceState == null) {
            customer = (UserModel) getIntent().getSerializableExtra("Customer");
            product = (Product) getIntent().getSerializableExtra("Product");
            savingAmount = getIntent().getDoubleExtra("SavingAmount", 0);
            shipping = (ShippingInfo) getIntent().getSerializableExtra("ShippingInfo");
            iCareCenterAddressId = getIntent().getLongExtra("IcareCenterAddressId", 0);
            addressBookId = getIntent().getLongExtra("AddressBookId", 0);
            isAcceptInsuranceFee = getIntent().getBooleanExtra("AcceptInsuranceFee", false);
        } else {
            customer = (UserModel) savedInstanceState.getSerializable("Customer");
            product = (Product) savedInstanceState.getSerializable("Product");
            savingAmount = savedInstanceState.getDouble("SavingAmount", 0);
            shipping = (ShippingInfo) savedInstanceState.getSerializable("ShippingInfo");
            iCareCenterAddressId = savedInstanceState.getLong("IcareCenterAddressId", 0);
            receiver = (ShippingInfo) savedInstanceState.getSerializable("Receiver");
            addressBookId = savedInstanceState.getLong("AddressBookId", 0);
            isAcceptInsuranceFee = savedInstanceState.getBoolean("AcceptInsuranceFee", false);
            tempStreet = savedInstanceState.getString("TempStreet");
            tempProvince = savedInstanceState.getString("TempProvince");
            tempDistrict = savedInstanceState.getString("TempDistrict");
            tempPostcode = savedInstanceState.getString("TempPostcode");
        }
        // findViews must run before setData, which writes into the views and, in its last branch,
        // toggles layout visibility. Both need customer already loaded, because findViews hides
        // the address book button when there is none.
        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys mirror those read in onCreate's saved-state branch, so a key renamed here must be
        // renamed there too.
        super.onSaveInstanceState(outState);
        outState.putSerializable("Customer", customer);
        outState.putSerializable("Product", product);
        outState.putDouble("SavingAmount", savingAmount);
        outState.putSerializable("ShippingInfo", shipping);
        outState.putLong("IcareCenterAddressId", iCareCenterAddressId);
        outState.putSerializable("Receiver", receiver);
        outState.putLong("AddressBookId", addressBookId);
        outState.putBoolean("AcceptInsuranceFee", isAcceptInsuranceFee);
        outState.putString("TempStreet", tempStreet);
        outState.putString("TempProvince", tempProvince);
        outState.putString("TempDistrict", tempDistrict);
        outState.putString("TempPostcode", tempPostcode);
    }

    /**
     * Sources are tried in order: receiver, shipping, the customer's first default shipping
     * address, the customer's own fields, the app's member body, and last blank values with the
     * manual name input shown. For example, with no receiver, no shipping and a customer whose
     * default list is empty, the customer's own name, phone and address are shown.
     */
    private void setData() {
        String name;
        String phone;
        String socialId;
        String addressLine1;
        String postalCode;
        String district;

        if (receiver != null) {
            name = receiver.getFullName();
            phone = receiver.getTelephone();
            socialId = receiver.getSocialId();
            addressLine1 = receiver.getStreet();
            postalCode = receiver.getPostcode();
            district = receiver.getDistrict();
            province = receiver.getCity();
        } else if (shipping != null) {
            name = shipping.getFullName();
            phone = shipping.getTelephone();
            socialId = shipping.getSocialId();
            addressLine1 = shipping.getStreet();
            postalCode = shipping.getPostcode();
            district = shipping.getDistrict();
            province = shipping.getCity();
        } else if (customer != null) {
            if (Utils.isNotEmpty(customer.getDefaultShippingAddress())) {
                ShippingInfo shippingAddress = customer.getDefaultShippingAddress().get(0);
                name = shippingAddress.getFullName();
                phone = shippingAddress.getTelephone();
                // When the default address has no social id, the customer's is used instead.
                socialId = shippingAddress.getSocialId() == null ? customer.getSocialId() : shippingAddress.getSocialId();
                addressLine1 = shippingAddress.getStreet();
                postalCode = shippingAddress.getPostcode();
                district = shippingAddress.getDistrict();
                province = shippingAddress.getCity();
            } else {
                name = customer.getFullName();
                phone = customer.getTelephone();
                socialId = customer.getSocialId();
                addressLine1 = customer.getStreet();
                postalCode = customer.getPostcode();
                district = customer.getDistrict();
                province = customer.getCity();
            }
        } else {
            // This branch and the manual one leave province untouched, so the label shows whatever
            // province was set before, null at first.
            if (MOVIMemberApp.getInstance().getiCareMemberBody() != null) {
                name = MOVIMemberApp.getInstance().getiCareMemberBody().getFullName();
                phone = MOVIMemberApp.getInstance().getiCareMemberBody().getMobilePhone();
                socialId = MOVIMemberApp.getInstance().getiCareMemberBody().getSocialId();
                addressLine1 = "";
                postalCode = "";
                district = "";
            } else {
                // Only with no customer and no member body is the manual full-name layout shown
                // instead of the fetched name.
                layoutAutoFetchData.setVisibility(View.GONE);
                layoutInputManual.setVisibility(View.VISIBLE);
                name = "";
                phone = "";
                socialId = "";
                addressLine1 = "";
                postalCode = "";
                district = "";
            }
        }
        tvName.setText(name);
        tvPhone.setText(getString(R.string.format_phone, phone));
        // The social id row is shown only when a value exists.
        if (Utils.isNotEmpty(socialId)) {
            tvSocialId.setVisibility(View.VISIBLE);
            tvSocialId.setText(getString(R.string.format_social_id, socialId));
        } else {
            tvSocialId.setVisibility(View.GONE);
        }
        // "00000" is the placeholder for a missing postcode
        if (TextUtils.isEmpty(postalCode) || postalCode.equals("00000")) {
            // Blanking it here pairs with getShippingInfo, which turns an empty field back into
            // "00000".
            postalCode = "";
        }
        editAddressLine1.setText(addressLine1);
        editPostalCode.setText(postalCode);
        editDistrict.setText(district);
        tvProvince.setText(province);
    }

    /**
     * Checks run in order and stop at the first failure: name, street, province, district; the
     * postal code is never required. The name comes from the manual field when there is no
     * customer and no member body, otherwise from the name label, whose error goes to a snack bar
     * because the label has no setError.
     */
    private boolean isValidateFields() {
        if (customer == null && MOVIMemberApp.getInstance().getiCareMemberBody() == null) {
            if (editFullName.getText().toString().trim().isEmpty()) {
                editFullName.setError(getString(R.string.error_empty_name));
                editFullName.requestFocus();
                return false;
            }
        }
        if (customer != null || MOVIMemberApp.getInstance().getiCareMemberBody() != null) {
            if (tvName.getText().toString().length() == 0) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_name));
                return false;
            }
        }
        if (editAddressLine1.getText().length() == 0) {
            editAddressLine1.setError(getString(R.string.error_empty_address));
            editAddressLine1.requestFocus();
            return false;
        }
        // Checks the province field rather than the label, so a province exists before the center
        // lookup and the equals calls in getShippingInfo.
        if (TextUtils.isEmpty(province)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_province));
            return false;
        }
        if (editDistrict.getText().length() == 0) {
            editDistrict.setError(getString(R.string.error_empty_district));
            editDistrict.requestFocus();
            return false;
        }
        return true;
    }

    private void findViews() {
        tvName = findViewById(R.id.tv_name);
        btnEdit = findViewById(R.id.btn_edit);
        tvPhone = findViewById(R.id.tv_phone);
        tvSocialId = findViewById(R.id.tv_social_id);
        editAddressLine1 = findViewById(R.id.edit_address_line_1);
        editDistrict = findViewById(R.id.edit_district);
        editPostalCode = findViewById(R.id.edit_postal_code);
        btnConfirm = findViewById(R.id.btn_confirm);
        layoutProvince = findViewById(R.id.layout_province);
        tvProvince = findViewById(R.id.tv_province);
        btnAddressBook = findViewById(R.id.btn_address_book);
        layoutAutoFetchData = findViewById(R.id.layout_auto_fetch_data);
        layoutInputManual = findViewById(R.id.layout_input_manual);
        editFullName = findViewById(R.id.edit_full_name);

        // All four clickable views share this activity's onClick, which tells them apart by
        // identity.
        layoutProvince.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnAddressBook.setOnClickListener(this);
        // The address book is only offered when a customer is known.
        if (customer == null) {
            btnAddressBook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            if (!isValidateFields()) {
                return;
            }
            // The center lookup starts only once the button's progress animation ends; both later
            // failure paths return the button to idle.
            btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    getICareCenterAddressId();
                }
            });
        } else if (v == btnEdit) {
            // The current address is saved before the receiver editor opens, because
            // onActivityResult gives the returned receiver these values when no stored history
            // matches it.
            tempStreet = editAddressLine1.getText().toString();
            tempProvince = tvProvince.getText().toString();
            tempDistrict = editDistrict.getText().toString();
            tempPostcode = editPostalCode.getText().toString();
            MOVIMemberApp.getInstance().startActivityForResult(ChangeShippingReceiverActivity.class, null, 23);
        } else if (v == layoutProvince) {
            Bundle bundle = new Bundle();
            bundle.putString("Selected", province);
            // The stored country list is cleared before the picker opens, and the current province
            // goes along as the selection.
            PreferenceService.getInstance(this).removeListCountry();
            MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 24);
        } else if (v == btnAddressBook) {
            Bundle bundle = new Bundle();
            // The current shipping address goes along as "Address"; the picked one returns under
            // the same key with request code 34.
            bundle.putSerializable("Address", shipping);
            MOVIMemberApp.getInstance().startActivityForResult(AddressBookActivity.class, bundle, 34);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    // The receiver's address comes from the history stored for its social id if
                    // any, else from the snapshot taken in onClick. setData then shows the
                    // receiver, since it now outranks every other source.
                    receiver = (ShippingInfo) data.getSerializableExtra("Receiver");
                    ShippingInfo receiverHistory = PreferenceService.getInstance(this).getReceiverHistory(receiver.getSocialId());
                    if (receiverHistory != null) {
                        receiver.setPostcode(receiverHistory.getPostcode());
                        receiver.setCity(receiverHistory.getCity());
                        receiver.setStreet(receiverHistory.getStreet());
                        receiver.setDistrict(receiverHistory.getDistrict());
                    } else {
                        receiver.setPostcode(tempPostcode);
                        receiver.setCity(tempProvince);
                        receiver.setStreet(tempStreet);
                        receiver.setDistrict(tempDistrict);
                    }
                    setData();
                    break;
                case 24:
                    // Only the field and label change; the rest of the form keeps its typed
                    // values.
                    province = data.getStringExtra("Selected");
                    tvProvince.setText(province);
                    break;
                case 34:
                    // The entry's id marks the address as coming from the address book; setData
                    // shows it only while no receiver is set, because the receiver branch comes
                    // first.
                    shipping = (ShippingInfo) data.getSerializableExtra("Address");
                    addressBookId = shipping.getId();
                    setData();
                    break;
            }
        }
    }

    /**
     * The province decides the center; the returned id and not-exist flag are stored before
     * confirming so the result intent carries them.
     */
    private void getICareCenterAddressId() {
        MagentoService.getInstance().getICareCenterAddressId(province, new Callback<ICareCenterAddressId>() {
            @Override
            public void onSuccess(ICareCenterAddressId addressId) {
                iCareCenterAddressId = addressId.getAddressId();
                isNotExistICareCenter = addressId.isNotExistICareCenter();
                actionConfirmAddress();
            }

            @Override
            public void onFailed(Throwable e) {
                btnConfirm.idle();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    private void actionConfirmAddress() {
        // getShippingInfo runs first because it may reset addressBookId to 0, so the checks below
        // send the shipping entry only when the address was not changed. For example, entry id 7
        // confirmed as shown yields null here, the id stays 7 and "Address" is the entry; if the
        // street is edited, the id becomes 0 and the new address is sent.
        final ShippingInfo newShippingInfo = getShippingInfo();
        // Without a customer the address is returned at once and no order summary is calculated.
        if (customer == null) {
            Intent intent = new Intent();
            if (addressBookId > 0) {
                intent.putExtra("Address", shipping);
            } else {
                intent.putExtra("Address", newShippingInfo);
            }
            intent.putExtra("AddressBookId", addressBookId);
            intent.putExtra("IcareCenterAddressId", iCareCenterAddressId);
            intent.putExtra("NotExistICareCenter", isNotExistICareCenter);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // newShippingInfo may be null when the address is unchanged. The summary reaches the
            // result only on success, and failure leaves the screen open with the button idle.
            MagentoService.getInstance().calculate(product, customer, newShippingInfo, iCareCenterAddressId, savingAmount, null, false, addressBookId, isAcceptInsuranceFee, new Callback<OrderSummary>() {
                @Override
                public void onSuccess(OrderSummary model) {
                    Intent intent = new Intent();
                    if (addressBookId > 0) {
                        intent.putExtra("Address", shipping);
                    } else {
                        intent.putExtra("Address", newShippingInfo);
                    }
                    intent.putExtra("AddressBookId", addressBookId);
                    intent.putExtra("OrderSummary", model);
                    intent.putExtra("IcareCenterAddressId", iCareCenterAddressId);
                    intent.putExtra("NotExistICareCenter", isNotExistICareCenter);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailed(Throwable e) {
                    btnConfirm.idle();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });
        }
    }

    // Returns null when the entered address equals the customer's current one
    private ShippingInfo getShippingInfo() {
        // Fields are read as typed, without trimming; province comes from the field, not the
        // label.
        String addressLine1 = editAddressLine1.getText().toString();
        String district = editDistrict.getText().toString();
        String province = this.province;
        String postalCode = editPostalCode.getText().toString();
        // An empty postal code is stored as "00000", the value setData blanks out again.
        if(TextUtils.isEmpty(postalCode)) {
            postalCode = "00000";
        }
        String firstName;
        String lastName;
        String telephone;
        String socialId;
        if (receiver != null) {
            telephone = receiver.getTelephone();
            firstName = receiver.getFirstName();
            lastName = receiver.getLastName();
            socialId = receiver.getSocialId();
            // The entered address is written into the receiver and saved to the receiver history,
            // where onActivityResult may find it when a receiver with that social id is chosen
            // again.
            receiver.setStreet(addressLine1);
            receiver.setDistrict(district);
            receiver.setCity(province);
            receiver.setPostcode(postalCode);
            PreferenceService.getInstance(this).addReceiverHistory(receiver);
        } else if (customer == null) {
            // With no customer, phone and social id are parsed back from the displayed labels,
            // and the name from the label or, without a member body, from the manual field.
            String fullName = MOVIMemberApp.getInstance().getiCareMemberBody() == null
                    ? editFullName.getText().toString().trim() : tvName.getText().toString();
            // The first name is the text before the first space and the last name is the rest,
            // trimmed; "A B C" gives "A" and "B C", while a one-word name gives that word and a
            // two-space last name.
            String[] splits = fullName.split(" ");
            firstName = splits[0];
            int index = fullName.indexOf(" ");
            if (index > 0) {
                lastName = fullName.substring(index).trim();
            } else {
                lastName = "  ";
            }
            // Phone and social id are the last space-separated token of each label, so the formats
            // behind those labels must end with the value.
            splits = tvPhone.getText().toString().split(" ");
            telephone = splits[splits.length - 1];
            splits = tvSocialId.getText().toString().split(" ");
            socialId = splits[splits.length - 1];
        } else if (shipping != null) {
            // An unchanged address yields null and keeps addressBookId. An entry without a
            // postcode still matches: setData blanked its "00000" and the step above restored it,
            // so both sides read "00000".
            if (addressLine1.equals(shipping.getStreet())
                    && district.equals(shipping.getDistrict())
                    && province.equals(shipping.getCity())
                    && postalCode.equals(shipping.getPostcode())) {
                return null;
            }

            telephone = shipping.getTelephone();
            firstName = shipping.getFirstName();
            lastName = shipping.getLastName();
            // The social id comes from the customer, not from the shipping entry.
            socialId = customer.getSocialId();
        } else if (Utils.isNotEmpty(customer.getDefaultShippingAddress())) {
            // Local copy of the first default address, shadowing the shipping field in this branch
            // only.
            ShippingInfo shipping = customer.getDefaultShippingAddress().get(0);
            if (addressLine1.equals(shipping.getStreet())
                    && district.equals(shipping.getDistrict())
                    && province.equals(shipping.getCity())
                    && postalCode.equals(shipping.getPostcode())) {
                return null;
            }

            telephone = shipping.getTelephone();
            firstName = shipping.getFirstName();
            lastName = shipping.getLastName();
            socialId = customer.getSocialId();
        } else {
            if (addressLine1.equals(customer.getStreet())
                    && district.equals(customer.getDistrict())
                    && province.equals(customer.getCity())
                    && postalCode.equals(customer.getPostcode())) {
                return null;
            }

            telephone = customer.getTelephone();
            String fullName = customer.getFullName();
            // Splits the customer's full name the same way as the no-customer branch.
            String[] splits = fullName.split(" ");
            firstName = splits[0];
            int index = fullName.indexOf(" ");
            if (index > 0) {
                lastName = fullName.substring(index).trim();
            } else {
                lastName = "  ";
            }
            socialId = customer.getSocialId();
        }
        // A freshly built address is no longer an address book entry, so the id is cleared before
        // actionConfirmAddress checks it.
        addressBookId = 0;
        return new ShippingInfo(addressLine1, district, province, postalCode, firstName, lastName, telephone, socialId);
    }

    @Override
    public String getScreenName() {
        return "NewAddressScreen";
    }
}
