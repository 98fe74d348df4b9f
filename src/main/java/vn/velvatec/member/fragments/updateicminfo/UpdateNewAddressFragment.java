/*
 * Edits two addresses for a member-info update step, a permanent one and a current (temporary)
 * one, each made of street, province, district and ward. When the view state is restored, the
 * fields are filled from the shared form body and the province list is loaded, either from the
 * local database or from the server. Loading then runs as a chain: setCity turns stored names into
 * City objects and fetches districts, the district handlers fetch wards, and the ward handlers end
 * the chain. User taps open a province picker activity or a district or ward list dialog, and the
 * isPerAddress field records which address the pending pick is for. The continue button writes the
 * trimmed text of all eight address views back into the form body and moves to the next step.
 */
package vn.velvatec.member.fragments.updateicminfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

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
import vn.velvatec.member.utils.AppUtils;

/**
 * The layout hook, findViewById, btnContinue, getICareMemberBody and nextFragment used below are
 * not declared here, so they come from the base step class.
 */
public class UpdateNewAddressFragment extends BaseUpdateIcmInfoFragment {

    /**
     * The form object loaded in setData and written by the continue branch of onClick. That branch
     * uses it without a null check, so getICareMemberBody must have returned an object by then.
     */
    UpdateICareMemberFormBody body;
    private ImageView clearPerStreet, clearTempStreet;
    private LinearLayout layoutPerProvince, layoutTempProvince;
    private LinearLayout layoutPerDistrict, layoutTemDistrict;
    private LinearLayout layoutPerWard, layoutTempWard;
    private LinearLayout layoutSame;
    private EditText editPerStreet;
    private EditText editTempStreet;
    private TextView editPerProvince;
    private TextView editTempProvince;
    private TextView editPerDistrict;
    private TextView editTemDistrict;
    private TextView editPerWard;
    private TextView editTempWard;

    private ImageView selectPerDistrict;
    private ImageView selectPerWard;
    private ImageView selectTempDistrict;
    private ImageView selectTempWard;

    private SwitchCompat switchSamePermanent;

    /**
     * String copies of the address parts. onResume writes perProvince and tempProvince back into
     * the province views, so any change of province must update these fields as well as the views.
     */
    private String perStreet, tempStreet;
    private String perProvince, tempProvince;
    private String perDistrict, tempDistrict;
    private String perWard, tempWard;

    /**
     * The chosen City, District and Ward objects for the permanent address. The district picker
     * needs cityPer, and the ward picker needs both cityPer and districtPer, so text that matched
     * no object leaves the next level locked.
     */
    private City cityPer;
    private District districtPer;
    private Ward wardPer;

    /**
     * The same objects for the temporary address. Turning on the same-address switch copies the
     * permanent references into these.
     */
    private City cityTemp;
    private District districtTemp;
    private Ward wardTemp;

    /**
     * Tells which address the next province, district or ward pick applies to. onClick sets it
     * before opening any picker, and onActivityResult and the dialog callbacks read it later.
     */
    boolean isPerAddress = true;

    /**
     * listCity is shared by both addresses. listDistrict and listWard hold the permanent options,
     * and templistDistrict and templistWard hold the temporary ones.
     */
    private List<City> listCity = new ArrayList<>();
    private List<District> listDistrict = new ArrayList<>();
    private List<District> templistDistrict = new ArrayList<>();
    private List<Ward> listWard = new ArrayList<>();
    private List<Ward> templistWard = new ArrayList<>();

    /**
     * Mirrors the switch state; updateSameAddress reads it to lock or unlock the temporary inputs.
     */
    private boolean same = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_update_new_addresses;
    }

    /**
     * Every view registered with this as its click listener is handled in onClick, which tells the
     * views apart by reference.
     */
    @Override
    protected void initViews() {
        clearPerStreet = findViewById(R.id.ic_edit_permanent_street);
        clearPerStreet.setOnClickListener(this);
        clearTempStreet = findViewById(R.id.ic_edit_temporary_street);
        clearTempStreet.setOnClickListener(this);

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

        switchSamePermanent = findViewById(R.id.switch_same);

        // Turning the switch on copies the permanent address into the temporary one. Turning it
        // off clears the temporary address.
        switchSamePermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The switch refuses to turn on if the permanent street, district or ward is blank
                // after trimming. Calling setChecked(false) fires this listener again with
                // isChecked false, so the else branch also clears the temporary fields.
                if (isChecked) {
                    if (TextUtils.isEmpty(editPerStreet.getText().toString().trim()) || TextUtils.isEmpty(editPerDistrict.getText().toString().trim()) || TextUtils.isEmpty(editPerWard.getText().toString().trim())) {
                        switchSamePermanent.setChecked(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_incomplete_permanent_address));
                        return;
                    }
                    // The province must also be non-empty here. If only the province is empty, the
                    // switch stays on, but nothing is copied and same stays false.
                    if (Utils.isNotEmpty(editPerStreet.getText().toString()) &&
                            Utils.isNotEmpty(editPerProvince.getText().toString()) &&
                            Utils.isNotEmpty(editPerDistrict.getText().toString()) &&
                            Utils.isNotEmpty(editPerWard.getText().toString())) {

                        tempStreet = editPerStreet.getText().toString();
                        editTempStreet.setText(tempStreet);

                        // These are the same object references, not copies, so temporary ward
                        // lookups use the permanent city and district.
                        cityTemp = cityPer;
                        districtTemp = districtPer;
                        wardTemp = wardPer;

                        tempProvince = perProvince;
                        editTempProvince.setText(editPerProvince.getText().toString());
                        editTemDistrict.setText(editPerDistrict.getText().toString());
                        editTempWard.setText(editPerWard.getText().toString());

                        same = true;
                        updateSameAddress();

                    }

                } else {
                    // Clearing cityTemp and districtTemp means the temporary district and ward
                    // pickers will ask for a new province before they open.
                    tempStreet = "";
                    editTempStreet.setText("");

                    cityTemp = null;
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
        });
    }

    /**
     * When same is true, the temporary street is made non-focusable, and the click listeners on
     * the temporary province, district, ward and clear icon are removed, so the copied values
     * can't be changed. Otherwise the listeners are attached again. setFocusableInTouchMode(true)
     * also makes the street focusable again.
     */
    private void updateSameAddress() {

        if (same) {
            editTempStreet.setFocusable(false);

            editTemDistrict.setFocusable(false);

            editTempWard.setFocusable(false);

            layoutTempProvince.setOnClickListener(null);
            layoutTemDistrict.setOnClickListener(null);
            layoutTempWard.setOnClickListener(null);
            clearTempStreet.setOnClickListener(null);

        } else {
            // These make a tap on the district or ward text itself open the picker; onClick
            // handles these views together with their layouts.
            editTemDistrict.setOnClickListener(this);
            editTempWard.setOnClickListener(this);
            editTempStreet.setFocusableInTouchMode(true);

            layoutTempProvince.setOnClickListener(this);
            layoutTemDistrict.setOnClickListener(this);
            layoutTempWard.setOnClickListener(this);
            clearTempStreet.setOnClickListener(this);
        }
    }

    /**
     * Starts the loading chain. setData fills the views from the form body first, then the cities
     * are taken from the local database. An empty result triggers a quiet server fetch, which
     * calls setCity on success; otherwise setCity runs right away.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();

        listCity = DatabaseService.getInstance().getListMasterDataCity();
        if (listCity.size() == 0) {
            getListCityFromServer(false);
        } else {
            setCity();
        }
    }

    /**
     * Copies the eight address strings from the form body into the views, showing an empty view
     * for an empty value. Only the province strings are also kept in fields, because onResume
     * writes them back into the views.
     */
    private void setData() {
        body = getICareMemberBody();

        if (null != body) {
            editPerStreet.setText(Utils.isNotEmpty(body.getAddressStreet()) ? body.getAddressStreet() : "");
            perProvince = body.getAddressCity();
            editPerProvince.setText(Utils.isNotEmpty(body.getAddressCity()) ? body.getAddressCity() : "");
            editPerDistrict.setText(Utils.isNotEmpty(body.getAddressDistrict()) ? body.getAddressDistrict() : "");
            editPerWard.setText(Utils.isNotEmpty(body.getAddressWard()) ? body.getAddressWard() : "");
            editTempStreet.setText(Utils.isNotEmpty(body.getAddressStreetCurrent()) ? body.getAddressStreetCurrent() : "");
            tempProvince = body.getAddressCityCurrent();
            editTempProvince.setText(Utils.isNotEmpty(body.getAddressCityCurrent()) ? body.getAddressCityCurrent() : "");
            editTemDistrict.setText(Utils.isNotEmpty(body.getAddressDistrictCurrent()) ? body.getAddressDistrictCurrent() : "");
            editTempWard.setText(Utils.isNotEmpty(body.getAddressWardCurrent()) ? body.getAddressWardCurrent() : "");
        }
    }

    /**
     * The step title shown for this page.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.address_information);
    }

    /**
     * Sends each tap to its action. The province, district and ward taps first set isPerAddress,
     * and the district and ward taps check that their parent objects exist before fetching.
     */
    @Override
    public void onClick(View v) {

        if (v == layoutPerProvince) {

            isPerAddress = true;
            getListCityFromServer(true);

        } else if (v == layoutTempProvince) {

            isPerAddress = false;
            getListCityFromServer(true);

        } else if (v == layoutPerDistrict || v == editPerDistrict) {

            isPerAddress = true;
            if (cityPer == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
                return;
            }

            // The true flag opens the list dialog once the districts arrive. The last argument
            // picks which list the result is stored in.
            getListDistrictMasterFromServer(true, cityPer.getName(), cityPer.getTypeName(), true);

        } else if (v == layoutTemDistrict || v == editTemDistrict) {

            isPerAddress = false;
            if (cityTemp == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_city));
                return;
            }

            getListDistrictMasterFromServer(true, cityTemp.getName(), cityTemp.getTypeName(), false);

        } else if (v == layoutPerWard || v == editPerWard) {

            isPerAddress = true;
            if (cityPer == null || districtPer == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }

            // The district's name and type are passed as the cityName and cityTypeName arguments
            // of the ward request.
            getListWardMasterFromServer(true, cityPer.getName(), districtPer.getName(), cityPer.getTypeName(), districtPer.getTypeName(), true);

        } else if (v == layoutTempWard || v == editTempWard) {

            isPerAddress = false;
            if (cityTemp == null || districtTemp == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }

            getListWardMasterFromServer(true, cityTemp.getName(), districtTemp.getName(), cityTemp.getTypeName(), districtTemp.getTypeName(), false);

        } else if (v == layoutSame) {

            // performClick toggles the switch, so its change listener runs the same checks and
            // copying.
            switchSamePermanent.performClick();
        } else if (v == clearPerStreet) {

            editPerStreet.setText("");
            perStreet = "";
        } else if (v == clearTempStreet) {

            editTempStreet.setText("");
            tempStreet = "";

        } else if (v == btnContinue) {

            // Each value is the trimmed view text, or "" if it is empty. For example, "  12 Main
            // St " becomes "12 Main St". The views, not the object fields, are the source here.
            perStreet = Utils.isNotEmpty(editPerStreet.getText().toString().trim()) ? editPerStreet.getText().toString().trim() : "";
            tempStreet = Utils.isNotEmpty(editTempStreet.getText().toString().trim()) ? editTempStreet.getText().toString().trim() : "";
            perDistrict = Utils.isNotEmpty(editPerDistrict.getText().toString().trim()) ? editPerDistrict.getText().toString().trim() : "";
            tempDistrict = Utils.isNotEmpty(editTemDistrict.getText().toString().trim()) ? editTemDistrict.getText().toString().trim() : "";
            perProvince = Utils.isNotEmpty(editPerProvince.getText().toString().trim()) ? editPerProvince.getText().toString().trim() : "";
            tempProvince = Utils.isNotEmpty(editTempProvince.getText().toString().trim()) ? editTempProvince.getText().toString().trim() : "";
            perWard = Utils.isNotEmpty(editPerWard.getText().toString().trim()) ? editPerWard.getText().toString().trim() : "";
            tempWard = Utils.isNotEmpty(editTempWard.getText().toString().trim()) ? editTempWard.getText().toString().trim() : "";

            body.setAddressStreet(perStreet);
            body.setAddressStreetCurrent(tempStreet);
            body.setAddressDistrict(perDistrict);
            body.setAddressDistrictCurrent(tempDistrict);
            body.setAddressCity(perProvince);
            body.setAddressCityCurrent(tempProvince);
            body.setAddressWard(perWard);
            body.setAddressWardCurrent(tempWard);

            // Moves on only after all eight values have been written into the body.
            nextFragment();
        }

    }

    /**
     * With showDialog true and cities already loaded, the picker opens without a request.
     * Otherwise the list is fetched from the server.
     */
    private void getListCityFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listCity)) {
            showDialogCity();
        } else {
            if (showDialog) {
                // The progress dialog is shown only for user-started loads, but both handlers
                // below hide it either way.
                MOVIMemberApp.getInstance().showProgressDialog();
            }
            // The request runs on a new thread, and its results are delivered on the main thread,
            // so the handlers can touch views. map unwraps the response's data list.
            ApiService.getB2BApi().getListCity("icare")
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
                        public void call(List<City> cities) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            // Replaces the cached list and saves it to the database, so the next
                            // onViewStateRestored can skip the network. It then runs setCity
                            // again, which also restarts the district chain.
                            listCity = cities;
                            DatabaseService.getInstance().addOrUpdateMasterDataCity(cities);
                            setCity();
                            if (showDialog) {
                                showDialogCity();
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            // Errors from quiet background loads are dropped. Only a user-started
                            // load shows the error message.
                            if (showDialog) {
                                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Turns each City into a Property (id as long, name) and opens the list activity with request
     * code 24, the code onActivityResult checks for. It does nothing if no cities are loaded.
     */
    private void showDialogCity() {
        if(Utils.isEmpty(listCity)){
            return;
        }

        ArrayList<Property> properties = new ArrayList<>();

        for (City city : listCity) {
            properties.add(new Property(city.getId().longValue(), city.getName()));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", properties);
        bundle.putString("Title", getString(R.string.province));

        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 24);
    }

    /**
     * Handles the province pick. The returned Property is matched to a City by comparing the city
     * id, as a string, with the property id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 24) {

                Property property = data.getParcelableExtra("Data");

                // The loop has no break, so if several cities matched, the last one would win.
                for (City city : listCity) {

                    if (city.getId().toString().equals(property.getId())) {

                        if (isPerAddress) {

                            this.cityPer = city;
                            this.perProvince = city.getName();
                            editPerProvince.setText(this.perProvince);

                            // Choosing a province clears the district and ward below it, so a
                            // district from the old province can't stay selected.
                            listDistrict.clear();
                            editPerDistrict.setText("");
                            districtPer = null;

                            listWard.clear();
                            editPerWard.setText("");
                            wardPer = null;

                        } else {

                            this.cityTemp = city;
                            this.tempProvince = city.getName();
                            editTempProvince.setText(this.tempProvince);

                            // The temporary branch clears the same dependent district and ward,
                            // but of the temporary address.
                            listDistrict.clear();
                            editTemDistrict.setText("");
                            districtTemp = null;

                            listWard.clear();
                            editTempWard.setText("");
                            wardTemp = null;
                        }

                    }
                }

            }
        }
    }

    /**
     * Fetches districts for a province, sending "icare" as source and the province name. The final
     * parameter shadows the field and decides which list gets the result. showDialogDistrict picks
     * its list by the field instead, so dialog callers must set the field to the same value first,
     * as onClick does.
     */
    private void getListDistrictMasterFromServer(final boolean showDialog, String provinceName, String provinceTypeName, final boolean isPerAddress) {

        if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("source", "icare");
        jsonObject.addProperty("provinceName", provinceName);
        ApiService.getB2BApi().getListDistrictMaster(jsonObject)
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

                        // Quiet loads from setCity pass this flag explicitly, because the field
                        // may point to the other address at that moment.
                        if (isPerAddress) {
                            listDistrict = districts;
                        } else {
                            templistDistrict = districts;
                        }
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
     * Fetches wards for a province and district, sending source "icare" and the names described in
     * onClick. The storage and dialog-or-match logic works like the district fetch.
     */
    private void getListWardMasterFromServer(final boolean showDialog, String provinceName, String cityName, String provinceTypeName, String cityTypeName, final boolean isPerAddress) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("source", "icare");
        jsonObject.addProperty("provinceName", provinceName);
        jsonObject.addProperty("cityName", cityName);
        jsonObject.addProperty("cityTypeName", cityTypeName);


        if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        ApiService.getB2BApi().getListWardMaster(jsonObject)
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
                        if (isPerAddress) {
                            listWard = wards;
                        } else {
                            templistWard = wards;
                        }
                        if (showDialog) {
                            showDialogWard();
                        } else {
                            // The ward handlers are the last level of the chain and start no
                            // further request.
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
     * Builds the dialog items from the district list of the address being edited, in list order.
     * Item index whichButton therefore points back to the same position in that list. It does
     * nothing when the list is empty.
     */
    private void showDialogDistrict() {
        String[] districtSrc;

        if (isPerAddress) {
            if (Utils.isEmpty(listDistrict)) {
                return;
            }

            districtSrc = new String[listDistrict.size()];
            for (int i = 0; i < listDistrict.size(); i++) {
                districtSrc[i] = listDistrict.get(i).getName();
            }

        } else {
            if (Utils.isEmpty(templistDistrict)) {
                return;
            }

            districtSrc = new String[templistDistrict.size()];
            for (int i = 0; i < templistDistrict.size(); i++) {
                districtSrc[i] = templistDistrict.get(i).getName();
            }
        }

        if (districtSrc.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        TextView tv = titleView.findViewById(R.id.title);
        tv.setText(R.string.district);
        builder.setCustomTitle(titleView);

        builder.setItems(
                districtSrc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The field is read when an item is clicked. Picking a district clears the
                        // ward for that address, since a ward belongs to one district.
                        if (isPerAddress) {
                            Log.d("Test", "show dialog district permanent");
                            districtPer = listDistrict.get(whichButton);
                            editPerDistrict.setText(districtPer.getName());

                            listWard.clear();
                            editPerWard.setText("");
                            wardPer = null;
                        } else {
                            Log.d("Test", "show dialog district temp");
                            districtTemp = templistDistrict.get(whichButton);
                            editTemDistrict.setText(districtTemp.getName());

                            listWard.clear();
                            editTempWard.setText("");
                            wardTemp = null;
                        }
                    }
                });


        AppUtils.createAlertDialogWithSize(builder, 1.0, 0.75);
    }

    /**
     * Builds and handles the ward dialog like the district one. Picking a ward clears nothing,
     * because it is the lowest level.
     */
    private void showDialogWard() {
        String[] wardSrc;
        if (isPerAddress) {

            if (Utils.isEmpty(listWard)) {
                return;
            }

            wardSrc = new String[listWard.size()];
            for (int i = 0; i < listWard.size(); i++) {
                wardSrc[i] = listWard.get(i).getName();
            }

        } else {

            if (Utils.isEmpty(templistWard)) {
                return;
            }

            wardSrc = new String[templistWard.size()];
            for (int i = 0; i < templistWard.size(); i++) {
                wardSrc[i] = templistWard.get(i).getName();
            }
        }

        if (wardSrc.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        TextView tv = titleView.findViewById(R.id.title);
        tv.setText(R.string.ward);
        builder.setCustomTitle(titleView);
        builder.setItems(
                wardSrc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (isPerAddress) {
                            wardPer = listWard.get(whichButton);
                            editPerWard.setText(wardPer.getName());
                        } else {
                            wardTemp = templistWard.get(whichButton);
                            editTempWard.setText(wardTemp.getName());
                        }

                    }
                });


        AppUtils.createAlertDialogWithSize(builder, 1.0, 0.75);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * If the switch is on, the temporary inputs are locked again. The province views are then
     * reset from perProvince and tempProvince, so a province shown in a view but missing from
     * these fields would be replaced here.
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
     * Matches the body's permanent city to a loaded City. Both strings pass through
     * Utils.removeAccent, and the city's full name must contain the body value, ignoring case. For
     * example, a body value "Da Nang" matches a full name "Thanh pho Da Nang". The first match
     * wins.
     */
    private void setCity() {
        UpdateICareMemberFormBody body = getICareMemberBody();
        if (body != null && Utils.isNotEmpty(body.getAddressCity())) {
            String addressCity = Utils.removeAccent(body.getAddressCity());

            boolean hasPermanent = false;
            for (City city : listCity) {
                String cityFullName = Utils.removeAccent(city.getFullName());
                if (Utils.containsIgnoreCase(cityFullName, addressCity)) {
                    perProvince = city.getName();
                    editPerProvince.setText(perProvince);
                    cityPer = city;
                    hasPermanent = true;
                    break;
                }
            }

            // If nothing matches, the permanent province, district and ward strings and views are
            // cleared.
            if (!hasPermanent) {
                perProvince = "";
                editPerProvince.setText("");

                perDistrict = "";
                editPerDistrict.setText("");

                perWard = "";
                editPerWard.setText("");
            }

            // A matched city starts a quiet district fetch that continues in setDistrict.
            if (null != cityPer) {
                getListDistrictMasterFromServer(false, cityPer.getName(), cityPer.getTypeName(), true);
            }

            // The temporary city is matched only when the body also has a permanent city, because
            // this block sits inside that check. The match is an exact name comparison that
            // ignores case, with no accent removal.
            if (Utils.isNotEmpty(body.getAddressCityCurrent())) {
                String addressCityCurrent = body.getAddressCityCurrent();

                boolean hasTemporary = false;
                for (City city : listCity) {
                    if (addressCityCurrent.equalsIgnoreCase(city.getName())) {
                        tempProvince = city.getName();
                        editTempProvince.setText(tempProvince);
                        cityTemp = city;
                        hasTemporary = true;
                        break;
                    }
                }

                if (!hasTemporary) {
                    tempProvince = "";
                    editTempProvince.setText("");

                    tempDistrict = "";
                    editTemDistrict.setText("");

                    tempWard = "";
                    editTempWard.setText("");
                }

                if (null != cityTemp) {
                    getListDistrictMasterFromServer(false, cityTemp.getName(), cityTemp.getTypeName(), false);
                }
            }
        }
    }

    /**
     * Matches the body's permanent district against listDistrict. Each district goes through up to
     * three tests, and the first district that passes any test wins. The tests are: the full name
     * contains the address, the address contains the full name, or the full name contains the
     * address's last two words.
     */
    private void setDistrict() {
        UpdateICareMemberFormBody body = getICareMemberBody();

        if (body != null) {

            if (Utils.isNotEmpty(body.getAddressDistrict())) {
                String addressDistrict = Utils.removeAccent(body.getAddressDistrict());
                // The shorter key is built only when the raw address has more than two
                // whitespace-separated words. For example, "Q. Ba Dinh" gives "Ba Dinh", which
                // matches the full name "Quan Ba Dinh" even though the first two tests fail.
                String[] arr = body.getAddressDistrict().split("\\s");
                StringBuilder builder = new StringBuilder();

                String shortDistrict = "";
                if (arr.length > 2) {
                    builder.append(arr[arr.length - 2]).append(" ").append(arr[arr.length - 1]);
                    shortDistrict = Utils.removeAccent(builder.toString());
                }

                boolean hasPermanent = false;
                for (District district : listDistrict) {

                    String districtFullName = Utils.removeAccent(district.getFullName());

                    if (Utils.containsIgnoreCase(districtFullName, addressDistrict)) {
                        districtPer = district;
                        perDistrict = districtPer.getName();
                        editPerDistrict.setText(perDistrict);
                        hasPermanent = true;
                        break;
                    }

                    if (Utils.containsIgnoreCase(addressDistrict, districtFullName)) {
                        districtPer = district;
                        perDistrict = districtPer.getName();
                        editPerDistrict.setText(perDistrict);
                        hasPermanent = true;
                        break;
                    }

                    if (Utils.isNotEmpty(shortDistrict)) {
                        if (Utils.containsIgnoreCase(districtFullName, shortDistrict)) {
                            districtPer = district;
                            perDistrict = districtPer.getName();
                            editPerDistrict.setText(perDistrict);
                            hasPermanent = true;
                            break;
                        }
                    }
                }

                // If nothing matches, the district and the ward below it are cleared.
                if (!hasPermanent) {
                    perDistrict = "";
                    editPerDistrict.setText("");

                    perWard = "";
                    editPerWard.setText("");

                }

                // Wards are fetched quietly only when a district name is set and both parent
                // objects exist; that fetch continues in setWard.
                if (Utils.isNotEmpty(perDistrict)) {
                    if (null != cityPer && null != districtPer) {
                        getListWardMasterFromServer(false, cityPer.getName(), districtPer.getName(), cityPer.getTypeName(), districtPer.getTypeName(), true);
                    }
                }
            }
        }
    }

    /**
     * Matches the body's temporary district against templistDistrict by exact name, ignoring case.
     * If nothing matches, the temporary district and ward are cleared. A match starts the quiet
     * temporary ward fetch.
     */
    private void setTempDistrict() {
        UpdateICareMemberFormBody body = getICareMemberBody();

        if (body != null) {

            if (Utils.isNotEmpty(body.getAddressDistrictCurrent())) {
                String addressDistrictCurrent = body.getAddressDistrictCurrent();

                boolean hasTemporary = false;
                for (District district : templistDistrict) {

                    if (addressDistrictCurrent.equalsIgnoreCase(district.getName())) {
                        districtTemp = district;
                        tempDistrict = districtTemp.getName();
                        editTemDistrict.setText(tempDistrict);
                        hasTemporary = true;
                        break;
                    }
                }

                if (!hasTemporary) {
                    tempDistrict = "";
                    editTemDistrict.setText("");

                    tempWard = "";
                    editTempWard.setText("");

                }

                if (Utils.isNotEmpty(tempDistrict)) {
                    if (null != cityTemp && null != districtTemp) {
                        getListWardMasterFromServer(false, cityTemp.getName(), districtTemp.getName(), cityTemp.getTypeName(), districtTemp.getTypeName(), false);
                    }
                }
            }
        }

    }

    /**
     * Matches the body's permanent ward against listWard with the same three tests, in the same
     * order, as setDistrict. If nothing matches, only the ward is cleared.
     */
    private void setWard() {
        UpdateICareMemberFormBody body = getICareMemberBody();

        if (body != null) {

            if (Utils.isNotEmpty(body.getAddressWard())) {
                String addressWard = Utils.removeAccent(body.getAddressWard());
                String[] arr = body.getAddressWard().split("\\s");
                StringBuilder builder = new StringBuilder();

                String shortWard = "";
                if (arr.length > 2) {
                    builder.append(arr[arr.length - 2]).append(" ").append(arr[arr.length - 1]);
                    shortWard = Utils.removeAccent(builder.toString());
                }

                boolean hasPermanent = false;
                for (Ward ward : listWard) {

                    String wardFullName = Utils.removeAccent(ward.getFullName());

                    if (Utils.containsIgnoreCase(wardFullName, addressWard)) {
                        wardPer = ward;
                        perWard = wardPer.getName();
                        editPerWard.setText(perWard);
                        hasPermanent = true;
                        break;
                    }

                    if (Utils.containsIgnoreCase(addressWard, wardFullName)) {
                        wardPer = ward;
                        perWard = wardPer.getName();
                        editPerWard.setText(perWard);
                        hasPermanent = true;
                        break;
                    }

                    if (Utils.isNotEmpty(shortWard)) {
                        if (Utils.containsIgnoreCase(wardFullName, shortWard)) {
                            wardPer = ward;
                            perWard = wardPer.getName();
                            editPerWard.setText(perWard);
                            hasPermanent = true;
                            break;
                        }

                    }
                }

                if (!hasPermanent) {
                    perWard = "";
                    editPerWard.setText("");
                }
            }
        }
    }

    /**
     * Matches the body's temporary ward against templistWard by exact name, ignoring case, and
     * clears the temporary ward if nothing matches.
     */
    private void setTempWard() {
        UpdateICareMemberFormBody body = getICareMemberBody();

        if (body != null) {

            if (Utils.isNotEmpty(body.getAddressWardCurrent())) {
                String addressWardCurrent = body.getAddressWardCurrent();

                boolean hasTemporary = false;
                for (Ward ward : templistWard) {

                    if (addressWardCurrent.equalsIgnoreCase(ward.getName())) {
                        wardTemp = ward;
                        tempWard = wardTemp.getName();
                        editTempWard.setText(tempWard);
                        hasTemporary = true;
                        break;
                    }
                }

                if (!hasTemporary) {
                    tempWard = "";
                    editTempWard.setText("");

                }
            }

        }
    }
}
