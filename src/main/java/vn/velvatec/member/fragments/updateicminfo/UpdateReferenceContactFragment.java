/*
 * Edits the two reference contacts of a member update form: name, phone, relationship and a
 * street, province, district and ward address, with index 0 of every array for the first contact
 * and 1 for the second. When the view state is restored, the stored form values are shown, and
 * then the province list is loaded from the local database or the server. Stored names are then
 * matched against that master data in a chain: setCity starts a district fetch, the district match
 * starts a ward fetch, and each step runs once for each contact. Taps open pickers, and
 * isContactOne records which contact the next picker result belongs to. actionContinue writes the
 * views back into the form body before the base class continues, and isValidateFields checks
 * names, phones, duplicates and relationships.
 */
package vn.velvatec.member.fragments.updateicminfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.ui.ListPropertyActivity;
import vn.velvatec.member.ui.UpdateICareMemberInformationActivity;
import vn.velvatec.member.utils.AppUtils;

public class UpdateReferenceContactFragment extends BaseUpdateIcmInfoFragment {

	/**
	 * Two-slot arrays, one slot per contact: slot 0 is the first contact and slot 1 the second.
	 * onClick tells the views apart by reference.
	 */
	private EditText[] editContactNames = new EditText[2];
	private EditText[] editMobilePhones = new EditText[2];
	private EditText[] editContactStreets = new EditText[2];
	private TextView[] editProvince = new TextView[2];
	private TextView[] editDistrict = new TextView[2];
	private TextView[] editWard = new TextView[2];

	private LinearLayout[] layoutRelationships = new LinearLayout[2];
	private TextView[] tvRelationships = new TextView[2];
	/**
	 * 1-based position in the host activity's relationship list, with 0 meaning none chosen.
	 * getRelationship uses the same numbering to get back to a label.
	 */
	private int[] relationshipId = new int[2];

	private ImageView[] clearContactNames = new ImageView[2];
	private ImageView[] clearMobilePhones = new ImageView[2];
	private ImageView[] clearContactStreets = new ImageView[2];

	private LinearLayout[] layoutProvince = new LinearLayout[2];
	private LinearLayout[] layoutDistrict = new LinearLayout[2];
	private LinearLayout[] layoutWard = new LinearLayout[2];

	/**
	 * Master-data objects chosen or matched for each contact, null until set. The district picker
	 * needs the city set, and the ward picker needs both the city and the district.
	 */
	private City[] city = new City[2];
	private District[] district = new District[2];
	private Ward[] ward = new Ward[2];

	/**
	 * There is one province list for both contacts, but district and ward lists are kept per
	 * contact, because the two contacts can pick different provinces.
	 */
	private List<City> listCity = new ArrayList<>();
	private List<District> listDistrictOne = new ArrayList<>();
	private List<District> listDistrictTwo = new ArrayList<>();
	private List<Ward> listWardOne = new ArrayList<>();
	private List<Ward> listWardTwo = new ArrayList<>();

	/**
	 * Which contact the last province, district or ward tap was for. onActivityResult and the
	 * district and ward dialog listeners read it later, after the async work has finished.
	 */
	private boolean isContactOne = true;

	/**
	 * Names written by the matching methods. setDistrict reads districtOne to decide whether to
	 * fetch wards, and a failed match resets each of these to "".
	 */
	private String provinceOne;
	private String districtOne;
	private String wardOne;
	private String streetOne;

	private String provinceTwo;
	private String districtTwo;
	private String wardTwo;
	private String streetTwo;

	@Override
	protected int getContentView() {
		return R.layout.fragment_update_reference_contact;
	}

	@Override
	protected void initViews() {
		findViews();
	}

	/**
	 * setData shows the raw stored text first, so something is visible at once; setCity later
	 * overwrites it with matched master-data names. A cached province list is used directly. When
	 * the cache is empty, a silent fetch runs instead, and its success handler calls setCity.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		setData();

		listCity = DatabaseService.getInstance().getListMasterDataCity();
		if (Utils.isEmpty(listCity)) {
			getListCityFromServer(false);
		} else {
			setCity();
		}
	}

	/**
	 * Fills every view array and registers this fragment as the click listener for the clear
	 * icons, relationship rows and address rows. setData and onClick dereference these arrays, so
	 * this must run before either of them.
	 */
	private void findViews() {
		clearContactNames[0] = findViewById(R.id.ic_tv_contact_name_1);
		clearContactNames[0].setOnClickListener(this);
		clearContactNames[1] = findViewById(R.id.ic_tv_contact_name_2);
		clearContactNames[1].setOnClickListener(this);

		clearMobilePhones[0] = findViewById(R.id.ic_tv_mobile_phone_1);
		clearMobilePhones[0].setOnClickListener(this);
		clearMobilePhones[1] = findViewById(R.id.ic_tv_mobile_phone_2);
		clearMobilePhones[1].setOnClickListener(this);

		clearContactStreets[0] = findViewById(R.id.ic_edit_permanent_street_1);
		clearContactStreets[0].setOnClickListener(this);
		clearContactStreets[1] = findViewById(R.id.ic_edit_permanent_street_2);
		clearContactStreets[1].setOnClickListener(this);

		editContactNames[0] = findViewById(R.id.tv_contact_name_1);
		editMobilePhones[0] = findViewById(R.id.tv_mobile_phone_1);

		layoutRelationships[0] = findViewById(R.id.layout_relationship_1);
		tvRelationships[0] = findViewById(R.id.tv_relationship_1);

		editContactNames[1] = findViewById(R.id.tv_contact_name_2);
		editMobilePhones[1] = findViewById(R.id.tv_mobile_phone_2);
		layoutRelationships[1] = findViewById(R.id.layout_relationship_2);
		tvRelationships[1] = findViewById(R.id.tv_relationship_2);

		layoutRelationships[0].setOnClickListener(this);
		layoutRelationships[1].setOnClickListener(this);

		layoutProvince[0] = findViewById(R.id.layout_province_1);
		layoutProvince[0].setOnClickListener(this);
		layoutDistrict[0] = findViewById(R.id.layout_district_1);
		layoutDistrict[0].setOnClickListener(this);
		layoutWard[0] = findViewById(R.id.layout_ward_1);
		layoutWard[0].setOnClickListener(this);

		layoutProvince[1] = findViewById(R.id.layout_province_2);
		layoutProvince[1].setOnClickListener(this);
		layoutDistrict[1] = findViewById(R.id.layout_district_2);
		layoutDistrict[1].setOnClickListener(this);
		layoutWard[1] = findViewById(R.id.layout_ward_2);
		layoutWard[1].setOnClickListener(this);

		editContactStreets[0] = findViewById(R.id.edit_permanent_street_1);
		editContactStreets[1] = findViewById(R.id.edit_permanent_street_2);

		editProvince[0] = findViewById(R.id.tv_province_1);
		editProvince[1] = findViewById(R.id.tv_province_2);
		editDistrict[0] = findViewById(R.id.tv_district_1);
		editDistrict[1] = findViewById(R.id.tv_district_2);
		editWard[0] = findViewById(R.id.tv_ward_1);
		editWard[1] = findViewById(R.id.tv_ward_2);
	}

	@Override
	public void saveData() {

	}

	/**
	 * Copies each contact field from the form body into its view, with null or empty values shown
	 * as "". Nothing happens when there is no body.
	 */
	private void setData() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody != null) {
			editContactStreets[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOneStreet()) ? iCareMemberBody.getContactPersonOneStreet() : "");

			editProvince[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOneCity()) ? iCareMemberBody.getContactPersonOneCity() : "");
			editDistrict[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOneDistrict()) ? iCareMemberBody.getContactPersonOneDistrict() : "");
			editWard[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOneWard()) ? iCareMemberBody.getContactPersonOneWard() : "");

			editContactStreets[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoStreet()) ? iCareMemberBody.getContactPersonTwoStreet() : "");

			editProvince[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoCity()) ? iCareMemberBody.getContactPersonTwoCity() : "");
			editDistrict[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoDistrict()) ? iCareMemberBody.getContactPersonTwoDistrict() : "");
			editWard[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoWard()) ? iCareMemberBody.getContactPersonTwoWard() : "");

			editContactNames[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOneFullName()) ? iCareMemberBody.getContactPersonOneFullName() : "");
			editContactNames[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoFullName()) ? iCareMemberBody.getContactPersonTwoFullName() : "");
			editMobilePhones[0].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonOnePhone()) ? iCareMemberBody.getContactPersonOnePhone() : "");
			editMobilePhones[1].setText(Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoPhone()) ? iCareMemberBody.getContactPersonTwoPhone() : "");

			// A null relationship id becomes 0, and no label is looked up for 0. An id that is not
			// in the activity's list makes getRelationship return null.
			relationshipId[0] = iCareMemberBody.getContactPersonOneRelationshipId() != null
					? iCareMemberBody.getContactPersonOneRelationshipId() : 0;
			relationshipId[1] = iCareMemberBody.getContactPersonTwoRelationshipId() != null
					? iCareMemberBody.getContactPersonTwoRelationshipId() : 0;
			tvRelationships[0].setText(relationshipId[0] != 0 ? getRelationship(relationshipId[0]) : "");
			tvRelationships[1].setText(relationshipId[1] != 0 ? getRelationship(relationshipId[1]) : "");
		}
	}

	/**
	 * Dispatch works by view identity; any unmatched view goes to the base class. Address taps set
	 * isContactOne before starting a fetch or picker, so later callbacks write into the right
	 * slot.
	 */
	@Override
	public void onClick(View v) {
		if (v == layoutRelationships[0]) {
            showDialogRelationship(1);
		} else if (v == layoutRelationships[1]) {
			showDialogRelationship(2);
		} else if (v == clearContactNames[0]) {
			editContactNames[0].setText("");
		} else if (v == clearContactNames[1]) {
			editContactNames[1].setText("");
		} else if (v == clearMobilePhones[0]) {
			editMobilePhones[0].setText("");
		} else if (v == clearMobilePhones[1]) {
			editMobilePhones[1].setText("");
		} else if (v == clearContactStreets[0]) {
			editContactStreets[0].setText("");
		} else if (v == clearContactStreets[1]) {
			editContactStreets[1].setText("");
		} else if (v == layoutProvince[0]) {
			isContactOne = true;
			getListCityFromServer(true);
		} else if (v == layoutProvince[1]) {
			isContactOne = false;
			getListCityFromServer(true);
		} else if (v == layoutDistrict[0]) {
			isContactOne = true;
			// Districts are fetched by the chosen province's name, so a province must be chosen
			// first; otherwise an error message is shown and nothing is fetched.
			if(city[0] == null) {
				MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
				return;
			}
			getListDistrictMasterFromServer(true, city[0].getName(), city[0].getTypeName(), true);
		} else if (v == layoutDistrict[1]) {
			isContactOne = false;
			if(city[1] == null) {
				MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
				return;
			}
			getListDistrictMasterFromServer(true, city[1].getName(), city[1].getTypeName(), false);
		} else if (v == layoutWard[0]) {
			isContactOne = true;
			// The ward request needs both the province name and the district name, so it is
			// refused until both objects are set.
			if (city[0] == null || district[0] == null) {
				MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
				return;
			}
			getListWardMasterFromServer(true, city[0].getName(), district[0].getName(), city[0].getTypeName(), district[0].getTypeName(), true);
		} else if (v == layoutWard[1]) {
			isContactOne = false;
			if (city[1] == null || district[1] == null) {
				MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
				return;
			}
			getListWardMasterFromServer(true, city[1].getName(), district[1].getName(), city[1].getTypeName(), district[1].getTypeName(), false);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Maps a 1-based id to a label. For example, with four labels, id 4 returns the element at
	 * index 3, while id 5, id 0 or a host that is not UpdateICareMemberInformationActivity returns
	 * null.
	 */
	private String getRelationship(int id) {
		if(getActivity() instanceof UpdateICareMemberInformationActivity) {
			if (id <= 0) return null;
			List<String> relationships = ((UpdateICareMemberInformationActivity) getActivity()).getRelationships();
			if (relationships.size() >= id) {
				return relationships.get(id - 1);
			}
		}

		return null;
	}
	/**
	 * Returns null when hosted by any other activity, and showDialogRelationship then shows
	 * nothing.
	 */
	private List<String> getRelationships() {
		if (getActivity() instanceof UpdateICareMemberInformationActivity) {
			return ((UpdateICareMemberInformationActivity) getActivity()).getRelationships();
		}
		return null;
	}
	/**
	 * type is 1 or 2 and picks slot type-1. The first contact gets the list trimmed at its end, so
	 * positions 0 onward are unchanged and which+1 still matches getRelationship's numbering.
	 */
	private void showDialogRelationship(final int type) {
        List<String> relationships = getRelationships();
        if (relationships == null) return;
        // the first contact is not offered the last two relationships
        if (type != 2) {
			relationships = relationships.subList(0, relationships.size() - 2);
		}
		// The list is copied to a final local so the anonymous listener can capture it.
		final List<String> items = relationships;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
		TextView title = view.findViewById(R.id.title);
		title.setText(R.string.relationship);
		alertDialogBuilder.setCustomTitle(view);
		alertDialogBuilder.setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, tapping the third item stores id 3. Clearing the error
						// removes any message left by earlier validation.
						relationshipId[type - 1] = which + 1;
						tvRelationships[type - 1].setText(items.get(which));
						tvRelationships[type - 1].setError(null);
					}
				});
		AppUtils.createAlertDialogWithSize(alertDialogBuilder, 1f, 0.75f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Copies each view's current text back into the form body, turning empty values into "".
	 * Province, district and ward are saved as the displayed text, not from the matched objects.
	 * Relationship ids are saved as they are, so 0 is saved when none was chosen.
	 */
	@Override
	protected void actionContinue() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody != null) {
			iCareMemberBody.setContactPersonOneStreet(Utils.isNotEmpty(editContactStreets[0].getText().toString()) ? editContactStreets[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoStreet(Utils.isNotEmpty(editContactStreets[1].getText().toString()) ? editContactStreets[1].getText().toString() : "");

			iCareMemberBody.setContactPersonOneCity(Utils.isNotEmpty(editProvince[0].getText().toString()) ? editProvince[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoCity(Utils.isNotEmpty(editProvince[1].getText().toString()) ? editProvince[1].getText().toString() : "");

			iCareMemberBody.setContactPersonOneDistrict(Utils.isNotEmpty(editDistrict[0].getText().toString()) ? editDistrict[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoDistrict(Utils.isNotEmpty(editDistrict[1].getText().toString()) ? editDistrict[1].getText().toString() : "");

			iCareMemberBody.setContactPersonOneWard(Utils.isNotEmpty(editWard[0].getText().toString()) ? editWard[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoWard(Utils.isNotEmpty(editWard[1].getText().toString()) ? editWard[1].getText().toString() : "");

			iCareMemberBody.setContactPersonOneFullName(Utils.isNotEmpty(editContactNames[0].getText().toString()) ? editContactNames[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoFullName(Utils.isNotEmpty(editContactNames[1].getText().toString()) ? editContactNames[1].getText().toString() : "");
			iCareMemberBody.setContactPersonOnePhone(Utils.isNotEmpty(editMobilePhones[0].getText().toString()) ? editMobilePhones[0].getText().toString() : "");
			iCareMemberBody.setContactPersonTwoPhone(Utils.isNotEmpty(editMobilePhones[1].getText().toString()) ? editMobilePhones[1].getText().toString() : "");

			iCareMemberBody.setContactPersonOneRelationshipId(relationshipId[0]);
			iCareMemberBody.setContactPersonTwoRelationshipId(relationshipId[1]);
		}

		// The body is updated before the base class continues, so whatever it does with the body
		// sees these values.
		super.actionContinue();
	}

	/**
	 * Checks run in a fixed order, and the first failure marks the field or shows a snackbar and
	 * returns false. Names are checked only when their trimmed text is not empty.
	 */
	@Override
	protected boolean isValidateFields() {
		String contactNameOne = editContactNames[0].getText().toString().trim();
		if(Utils.isNotEmpty(contactNameOne) && !Utils.isValidName(contactNameOne)) {
			editContactNames[0].setError(getContext().getString(R.string.error_name_invalid));
			editContactNames[0].requestFocus();
			return false;
		}

		String contactNameTwo = editContactNames[1].getText().toString().trim();
		if(Utils.isNotEmpty(contactNameTwo) && !Utils.isValidName(contactNameTwo)) {
			editContactNames[1].setError(getContext().getString(R.string.error_name_invalid));
			editContactNames[1].requestFocus();
			return false;
		}

		String phoneOne = editMobilePhones[0].getText().toString().trim();
		// The phone format check applies only when the current user's country code is "vn",
		// ignoring case, and only to a non-empty number.
		if(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn") && Utils.isNotEmpty(phoneOne) && !Utils.isValidPhoneVN(phoneOne)) {
			editMobilePhones[0].setError(getContext().getString(R.string.error_phone_number_invalid));
			editMobilePhones[0].requestFocus();
			return false;
		}

		String phoneTwo = editMobilePhones[1].getText().toString().trim();
		if(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn") && Utils.isNotEmpty(phoneTwo) && !Utils.isValidPhoneVN(phoneTwo)) {
			editMobilePhones[1].setError(getContext().getString(R.string.error_phone_number_invalid));
			editMobilePhones[1].requestFocus();
			return false;
		}

		// Each contact's trimmed phone is compared, ignoring case, with the member's own mobile
		// phone, and a match is reported as a duplicate.
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if(iCareMemberBody != null
				&& (phoneOne.equalsIgnoreCase(iCareMemberBody.getMobilePhone())
					|| phoneTwo.equalsIgnoreCase(iCareMemberBody.getMobilePhone()))
		) {
			MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_phone_number_duplicate));
			return false;
		}
		// The two contacts' phones count as duplicates only when both are filled in.
		if(Utils.isNotEmpty(phoneOne) && Utils.isNotEmpty(phoneTwo) && phoneOne.equalsIgnoreCase(phoneTwo)) {
			MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_phone_number_duplicate));
			return false;
		}

		// Relationship id 1 is refused only when both contacts have it; one contact alone may hold
		// it.
		if(relationshipId[0] == 1 && relationshipId[1] == 1) {
			MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_relationship_invalid));
			return false;
		}

		return super.isValidateFields();
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.reference_contacts);
	}


	/**
	 * With showDialog set and a cached list, the picker opens without a request. Otherwise the
	 * "icare" province list is requested; a silent call, showDialog false, shows no progress and
	 * no error.
	 */
	private void getListCityFromServer(final boolean showDialog) {
		// If is set from local -> display
		if (showDialog && Utils.isNotEmpty(listCity)) {
			showDialogCity();
			return;
		}

		if (showDialog) {
			MOVIMemberApp.getInstance().showProgressDialog();
		}

		// The request runs on a new thread and its result is delivered on the main thread, so the
		// callbacks below can touch views.
		ApiService.getB2BApi()
				.getListCity("icare")
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<B2BResponse<List<City>>, List<City>>() {
					@Override
					public List<City> call(B2BResponse<List<City>> b2BResponse) {
						return b2BResponse.getData();
					}
				})
				.subscribe(new Action1<List<City>>() {
					@Override
					public void call(List<City> list) {
						MOVIMemberApp.getInstance().hideProgressDialog();

						// Every successful fetch replaces the list, runs setCity again and stores
						// the list locally. So a fetch started by a tap also reapplies the stored
						// province names and may start district fetches.
						listCity = list;
						setCity();
						DatabaseService.getInstance().addOrUpdateMasterDataCity(list);

						if (showDialog) {
							showDialogCity();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// The progress dialog is hidden whether or not this call showed one. The
						// error message is shown only for calls the user started.
						MOVIMemberApp.getInstance().hideProgressDialog();

						if (showDialog)
							MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
					}
				});
	}

	/**
	 * Converts each province to a Property of id and name and opens the list screen, which hands
	 * back its choice in onActivityResult.
	 */
	private void showDialogCity() {
		if (Utils.isEmpty(listCity)) {
			return;
		}

		ArrayList<Property> cities = new ArrayList<>();
		for (City city : listCity) {
			cities.add(new Property(city.getId(), city.getName()));
		}

		Bundle extras = new Bundle();
		extras.putParcelableArrayList("Data", cities);
		extras.putString("Title", getString(R.string.province));
		// Request code 24 is the value onActivityResult checks to recognise the province choice.
		MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, extras, 24);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a cancelled picker, leave every field as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 24) {
				// The picker returns a Property whose string id is compared with each city's id as
				// text. Choosing a city clears that contact's district and ward, since they belong
				// to the old city.
				Property currCity = data.getParcelableExtra("Data");
				for (City city : listCity) {
					if (city.getId().toString().equals(currCity.getId())) {
						if (isContactOne) {
							this.city[0] = city;
							editProvince[0].setText(city.getName());
							editDistrict[0].setText("");
							district[0] = null;
							editWard[0].setText("");
							ward[0] = null;
						} else {
							this.city[1] = city;
							editProvince[1].setText(city.getName());
							editDistrict[1].setText("");
							district[1] = null;
							editWard[1].setText("");
							ward[1] = null;
						}
					}
				}
			}
		}
	}

	/**
	 * The isContactOne parameter hides the field of the same name. It chooses which district list
	 * is filled and which matcher runs, while showDialogDistrict reads the field, which onClick
	 * sets to the same value.
	 */
	private void getListDistrictMasterFromServer(final boolean showDialog, String city, String cityTypeName, final boolean isContactOne) {
		if (showDialog){
			MOVIMemberApp.getInstance().showProgressDialog();
		}

		// The request body carries the source "icare" and the province name under "provinceName".
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("source", "icare");
		jsonObject.addProperty("provinceName", city );

		ApiService.getB2BApi()
				.getListDistrictMaster(jsonObject)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<B2BResponse<List<District>>, List<District>>() {
					@Override
					public List<District> call(B2BResponse<List<District>> b2BResponse) {
						return b2BResponse.getData();
					}
				})
				.subscribe(new Action1<List<District>>() {
					@Override
					public void call(List<District> districts) {
						MOVIMemberApp.getInstance().hideProgressDialog();

						// The contact's district list is replaced even when the picker is not
						// shown, so a later district tap works from this result.
						if (isContactOne) {
							listDistrictOne = districts;
						} else {
							listDistrictTwo = districts;
						}

						// A tap shows the picker. A silent load instead matches the stored
						// district name, loosely for contact one and exactly for contact two.
						if (showDialog) {
							showDialogDistrict();
						} else if (isContactOne) {
							setDistrict();
						} else {
							setTempDistrict();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						MOVIMemberApp.getInstance().hideProgressDialog();

						if (showDialog)
							MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
					}
				});
	}

	/**
	 * Works like the district fetch, storing into the contact's ward list and then either showing
	 * the picker or matching the stored ward name.
	 */
	private void getListWardMasterFromServer(final boolean showDialog, String city, String district, String cityTypeName, String districtTypeName, final boolean isContactOne) {
		// The district's name is sent under "cityName" and its type name under "cityTypeName",
		// alongside the province name.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("source", "icare");
		jsonObject.addProperty("provinceName", city);
		jsonObject.addProperty("cityName", district);
		jsonObject.addProperty("cityTypeName", districtTypeName);

		if (showDialog) {
			MOVIMemberApp.getInstance().showProgressDialog();
		}

		ApiService.getB2BApi()
				.getListWardMaster(jsonObject)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<B2BResponse<List<Ward>>, List<Ward>>() {
					@Override
					public List<Ward> call(B2BResponse<List<Ward>> b2BResponse) {
						return b2BResponse.getData();
					}
				})
				.subscribe(new Action1<List<Ward>>() {
					@Override
					public void call(List<Ward> wards) {
						MOVIMemberApp.getInstance().hideProgressDialog();

						if (isContactOne) {
							listWardOne = wards;
						} else {
							listWardTwo = wards;
						}

						if (showDialog) {
							showDialogWard();
						} else if (isContactOne) {
							setWard();
						} else {
							setTempWard();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						MOVIMemberApp.getInstance().hideProgressDialog();

						if (showDialog)
							MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
					}
				});
	}

	/**
	 * Builds the labels from the district list of the contact named by isContactOne. It returns
	 * without showing anything when that list is empty.
	 */
	private void showDialogDistrict() {
		String[] districtNames;

		if (isContactOne) {
			if (Utils.isEmpty(listDistrictOne)) {
				return;
			}
			districtNames = new String[listDistrictOne.size()];

			for (int i = 0; i < listDistrictOne.size(); i++) {
				districtNames[i] = listDistrictOne.get(i).getName();
			}
		} else {
			if (Utils.isEmpty(listDistrictTwo)) {
				return;
			}

			districtNames = new String[listDistrictTwo.size()];

			for (int i = 0; i < listDistrictTwo.size(); i++) {
				districtNames[i] = listDistrictTwo.get(i).getName();
			}
		}

		if (districtNames.length == 0) {
			return;
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
		TextView title = view.findViewById(R.id.title);
		title.setText(R.string.district);
		alertDialogBuilder.setCustomTitle(view);
		alertDialogBuilder.setItems(districtNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // isContactOne is read when the item is tapped. The which index points into the
			    // same list the labels came from.
			    if (isContactOne) {
					Log.d("Test", "show dialog district permanent");
			        district[0] = listDistrictOne.get(which);
			        editDistrict[0].setText(district[0].getName());
			        // Choosing a district clears that contact's ward list, ward text and ward
			        // object, since those wards belong to the previous district.
			        listWardOne.clear();
			        editWard[0].setText("");
			        ward[0] = null;
                } else {
					Log.d("Test", "show dialog district temp");
			        district[1] = listDistrictTwo.get(which);
                    editDistrict[1].setText(district[1].getName());
                    listWardTwo.clear();
                    editWard[1].setText("");
                    ward[1] = null;
                }
			}
		});
		AppUtils.createAlertDialogWithSize(alertDialogBuilder, 1.0f, 0.75f);
	}

	/**
	 * Same shape as the district picker. A chosen ward sets only the ward object and its text,
	 * because nothing depends on it.
	 */
	private void showDialogWard() {
		String[] wardNames;

		if (isContactOne) {
			if (Utils.isEmpty(listWardOne)) {
				return;
			}

			wardNames = new String[listWardOne.size()];

			for (int i = 0; i < listWardOne.size(); i++) {
				wardNames[i] = listWardOne.get(i).getName();
			}
		} else {
			if (Utils.isEmpty(listWardTwo)) {
				return;
			}

			wardNames = new String[listWardTwo.size()];

			for (int i = 0; i < listWardTwo.size(); i++) {
				wardNames[i] = listWardTwo.get(i).getName();
			}
		}

		if (wardNames.length == 0) {
			return;
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
		TextView title = view.findViewById(R.id.title);
		title.setText(R.string.ward);
		alertDialogBuilder.setCustomTitle(view);
		alertDialogBuilder.setItems(wardNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                if (isContactOne) {
                    ward[0] = listWardOne.get(which);
                    editWard[0].setText(ward[0].getName());
                } else {
                    ward[1] = listWardTwo.get(which);
                    editWard[1].setText(ward[1].getName());
                }
			}
		});

		AppUtils.createAlertDialogWithSize(alertDialogBuilder, 1.0f, 0.75f);
	}

	/**
	 * Matches the stored province names against listCity and then starts a silent district fetch
	 * for each contact that has a province. A contact with no stored province is left untouched.
	 */
	private void setCity() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody == null)
			return;
		if (Utils.isNotEmpty(iCareMemberBody.getContactPersonOneCity())) {
			// For contact one, the stored name after Utils.removeAccent must be contained,
			// ignoring case, in a province's full name after the same treatment, and the first
			// match wins. For example, "Ha Noi" matches a full name "Thanh pho Ha Noi".
			String cityName = Utils.removeAccent(iCareMemberBody.getContactPersonOneCity());
			boolean isValidCity = false;
			for (City aCity : listCity) {
				if (Utils.containsIgnoreCase(Utils.removeAccent(aCity.getFullName()), cityName)) {
					isValidCity = true;
					provinceOne = aCity.getName();
					editProvince[0].setText(provinceOne);
					city[0] = aCity;
					break;
				}
			}

			// When no province matches, the province, district and ward text for that contact are
			// all cleared, since a district or ward without its province can't be shown.
			if(!isValidCity) {
				provinceOne = "";
				editProvince[0].setText(provinceOne);

				districtOne = "";
				editDistrict[0].setText(districtOne);

				wardOne = "";
				editWard[0].setText(wardOne);
			}
			// This tests city[0], not the match flag, so a province chosen earlier still triggers
			// a district fetch.
			if(city[0] != null) {
				getListDistrictMasterFromServer(false, city[0].getName(), city[0].getTypeName(), true);
			}
		}

		if (Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoCity())) {
			// Contact two needs the stored text to equal a province's short name, ignoring case.
			// Neither accents nor full names are handled.
			String cityNameTwo = iCareMemberBody.getContactPersonTwoCity();
			boolean isCityTwo = false;

			for (City aCity : listCity) {
				if (cityNameTwo.equalsIgnoreCase(aCity.getName())) {
					isCityTwo = true;
					provinceTwo = aCity.getName();
					editProvince[1].setText(provinceTwo);
					city[1] = aCity;
					break;
				}
			}

			if(!isCityTwo) {
				provinceTwo = "";
				editProvince[1].setText(provinceTwo);

				districtTwo = "";
				editDistrict[1].setText(districtTwo);

				wardTwo = "";
				editWard[1].setText(wardTwo);
			}

			if(city[1] != null) {
				getListDistrictMasterFromServer(false, city[1].getName(), city[1].getTypeName(), false);
			}
		}
	}

	/**
	 * Matches contact one's stored district against listDistrictOne. When a match is found and the
	 * province is set, it starts a silent ward fetch.
	 */
	private void setDistrict() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody == null || !Utils.isNotEmpty(iCareMemberBody.getContactPersonOneDistrict()))
			return;

		String districtNameNoAccent = Utils.removeAccent(iCareMemberBody.getContactPersonOneDistrict());

		// For names of more than two words, the last two words form a fallback key. For example,
		// "Quan Ba Dinh" gives "Ba Dinh", which a district with full name "Q. Ba Dinh" contains.
		String[] splitter = iCareMemberBody.getContactPersonOneDistrict().split("\\s");
		StringBuilder stringBuilder = new StringBuilder();
		String districtNameNoAccentSplitter = "";
		if (splitter.length > 2) {
			stringBuilder.append(splitter[ splitter.length -2 ]).append(" ").append(splitter[ splitter.length -1]);
			districtNameNoAccentSplitter = Utils.removeAccent(stringBuilder.toString());
		}
		boolean isDistrict = false;
		// For each district, three tests run in order: the full name contains the stored name, the
		// stored name contains the full name, or the full name contains the two-word key. The
		// first district passing any test is kept.
		for (District aDistrict : listDistrictOne) {
			String fullNameNoAccent = Utils.removeAccent(aDistrict.getFullName());
			if (Utils.containsIgnoreCase(fullNameNoAccent, districtNameNoAccent)) {
				Log.d("Test", "set district 1");
				isDistrict = true;
				district[0] = aDistrict;
				districtOne = aDistrict.getName();
				editDistrict[0].setText(districtOne);
				break;
			} else if (Utils.containsIgnoreCase(districtNameNoAccent, fullNameNoAccent)) {
				Log.d("Test", "set district 2");
				isDistrict = true;
				district[0] = aDistrict;
				districtOne = aDistrict.getName();
				editDistrict[0].setText(districtOne);
				break;
			} else if (Utils.isNotEmpty(districtNameNoAccentSplitter) && Utils.containsIgnoreCase(fullNameNoAccent, districtNameNoAccentSplitter)) {
				Log.d("Test", "set district 3");
				isDistrict = true;
				district[0] = aDistrict;
				districtOne = aDistrict.getName();
				editDistrict[0].setText(districtOne);
				break;
			}
		}

		// When no district matches, the district and ward text are cleared. The ward is cleared
		// because it can't be right without its district.
		if(!isDistrict) {
			Log.d("Test", "set district 4");
			districtOne = "";
			editDistrict[0].setText(districtOne);

			wardOne = "";
			editWard[0].setText(wardOne);
		}

		// districtOne is "" after a failed match, so no ward fetch is started then.
		if(Utils.isNotEmpty(districtOne) && city[0] != null && district[0] != null) {
			getListWardMasterFromServer(false, city[0].getName(), district[0].getName(), city[0].getTypeName(), district[0].getTypeName(), true);
		}


	}

	/**
	 * For contact two, the stored district must equal a district's name, ignoring case. On a match
	 * the silent ward fetch for that contact starts.
	 */
	private void setTempDistrict() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody == null || !Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoDistrict()))
			return;

		String districtNameTwo = iCareMemberBody.getContactPersonTwoDistrict();
		boolean isDistrict = false;

		Log.d("Test", "tem distrcit loading");
		for (District aDistrict : listDistrictTwo) {
			if (districtNameTwo.equalsIgnoreCase(aDistrict.getName())) {
				isDistrict = true;
				district[1] = aDistrict;
				Log.d("Test", "district 1 null? " + ((district[1] == null)? "yes" : "no" ));
				districtTwo = aDistrict.getName();
				editDistrict[1].setText(districtTwo);
				break;
			}
		}
		if(!isDistrict) {
			Log.d("Test", "tem distrcit 1");
			districtTwo = "";
			editDistrict[1].setText(districtTwo);

			wardTwo = "";
			editWard[1].setText(wardTwo);
		}

		// The ward request needs both the province object and the district object for contact two,
		// not just the matched name.
		if(Utils.isNotEmpty(districtTwo)) {
			Log.d("Test", "tem distrcit 2");
			if (city[1] != null && district[1] != null) {
				Log.d("Test", "tem distrcit 3");
				getListWardMasterFromServer(false, city[1].getName(), district[1].getName(), city[1].getTypeName(), district[1].getTypeName(), false);
			}
		}
	}

	/**
	 * Uses the same three-test loose match as setDistrict, applied to contact one's wards.
	 */
	private void setWard() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody == null || !Utils.isNotEmpty(iCareMemberBody.getContactPersonOneWard()))
			return;

		String wardNameNoAccent = Utils.removeAccent(iCareMemberBody.getContactPersonOneWard());


		String[] splitter = iCareMemberBody.getContactPersonOneWard().split("\\s");
		StringBuilder stringBuilder = new StringBuilder();
		String wardNameNoAccentSplitter = "";
		if (splitter.length > 2) {
			stringBuilder.append(splitter[ splitter.length -2 ]).append(" ").append(splitter[ splitter.length -1]);
			wardNameNoAccentSplitter = Utils.removeAccent(stringBuilder.toString());
		}
		boolean isWard = false;
		for (Ward aWard : listWardOne) {
			String fullNameNoAccent = Utils.removeAccent(aWard.getFullName());
			if (Utils.containsIgnoreCase(fullNameNoAccent, wardNameNoAccent)) {
				isWard = true;
				ward[0] = aWard;
				wardOne = aWard.getName();
				editWard[0].setText(wardOne);
				break;
			} else if (Utils.containsIgnoreCase(wardNameNoAccent, fullNameNoAccent)) {
				isWard = true;
				ward[0] = aWard;
				wardOne = aWard.getName();
				editWard[0].setText(wardOne);
				break;
			} else if (Utils.isNotEmpty(wardNameNoAccentSplitter) && Utils.containsIgnoreCase(fullNameNoAccent, wardNameNoAccentSplitter)) {
				isWard = true;
				ward[0] = aWard;
				wardOne = aWard.getName();
				editWard[0].setText(wardOne);
				break;
			}
		}
		// Only the ward text is cleared here, and ward[0] keeps any earlier value.
		if(!isWard) {
			wardOne = "";
			editWard[0].setText(wardOne);
		}

	}

	/**
	 * For contact two, the stored ward must equal a ward's name, ignoring case; otherwise the ward
	 * text is cleared.
	 */
	private void setTempWard() {
		UpdateICareMemberFormBody iCareMemberBody = getICareMemberBody();
		if (iCareMemberBody == null || !Utils.isNotEmpty(iCareMemberBody.getContactPersonTwoWard()))
			return;

		String wardNameTwo = iCareMemberBody.getContactPersonTwoWard();
		boolean isWard = false;

		for (Ward aWard : listWardTwo) {
			if (wardNameTwo.equalsIgnoreCase(aWard.getName())) {
				isWard = true;
				ward[1] = aWard;
				wardTwo = aWard.getName();
				editWard[1].setText(wardTwo);
				break;
			}
		}

		if(!isWard) {
			wardTwo = "";
			editWard[1].setText(wardTwo);
		}
	}

}
