/*
 * Collects a member's permanent address and an optional temporary address (street, province,
 * district, ward) and writes them into the shared ICareMemberBody, either on continue after
 * validation or through saveData. When the app's country code is "vn", province, district and ward
 * are chosen from master lists fetched from the B2B API, with the city list also cached in
 * DatabaseService; for other countries the province comes from ProvinceListActivity and district
 * and ward are typed. When the view is restored, setData fills the fields from the body, and on vn
 * a chain runs: setCity, a district fetch, setDistrict or setTempDistrict, a ward fetch, then
 * setWard or setTempWard, replacing saved names with matching master entries. The isPerAddress
 * field is set by onClick before a picker opens, and it tells onActivityResult and the picker
 * dialogs which side a choice fills. A switch copies the permanent address into the temporary one
 * and locks the temporary fields until it is turned off.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.ListPropertyActivity;
import vn.velvatec.member.ui.ProvinceListActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * One step of the member form. btnContinue, getICareMemberBody, nextFragment and getFirebase are
 * inherited from BaseNewMemberFragment, and each per/temp pair of fields mirrors the other, one
 * for the permanent side and one for the temporary side.
 */
public class NewAddressFragment extends BaseNewMemberFragment {
    private LinearLayout layoutPerProvince;
    private LinearLayout layoutPerDistrict;
    private LinearLayout layoutPerWard;
    private LinearLayout layoutTempProvince;
    private LinearLayout layoutTemDistrict;
    private LinearLayout layoutTempWard;
    private LinearLayout layoutSame;
    private EditText editPerStreet;
    private EditText editTempStreet;

    private EditText editPerDistrict;
    private EditText editTemDistrict;
    private EditText editPerWard;
    private EditText editTempWard;

    private TextView editPerProvince;
    private TextView editTempProvince;

    private SwitchCompat switchSamePermanent;

    /**
     * Trimmed texts. isValidateFields refreshes all eight from the screen, and setCity and the
     * set* matchers update them as saved names are resolved or cleared.
     */
    private String perStreet;
    private String tempStreet;
    private String perProvince;
    private String tempProvince;
    private String perDistrict;
    private String tempDistrict;
    private String perWard;
    private String tempWard;

    /**
     * Master entries behind the shown names. They are set only on vn, after a pick or a match, and
     * the district and ward pickers need them to build their requests.
     */
    private City perCity;
    private City tempCity;
    private District districtPer;
    private District districtTemp;
    private Ward wardPer;
    private Ward wardTemp;
    /**
     * Side that the next pick fills. onClick sets it before opening a picker, and onActivityResult
     * and the dialog handlers read it later, when the choice comes back.
     */
    boolean isPerAddress = true;
    /**
     * Shared member body loaded by setData. The continue branch of onClick and saveData write the
     * addresses back into it.
     */
    ICareMemberBody body;
    /**
     * listCity serves both sides. Districts and wards keep one list per side, filled by the fetch
     * methods according to their isPerAddress argument.
     */
    private List<City> listCity = new ArrayList<>();
    private List<District> listDistrict = new ArrayList<>();
    private List<District> tempListDistrict = new ArrayList<>();
    private List<Ward> listWard = new ArrayList<>();
    private List<Ward> tempListWard = new ArrayList<>();

    /**
     * Mirrors the switch and tells updateSameAddress whether to lock or unlock the temporary
     * fields.
     */
    private boolean same = false;

    private NestedScrollView nestedScrollView;

    /**
     * Icons beside district and ward, made visible only on vn, where those fields open pickers
     * instead of taking typed text.
     */
    private ImageView selectPerDistrict, selectPerWard, selectTempDistrict, selectTempWard;

    private Address permanentAddress;
    private Address currentAddress;

    /**
     * Reused by every updateDataToFirebase call, so its two keys are overwritten each time.
     */
    private Bundle firebaseParams = new Bundle();
    /**
     * countryName holds the label of the country for countryCode, looked up in saveData, and keeps
     * its earlier value when no country is found.
     */
    private String countryCode;
    private String countryName;

    @Override
    protected void initViews() {
        // Read once here. Every later country branch compares it to "vn" ignoring case, so "VN"
        // takes the same path.
        countryCode = MOVIMemberApp.getInstance().getCountryCode();

        nestedScrollView = findViewById(R.id.layout_scrollview);

        layoutPerProvince = findViewById(R.id.layout_province);
        layoutPerProvince.setOnClickListener(this);
        layoutTempProvince = findViewById(R.id.layout_province_2);
        layoutTempProvince.setOnClickListener(this);

        layoutPerDistrict = findViewById(R.id.layout_district);
        layoutPerDistrict.setOnClickListener(this);
        layoutTemDistrict = findViewById(R.id.layout_district_2);
        layoutTemDistrict.setOnClickListener(this);

        layoutPerWard = findViewById(R.id.layout_ward);
        layoutPerWard.setOnClickListener(this);
        layoutTempWard = findViewById(R.id.layout_ward_2);
        layoutTempWard.setOnClickListener(this);

        layoutSame = findViewById(R.id.layout_same);
        layoutSame.setOnClickListener(this);

        editPerStreet = findViewById(R.id.edit_permanent_street);
        editTempStreet = findViewById(R.id.edit_temporary_street);
        editPerProvince = findViewById(R.id.tv_province);
        editTempProvince = findViewById(R.id.tv_province_2);
        editPerDistrict = findViewById(R.id.tv_district);
        editTemDistrict = findViewById(R.id.tv_district_2);
        editPerWard = findViewById(R.id.tv_ward);
        editTempWard = findViewById(R.id.tv_ward_2);

        selectPerDistrict = findViewById(R.id.select_one);
        selectPerWard = findViewById(R.id.select_two);
        selectTempDistrict = findViewById(R.id.select_three);
        selectTempWard = findViewById(R.id.select_four);

        // On vn, district and ward fields cannot take typing: a tap reaches onClick, which opens a
        // picker. Elsewhere they stay plain editable fields and the icons keep their layout
        // visibility.
        if (countryCode.equalsIgnoreCase("vn")) {
            editPerDistrict.setFocusable(false);
            editTemDistrict.setFocusable(false);
            editPerWard.setFocusable(false);
            editTempWard.setFocusable(false);

            editPerDistrict.setOnClickListener(this);
            editTemDistrict.setOnClickListener(this);
            editPerWard.setOnClickListener(this);
            editTempWard.setOnClickListener(this);


            selectPerDistrict.setVisibility(View.VISIBLE);
            selectPerWard.setVisibility(View.VISIBLE);
            selectTempDistrict.setVisibility(View.VISIBLE);
            selectTempWard.setVisibility(View.VISIBLE);
        }


        switchSamePermanent = findViewById(R.id.switch_same);
        // Turning the switch on copies the permanent address into the temporary one; turning it
        // off clears the temporary address.
        switchSamePermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Street, district and ward must be non-blank after trimming. Resetting the
                    // switch to false fires this listener again with false, so the else branch
                    // also clears the temporary fields.
                    if (TextUtils.isEmpty(editPerStreet.getText().toString().trim()) || TextUtils.isEmpty(editPerDistrict.getText().toString().trim())
                            || TextUtils.isEmpty(editPerWard.getText().toString().trim())) {
                        switchSamePermanent.setChecked(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_incomplete_permanent_address));
                        return;
                    } else {
                        if (Utils.isNotEmpty(editPerStreet.getText().toString()) && Utils.isNotEmpty(editPerProvince.getText().toString())
                                && Utils.isNotEmpty(editPerDistrict.getText().toString()) && Utils.isNotEmpty(editPerWard.getText().toString())) {

                            // Copies the City, District and Ward objects as well as the texts, so
                            // both sides then share the same master entries.
                            tempStreet = editPerStreet.getText().toString();
                            editTempStreet.setText(tempStreet);
                            tempCity = perCity;
                            districtTemp = districtPer;
                            wardTemp = wardPer;
                            tempProvince = perProvince;
                            editTempProvince.setText(editPerProvince.getText().toString());
                            editTemDistrict.setText(editPerDistrict.getText().toString());
                            editTempWard.setText(editPerWard.getText().toString());

                            // same must be true before updateSameAddress runs, because that method
                            // reads it to decide whether to lock the temporary fields.
                            same = true;
                            updateSameAddress();
                            // Waits 200 ms, then posts to the scroll view's queue, so the scroll
                            // to the bottom runs after the copied texts have been laid out.
                            new Handler().postDelayed(() -> {
                                nestedScrollView.post(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
                            }, 200);
                        }
                    }
                } else {
                    if (!isChecked) {
                        // Switching off empties every temporary text and object, including any the
                        // user set before switching on, then unlocks the fields.
                        tempStreet = "";
                        editTempStreet.setText("");
                        tempCity = null;
                        tempProvince = "";
                        editTempProvince.setText("");
                        districtTemp = null;
                        editTemDistrict.setText("");
                        wardTemp = null;
                        editTempWard.setText("");

                        same = false;
                        updateSameAddress();
                    }
                }
            }
        });
    }


    /**
     * When same is true, the temporary street, district and ward lose focus and the temporary rows
     * get no click listener, so the copied address cannot be edited. When same is false, the
     * fields are opened up again.
     */
    private void updateSameAddress() {
        if (same) {
            editTempStreet.setFocusable(false);
            editTemDistrict.setFocusable(false);
            editTempWard.setFocusable(false);
            layoutTempProvince.setOnClickListener(null);
            layoutTemDistrict.setOnClickListener(null);
            layoutTempWard.setOnClickListener(null);
            if (countryCode.equalsIgnoreCase("vn")) {
                editTemDistrict.setOnClickListener(null);
                editTempWard.setOnClickListener(null);
            }
        } else {
            // setFocusableInTouchMode(true) also makes a view focusable, undoing the locked state.
            // On vn, district and ward stay unfocusable and get their click listeners back
            // instead.
            if (!countryCode.equalsIgnoreCase("vn")) {
                editTemDistrict.setFocusableInTouchMode(true);
                editTempWard.setFocusableInTouchMode(true);
            } else {
                editTemDistrict.setOnClickListener(this);
                editTempWard.setOnClickListener(this);
            }
            editTempStreet.setFocusableInTouchMode(true);
            layoutTempProvince.setOnClickListener(this);
            layoutTemDistrict.setOnClickListener(this);
            layoutTempWard.setOnClickListener(this);
        }
    }

    /**
     * Runs after setData has refilled the fields. On vn it uses the locally stored city list when
     * one exists and otherwise fetches it silently; both paths end in setCity, which starts the
     * matching chain.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        setData();
        if (countryCode.equalsIgnoreCase("vn")) {
            listCity = DatabaseService.getInstance().getListMasterDataCity();
            if (Utils.isEmpty(listCity)) {
                getListCityFromServer(false);
            } else {
                setCity();
            }
        }
    }

    /**
     * Copies the saved texts into the fields. The province names also go into perProvince and
     * tempProvince, because onResume rewrites both province labels from those fields.
     */
    private void setData() {
        body = getICareMemberBody();
        if (body != null) {
            permanentAddress = body.getPermanentAddress();
            if (permanentAddress != null) {
                editPerStreet.setText(permanentAddress.getStreet());

                // On vn setCity and its chain then replace these three with the names found in
                // the master lists, or clear a name not found; a failed request leaves the saved
                // names, so saveData does not write them back empty.
                perProvince = permanentAddress.getCity();
                editPerProvince.setText(perProvince);
                editPerDistrict.setText(permanentAddress.getDistrict());

                editPerWard.setText(permanentAddress.getWard());
            }

            currentAddress = body.getCurrentAddress();
            if (currentAddress != null) {
                editTempStreet.setText(currentAddress.getStreet());

                tempProvince = currentAddress.getCity();
                editTempProvince.setText(tempProvince);

                editTemDistrict.setText(currentAddress.getDistrict());
                editTempWard.setText(currentAddress.getWard());
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_addresses;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.address_information);
    }

    @Override
    public void onClick(View v) {
        // On vn, getListCityFromServer(true) reuses a non-empty listCity and opens the city picker
        // with request 24. Elsewhere ProvinceListActivity opens with request 48 and gets the
        // current text under "Selected".
        if (v == layoutPerProvince) {
            isPerAddress = true;
            if (countryCode.equalsIgnoreCase("vn")) {
                getListCityFromServer(true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Selected", editPerProvince.getText().toString());

                MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 48);
            }
        } else if (v == layoutTempProvince) {
            // Same as the permanent province, except that the flag sends the choice to the
            // temporary side.
            isPerAddress = false;
            if (countryCode.equalsIgnoreCase("vn")) {
                getListCityFromServer(true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Selected", editTempProvince.getText().toString());
                MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 48);
            }
        } else if (v == layoutPerDistrict || v == editPerDistrict) {
            isPerAddress = true;

            // A district list needs a City object, which exists only after a vn pick or a setCity
            // match; without one, an error dialog is shown and no request is sent.
            if (perCity == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
                return;
            }

            if (perCity != null) {
                // Fetches the districts again on every tap and opens the picker when the answer
                // arrives.
                getListDistrictMasterFromServer(true, perCity.getName(), perCity.getTypeName(), true);
            }
        } else if (v == layoutTemDistrict || v == editTemDistrict) {
            isPerAddress = false;
            if (tempCity == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
                return;
            }
            if (tempCity != null) {
                getListDistrictMasterFromServer(true, tempCity.getName(), tempCity.getTypeName(), false);
            }
        } else if (v == layoutPerWard || v == editPerWard) {
            isPerAddress = true;
            // A ward list needs both the City and the District objects of the same side.
            if (perCity == null || districtPer == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }
            if (perCity != null && districtPer != null) {
                getListWardMasterFromServer(true, perCity.getName(), districtPer.getName(), perCity.getTypeName(), districtPer.getTypeName(), true);
            }
        } else if (v == layoutTempWard || v == editTempWard) {
            isPerAddress = false;
            if (tempCity == null || districtTemp == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }
            if (tempCity != null && districtTemp != null) {
                getListWardMasterFromServer(true, tempCity.getName(), districtTemp.getName(), tempCity.getTypeName(), districtTemp.getTypeName(), false);
            }
        } else if (v == layoutSame) {
            // performClick toggles the switch, so the row runs the same listener as a tap on the
            // switch itself.
            switchSamePermanent.performClick();
        } else if (v == btnContinue) {
            // isValidateFields also refreshes perStreet and tempStreet, which the next lines read,
            // so it must run first.
            if (isValidateFields()) {

                // Permanent Address
                permanentAddress = new Address(perStreet, editPerProvince.getText().toString(), editPerDistrict.getText().toString(), editPerWard.getText().toString(), true);
                // Type 1 is given to the permanent address and type 2 to the temporary one, both
                // here and in saveData.
                permanentAddress.setType(1);
                body.setPermanentAddress(permanentAddress);

                // Temporary Address
                if (Utils.isNotEmpty(tempStreet)) {
                    currentAddress = new Address(tempStreet, editTempProvince.getText().toString(), editTemDistrict.getText().toString(), editTempWard.getText().toString(), true);
                    currentAddress.setType(2);
                    body.setCurrentAddress(currentAddress);
                }

                // Logs the address texts before moving on to the next step.
                updateDataToFirebase();

                nextFragment();
            }
        }
    }

    /**
     * Trims all eight texts into fields. The permanent side is checked in the order street,
     * district, province, ward; the first failure shows its message and returns false.
     */
    @Override
    public boolean isValidateFields() {
        perStreet = editPerStreet.getText().toString().trim();
        tempStreet = editTempStreet.getText().toString().trim();
        perDistrict = editPerDistrict.getText().toString().trim();
        tempDistrict = editTemDistrict.getText().toString().trim();
        perProvince = editPerProvince.getText().toString().trim();
        tempProvince = editTempProvince.getText().toString().trim();
        perWard = editPerWard.getText().toString().trim();
        tempWard = editTempWard.getText().toString().trim();

        // Only the street error is shown on the field itself, with focus moved to it. The other
        // failures use a snackbar.
        if (TextUtils.isEmpty(perStreet)) {
            editPerStreet.setError("Street is required");
            editPerStreet.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(perDistrict)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_choose_empty_district));
            return false;
        }

        if (TextUtils.isEmpty(perProvince)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_choose_empty_city));
            return false;
        }

        if (TextUtils.isEmpty(perWard)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_incomplete_address));
            return false;
        }

        // The temporary address is all or nothing. A filled street or a filled province requires
        // the other three parts; for example, a street with no ward fails here.
        if (Utils.isNotEmpty(tempStreet) && (TextUtils.isEmpty(tempDistrict) || TextUtils.isEmpty(tempProvince) || TextUtils.isEmpty(tempWard))) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_incomplete_temporary_address));
            return false;
        }

        if (Utils.isNotEmpty(tempProvince) && (TextUtils.isEmpty(tempDistrict) || TextUtils.isEmpty(tempWard) || TextUtils.isEmpty(tempStreet))) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_incomplete_temporary_address));
            return false;
        }
        return true;
    }

    /**
     * showDialog decides whether progress, an error dialog and the picker are shown. The silent
     * call from onViewStateRestored shows none of them.
     */
    private void getListCityFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listCity)) {
            showDialogCity();
            return;
        }
        if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        // The request runs on a new thread. Because observeOn comes before map, unwrapping getData
        // happens on the main thread.
        ApiService.getB2BApi().getListCity("icare")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<City>>, List<City>>() {
                    @Override
                    public List<City> call(B2BResponse<List<City>> listB2BResponse) {
                        return listB2BResponse.getData();
                    }
                }).subscribe(new Action1<List<City>>() {
            @Override
            public void call(List<City> cityList) {
                // An answer that comes once the step is gone (the screen turned) is dropped: its
                // picker would open for a screen that no longer exists.
                if (!isAdded()) {
                    return;
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Stores the fresh list locally, so a later restore can skip the request.
                DatabaseService.getInstance().addOrUpdateMasterDataCity(cityList);
                listCity = cityList;

                // setCity runs on every successful load, so the saved names are matched whichever
                // caller asked for the list.
                setCity();

                if (showDialog) {
                    showDialogCity();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Errors show a message only when the picker was asked for.
                if (showDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Pairs each city's id with its name for ListPropertyActivity. An empty list opens nothing.
     */
    private void showDialogCity() {
        if (Utils.isEmpty(listCity)) {
            return;
        }

        ArrayList<Property> propertyList = new ArrayList<>();
        for (City city : listCity) {
            propertyList.add(new Property(city.getId(), city.getName()));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", propertyList);
        bundle.putString("Title", getString(R.string.province));
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 24);
    }

    /**
     * Only RESULT_OK results are handled. Request 24 is the city picker on vn, and request 48 is
     * ProvinceListActivity elsewhere.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 24) {
                // Maps the picked Property back to a City by comparing the City id as text with
                // the Property id, the pairing that showDialogCity built.
                Property property = data.getParcelableExtra("Data");
                for (City city : listCity) {
                    if (city.getId().toString().equals(property.getId())) {
                        if (isPerAddress) {
                            perCity = city;
                            perProvince = city.getName();
                            editPerProvince.setText(perProvince);

                            // A new city invalidates the district and ward beneath it, so their
                            // texts and objects are blanked.
                            listDistrict.clear();
                            editPerDistrict.setText("");
                            districtPer = null;

                            listWard.clear();
                            editPerWard.setText("");
                            wardPer = null;
                        } else {
                            tempCity = city;
                            tempProvince = city.getName();
                            editTempProvince.setText(tempProvince);

                            listDistrict.clear();
                            editTemDistrict.setText("");
                            districtTemp = null;

                            listWard.clear();
                            editTempWard.setText("");
                            wardTemp = null;
                        }
                    }
                }
            } else if (requestCode == 48) {
                // Only the text changes here; no City object exists for countries other than vn.
                String selected = data.getStringExtra("Selected");
                if (isPerAddress) {
                    perProvince = selected;
                    editPerProvince.setText(perProvince);
                } else {
                    tempProvince = selected;
                    editTempProvince.setText(tempProvince);
                }
            }
        }
    }

    /**
     * The isPerAddress argument decides which list receives the answer and which matcher runs.
     * showDialogDistrict reads the field instead, which onClick sets to the same side before
     * calling.
     */
    private void getListDistrictMasterFromServer(final boolean showDialog, String province, String provinceName, final boolean isPerAddress) {
        if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        // The request body carries the source "icare" and the city name under "provinceName".
        JsonObject object = new JsonObject();
        object.addProperty("source", "icare");
        object.addProperty("provinceName", province);
        ApiService.getB2BApi().getListDistrictMaster(object)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<District>>, List<District>>() {
                    @Override
                    public List<District> call(B2BResponse<List<District>> listB2BResponse) {
                        return listB2BResponse.getData();
                    }
                }).subscribe(new Action1<List<District>>() {
            @Override
            public void call(List<District> districtList) {
                // Dropped once the step is gone, as the city list is.
                if (!isAdded()) {
                    return;
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Stores the answer for one side only, leaving the other side's list untouched.
                if (isPerAddress) {
                    listDistrict = districtList;
                } else {
                    tempListDistrict = districtList;
                }
                // A picker request opens the dialog. A silent load from setCity matches the saved
                // district instead, which may in turn load wards.
                if (showDialog) {
                    showDialogDistrict();
                } else {
                    if (isPerAddress) {
                        setDistrict();
                    } else {
                        setTempDistrict();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (showDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Works like the district fetch, with the same split between opening the picker and silent
     * matching through setWard or setTempWard.
     */
    private void getListWardMasterFromServer(final boolean showDialog, String city, String district, String cityType, String districtType, final boolean isPerAddress) {
        // The body sends the city name as "provinceName", the district name as "cityName" and the
        // district type as "cityTypeName".
        JsonObject object = new JsonObject();
        object.addProperty("source", "icare");
        object.addProperty("provinceName", city);
        object.addProperty("cityName", district);
        object.addProperty("cityTypeName", districtType);

        if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }


        ApiService.getB2BApi().getListWardMaster(object)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<Ward>>, List<Ward>>() {
                    @Override
                    public List<Ward> call(B2BResponse<List<Ward>> listB2BResponse) {
                        return listB2BResponse.getData();
                    }
                }).subscribe(new Action1<List<Ward>>() {
            @Override
            public void call(List<Ward> wardList) {
                // Dropped once the step is gone, as the city list is.
                if (!isAdded()) {
                    return;
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (isPerAddress) {
                    listWard = wardList;
                } else {
                    tempListWard = wardList;
                }

                if (showDialog) {
                    showDialogWard();
                } else {
                    if (isPerAddress) {
                        setWard();
                    } else {
                        setTempWard();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (showDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Lists the names from the side chosen by isPerAddress. An empty list shows no dialog and no
     * message.
     */
    private void showDialogDistrict() {
        String[] districtArray = {};
        if (isPerAddress) {
            if (Utils.isEmpty(listDistrict)) {
                return;
            }
            districtArray = new String[listDistrict.size()];
            for (int i = 0; i < listDistrict.size(); i++) {
                districtArray[i] = listDistrict.get(i).getName();
            }
        } else {
            if (Utils.isEmpty(tempListDistrict)) {
                return;
            }
            districtArray = new String[tempListDistrict.size()];
            for (int i = 0; i < tempListDistrict.size(); i++) {
                districtArray[i] = tempListDistrict.get(i).getName();
            }
        }
        if (districtArray.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.custom_alert_dialog, null);

        TextView title = titleView.findViewById(R.id.title);
        title.setText(R.string.district);
        builder.setCustomTitle(titleView);

        // which indexes the same list the names came from, so position i maps back to the District
        // at i.
        builder.setItems(districtArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPerAddress) {
                    districtPer = listDistrict.get(which);
                    editPerDistrict.setText(districtPer.getName());

                    // Picking a district blanks the ward, which belongs to the previous district.
                    listWard.clear();
                    editPerWard.setText("");
                    wardPer = null;
                } else {
                    districtTemp = tempListDistrict.get(which);
                    editTemDistrict.setText(districtTemp.getName());

                    listWard.clear();
                    editTempWard.setText("");
                    wardTemp = null;
                }
            }
        });

        AppUtils.createAlertDialogWithSize(builder, 1D, 0.75D);
    }

    /**
     * Same as showDialogDistrict, but for wards. A ward pick clears nothing else.
     */
    private void showDialogWard() {
        String[] wardArray = {};
        if (isPerAddress) {
            if (Utils.isEmpty(listWard)) {
                return;
            }
            wardArray = new String[listWard.size()];
            for (int i = 0; i < listWard.size(); i++) {
                wardArray[i] = listWard.get(i).getName();
            }
        } else {
            if (Utils.isEmpty(tempListWard)) {
                return;
            }
            wardArray = new String[tempListWard.size()];
            for (int i = 0; i < tempListWard.size(); i++) {
                wardArray[i] = tempListWard.get(i).getName();
            }
        }

        if (wardArray.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.custom_alert_dialog, null);

        TextView title = titleView.findViewById(R.id.title);
        title.setText(R.string.ward);
        builder.setCustomTitle(titleView);

        // The index maps back into the same list the ward names were built from.
        builder.setItems(wardArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPerAddress) {
                    wardPer = listWard.get(which);
                    editPerWard.setText(wardPer.getName());
                } else {
                    wardTemp = tempListWard.get(which);
                    editTempWard.setText(wardTemp.getName());
                }
            }
        });

        AppUtils.createAlertDialogWithSize(builder, 1D, 0.75D);
    }

    /**
     * Re-applies the lock when the switch is on, and writes both province labels from perProvince
     * and tempProvince before the fragment resumes.
     */
    @Override
    public void onResume() {
        if (switchSamePermanent.isChecked()) {
            updateSameAddress();
        }
        editPerProvince.setText(perProvince);
        editTempProvince.setText(tempProvince);
        super.onResume();
    }

    /**
     * Saves nothing. After recreation, setData in onViewStateRestored refills the fields from the
     * body.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds each address as "street ward, district, province". For example, street "12 Main",
     * ward "W1", district "D2" and province "P3" give "12 Main W1, D2, P3", and an empty temporary
     * side gives " , , ".
     */
    public void updateDataToFirebase() {

        String permanentAddressText= "";
        permanentAddressText = permanentAddressText.concat(editPerStreet.getText().toString()).concat(" ").
                concat(editPerWard.getText().toString()).concat(", ").concat(editPerDistrict.getText().toString())
                .concat(", ").concat(editPerProvince.getText().toString());
        firebaseParams.putString("PermanentAddress",permanentAddressText);

        String temporaryAddressText = "";
        temporaryAddressText = temporaryAddressText.concat(editTempStreet.getText().toString()).concat(" ").
                concat(editTempWard.getText().toString()).concat(", ").concat(editTemDistrict.getText().toString())
                .concat(", ").concat(editTempProvince.getText().toString());

        firebaseParams.putString("TemporaryAddress",temporaryAddressText);
        // Both strings are sent under the event name "test", in the shared bundle.
        getFirebase().logEvent("test", firebaseParams);
    }


    /**
     * Writes both addresses from the raw, untrimmed texts without validating them, and attaches
     * the country label found for countryCode.
     */
    @Override
    public void saveData() {
        Country currentCountry = PreferenceService.getInstance(getContext()).getCountryByCode(countryCode);
        if (currentCountry != null) {
            countryName = currentCountry.getLabel();
        }

        // Permanent Address
        permanentAddress = new Address(editPerStreet.getText().toString(), editPerProvince.getText().toString(),
                editPerDistrict.getText().toString(), editPerWard.getText().toString(), true);
        permanentAddress.setType(1);
        permanentAddress.setCountry(countryName);
        body.setPermanentAddress(permanentAddress);

        // Temporary Address
        currentAddress = new Address(editTempStreet.getText().toString(), editTempProvince.getText().toString(),
                editTemDistrict.getText().toString(), editTempWard.getText().toString(), true);
        currentAddress.setType(2);
        currentAddress.setCountry(countryName);
        // The temporary address is written even when all of its fields are empty, replacing any
        // temporary address the body held.
        body.setCurrentAddress(currentAddress);
    }

    /**
     * Matches the saved city names from the body, not the texts on screen, against listCity. It
     * then loads districts silently for each side whose City is set.
     */
    private void setCity() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            return;
        }

        Address perAddress = body.getPermanentAddress();
        Address currentAddress = body.getCurrentAddress();

        if (perAddress != null) {
            // An empty saved permanent city ends the method here, before the temporary address is
            // looked at.
            if (!Utils.isNotEmpty(perAddress.getCity())) {
                return;
            }

            // The permanent match applies Utils.removeAccent to both names and ignores case: the
            // first city whose full name contains the saved name wins.
            String cityName = Utils.removeAccent(perAddress.getCity());
            boolean isFound = false;
            for (City city : listCity) {
                String fullName = Utils.removeAccent(city.getFullName());
                if (Utils.containsIgnoreCase(fullName, cityName)) {
                    isFound = true;
                    perProvince = city.getName();
                    editPerProvince.setText(perProvince);
                    this.perCity = city;
                    break;
                }
            }
            // With no match, the province, district and ward texts are cleared together, since the
            // district and ward cannot be resolved without a city.
            if (!isFound) {
                perProvince = "";
                editPerProvince.setText("");

                perDistrict = "";
                editPerDistrict.setText("");

                perWard = "";
                editPerWard.setText("");
            }

            // Its answer runs setDistrict, which can continue the chain down to wards.
            if (perCity != null) {
                getListDistrictMasterFromServer(false, perCity.getName(), perCity.getTypeName(), true);
            }
        }

        // The temporary side uses a stricter test: an exact name match ignoring case, with no
        // accent removal and no containment.
        if (currentAddress != null && Utils.isNotEmpty(currentAddress.getCity())) {
            String cityName = currentAddress.getCity();
            boolean isFound = false;
            for (City city : listCity) {
                if (cityName.equalsIgnoreCase(city.getName())) {
                    isFound = true;
                    tempProvince = city.getName();
                    editTempProvince.setText(tempProvince);
                    this.tempCity = city;
                    break;
                }
            }
            if (!isFound) {
                tempProvince = "";
                editTempProvince.setText("");

                tempDistrict = "";
                editTemDistrict.setText("");

                tempWard = "";
                editTempWard.setText("");
            }

            // Its answer runs setTempDistrict.
            if (tempCity != null) {
                getListDistrictMasterFromServer(false, tempCity.getName(), tempCity.getTypeName(), false);
            }
        }
    }

    /**
     * Matches the saved permanent district against listDistrict with three tests per entry, in
     * list order: the full name contains the saved name, the saved name contains the full name, or
     * the full name contains the two-word key. The first entry passing any test wins.
     */
    private void setDistrict() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            return;
        }

        Address perAddress = body.getPermanentAddress();
        if (perAddress != null && Utils.isNotEmpty(perAddress.getDistrict())) {
            String districtName = Utils.removeAccent(perAddress.getDistrict());
            // Fallback key: the last two words of the saved district name
            String districtNameSub = "";
            // The key exists only for more than two words. "East Lake District" gives "Lake
            // District", which matches the full name "Lake District Town" when the first two tests
            // fail; a two-word name gives no key.
            String[] arrayDistrict = perAddress.getDistrict().split("\\s");
            StringBuilder sub = new StringBuilder();
            if (arrayDistrict.length > 2) {
                sub.append(arrayDistrict[arrayDistrict.length - 2]).append(" ").append(arrayDistrict[arrayDistrict.length - 1]);
                districtNameSub = Utils.removeAccent(sub.toString());
            }

            boolean isFound = false;
            for (District district : listDistrict) {
                String fullName = Utils.removeAccent(district.getFullName());
                if (Utils.containsIgnoreCase(fullName, districtName)) {
                    isFound = true;
                    districtPer = district;
                    perDistrict = district.getName();
                    editPerDistrict.setText(perDistrict);
                    break;
                }

                if (Utils.containsIgnoreCase(districtName, fullName)) {
                    isFound = true;
                    districtPer = district;
                    perDistrict = district.getName();
                    editPerDistrict.setText(perDistrict);
                    break;
                }

                if (Utils.isNotEmpty(districtNameSub) && Utils.containsIgnoreCase(fullName, districtNameSub)) {
                    isFound = true;
                    districtPer = district;
                    perDistrict = district.getName();
                    editPerDistrict.setText(perDistrict);
                    break;
                }
            }
            // With no match, the ward is cleared too, since it belongs to the unmatched district.
            if (!isFound) {
                perDistrict = "";
                editPerDistrict.setText("");

                perWard = "";
                editPerWard.setText("");
            }
            // Wards load only after a match, because perDistrict was just cleared otherwise.
            if (Utils.isNotEmpty(perDistrict) && perCity != null && districtPer != null) {
                getListWardMasterFromServer(false, perCity.getName(), districtPer.getName(), perCity.getTypeName(), districtPer.getTypeName(), true);
            }
        }
    }

    /**
     * Matches the saved temporary district by exact name, ignoring case, then loads its wards
     * silently.
     */
    private void setTempDistrict() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            return;
        }

        Address currentAddress = body.getCurrentAddress();
        if (currentAddress != null && Utils.isNotEmpty(currentAddress.getDistrict())) {
            String districtName = currentAddress.getDistrict();
            boolean isFound = false;
            for (District district : tempListDistrict) {
                if (districtName.equalsIgnoreCase(district.getName())) {
                    isFound = true;
                    districtTemp = district;
                    tempDistrict = district.getName();
                    editTemDistrict.setText(tempDistrict);
                    break;
                }
            }
            if (!isFound) {
                tempDistrict = "";
                editTemDistrict.setText("");

                tempWard = "";
                editTempWard.setText("");
            }
            if (Utils.isNotEmpty(tempDistrict) && tempCity != null && districtTemp != null) {
                getListWardMasterFromServer(false, tempCity.getName(), districtTemp.getName(), tempCity.getTypeName(), districtTemp.getTypeName(), false);
            }
        }
    }

    /**
     * Matches the saved permanent ward with the same three tests as setDistrict. It is the last
     * step of the chain and starts no further request.
     */
    private void setWard() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            return;
        }

        Address perAddress = body.getPermanentAddress();
        if (perAddress != null && Utils.isNotEmpty(perAddress.getWard())) {
            String wardName = Utils.removeAccent(perAddress.getWard());
            // Fallback key: the last two words of the saved ward name
            String wardNameSub = "";
            String[] arrayWard = perAddress.getWard().split("\\s");
            StringBuilder sub = new StringBuilder();
            if (arrayWard.length > 2) {
                sub.append(arrayWard[arrayWard.length - 2]).append(" ").append(arrayWard[arrayWard.length - 1]);
                wardNameSub = Utils.removeAccent(sub.toString());
            }

            boolean isFound = false;
            for (Ward ward : listWard) {
                String fullName = Utils.removeAccent(ward.getFullName());
                if (Utils.containsIgnoreCase(fullName, wardName)) {
                    isFound = true;
                    wardPer = ward;
                    perWard = ward.getName();
                    editPerWard.setText(perWard);
                    break;
                }

                if (Utils.containsIgnoreCase(wardName, fullName)) {
                    isFound = true;
                    wardPer = ward;
                    perWard = ward.getName();
                    editPerWard.setText(perWard);
                    break;
                }

                if (Utils.isNotEmpty(wardNameSub) && Utils.containsIgnoreCase(fullName, wardNameSub)) {
                    isFound = true;
                    wardPer = ward;
                    perWard = ward.getName();
                    editPerWard.setText(perWard);
                    break;
                }
            }
            // An unmatched ward is blanked, while the district and city found earlier stay.
            if (!isFound) {
                perWard = "";
                editPerWard.setText("");
            }
        }
    }

    /**
     * Matches the saved temporary ward by exact name, ignoring case. It ends the temporary chain.
     */
    private void setTempWard() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            return;
        }

        Address currentAddress = body.getCurrentAddress();
        if (currentAddress != null && Utils.isNotEmpty(currentAddress.getWard())) {
            String wardName = currentAddress.getWard();
            boolean isFound = false;
            for (Ward ward : tempListWard) {
                if (wardName.equalsIgnoreCase(ward.getName())) {
                    isFound = true;
                    wardTemp = ward;
                    tempWard = ward.getName();
                    editTempWard.setText(tempWard);
                    break;
                }
            }
            if (!isFound) {
                tempWard = "";
                editTempWard.setText("");
            }
        }
    }
}
