/*
 * Gender step: three option layouts act as a single choice. The chosen index is held in gender,
 * with -1 for none; it is checked to be set and saved into the member body as the index plus one.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.view.View;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class GenderGraphicFragment extends BaseGraphicFragment {

    /**
     * The index order is male 0, female 1, unknown 2. The body codes are these plus one, so female
     * is stored as 2.
     */
    private View[] layoutGender = new View[3];
    private int gender = -1;

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutGender[0] = findViewById(R.id.layout_male);
        layoutGender[1] = findViewById(R.id.layout_female);
        layoutGender[2] = findViewById(R.id.layout_unknown);
        for (View view : layoutGender) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // The body stores 1-based codes, so 1 becomes index 0. A stored 0 keeps the current
            // selection, and stored values must stay within 0..3.
            int storedGender = iCareMemberBody.getGender() - 1;
            if (storedGender >= 0) {
                gender = storedGender;
            }
            // Highlights only the restored choice; while gender is still -1, every option is shown
            // unselected.
            for (int i = 0; i < layoutGender.length; i++) {
                layoutGender[i].setSelected(i == gender);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            super.onClick(v);
        } else {
            // Any click other than Continue comes from one of the options, so exactly the clicked
            // one is selected and gender takes its index.
            for (int i = 0; i < layoutGender.length; i++) {
                if (v.equals(layoutGender[i])) {
                    layoutGender[i].setSelected(true);
                    gender = i;
                } else {
                    layoutGender[i].setSelected(false);
                }
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // -1 means no option was clicked or restored, so Continue is blocked with a message.
        if (gender == -1) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_gender));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_gender_graphic;
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // Adds one back, mirroring the restore step; for example, unknown at index 2 is stored
            // as 3.
            iCareMemberBody.setGender(gender + 1);
        }
        super.actionContinue();
    }
}
