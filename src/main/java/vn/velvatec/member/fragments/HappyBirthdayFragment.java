/*
 * Shows a birthday greeting for one member: initViews binds the views and sets a Montserrat font
 * on the title and description, then writes the member's full name into the description, and the
 * close button finishes the host activity.
 */
package vn.velvatec.member.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.R;

public class HappyBirthdayFragment extends BaseFragment {
    private ICareMember iCareMember;
    private ImageView btnClose;
    private TextView tvDescription, tvTitle;

    /**
     * The member is stored straight on the field, not in arguments, so a fragment the system
     * re-creates has it null and setData leaves the description as laid out.
     */
    public static HappyBirthdayFragment newInstance(ICareMember iCareMember) {
        HappyBirthdayFragment happyBirthdayFragment = new HappyBirthdayFragment();
        happyBirthdayFragment.iCareMember = iCareMember;
        return happyBirthdayFragment;
    }

    @Override
    protected void initViews() {
        findViews();
        setData();
    }

    private void setData() {
        if (iCareMember != null) {
            // The full name fills the placeholder of the format string.
            tvDescription.setText(getContext().getString(R.string.format_happy_birthday_description, iCareMember.getFullName()));
        }
    }

    private void findViews() {
        btnClose = findViewById(R.id.btn_close);
        tvDescription = findViewById(R.id.tv_description);
        tvTitle = findViewById(R.id.tv_title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        tvDescription.setTypeface(typeface, Typeface.NORMAL);
        tvTitle.setTypeface(typeface);
        tvDescription.setTypeface(typeface);
        btnClose.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_happy_birthday;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            // After the fragment is detached getActivity() returns null, and the click then does
            // nothing.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

}
