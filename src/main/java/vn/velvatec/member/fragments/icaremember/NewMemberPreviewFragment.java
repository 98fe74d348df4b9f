/*
 * Shows the final preview step: name, phone, social ID, employee ID, company and business unit
 * from the shared ICareMemberBody, all read-only. When the host is NewICareMemberActivity with
 * isCreateFakeOrder true, it also shows a center picker and requires a choice. On continue it
 * stores the chosen center's address id in the body. It then calls the activity's actionSubmit
 * instead of the base actionContinue.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.BusinessUnit;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.ui.ICareCenterActivity;
import vn.velvatec.member.ui.NewICareMemberActivity;

public class NewMemberPreviewFragment extends BaseNewMemberFragment {
    private TextView tvName;
    private TextView tvMobilePhone;
    private TextView tvSocialId;
    private TextView tvEmployeeId;
    private TextView tvCompany;
    private TextView tvBusinessUnit;
    private LinearLayout layoutIcareCenter;
    private LinearLayout layoutChooseIcareCenter;
    private TextView tvIcareCenter;

    /**
     * Null until a center is picked from the list.
     */
    private ICareCenterModel icareCenter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_member_preview;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.preview_key_information);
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
            tvName.setText(iCareMemberBody.getFullName());
            tvMobilePhone.setText(iCareMemberBody.getMobilePhone());
            tvSocialId.setText(iCareMemberBody.getSocialId());
            tvEmployeeId.setText(iCareMemberBody.getEmployeeId());
            // The company name shows as empty when no company is set.
            tvCompany.setText(iCareMemberBody.getCompany() != null ? iCareMemberBody.getCompany().getCompanyName() : null);

            // The business unit name is found by matching the body's id against the company's
            // units. With no match, the view keeps its previous text; if several units match, the
            // last one wins.
            long businessUnitId = iCareMemberBody.getBusinessUnitId();
            if (iCareMemberBody.getCompany() != null) {
                if (Utils.isNotEmpty(iCareMemberBody.getCompany().getBusinessUnits())) {
                    for (BusinessUnit businessUnit : iCareMemberBody.getCompany().getBusinessUnits()) {
                        if (businessUnit.getId() == businessUnitId)
                            tvBusinessUnit.setText(businessUnit.getName());
                    }
                }
            }
        }
    }

    private void findViews() {
        tvName = findViewById(R.id.tv_name);
        tvMobilePhone = findViewById(R.id.tv_mobile_phone);
        tvSocialId = findViewById(R.id.tv_social_id);
        tvEmployeeId = findViewById(R.id.tv_employee_id);
        tvCompany = findViewById(R.id.tv_company);
        tvBusinessUnit = findViewById(R.id.tv_business_unit);

        layoutIcareCenter = findViewById(R.id.layout_icare_center);
        layoutChooseIcareCenter = findViewById(R.id.layout_choose_icare_center);
        tvIcareCenter = findViewById(R.id.tv_icare_center);
        // The center row and its click listener are set up only in the fake-order case. Otherwise
        // the row is hidden and never clickable.
        if (((getActivity() instanceof NewICareMemberActivity) && (((NewICareMemberActivity) getActivity()).isCreateFakeOrder()))) {
            layoutIcareCenter.setVisibility(View.VISIBLE);
            layoutChooseIcareCenter.setOnClickListener(this);
        } else {
            layoutIcareCenter.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        // Request code 38 is the center list. The field takes whatever extra comes back, but the
        // text changes only when that extra is non-null.
        if (requestCode == 38) {
            icareCenter = (ICareCenterModel) data.getSerializableExtra("IcareCenter");
            if (icareCenter != null) {
                tvIcareCenter.setText(icareCenter.getFullName());
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // Uses the same condition as findViews, so a center is required only when its row is
        // shown.
        if ((getActivity() instanceof NewICareMemberActivity) && (((NewICareMemberActivity) getActivity()).isCreateFakeOrder())) {
            if (icareCenter == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_icare_center));
                return false;
            }
        }

        return super.isValidateFields();
    }

    @Override
    public void onClick(View v) {
        if (v == layoutChooseIcareCenter) {
            Bundle bundle = new Bundle();
            // The current choice is passed along, with "Picker" set to true.
            bundle.putSerializable("IcareCenter", icareCenter);
            bundle.putBoolean("Picker", true);
            MOVIMemberApp.getInstance().startActivityForResult(ICareCenterActivity.class, bundle, 38);

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // The address id is set only when a center was chosen. Otherwise the body keeps its
            // existing value.
            if (this.icareCenter != null) {
                iCareMemberBody.setIcareAddressId(this.icareCenter.getAddressId());
            }
        }
        // Submission goes straight to the host activity. The base actionContinue is not called
        // here.
        actionSubmit();
    }

    private void actionSubmit() {
        // If the host is not NewICareMemberActivity, continuing does nothing.
        if (getActivity() instanceof NewICareMemberActivity)
            ((NewICareMemberActivity) getActivity()).actionSubmit();
    }

    /**
     * Nothing is written to the bundle. The preview is refilled from the body in
     * onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
