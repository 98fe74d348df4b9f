/*
 * Lets the user edit one address, made of house number, street, region and a province, district
 * and ward picked from lists fetched from the B2B API, and returns it to the caller as the
 * activity result. The starting address, optional permanent and temporary addresses to copy from,
 * the funding source sent with every list request and an optional living-here date all come in
 * through intent extras. Province, district and ward form a chain: picking one clears those below
 * it and prefetches the next list, and each list stays cached until its parent changes. On confirm
 * the fields are validated in order before the result is set.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Property;

public class NewFullAddressActivity extends BaseActivity {
    /**
     * Address shown on entry and, after confirm, the one built from the form. When it is null the
     * fields start empty.
     */
    private NewAddress currentAddress;
    /**
     * Sources for the two copy switches. When one is null, its switch row is hidden in onCreate.
     */
    private NewAddress permanentAddress;
    private NewAddress temporaryAddress; // tạm trú
    private boolean livingHere; // nơi đang sống
    /**
     * Chosen living-here date. It stays null until the caller passes a positive time or the user
     * picks a date, and only then is it added to the result.
     */
    private Calendar calendarLivingHere;
    /**
     * Passed unchanged with every city, district and ward request.
     */
    private String fundingSource;

    private EditText editAddressNumber;
    private EditText editAddressStreet;
    private EditText editAddressRegion;

    private TextView tvProvince;
    private TextView tvDistrict;
    private TextView tvWard;

    /**
     * Cached pick lists. listCity starts null and is filled by the silent fetch in onCreate. The
     * district and ward lists are emptied whenever their parent changes, so the next tap fetches
     * them again.
     */
    private List<City> listCity;
    private List<District> listDistrict = new ArrayList<>();
    private List<Ward> listWard = new ArrayList<>();

    /**
     * Current selections that getNewAddress puts in the result. A district needs a city, and a
     * ward needs a district, before their lists can be fetched.
     */
    private City city;
    private District district;
    private Ward ward;

    private LinearLayout layoutSame;
    private LinearLayout layoutSamePermanent;
    private LinearLayout layoutSameTemporary;
    private SwitchCompat switchSamePermanent;
    private SwitchCompat switchSameTemporary;

    private LinearLayout layoutProvince;
    private LinearLayout layoutDistrict;
    private LinearLayout layoutWard;

    private LinearLayout layoutLivingHereParent;
    private LinearLayout layoutLivingHere;
    private TextView tvLivingHere;

    private CircularProgressButton btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_full_address);

        // Any of the three addresses may be missing, and setData ignores null.
        currentAddress = (NewAddress) getIntent().getSerializableExtra("CurrentAddress");
        permanentAddress = (NewAddress) getIntent().getSerializableExtra("PermanentAddress");
        temporaryAddress = (NewAddress) getIntent().getSerializableExtra("TemporaryAddress");
        livingHere = getIntent().getBooleanExtra("LivingHere", false);
        fundingSource = getIntent().getStringExtra("FundingSource");

        // The default 0 means no date was passed, so only a positive time creates the calendar.
        long livingHereTime = getIntent().getLongExtra("Data", 0);
        if (livingHereTime > 0) {
            calendarLivingHere = Calendar.getInstance();
            calendarLivingHere.setTimeInMillis(livingHereTime);
        }

        String title = getIntent().getStringExtra("Title");
        if (Utils.isNotEmpty(title))
            setTitle(title);

        findViews();
        // When both sources are missing, the whole copy section is hidden; otherwise only the row
        // whose source is missing is hidden.
        if (permanentAddress == null && temporaryAddress == null)
            layoutSame.setVisibility(View.GONE);
        else if (permanentAddress == null)
            layoutSamePermanent.setVisibility(View.GONE);
        else if (temporaryAddress == null)
            layoutSameTemporary.setVisibility(View.GONE);

        // When the caller does not ask for a living-here date, the row is hidden and
        // isValidateFields skips its check. A date that was passed in is shown at once, so
        // validation treats it as already chosen.
        if (!livingHere) {
            layoutLivingHereParent.setVisibility(View.GONE);
        } else {
            if (calendarLivingHere != null) {
                tvLivingHere.setText(Utils.formatDate(calendarLivingHere.getTimeInMillis()));
            }
        }

        // Prefetches with no dialog so the first province tap can open the list straight away. A
        // failure here is not shown, and a later tap fetches again.
        getListCityFromServer(false);
        // Runs after findViews because it writes into the views.
        setData(currentAddress);
    }

    private void findViews() {
        layoutSame = findViewById(R.id.layout_same);
        layoutSamePermanent = findViewById(R.id.layout_same_permanent);
        switchSamePermanent = findViewById(R.id.switch_same_permanent);
        layoutSameTemporary = findViewById(R.id.layout_same_temporary);
        switchSameTemporary = findViewById(R.id.switch_same_temporary);

        editAddressNumber = findViewById(R.id.edit_address_number);
        editAddressStreet = findViewById(R.id.edit_address_street);
        editAddressRegion = findViewById(R.id.edit_address_region);

        layoutProvince = findViewById(R.id.layout_province);
        tvProvince = findViewById(R.id.tv_province);
        layoutDistrict = findViewById(R.id.layout_district);
        tvDistrict = findViewById(R.id.tv_district);
        layoutWard = findViewById(R.id.layout_ward);
        tvWard = findViewById(R.id.tv_ward);

        layoutLivingHereParent = findViewById(R.id.layout_living_here_parent);
        layoutLivingHere = findViewById(R.id.layout_living_here);
        tvLivingHere = findViewById(R.id.tv_living_here);

        btnConfirm = findViewById(R.id.btn_confirm);
        // Every click is handled in onClick, which compares the clicked view against these fields.
        btnConfirm.setOnClickListener(this);
        layoutLivingHere.setOnClickListener(this);
        layoutSameTemporary.setOnClickListener(this);
        layoutSamePermanent.setOnClickListener(this);
        layoutProvince.setOnClickListener(this);
        layoutDistrict.setOnClickListener(this);
        layoutWard.setOnClickListener(this);

        // The two copy switches exclude each other. Turning one on clicks the other off, and that
        // click fires the other listener with false, which does nothing. Turning a switch off
        // leaves the copied values in the form.
        switchSamePermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (switchSameTemporary.isChecked())
                        switchSameTemporary.performClick();
                    setData(permanentAddress);
                }
            }
        });

        switchSameTemporary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (switchSamePermanent.isChecked())
                        switchSamePermanent.performClick();
                    setData(temporaryAddress);
                }
            }
        });
    }

    /**
     * Copies an address into the form. A city or district taken from the address empties the
     * cached child list, because that list belonged to the previous parent. A city, district or
     * ward the address lacks keeps its current value.
     */
    private void setData(NewAddress address) {
        if (address == null) return;
        editAddressNumber.setText(address.getNumber());
        editAddressStreet.setText(address.getStreet());
        editAddressRegion.setText(address.getRegion());

        if (address.getExtraData() != null) {
            NewAddress.ExtraData extraData = address.getExtraData();
            if (extraData.getCity() != null) {
                city = extraData.getCity();
                tvProvince.setText(city.getFullName());
                listDistrict.clear();
            }
            if (extraData.getDistrict() != null) {
                district = extraData.getDistrict();
                tvDistrict.setText(district.getFullName());
                listWard.clear();
            }
            if (extraData.getWard() != null) {
                ward = extraData.getWard();
                tvWard.setText(ward.getFullName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Validation must pass before the address is rebuilt from the form. The result carries the
        // address under Address and, only when a date is set, its time in milliseconds under
        // LivingHere.
        if (v == btnConfirm) {
            if (!isValidateFields())
                return;

            currentAddress = getNewAddress();
            Intent intent = new Intent();
            if (calendarLivingHere != null)
                intent.putExtra("LivingHere", calendarLivingHere.getTimeInMillis());
            intent.putExtra("Address", currentAddress);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v == layoutLivingHere) {
            showDialogLivingHere();
        } else if (v == layoutSamePermanent) {
            switchSamePermanent.performClick();
        } else if (v == layoutSameTemporary) {
            switchSameTemporary.performClick();
        } else if (v == layoutProvince) {
            getListCityFromServer(true);
        } else if (v == layoutDistrict) {
            // District and ward lists are keyed by the parent's value, so a parent must be chosen
            // first.
            if (city == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_city));
                return;
            }
            getListDistrictFromServer(true);
        } else if (v == layoutWard) {
            if (district == null) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
                return;
            }
            getListWardFromServer(true);
        }
    }

    /**
     * Reads the text fields as typed, including empty strings, together with the current
     * selections.
     */
    private NewAddress getNewAddress() {
        return new NewAddress(
                editAddressNumber.getText().toString(),
                editAddressStreet.getText().toString(),
                editAddressRegion.getText().toString(),
                city, district, ward
        );
    }

    /**
     * With showDialog true, a non-empty cached list opens the picker without a request. Otherwise
     * the list is fetched on a new thread, delivered on the main thread, cached and then shown.
     * With showDialog false, the fetch only fills the cache and errors are not shown. The district
     * and ward fetches below follow the same pattern.
     */
    private void getListCityFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listCity)) {
            showDialogCity();
            return;
        }

        if (showDialog)
            MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().getListCity(fundingSource)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<City>>, List<City>>() {
                    @Override
                    public List<City> call(B2BResponse<List<City>> response) {
                        return response.getData();
                    }
                })
                .subscribe(new Action1<List<City>>() {
                    @Override
                    public void call(List<City> cities) {
                        // The progress dialog is hidden on both the success and error paths,
                        // whether or not this fetch showed it.
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        listCity = cities;
                        if (showDialog) {
                            showDialogCity();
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
     * Cities go to a separate list screen as id and name pairs, started with request code 24. The
     * picked id comes back in onActivityResult.
     */
    private void showDialogCity() {
        if (Utils.isEmpty(listCity))
            return;

        ArrayList<Property> list = new ArrayList<>();
        for (City city : listCity) {
            list.add(new Property(city.getId(), city.getFullName()));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", list);
        bundle.putString("Title", getString(R.string.province));
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 24);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked id is matched against each city's id as a string. A new city clears the
        // district and ward, both in the form and in the caches, and then prefetches the districts
        // without a dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 24) {
            Property property = data.getParcelableExtra("Data");
            for (City city : listCity) {
                if (city.getId().toString().equals(property.getId())) {
                    this.city = city;
                    tvProvince.setText(city.getFullName());

                    listDistrict.clear();
                    tvDistrict.setText("");
                    district = null;

                    listWard.clear();
                    tvWard.setText("");
                    ward = null;

                    getListDistrictFromServer(false);
                }
            }
        }
    }

    private void getListDistrictFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listDistrict)) {
            showDialogDistrict();
            return;
        }

        if (showDialog)
            MOVIMemberApp.getInstance().showProgressDialog();
        // The chosen city's value, not its id, selects the districts.
        ApiService.getB2BApi().getListDistrict(fundingSource, city.getValue())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<District>>, List<District>>() {
                    @Override
                    public List<District> call(B2BResponse<List<District>> response) {
                        return response.getData();
                    }
                })
                .subscribe(new Action1<List<District>>() {
                    @Override
                    public void call(List<District> districts) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        listDistrict = districts;
                        if (showDialog) {
                            showDialogDistrict();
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
     * Districts are picked from a plain list dialog. The clicked item index is used as an index
     * into listDistrict as it stands at click time.
     */
    private void showDialogDistrict() {
        if (Utils.isEmpty(listDistrict))
            return;

        String[] items = new String[listDistrict.size()];
        for (int i = 0; i < listDistrict.size(); i++) {
            items[i] = listDistrict.get(i).getFullName();
        }

        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing a district clears the ward and prefetches the wards for it.
                district = listDistrict.get(which);
                tvDistrict.setText(district.getFullName());

                listWard.clear();
                tvWard.setText("");
                ward = null;

                getListWardFromServer(false);
            }
        }).show();
    }

    private void getListWardFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listWard)) {
            showDialogWard();
            return;
        }

        if (showDialog)
            MOVIMemberApp.getInstance().showProgressDialog();
        // The district's value selects the wards.
        ApiService.getB2BApi().getListWard(fundingSource, district.getValue())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<Ward>>, List<Ward>>() {
                    @Override
                    public List<Ward> call(B2BResponse<List<Ward>> response) {
                        return response.getData();
                    }
                })
                .subscribe(new Action1<List<Ward>>() {
                    @Override
                    public void call(List<Ward> wards) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        listWard = wards;
                        if (showDialog) {
                            showDialogWard();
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

    private void showDialogWard() {
        if (Utils.isEmpty(listWard))
            return;

        String[] items = new String[listWard.size()];
        for (int i = 0; i < listWard.size(); i++) {
            items[i] = listWard.get(i).getFullName();
        }

        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ward is the last link of the chain, so nothing below it needs clearing.
                ward = listWard.get(which);
                tvWard.setText(ward.getFullName());
            }
        }).show();
    }

    /**
     * The picker opens on the saved date, or on today when none is set.
     */
    private void showDialogLivingHere() {
        Calendar calendar = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int dayOfMonth = 0;
        if (calendarLivingHere != null) {
            year = calendarLivingHere.get(Calendar.YEAR);
            month = calendarLivingHere.get(Calendar.MONTH);
            dayOfMonth = calendarLivingHere.get(Calendar.DAY_OF_MONTH);
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // set changes only the date, so the calendar keeps the time of day it was created
                // with.
                if (calendarLivingHere == null)
                    calendarLivingHere = Calendar.getInstance();
                calendarLivingHere.set(year, month, dayOfMonth);
                tvLivingHere.setText(Utils.formatDate(calendarLivingHere.getTimeInMillis()));
            }
        }, year, month, dayOfMonth);
        // The latest allowed date is one month before today, at 23:59:59 so the whole of that day
        // stays selectable. On 15 March the picker stops at 15 February; on 31 March, Calendar
        // clamps the result to the last day of February.
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        maxCalendar.add(Calendar.MONTH, -1);

        dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Checks run in order and stop at the first failure, which is shown to the user. House number
     * and region are not required. Province, district and ward are checked by their displayed
     * text, which the pickers and setData keep in step with the selections.
     */
    private boolean isValidateFields() {
        if (TextUtils.isEmpty(editAddressStreet.getText())) {
            // The street label's asterisk is removed before the label goes into the error message.
            editAddressStreet.setError(getString(R.string.format_error_empty_field, getString(R.string.address_street_required).replace("*", "")));
            return false;
        } else if (TextUtils.isEmpty(tvProvince.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_city));
            return false;
        } else if (TextUtils.isEmpty(tvDistrict.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_district));
            return false;
        } else if (TextUtils.isEmpty(tvWard.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_ward));
            return false;
        } else if (livingHere && TextUtils.isEmpty(tvLivingHere.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_choose_empty_living_here));
            return false;
        }

        return true;
    }

    @Override
    public String getScreenName() {
        return "NewAddressScreen";
    }
}
