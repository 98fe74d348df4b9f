/*
 * Collects a shipping address in a form and sends it to the mobile gateway, handing the saved
 * record back to the caller as an activity result. Province, district and ward come from lists
 * fetched in a chain, where each request uses the value of the item selected one level up. Each
 * setup method caches its list and then either opens a picker dialog or, while pre-filling,
 * matches the stored address by name and starts the next level's fetch. Picker listeners clear the
 * fields below the changed level and record whether the same item was picked again, which decides
 * whether a later click reuses the cached list or refetches it.
 */
package vn.velvatec.member.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.SelectAddressItemDialog;
import vn.velvatec.member.models.mobilegateway.AddressItem;
import vn.velvatec.member.models.mobilegateway.response.ListAddressItemResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCountryResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.CheckboxView;
import vn.velvatec.member.views.InputView;

/**
 * Reads its "Type", "MOVIShippingInfo" and "Selected" values from the intent or saved state. The
 * type must be non-null, because initData switches on it and switching on a null enum throws
 * NullPointerException.
 */
public class CreateShippingAddressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private InputView ivFullName, ivPhoneNumber, ivProvince, ivDistrict,
			ivWard, ivStreet, ivNote;
	private ButtonView bvAddNewAddress;
	private CheckboxView cbMarkAsDefaultShippingAddress;
	/**
	 * District and ward requests read the value of the item one level up, so selectedProvince must
	 * be set before searchDistrict runs and selectedDistrict before searchWard runs.
	 */
	private AddressItem selectedProvince, selectedDistrict, selectedWard;
	/**
	 * Cached lists from the last fetch at each level; a null provinces list makes the province
	 * click fetch before showing a picker.
	 */
	private List<AddressItem> provinces, districts, wards;
	private SelectAddressItemDialog.SelectAddressItemDialogListener selectedProvinceListener, selectedDistrictListener, selectedWardListener;
	private MoviShippingInfo selectedMoviShippingInfo;
	private Type type;
	/**
	 * Both flags start false, so the first district or ward click always fetches, even after a
	 * pre-fill.
	 */
	private boolean isSameSelectedProvince = false, isSameSelectedDistrict = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shipping_address);

		// A fresh launch reads the intent extras, and a recreated instance reads the saved bundle.
		if (savedInstanceState == null) {
			type = (Type) getIntent().getSerializableExtra("Type");
			selectedMoviShippingInfo = (MoviShippingInfo) getIntent().getSerializableExtra("MOVIShippingInfo");
			provinces = (List<AddressItem>) getIntent().getSerializableExtra("Selected");
		} else {
			type = (Type) savedInstanceState.getSerializable("Type");
			selectedMoviShippingInfo = (MoviShippingInfo) savedInstanceState.getSerializable("MOVIShippingInfo");
			provinces = (List<AddressItem>) savedInstanceState.getSerializable("MOVIShippingInfo");
		}

		findViews();
		initData();
	}

	private void findViews() {
		ivBack = findViewById(R.id.iv_back);
		tvTitle = findViewById(R.id.tv_header_title);
		ivFullName = findViewById(R.id.iv_full_name);
		ivPhoneNumber = findViewById(R.id.iv_phone_number);
		ivProvince = findViewById(R.id.iv_province);
		ivDistrict = findViewById(R.id.iv_district);
		ivWard = findViewById(R.id.iv_ward);
		ivStreet = findViewById(R.id.iv_street);
		ivNote = findViewById(R.id.iv_note);
		cbMarkAsDefaultShippingAddress = findViewById(R.id.cb_mark_as_default_shipping_address);
		bvAddNewAddress = findViewById(R.id.bv_add_new_address);
	}

	private void initData() {
		ivBack.setOnClickListener(this);

		// EDIT changes the title and the button label to the save wording; CREATE and any other
		// value take the add-new wording.
		switch (type) {
			case EDIT:
				tvTitle.setText(getString(R.string.change_shipping_address));
				bvAddNewAddress.setContentText(getString(R.string.save));
				break;
			default:
				tvTitle.setText(getString(R.string.add_new_address));
				bvAddNewAddress.setContentText(getString(R.string.add_new_address));
				break;
		}

		// Pre-fills only when the caller passed an existing address; the text fields show the
		// stored text even if no list item is matched later.
		if (selectedMoviShippingInfo != null) {
			ivFullName.setText(selectedMoviShippingInfo.getFullName());
			ivPhoneNumber.setText(selectedMoviShippingInfo.getTelephone());
			ivProvince.setText(selectedMoviShippingInfo.getCity());
			ivDistrict.setText(selectedMoviShippingInfo.getDistrict());
			ivWard.setText(selectedMoviShippingInfo.getWard());
			ivStreet.setText(selectedMoviShippingInfo.getStreet());
			ivNote.setText("");

			if (selectedMoviShippingInfo.isDefaultShipping()) {
				cbMarkAsDefaultShippingAddress.setChecked(true);
			}

			// With a passed-in province list, the first province whose name contains the stored
			// city, or is contained in it, is chosen. This match is case- and accent-sensitive,
			// unlike getAddressItemByName. Districts for that province are then fetched in auto
			// mode without a loading dialog.
			if (provinces != null) {
				for (AddressItem item : provinces) {
					if (item.getName().contains(selectedMoviShippingInfo.getCity()) || selectedMoviShippingInfo.getCity().contains(item.getName())) {
						selectedProvince = item;
						searchDistrict(false, true);
						break;
					}
				}
			} else {
				// With no province list, provinces are fetched silently and setupProvince matches
				// the stored city by name.
				getProvinces(false, true);
			}
		}

		// Compares by value, ignoring case, to mark a re-pick of the same province. District, ward
		// and street are cleared because they depend on the province; the cached districts are
		// kept but are reused only when this flag is true.
		selectedProvinceListener = selectedProvince -> {
			if (this.selectedProvince != null && this.selectedProvince.getValue().equalsIgnoreCase(selectedProvince.getValue())) {
				isSameSelectedProvince = true;
			} else {
				isSameSelectedProvince = false;
			}

			this.selectedProvince = selectedProvince;
			ivProvince.setText(selectedProvince.getName());
			ivDistrict.setText("");
			selectedDistrict = null;
			ivWard.setText("");
			selectedWard = null;
			ivStreet.setText("");
		};

		// A re-pick counts only when both the value and the name match, ignoring case.
		selectedDistrictListener = selectedDistrict -> {
			if (this.selectedDistrict != null && this.selectedDistrict.getValue().equalsIgnoreCase(selectedDistrict.getValue()) && this.selectedDistrict.getName().equalsIgnoreCase(selectedDistrict.getName())) {
				isSameSelectedDistrict = true;
			} else {
				isSameSelectedDistrict = false;
			}

			this.selectedDistrict = selectedDistrict;
			ivDistrict.setText(selectedDistrict.getNameWithType());
			ivWard.setText("");
			selectedWard = null;
			ivStreet.setText("");
		};

		// No "same" flag is kept for wards because nothing below the ward is fetched; only the
		// street is cleared.
		selectedWardListener = selectedWard -> {
			this.selectedWard = selectedWard;
			ivWard.setText(selectedWard.getNameWithType());
			ivStreet.setText("");
		};

		// Routes the select icons through onClick, so the icon and a direct click follow the same
		// fetch-or-reuse rules.
		ivProvince.setSelectOnClickListener(() -> onClick(ivProvince));

		ivDistrict.setSelectOnClickListener(() -> onClick(ivDistrict));

		ivWard.setSelectOnClickListener(() -> onClick(ivWard));

		// Hide the keyboard when the street field's "next" or "go" action is pressed
		ivStreet.getEditText().setOnEditorActionListener((v, actionId, event) -> {
			// Returning false for other actions leaves them to the default editor handling.
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_GO) {
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(ivStreet.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		});

		bvAddNewAddress.setOnClickListener(() -> onClick(bvAddNewAddress));
	}

	/**
	 * Stores the fetched list, then shows a picker only for an interactive request. In auto mode
	 * it matches the stored city and continues to districts with the loading dialog shown but no
	 * picker. If no province matches, the chain stops there and the lower selected items stay
	 * null.
	 */
	private void setupProvince(List<AddressItem> provinces, boolean isShowDialog, boolean isAutoFetch) {
		this.provinces = provinces;

		if (isShowDialog && !isAutoFetch) {
			BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
			// The dialog gets its own copy of the list and is attached to the app's current
			// activity's fragment manager.
			List<AddressItem> selectItems = new ArrayList<>(this.provinces);
			SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_province), selectedProvince, selectItems, selectedProvinceListener)
					.show(currentActivity.getSupportFragmentManager(), "dialog");
		}

		if (isAutoFetch) {
			AddressItem provinceItem = getAddressItemByName(this.provinces, selectedMoviShippingInfo.getCity());
			if (provinceItem != null) {
				selectedProvince = provinceItem;
				ivProvince.setText(selectedProvince.getName());

				searchDistrict(true, true);
			}
		}
	}

	/**
	 * Same flow as setupProvince one level down: it matches the stored district and continues to
	 * wards.
	 */
	private void setupDistrict(List<AddressItem> districts, boolean isShowDialog, boolean isAutoFetch) {
		this.districts = districts;

		if (isShowDialog && !isAutoFetch) {
			BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
			List<AddressItem> selectItems = new ArrayList<>(this.districts);
			SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_district), selectedDistrict, selectItems, selectedDistrictListener)
					.show(currentActivity.getSupportFragmentManager(), "dialog");
		}

		if (isAutoFetch) {
			AddressItem districtItem = getAddressItemByName(this.districts, selectedMoviShippingInfo.getDistrict());
			if (districtItem != null) {
				selectedDistrict = districtItem;
				ivDistrict.setText(selectedDistrict.getNameWithType());

				searchWard(true, true);
			}
		}
	}

	/**
	 * Ends the chain. In auto mode it matches the stored ward and does not fetch further.
	 */
	private void setupWard(List<AddressItem> wards, boolean isShowDialog, boolean isAutoFetch) {
		this.wards = wards;

		if (isShowDialog && !isAutoFetch) {
			BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
			List<AddressItem> selectItems = new ArrayList<>(this.wards);
			SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_ward), selectedWard, selectItems, selectedWardListener)
					.show(currentActivity.getSupportFragmentManager(), "dialog");
		}

		if (isAutoFetch) {
			AddressItem wardItem = getAddressItemByName(this.wards, selectedMoviShippingInfo.getWard());
			if (wardItem != null) {
				selectedWard = wardItem;
				ivWard.setText(selectedWard.getNameWithType());
				// Writes the stored street back once the ward is matched, so the pre-fill finishes
				// with every field filled.
				ivStreet.setText(selectedMoviShippingInfo.getStreet());
			}
		}
	}

	/**
	 * Checks the fields top to bottom and stops at the first empty one, marking only that field;
	 * the fields before it have their errors cleared. Province, district and ward are checked by
	 * their displayed text, not by the selected items, and only the selection fields and the
	 * street request focus.
	 */
	private boolean isValidated() {
		String value = ivFullName.getText();
		if (value == null || value.isEmpty()) {
			ivFullName.setError(getString(R.string.error_empty_type_variable, getString(R.string.full_name)));
			return false;
		}
		ivFullName.clearError();

		value = ivPhoneNumber.getText();
		if (value == null || value.isEmpty()) {
			ivPhoneNumber.setError(getString(R.string.error_empty_type_variable, getString(R.string.phone_number)));
			return false;
		}
		ivPhoneNumber.clearError();

		value = ivProvince.getText();
		if (value == null || value.isEmpty()) {
			ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
			ivProvince.requestFocus();
			return false;
		}
		ivProvince.clearError();

		value = ivDistrict.getText();
		if (value == null || value.isEmpty()) {
			ivDistrict.setError(getString(R.string.error_empty_select_variable, getString(R.string.district)));
			ivDistrict.requestFocus();
			return false;
		}
		ivDistrict.clearError();

		value = ivWard.getText();
		if (value == null || value.isEmpty()) {
			ivWard.setError(getString(R.string.error_empty_select_variable, getString(R.string.ward_new)));
			ivWard.requestFocus();
			return false;
		}
		ivWard.clearError();

		value = ivStreet.getText();
		if (value == null || value.isEmpty()) {
			ivStreet.setError(getString(R.string.error_empty_type_variable, getString(R.string.street)));
			ivStreet.requestFocus();
			return false;
		}
		ivStreet.clearError();

		return true;
	}

	/**
	 * Compares names after Utils.removeAccent and lowercasing, and returns null when nothing
	 * matches or when the list or name is null or empty. Example: searching "Thanh pho Ho Chi
	 * Minh" over ["Minh", "Ho Chi Minh"] first takes "Minh" (length 4), then "Ho Chi Minh" (11 ≥
	 * 4) replaces it; in reversed order "Minh" (4 < 11) would not replace it.
	 */
	public static AddressItem getAddressItemByName(List<AddressItem> selectItems, String name) {
		AddressItem addressItem = null;
		if (selectItems != null && name != null && !name.isEmpty()) {
			// Starting at 0 with >= means any containment match is taken, even a zero-length item
			// name. An exact match is returned at once; otherwise on equal lengths the later item
			// in the list wins.
			long countCommonCharacters = 0;
			for (AddressItem selectItem : selectItems) {
				// Gives the same value on every pass; only itemName changes.
				String searchName = Utils.removeAccent(name).toLowerCase();
				String itemName = Utils.removeAccent(selectItem.getName()).toLowerCase();
				if (itemName.equals(searchName)) {
					return selectItem;
				}
				if (searchName.contains(itemName)) {
					if (itemName.length() >= countCommonCharacters) {
						countCommonCharacters = itemName.length();
						addressItem = selectItem;
					}
				}
				// When an item name contains the search name, the score is the search name's
				// length. For example, "Ha Noi" inside "Thanh pho Ha Noi" scores 6.
				if (itemName.contains(searchName)) {
					if (searchName.length() >= countCommonCharacters) {
						countCommonCharacters = searchName.length();
						addressItem = selectItem;
					}
				}
			}
		}
		return addressItem;
	}

	/**
	 * The loading dialog and error message appear only for interactive requests, so an auto
	 * pre-fill fails silently. A null list in a successful response is ignored, leaving the cache
	 * unchanged.
	 */
	private void getProvinces(boolean isShowDialog, boolean isAutoFetch) {
		if (isShowDialog) {
			MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
		}
		MobileGatewayOrderService.getInstance().getListCountry(new Callback<ListCountryResponse>() {
			@Override
			public void onSuccess(ListCountryResponse listCountryResponse) {
				MOVIMemberApp.getInstance().hideLoadingDialog();
				if (listCountryResponse.getListCountry() != null) {
					setupProvince(listCountryResponse.getListCountry(), isShowDialog, isAutoFetch);
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (isShowDialog) {
					MOVIMemberApp.getInstance().hideLoadingDialog();
					AppUtils.showErrorMessage(e.getMessage());
				}
			}
		});
	}

	private void searchDistrict(boolean isShowDialog, boolean isAutoFetch) {
		if (isShowDialog) {
			MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
		}
		// Requires a non-null selectedProvince; its value is the key for the district list.
		MobileGatewayOrderService.getInstance().getListDistrict(selectedProvince.getValue(), new Callback<ListAddressItemResponse>() {
			@Override
			public void onSuccess(ListAddressItemResponse listAddressItemResponse) {
				MOVIMemberApp.getInstance().hideLoadingDialog();
				if (listAddressItemResponse.getList() != null) {
					setupDistrict(listAddressItemResponse.getList(), isShowDialog, isAutoFetch);
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (isShowDialog) {
					MOVIMemberApp.getInstance().hideLoadingDialog();
					AppUtils.showErrorMessage(e.getMessage());
				}
			}
		});
	}

	private void searchWard(boolean isShowDialog, boolean isAutoFetch) {
		if (isShowDialog) {
			MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
		}
		// Requires a non-null selectedDistrict; its value is the key for the ward list.
		MobileGatewayOrderService.getInstance().getListWard(selectedDistrict.getValue(), new Callback<ListAddressItemResponse>() {
			@Override
			public void onSuccess(ListAddressItemResponse listAddressItemResponse) {
				MOVIMemberApp.getInstance().hideLoadingDialog();
				if (listAddressItemResponse.getList() != null) {
					setupWard(listAddressItemResponse.getList(), isShowDialog, isAutoFetch);
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (isShowDialog) {
					MOVIMemberApp.getInstance().hideLoadingDialog();
					AppUtils.showErrorMessage(e.getMessage());
				}
			}
		});
	}

	/**
	 * Sends an empty address id for a new address and the stored id when an address was passed in,
	 * so the same call serves both create and edit.
	 */
	private void createCustomerAddress() {
		MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
		String addressId = "";
		if (selectedMoviShippingInfo != null) {
			addressId = selectedMoviShippingInfo.getAddressId();
		}
		String fullName = ivFullName.getText();
		// The first whitespace-separated token becomes the first name, and the rest are joined
		// with single spaces as the last name. "Nguyen Van A" gives "Nguyen" and "Van A". A single
		// word gives an empty last name. Leading, trailing and repeated whitespace is ignored.
		String[] names = fullName.trim().split("\\s+");
		// Whitespace-only input passes validation but trims to an empty string, which gives an
		// empty first name.
		String firstName = names[0];
		StringBuilder lastNameBuilder = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			lastNameBuilder.append(names[i]);
			if (i != names.length - 1) {
				lastNameBuilder.append(" ");
			}
		}
		String lastName = lastNameBuilder.toString();
		String phoneNumber = ivPhoneNumber.getText();
		String city = ivProvince.getText();
		String district = ivDistrict.getText();
		String ward = ivWard.getText();
		String street = ivStreet.getText();
		String note = ivNote.getText();
		// City, district and ward are sent as the displayed text, not the selected items' values.
		MobileGatewayOrderService.getInstance().createCustomerAddress(addressId, "", phoneNumber, firstName, lastName, "vn", city, district, ward, street, "", note, cbMarkAsDefaultShippingAddress.isChecked(), new Callback<MoviShippingInfo>() {
			@Override
			public void onSuccess(MoviShippingInfo moviShippingInfo) {
				MOVIMemberApp.getInstance().hideLoadingDialog();
				// The server's returned record replaces the stored one, so the caller receives
				// what was saved.
				selectedMoviShippingInfo = moviShippingInfo;
				directToDeliveryToHome();
			}

			@Override
			public void onFailed(Throwable e) {
				MOVIMemberApp.getInstance().hideLoadingDialog();
				AppUtils.showErrorMessage(e.getMessage());
			}
		});
	}

	/**
	 * Returns the record under the "MOVIShippingInfo" extra with RESULT_OK and closes the screen.
	 */
	private void directToDeliveryToHome() {
		Intent data = new Intent();
		data.putExtra("MOVIShippingInfo", selectedMoviShippingInfo);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if (v == ivProvince) {
			// Fetches provinces with a loading dialog the first time and shows the cached list on
			// later clicks.
			if (provinces == null) {
				getProvinces(true, false);
			} else {
				BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
				List<AddressItem> selectItems = new ArrayList<>(provinces);
				SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_province), selectedProvince, selectItems, selectedProvinceListener)
						.show(currentActivity.getSupportFragmentManager(), "dialog");
			}
		} else if (v == ivDistrict) {
			// District needs a province first; otherwise the province field is marked and focused.
			String value = ivProvince.getText();
			if (value == null || value.isEmpty()) {
				ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
				ivProvince.requestFocus();
				return;
			}
			ivProvince.clearError();

			// Refetches unless the same province was re-picked and the cached districts are
			// non-empty.
			if (!isSameSelectedProvince) {
				searchDistrict(true, false);
			} else {
				if (districts != null && !districts.isEmpty()) {
					BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
					List<AddressItem> selectItems = new ArrayList<>(districts);
					SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_district), selectedDistrict, selectItems, selectedDistrictListener)
							.show(currentActivity.getSupportFragmentManager(), "dialog");
				} else {
					searchDistrict(true, false);
				}
			}

		} else if (v == ivWard) {
			// A ward needs both a province and a district to be chosen first.
			String value = ivProvince.getText();
			if (value == null || value.isEmpty()) {
				ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
				ivProvince.requestFocus();
				return;
			}
			ivProvince.clearError();

			value = ivDistrict.getText();
			if (value == null || value.isEmpty()) {
				ivDistrict.setError(getString(R.string.error_empty_select_variable, getString(R.string.district)));
				ivDistrict.requestFocus();
				return;
			}
			ivDistrict.clearError();

			// Refetches unless the same district was re-picked and the cached wards are non-empty.
			if (!isSameSelectedDistrict) {
				searchWard(true, false);
			} else {
				if (wards != null && !wards.isEmpty()) {
					BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
					List<AddressItem> selectItems = new ArrayList<>(wards);
					SelectAddressItemDialog.newInstance(currentActivity, getString(R.string.select_ward), selectedWard, selectItems, selectedWardListener)
							.show(currentActivity.getSupportFragmentManager(), "dialog");
				} else {
					searchWard(true, false);
				}
			}
		} else if (v == bvAddNewAddress) {
			// Submits only after every required field passes; on failure the first empty field
			// shows its error.
			if (isValidated()) {
				createCustomerAddress();
			}
		}
	}

	/**
	 * Chooses the title and button labels in initData; EDIT shows change/save wording.
	 */
	public enum Type {
		CREATE,
		EDIT
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public String getScreenName() {
		// Fixed name that this screen reports through getScreenName.
		return "CreateAndAddShippingAddressScreen";
	}
}
