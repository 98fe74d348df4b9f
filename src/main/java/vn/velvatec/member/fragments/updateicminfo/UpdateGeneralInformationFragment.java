/*
 * Collects the general-information step of a member-update form: the issuance date and place of
 * one ID, a second ID number with its own date and place, a job title and a department. Each time
 * the view state is restored, setData copies the shared form body from the base class into the
 * views, and getData writes the views back on continue or save. Province choices come from a city
 * list that is cached through DatabaseService and fetched from the API when that cache is empty.
 * Choosing a place opens ListPropertyActivity with request code 24, and the isNationId flag, set
 * before launch, decides which place field the returned city fills.
 */
package vn.velvatec.member.fragments.updateicminfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.ui.ListPropertyActivity;

public class UpdateGeneralInformationFragment extends BaseUpdateIcmInfoFragment {
    private Calendar dateOfBirth;

    private LinearLayout layoutIssuanceDate, layoutIssuancePlace, layoutNationalId, layoutNationalIdDate, layoutNationalIdPlace;
    private TextView tvIssuanceDate, tvIssuancePlace, tvNationalIdDate, tvNationalIdPlace;
    private EditText editNationalId, editJobTitle, editDepartment;
    private ImageView clearNationalId, clearJobTitle, clearDepartment;
    private Calendar issuanceCalendar, nationalIdCalendar;
    private String nationalIdPlaceStr, countryCode;
    /**
     * Set just before the city picker opens: false routes the picked city to the issuance place,
     * true to the second ID's place.
     */
    private boolean isNationId = false;
    private boolean showNationId = false;
    private boolean askSocialId = false;

    /**
     * Holds the cities offered in the picker and used to match the picker's result. It is replaced
     * by the database cache on view restore and by each successful server response.
     */
    private List<City> listCity = new ArrayList<>();
    /**
     * Kept so onDestroyView can cancel an in-flight city request.
     */
    private Subscription citySubscription;

    @Override
    protected int getContentView() {
        return R.layout.fragment_update_general_information;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs on every view restore, so recreated views show the values already held in the
        // shared form body rather than blank fields.
        setData();
        listCity = DatabaseService.getInstance().getListMasterDataCity();
        if (Utils.isEmpty(listCity)) {
            // Silent prefetch: no progress dialog, and failures are not shown, so a later place
            // tap can open the picker at once.
            getListCityFromServer(false);
        }
    }

    /**
     * Fills the views from the base class's form body and does nothing when there is none. Dates
     * are shown only when present, and the place fields have any earlier error marker cleared.
     */
    public void setData() {
        UpdateICareMemberFormBody updateICareMemberFormBody = getICareMemberBody();
        if (updateICareMemberFormBody != null) {
            issuanceCalendar = updateICareMemberFormBody.getIssuanceDateCalendar();
            if (issuanceCalendar != null) tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
            tvIssuancePlace.setText(updateICareMemberFormBody.getIssuancePlace());
            tvIssuancePlace.setError(null);
            editNationalId.setText(updateICareMemberFormBody.getSocialIdTwo());
            nationalIdCalendar = updateICareMemberFormBody.getIssuanceDateTwoCalendar();
            if (nationalIdCalendar != null) tvNationalIdDate.setText(Utils.formatDate(nationalIdCalendar.getTimeInMillis()));
            tvNationalIdPlace.setText(updateICareMemberFormBody.getIssuancePlaceTwo());
            tvNationalIdPlace.setError(null);
            // Substitutes an empty string when the stored value is empty.
            editDepartment.setText(Utils.isNotEmpty(updateICareMemberFormBody.getDepartment()) ? updateICareMemberFormBody.getDepartment() : "");
            editJobTitle.setText(Utils.isNotEmpty(updateICareMemberFormBody.getJobTitle()) ? updateICareMemberFormBody.getJobTitle() : "");
        }
    }

    /**
     * Binds every view this fragment uses and routes the clear icons and the date and place rows
     * to this fragment's onClick.
     */
    private void findViews() {
        clearNationalId = findViewById(R.id.ic_edit_national_id);
        clearNationalId.setOnClickListener(this);
        clearJobTitle = findViewById(R.id.ic_edit_job_title);
        clearJobTitle.setOnClickListener(this);
        clearDepartment = findViewById(R.id.ic_edit_department);
        clearDepartment.setOnClickListener(this);
        layoutIssuanceDate = findViewById(R.id.layout_issuance_date);
        tvIssuanceDate = findViewById(R.id.tv_issuance_date);
        layoutIssuancePlace = findViewById(R.id.layout_issuance_place);
        tvIssuancePlace = findViewById(R.id.tv_issuance_place);
        layoutNationalId = findViewById(R.id.layout_national_id);
        editNationalId = findViewById(R.id.edit_national_id);
        layoutNationalIdDate = findViewById(R.id.layout_national_id_date);
        tvNationalIdDate = findViewById(R.id.tv_national_id_date);
        layoutNationalIdPlace = findViewById(R.id.layout_national_id_place);
        tvNationalIdPlace = findViewById(R.id.tv_national_id_place);
        editJobTitle = findViewById(R.id.edit_job_title);
        editDepartment = findViewById(R.id.edit_department);

        layoutIssuanceDate.setOnClickListener(this);
        layoutIssuancePlace.setOnClickListener(this);
        layoutNationalIdDate.setOnClickListener(this);
        layoutNationalIdPlace.setOnClickListener(this);
    }

    @Override
    protected boolean isValidateFields() {
        String nId = editNationalId.getText().toString().trim();
        if (Utils.isNotEmpty(nId) && nId.length() != 12 && nId.length() != 9) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_social_id_invalid));
            editNationalId.requestFocus();
            return false;
        }
        UpdateICareMemberFormBody updateICareMemberFormBody = getICareMemberBody();
        // Needs both a birth date in the body and a chosen issuance date. Without either one, this
        // age check is skipped.
        if (updateICareMemberFormBody != null && updateICareMemberFormBody.getBirthDateCalendar() != null && issuanceCalendar != null && Utils.calculateYearRange(issuanceCalendar, updateICareMemberFormBody.getBirthDateCalendar()) < 13) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_issuance_date_invalid));
            return false;
        }
        // Rejects a second ID that matches the body's first social ID, ignoring case. For example,
        // "b123456789" against "B123456789" fails.
        if (updateICareMemberFormBody != null && Utils.isNotEmpty(nId) && updateICareMemberFormBody.getSocialId().equalsIgnoreCase(nId)) {
            MOVIMemberApp.getInstance().showSnackBarMessage("Số chứng minh nhân dân và số thẻ căn cước trùng nhau.");
            editNationalId.requestFocus();
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // city picked in ListPropertyActivity
                case 24:
                    // The picker returns a Property. It is matched to a cached City by comparing
                    // the city id's string form with the property's id.
                    Property value = data.getParcelableExtra("Data");
                    for (City city : listCity) {
                        if (city.getId().toString().equals(value.getId())) {
                            if (!isNationId) {
                                tvIssuancePlace.setText(city.getName());
                                tvIssuancePlace.setError(null);
                            } else {
                                tvNationalIdPlace.setText(city.getName());
                                tvNationalIdPlace.setError(null);

                            }
                            // Stops at the first match. When no city matches, neither field
                            // changes.
                            return;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void actionContinue() {
        UpdateICareMemberFormBody updateICareMemberFormBody = getICareMemberBody();
        if (updateICareMemberFormBody != null) {
            // Copies the current view values into the shared body before the base class moves on.
            getData(updateICareMemberFormBody);
        }
        super.actionContinue();
    }

    @Override
    public void onClick(View v) {
        if (v == layoutIssuanceDate) {
            UpdateICareMemberFormBody updateICareMemberFormBody = getICareMemberBody();
            // The issuance-date picker's lower bound is 13 years after the birth date. For
            // example, a birth date of 10 May 2000 gives 10 May 2013.
            Calendar minimumCalendar = Calendar.getInstance();
            if (updateICareMemberFormBody != null && updateICareMemberFormBody.getBirthDateCalendar() != null) {
                minimumCalendar.setTime(updateICareMemberFormBody.getBirthDateCalendar().getTime());
                minimumCalendar.set(Calendar.YEAR, updateICareMemberFormBody.getBirthDateCalendar().get(Calendar.YEAR) + 13);
            } else {
                // With no birth date, the lower bound is today's day and month, 15 years back. The
                // upper bound is today in both cases.
                minimumCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 15);
            }
            Calendar maximumCalendar = Calendar.getInstance();
            showDialogDatePicker(issuanceCalendar, minimumCalendar, maximumCalendar, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.getInstance() keeps the current time of day, and only the date is
                    // replaced. The picker's month is zero-based like Calendar's, so it is passed
                    // through unchanged.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    issuanceCalendar = calendar;
                    tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
                }
            });
        } else if (v == layoutIssuancePlace) {
            isNationId = false;
            // Opens the city picker, first fetching the cities with a progress dialog if none are
            // cached.
            getListCityFromServer(true);
        } else if (v == layoutNationalIdDate) {
            Calendar minimumCalendar = Calendar.getInstance();
            // The earliest second-ID date is 1 January 2002.
            minimumCalendar.set(2002, Calendar.JANUARY, 1);
            Calendar maximumCalendar = Calendar.getInstance();
            showDialogDatePicker(nationalIdCalendar, minimumCalendar, maximumCalendar, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    nationalIdCalendar = calendar;
                    tvNationalIdDate.setText(Utils.formatDate(nationalIdCalendar.getTimeInMillis()));
                }
            });
        } else if (v == layoutNationalIdPlace) {
            isNationId = true;
            getListCityFromServer(true);
        } else if (v == clearJobTitle) {
            editJobTitle.setText("");
        } else if (v == clearNationalId) {
            editNationalId.setText("");
        } else if (v == clearDepartment) {
            editDepartment.setText("");
        } else {
            // Any view not handled here goes to the base class's click handling.
            super.onClick(v);
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.general_information);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Writes nationalIdPlaceStr into the second ID's place view only when that field is
        // non-null.
        if (nationalIdPlaceStr != null) tvNationalIdPlace.setText(nationalIdPlaceStr);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the callbacks from touching views that are being destroyed. Because
        // those callbacks would have hidden the progress dialog, it is hidden here instead.
        if (citySubscription != null && !citySubscription.isUnsubscribed()) {
            citySubscription.unsubscribe();
            MOVIMemberApp.getInstance().hideProgressDialog();
        }
        super.onDestroyView();
    }

    @Override
    public void saveData() {
        // getData needs a non-null body, so when the base class has none, a new body is filled.
        UpdateICareMemberFormBody input = getICareMemberBody();
        if (input == null) {
            input = new UpdateICareMemberFormBody();
        }
        getData(input);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Writes every field of this step into the given body. Dates are passed as held, which may be
     * null. For the two place fields and the second ID, the trimmed text decides between storing
     * the raw text or an empty string. Job title and department are checked without trimming.
     */
    private void getData(UpdateICareMemberFormBody input) {
        input.setIssuanceDate(issuanceCalendar);
        input.setIssuancePlace(Utils.isNotEmpty(tvIssuancePlace.getText().toString().trim()) ? tvIssuancePlace.getText().toString() : "");
        input.setSocialIdTwo(Utils.isNotEmpty(editNationalId.getText().toString().trim()) ? editNationalId.getText().toString() : "");
        input.setIssuanceDateTwo(nationalIdCalendar);
        input.setIssuancePlaceTwo(Utils.isNotEmpty(tvNationalIdPlace.getText().toString().trim()) ? tvNationalIdPlace.getText().toString() : "");
        input.setJobTitle(Utils.isNotEmpty(editJobTitle.getText().toString()) ? editJobTitle.getText().toString() : "");
        input.setDepartment(Utils.isNotEmpty(editDepartment.getText().toString()) ? editDepartment.getText().toString() : "");
    }

    private void getListCityFromServer(final boolean showDialog) {
        // There are three cases. When showDialog is set and the cache is filled, the picker opens
        // with no request. When showDialog is set and the cache is empty, a progress dialog covers
        // the fetch. When showDialog is not set, the fetch runs silently.
        if (showDialog && Utils.isNotEmpty(listCity)) {
            showDialogCity();
            return;
        } else if (showDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        // The request runs on a new thread, and results are observed on the main thread because
        // the callbacks update views and open dialogs.
        citySubscription = ApiService.getB2BApi().getListCity("icare")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<City>>, List<City>>() {
                    @Override
                    public List<City> call(B2BResponse<List<City>> listB2BResponse) {
                        return listB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<List<City>>() {
                    @Override
                    public void call(List<City> cities) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // A successful response replaces the in-memory list and is persisted, so
                        // later view restores read it from the database instead of refetching.
                        listCity = cities;
                        DatabaseService.getInstance().addOrUpdateMasterDataCity(cities);
                        if (showDialog) {
                            showDialogCity();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (showDialog) {
                            // The error message is shown only for a user-started fetch. Prefetch
                            // failures only hide the dialog.
                            MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                        }
                    }
                });
    }

    private void showDialogCity() {
        // With no cities, nothing opens, and a tap on a place row then has no visible effect.
        if (Utils.isEmpty(listCity)) {
            return;
        }
        ArrayList<Property> data = new ArrayList<>();
        for (City city : listCity) {
            // Each City becomes a Property of its id as a long and its name, the form
            // ListPropertyActivity receives under the "Data" key.
            data.add(new Property(city.getId().longValue(), city.getName()));
        }
        Bundle mBundle = new Bundle();
        mBundle.putParcelableArrayList("Data", data);
        mBundle.putString("Title", getString(R.string.province));
        // The request code 24 here must match the case handled in onActivityResult.
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, mBundle, 24);
    }
}
