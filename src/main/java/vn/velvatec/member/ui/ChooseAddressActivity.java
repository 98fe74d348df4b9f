/*
 * Lets the user enter a street and pick a province, district and ward from server master data,
 * then returns the result as an Address. When an Address arrives in the intent, its text is
 * matched against each master list in turn: setup loads cities (cached or fetched), setCity
 * matches one and silently fetches districts, setDistrict matches one and fetches wards, and
 * setWard finishes the chain. Tapping a row opens a picker instead: provinces go through
 * ListPropertyActivity with request code 24, while districts and wards use in-place AlertDialogs.
 * The list fields and selected* fields are shared by both paths, and changing a parent level
 * clears the levels below it.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.AppUtils;

public class ChooseAddressActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitle;
    private EditText editStreet;
    private View layoutProvince, layoutDistrict, layoutWard;
    private TextView tvProvince, tvDistrict, tvWard;
    private Button btnContinue;
    private String title;
    /**
     * Address read from the "Address" extra, possibly null; it is only read as text to match
     * against the lists, and the returned Address is built from the labels instead.
     */
    private Address selectedAddress;
    /**
     * Read from the "FieldKey" extra and put back unchanged under the same key in the result
     * intent.
     */
    private String fieldKey;

    /**
     * Each list is replaced wholesale by the latest fetch result; the selected* fields point at
     * entries of these lists, so a dialog position or a matched entry always refers to the current
     * list.
     */
    private List<City> listCity = new ArrayList<>();
    private City selectedCity;
    private List<District> listDistrict = new ArrayList<>();
    private District selectedDistrict;
    private List<Ward> listWard = new ArrayList<>();
    private Ward selectedWard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);

        // The extras are read before findViews and setup, because setup uses title and
        // selectedAddress.
        this.title = getIntent().getStringExtra("Title");
        this.selectedAddress = (Address) getIntent().getSerializableExtra("Address");
        this.fieldKey = getIntent().getStringExtra("FieldKey");

        findViews();
        setup();
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_screen_title);
        editStreet = findViewById(R.id.edit_street);
        layoutProvince = findViewById(R.id.layout_province);
        layoutDistrict = findViewById(R.id.layout_district);
        layoutWard = findViewById(R.id.layout_ward);
        tvProvince = findViewById(R.id.tv_province_content);
        tvDistrict = findViewById(R.id.tv_district_content);
        tvWard = findViewById(R.id.tv_ward_content);
        btnContinue = findViewById(R.id.btn_continue);

        imgBack.setOnClickListener(this);
        layoutProvince.setOnClickListener(this);
        layoutDistrict.setOnClickListener(this);
        layoutWard.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    private void setup() {
        tvTitle.setText(title);

        if (selectedAddress != null) {
            editStreet.setText(selectedAddress.getStreet());
        }

        // Cities come from the local database first; only when that list is empty are they fetched
        // silently (false: no picker, no error message). Districts and wards are never cached here
        // and are always fetched from the server.
        listCity = DatabaseService.getInstance().getListMasterDataCity();
        if(Utils.isEmpty(listCity)) {
            getListCityFromServer(false);
        } else {
            setCity();
        }
    }

    /**
     * isPerAddress true means the user tapped the province row. If cities are already loaded, the
     * picker opens at once with no network call. Otherwise a progress dialog is shown, the list is
     * fetched and saved, setCity rematches it, and then the picker opens. Errors are shown only on
     * this user-triggered path.
     */
    private void getListCityFromServer(final boolean isPerAddress) {
        if (isPerAddress && Utils.isNotEmpty(listCity)) {
            showDialogCity();
            return;
        }

        if (isPerAddress) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        ApiService.getB2BApi().getListCity("icare")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(listCity -> {
                    // hideProgressDialog is also called on the silent path, where no dialog was
                    // shown.
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    // The fetched list is stored so that the next setup reads it from the database
                    // instead of the network.
                    DatabaseService.getInstance().addOrUpdateMasterDataCity(listCity);

                    this.listCity = listCity;

                    // setCity runs on every successful fetch, so a user-triggered fetch also
                    // rematches the passed Address and can start a silent district fetch.
                    setCity();

                    if (isPerAddress) {
                        showDialogCity();
                    }

                }, e -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    if (isPerAddress) {
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                });
    }

    private void showDialogCity() {
        if (Utils.isEmpty(this.listCity)) {
            return;
        }

        // The cities are converted to id/name Property items in list order, because
        // ListPropertyActivity receives them as a parcelable list.
        ArrayList<Property> listCity = new ArrayList<>();
        for (City city : this.listCity) {
            listCity.add(new Property(city.getId(), city.getName()));
        }

        Bundle data = new Bundle();
        data.putParcelableArrayList("Data", listCity);
        data.putString("Title", getString(R.string.province));
        // Request code 24 is the value onActivityResult checks to read back the chosen city.
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, data, 24);
    }

    /**
     * Only source and provinceName go into the request body. isShowProgressDialog picks the path:
     * true (the row was tapped) shows progress, then the district dialog; false (prefill) runs
     * setDistrict matching instead. Errors are reported only when true.
     */
    private void getListDistrictMasterFromServer(final boolean isShowProgressDialog, String cityName, String cityTypeName, final boolean isPerAddress) {
        if (isShowProgressDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        JsonObject param = new JsonObject();
        param.addProperty("source", "icare");
        param.addProperty("provinceName", cityName);

        ApiService.getB2BApi().getListDistrictMaster(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(listDistrict -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    // The list is stored before either branch, because both the dialog and
                    // setDistrict read this.listDistrict, and the dialog's click handler reads it
                    // again at click time.
                    this.listDistrict = listDistrict;

                    if (isShowProgressDialog) {
                        showDialogDistrict();
                    } else {
                        setDistrict();
                    }
                }, e -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    if (isShowProgressDialog) {
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                });
    }

    /**
     * The server keys are offset from the local names: provinceName carries the city name,
     * cityName carries the district name, and cityTypeName carries the district's type name. It
     * branches like the district fetch: true opens the ward dialog, false runs setWard.
     */
    private void getListWardMasterFromServer(final boolean isShowProgressDialog, String cityName, String districtName, String cityTypeName, String districtTypeName, final boolean isPerAddress) {
        JsonObject param = new JsonObject();
        param.addProperty("source", "icare");
        param.addProperty("provinceName", cityName);
        param.addProperty("cityName", districtName);
        param.addProperty("cityTypeName", districtTypeName);

        if (isShowProgressDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        ApiService.getB2BApi().getListWardMaster(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(listWard -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    this.listWard = listWard;

                    if (isShowProgressDialog) {
                        showDialogWard();
                    } else {
                        setWard();
                    }
                }, e -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    if (isShowProgressDialog) {
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                });
    }

    /**
     * The names array is built in the same order as listDistrict, so the dialog position indexes
     * straight into the list.
     */
    private void showDialogDistrict() {
        if (Utils.isEmpty(this.listDistrict)) {
            return;
        }

        int size = this.listDistrict.size();
        String[] districtNames = new String[size];
        for (int i = 0; i < this.listDistrict.size(); i++) {
            districtNames[i] = this.listDistrict.get(i).getName();
        }

        if (size == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View customTitle = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
        TextView textTitle = customTitle.findViewById(R.id.title);
        textTitle.setText(R.string.district);

        builder.setCustomTitle(customTitle);
        builder.setItems(districtNames, (dialog, position) -> {
            // For example, tapping the third item gives position 2, which selects
            // listDistrict.get(2), the same entry whose name was shown third.
            this.selectedDistrict = listDistrict.get(position);
            tvDistrict.setText(selectedDistrict.getName());

            // The wards belonged to the previous district, so the ward list, label and selection
            // are cleared; tapping the ward row fetches them again for the new district.
            listWard.clear();
            tvWard.setText("");
            selectedWard = null;
        });

        AppUtils.createAlertDialogWithSize(builder, 1, 0.75);
    }

    /**
     * Built like the district dialog. Ward is the last level, so choosing one clears nothing.
     */
    private void showDialogWard() {
        if (Utils.isEmpty(this.listWard)) {
            return;
        }

        int size = this.listWard.size();
        String[] wardNames = new String[size];
        for (int i = 0; i < this.listWard.size(); i++) {
            wardNames[i] = this.listWard.get(i).getName();
        }

        if (size == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View customTitle = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
        TextView textTitle = customTitle.findViewById(R.id.title);
        textTitle.setText(R.string.ward);

        builder.setCustomTitle(customTitle);
        builder.setItems(wardNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                selectedWard = listWard.get(position);
                tvWard.setText(selectedWard.getName());
            }
        });

        AppUtils.createAlertDialogWithSize(builder, 1, 0.75);
    }

    /**
     * Runs only when the Address has a non-empty city. Both the address text and each city's full
     * name are accent-stripped, and the first city that Utils.containsIgnoreCaseBoth accepts is
     * selected, showing its short name. If none matches, all three labels are blanked.
     */
    private void setCity() {
        if (selectedAddress != null && selectedAddress.getCity() != null && !selectedAddress.getCity().isEmpty()) {
            String addressCity = Utils.removeAccent(selectedAddress.getCity());
            boolean isContainsCity = false;
            for (City city : listCity) {
                String fullCityName = Utils.removeAccent(city.getFullName());
                if (Utils.containsIgnoreCaseBoth(fullCityName, addressCity)) {
                    isContainsCity = true;
                    selectedCity = city;
                    tvProvince.setText(city.getName());
                    break;
                }
            }

            if (!isContainsCity) {
                tvProvince.setText("");
                tvDistrict.setText("");
                tvWard.setText("");
            }

            // This checks selectedCity, not isContainsCity, so a city set before this call also
            // starts the silent district fetch, whose success continues in setDistrict.
            if (selectedCity != null) {
                getListDistrictMasterFromServer(false, selectedCity.getName(), selectedCity.getTypeName(), true);
            }
        } else {
            // With no address city, only the hint is cleared; nothing is selected and no district
            // fetch starts.
            tvProvince.setHint("");
        }
    }

    /**
     * Matches the Address's district against listDistrict, taking the first entry that passes any
     * of three Utils.containsIgnoreCase checks: full name against address text, address text
     * against full name, then full name against the last two words of the address.
     */
    private void setDistrict() {
        if (selectedAddress != null && selectedAddress.getDistrict() != null && !selectedAddress.getDistrict().isEmpty()) {
            String addressDistrict = Utils.removeAccent(selectedAddress.getDistrict());
            // The split uses the original accented text, and accents are stripped only after the
            // two words are joined. Consecutive spaces yield empty tokens, so "A  B" splits into
            // three tokens and gives " B".
            String[] temp = selectedAddress.getDistrict().split("\\s"); // split string by white space

            StringBuilder addressDistrict2Builder = new StringBuilder();
            String addressDistrict2 = "";
            // For example, "X Y Z" has 3 tokens, so addressDistrict2 is "Y Z". With two or fewer
            // words it stays "", and the third check is skipped.
            if (temp.length > 2) {
                addressDistrict2Builder.append(temp[temp.length - 2]).append(" ").append(temp[temp.length - 1]);
                addressDistrict2 = Utils.removeAccent(addressDistrict2Builder.toString());
            }

            boolean isContainsDistrict = false;
            for (District district : listDistrict) {
                String fullDistrictName = Utils.removeAccent(district.getFullName());
                if (Utils.containsIgnoreCase(fullDistrictName, addressDistrict)) {
                    isContainsDistrict = true;
                    selectedDistrict = district;
                    tvDistrict.setText(district.getName());
                    break;
                } else if (Utils.containsIgnoreCase(addressDistrict, fullDistrictName)) {
                    isContainsDistrict = true;
                    selectedDistrict = district;
                    tvDistrict.setText(district.getName());
                    break;
                } else if (Utils.isNotEmpty(addressDistrict2) && Utils.containsIgnoreCase(fullDistrictName, addressDistrict2)) {
                    isContainsDistrict = true;
                    selectedDistrict = district;
                    tvDistrict.setText(district.getName());
                    break;
                }
            }

            // Only the district and ward labels are blanked here; selectedDistrict keeps any value
            // it held before.
            if (!isContainsDistrict) {
                tvDistrict.setText("");
                tvWard.setText("");
            }

            // The ward fetch needs a visible district label and both selections, because their
            // names and type name build the request. Its silent success continues in setWard.
            if (Utils.isNotEmpty(tvDistrict.getText().toString()) && selectedCity != null && selectedDistrict != null) {
                getListWardMasterFromServer(false, selectedCity.getName(), selectedDistrict.getName(), selectedCity.getTypeName(), selectedDistrict.getTypeName(), true);
            }
        } else {
            tvDistrict.setHint("");
        }
    }

    /**
     * Uses the same three-way match and last-two-words rule as setDistrict, applied to listWard.
     * It is the last step of the prefill chain and starts no fetch.
     */
    private void setWard() {
        if (selectedAddress != null && selectedAddress.getWard() != null && !selectedAddress.getWard().isEmpty()) {
            String addressWard = Utils.removeAccent(selectedAddress.getWard());
            String[] temp = selectedAddress.getWard().split("\\s"); // split string by white space

            StringBuilder addressWard2Builder = new StringBuilder();
            String addressWard2 = "";
            if (temp.length > 2) {
                addressWard2Builder.append(temp[temp.length - 2]).append(" ").append(temp[temp.length - 1]);
                addressWard2 = Utils.removeAccent(addressWard2Builder.toString());
            }

            boolean isContainsWard = false;
            for (Ward ward : listWard) {
                String fullWardName = Utils.removeAccent(ward.getFullName());
                if (Utils.containsIgnoreCase(fullWardName, addressWard)) {
                    isContainsWard = true;
                    selectedWard = ward;
                    tvWard.setText(ward.getName());
                    break;
                } else if (Utils.containsIgnoreCase(addressWard, fullWardName)) {
                    isContainsWard = true;
                    selectedWard = ward;
                    tvWard.setText(ward.getName());
                    break;
                } else if (Utils.isNotEmpty(addressWard2) && Utils.containsIgnoreCase(fullWardName, addressWard2)) {
                    isContainsWard = true;
                    selectedWard = ward;
                    tvWard.setText(ward.getName());
                    break;
                }
            }

            if (!isContainsWard) {
                tvWard.setText("");
            }
        } else {
            // With no address ward, only the hint is cleared.
            tvWard.setHint("");
        }
    }

    /**
     * Dispatches on view identity. Each tap on the district or ward row refetches its list even if
     * one is loaded, whereas the province row reuses a loaded city list.
     */
    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            onBackPressed();
        } else if (view == layoutProvince) {
            getListCityFromServer(true);
        } else if (view == layoutDistrict) {
            // Districts are requested by city name, so a city must be chosen first; otherwise a
            // message is shown and nothing is fetched.
            if (selectedCity == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_city));
                return;
            }

            getListDistrictMasterFromServer(true, selectedCity.getName(), selectedCity.getTypeName(), true);
        } else if (view == layoutWard) {
            // The ward request needs both the city and district names, so both selections are
            // required.
            if (selectedCity == null || selectedDistrict == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }

            getListWardMasterFromServer(true, selectedCity.getName(), selectedDistrict.getName(), selectedCity.getTypeName(), selectedDistrict.getTypeName(), true);
        } else if (view == btnContinue) {
            if (isValidateFields()) {
                // The returned Address is built from the trimmed label and field texts, not from
                // the selected objects, so the displayed short names are what the caller receives.
                // The last constructor argument is always false.
                String street = editStreet.getText().toString().trim();
                String city = tvProvince.getText().toString().trim();
                String district = tvDistrict.getText().toString().trim();
                String ward = tvWard.getText().toString().trim();
                Address newAddress = new Address(street, city, district, ward, false);

                Intent intent = new Intent();
                intent.putExtra("Address", newAddress);
                intent.putExtra("FieldKey", fieldKey);
                // The result carries the new Address and the FieldKey that came in, then the
                // screen closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Checks the fields in order street, province, district, ward and stops at the first empty
     * one. Values are trimmed first, so a whitespace-only street fails. A street error is shown on
     * the field and focuses it; the other levels are reported through a snackbar.
     */
    public boolean isValidateFields() {
        String street = editStreet.getText().toString().trim();
        String city = tvProvince.getText().toString().trim();
        String district = tvDistrict.getText().toString().trim();
        String ward = tvWard.getText().toString().trim();

        if (TextUtils.isEmpty(street)) {
            editStreet.setError(getString(R.string.error_empty_address_street));
            editStreet.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(city)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_choose_empty_city));
            return false;
        }

        if (TextUtils.isEmpty(district)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_choose_empty_district));
            return false;
        }

        if (TextUtils.isEmpty(ward)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_incomplete_address));
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, leaves the current selection and
        // labels as they were. Choosing a province here does not fetch districts; that happens
        // when the district row is tapped.
        if (resultCode == RESULT_OK) {
            // The picker returns a Property with a string id, so the City id is compared as a
            // string. The loop does not break, so with duplicate ids the last match is kept.
            // District and ward selections are cleared when a different province is chosen.
            if (requestCode == 24) {
                Property selectedCity = data.getParcelableExtra("Data");
                for (City city : listCity) {
                    if (city.getId().toString().equals(selectedCity.getId())) {
                        if (this.selectedCity != city) {
                            this.selectedDistrict = null;
                            tvDistrict.setText("");
                            this.selectedWard = null;
                            tvWard.setText("");
                        }
                        this.selectedCity = city;
                        tvProvince.setText(city.getName());
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the superclass and adds no behaviour.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Returns a fixed string that does not depend on any state of this screen.
     */
    @Override
    public String getScreenName() {
        return "ChooseAddressScreen";
    }
}
