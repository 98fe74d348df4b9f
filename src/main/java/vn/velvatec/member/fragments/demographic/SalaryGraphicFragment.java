/*
 * Salary review step: shows the body's salary as currency and offers two ways forward. Update
 * calls actionContinue directly, skipping validation, which moves to the next fragment. Continue
 * first calls increaseCurrentPosition on the host and then runs the base Continue handling.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.GraphicActivity;
import vn.velvatec.member.utils.AppUtils;

public class SalaryGraphicFragment extends BaseGraphicFragment {

    private TextView tvSalary;
    private CircularProgressButton btnUpdate;

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            Double salary = iCareMemberBody.getSalary();
            // A null salary in the body is shown as a formatted 0.0.
            tvSalary.setText(AppUtils.formatCurrency(salary != null ? salary : 0.0, getContext()));
        }
    }

    private void findViews() {
        tvSalary = findViewById(R.id.tv_salary);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdate) {
            actionContinue();
        } else {
            // This branch runs for Continue, the only other view wired to this listener, so both
            // increaseCurrentPosition and nextFragment are called for it.
            if (getActivity() instanceof GraphicActivity) {
                ((GraphicActivity) getActivity()).increaseCurrentPosition();
            }
            super.onClick(v);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_salary_graphic;
    }
}
