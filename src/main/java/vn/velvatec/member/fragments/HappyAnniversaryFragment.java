/*
 * Shows a work-anniversary greeting for a member and closes its activity from a close button.
 * newInstance puts the member straight into a field rather than into arguments, so setData shows
 * nothing when that field is null. initViews binds the views and sets their font before setData
 * fills the description.
 */
package vn.velvatec.member.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.R;

public class HappyAnniversaryFragment extends BaseFragment {

    private ImageView btnClose;
    private TextView tvDescription;
    private TextView tvTitle;

    private ICareMember iCareMember;

    public static HappyAnniversaryFragment newInstance(final ICareMember iCareMember) {
        HappyAnniversaryFragment fragment = new HappyAnniversaryFragment();
        fragment.iCareMember = iCareMember;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
        setData();
    }

    private void setData() {
        if (iCareMember != null) {
            // The year count both picks the plural form and fills the text: if calculateYearRange
            // returns 3, quantity 3 is chosen and the format gets the full name, 3 and the
            // organization name in that order.
            int diffYears = Utils.calculateYearRange(Calendar.getInstance(), iCareMember.getHiringCalendar());
            Context context = getContext();
            String description = context.getResources().getQuantityString(R.plurals.format_happy_work_anniversary_description, diffYears, iCareMember.getFullName(), diffYears, iCareMember.getOrganizationName());
            tvDescription.setText(description);
        }
    }

    private void findViews() {
        btnClose = findViewById(R.id.btn_close);
        tvDescription = findViewById(R.id.tv_description);
        tvTitle = findViewById(R.id.tv_title);
        // The font is loaded from the app's assets each time the views are bound.
        Typeface montserratRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        tvDescription.setTypeface(montserratRegular, Typeface.NORMAL);
        tvTitle.setTypeface(montserratRegular);
        tvDescription.setTypeface(montserratRegular);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishes the whole activity rather than removing only this fragment.
        if (v == btnClose) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_happy_anniversary;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
