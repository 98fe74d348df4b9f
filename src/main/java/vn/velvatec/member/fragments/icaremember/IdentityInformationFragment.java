/*
 * Handles the identity step of a new-member flow: nationality, social ID, issuance date and
 * issuance place, all held in the shared ICareMemberBody from getICareMemberBody.
 * onViewStateRestored copies the body into the views. The three clickable rows open a date dialog,
 * a country list or a province list, and onActivityResult puts the picked values back into the
 * fields. isValidateFields checks the inputs before actionContinue stores them in the body and
 * passes control to the base class. The nationality string and the issuance calendar live in
 * fields because their views only display them.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.CountryListActivity;
import vn.velvatec.member.ui.ProvinceListActivity;

public class IdentityInformationFragment extends BaseNewMemberFragment {
    private LinearLayout layoutNationality;
    private TextView tvNationality;
    private EditText editSocialId;
    private LinearLayout layoutIssuanceDate;
    private TextView tvIssuanceDate;
    private LinearLayout layoutIssuancePlace;
    private TextView tvIssuancePlace;

    /**
     * Holds a country label, not a code. It comes from the body, from the website fallback in
     * setData, or from the country list.
     */
    private String nationality;
    /**
     * Null until a date is loaded or picked. Validation rejects null.
     */
    private Calendar issuanceCalendar;

    @Override
    protected int getContentView() {
        return R.layout.fragment_identity_information;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.identity_information);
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

    /**
     * Refills the views from the body on every view-state restore, so the entered values come back
     * when the user moves between steps.
     */
    private void setData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            nationality = iCareMemberBody.getNationality();
            // When the body has no nationality, the label of the country that matches the body's
            // website code becomes the default. If no country matches, nationality stays empty and
            // validation asks for it.
            if (TextUtils.isEmpty(nationality)) {
                String code = iCareMemberBody.getWebsite().getCode();
                Country country = PreferenceService.getInstance(getContext()).getCountryByCode(code);
                if (country != null)
                    nationality = country.getLabel();
            }

            tvNationality.setText(nationality);

            editSocialId.setText(iCareMemberBody.getSocialId());

            issuanceCalendar = iCareMemberBody.getIssuanceDateCalendar();
            if (issuanceCalendar != null)
                tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
            tvIssuancePlace.setText(iCareMemberBody.getIssuancePlace());
            // Clears any error left from an earlier failed validation, now that the text comes
            // from the body.
            tvIssuancePlace.setError(null);
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // Nationality and issuance date are read from fields. Social ID and place are read
            // from their views and trimmed.
            iCareMemberBody.setNationality(nationality);
            iCareMemberBody.setSocialId(editSocialId.getText().toString().trim());
            iCareMemberBody.setIssuanceDate(issuanceCalendar);
            iCareMemberBody.setIssuancePlace(tvIssuancePlace.getText().toString().trim());
        }
        super.actionContinue();
    }

    private void findViews() {
        layoutNationality = findViewById(R.id.layout_nationality);
        tvNationality = findViewById(R.id.tv_nationality);
        editSocialId = findViewById(R.id.edit_social_id);
        layoutIssuanceDate = findViewById(R.id.layout_issuance_date);
        tvIssuanceDate = findViewById(R.id.tv_issuance_date);
        layoutIssuancePlace = findViewById(R.id.layout_issuance_place);
        tvIssuancePlace = findViewById(R.id.tv_issuance_place);

        layoutIssuanceDate.setOnClickListener(this);
        layoutNationality.setOnClickListener(this);
        layoutIssuancePlace.setOnClickListener(this);
    }

    @Override
    protected boolean isValidateFields() {
        // The checks run in a fixed order and stop at the first failure, so only one error shows
        // at a time.
        String socialId = editSocialId.getText().toString().trim();
        if (TextUtils.isEmpty(socialId)) {
            editSocialId.setError(getContext().getString(R.string.error_empty_social_id));
            editSocialId.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(nationality)) {
            tvNationality.setError(getContext().getString(R.string.error_empty_nationality));
            tvNationality.requestFocus();
            return false;
        }

        if (issuanceCalendar == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_issuance_date));
            return false;
        }

        if (TextUtils.isEmpty(tvIssuancePlace.getText().toString().trim())) {
            tvIssuancePlace.setError(getContext().getString(R.string.error_empty_issuance_place));
            return false;
        }

        // The issuance date must be at least 13 years after birth, the same bound the picker sets
        // through minDay. If no birth date is stored, this check is skipped.
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null && iCareMemberBody.getBirthDateCalendar() != null) {
            int year = Utils.calculateYearRange(issuanceCalendar, iCareMemberBody.getBirthDateCalendar());

            if (year < 13) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_issuance_date_invalid));
                return false;
            }
        }

        // The social ID format is only checked when the app's country code is "vn", compared
        // without regard to case.
        if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidSocialIdVN(socialId)) {
                editSocialId.setError(getContext().getString(R.string.error_social_id_invalid));
                editSocialId.requestFocus();
                return false;
            }
        }

        return super.isValidateFields();
    }

    @Override
    public void onClick(View v) {
        if (v == layoutIssuanceDate) {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // Without a birth date there is no lower bound, so the picker does not open.
            if (iCareMemberBody == null || iCareMemberBody.getBirthDateCalendar() == null) return;

            Calendar dob = iCareMemberBody.getBirthDateCalendar();

            // minDay keeps the birth day and month and adds 13 years. For example, a birth on the
            // 5th of June in year Y allows issuance from the 5th of June of year Y+13 up to today
            // (maxDate).
            Calendar minDay = Calendar.getInstance();
            minDay.setTime(dob.getTime());
            minDay.set(Calendar.YEAR, dob.get(Calendar.YEAR) + 13);

            Calendar maxDate = Calendar.getInstance();

            showDialogDatePicker(issuanceCalendar, minDay, maxDate, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The new Calendar keeps the current time of day. The dialog's month is
                    // zero-based, the same base Calendar.set uses, so it is passed through as is.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth);
                    issuanceCalendar = calendar;
                    tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
                }
            });
        } else if (v == layoutNationality) {
            Bundle bundle = new Bundle();
            bundle.putString("Country", nationality);
            // onActivityResult reads the chosen Country under request code 32. The current label
            // is sent under "Country".
            MOVIMemberApp.getInstance().startActivityForResult(CountryListActivity.class, bundle, 32);
        } else if (v == layoutIssuancePlace) {
            Bundle bundle = new Bundle();
            bundle.putString("Selected", tvIssuancePlace.getText().toString());
            // Request code 24 brings back the chosen province name under "Selected".
            MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 24);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled list, leaves the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String selected;
            switch (requestCode) {
                case 24:
                    selected = data.getStringExtra("Selected");
                    tvIssuancePlace.setText(selected);
                    tvIssuancePlace.setError(null);
                    break;

                case 32:
                    Country country = (Country) data.getSerializableExtra("Country");
                    nationality = country.getLabel();
                    tvNationality.setText(nationality);
                    tvNationality.setError(null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Nothing is written to the bundle. The views are rebuilt from the shared body in
     * onViewStateRestored instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
