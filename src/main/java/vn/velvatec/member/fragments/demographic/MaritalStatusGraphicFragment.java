/*
 * Marital status step: four option layouts form one choice held in selected, with -1 for none. The
 * choice is checked to be set and saved into the member body as the index plus one.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.view.View;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class MaritalStatusGraphicFragment extends BaseGraphicFragment {

    /**
     * The order is married 0, single 1, divorced 2, widowed 3, so divorced is stored as 3.
     */
    private View[] layoutMaritalStatus = new View[4];
    private int selected = -1;

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // The restored code always replaces selected. A stored 0 gives -1, which clears any
            // option chosen before, and every layout is then highlighted to match.
            selected = iCareMemberBody.getMaritalStatus() - 1;
            for (int i = 0; i < layoutMaritalStatus.length; i++) {
                layoutMaritalStatus[i].setSelected(i == selected);
            }
        }
    }

    private void findViews() {
        layoutMaritalStatus[0] = findViewById(R.id.layout_married);
        layoutMaritalStatus[1] = findViewById(R.id.layout_single);
        layoutMaritalStatus[2] = findViewById(R.id.layout_divorced);
        layoutMaritalStatus[3] = findViewById(R.id.layout_widowed);
        for (View view : layoutMaritalStatus) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            super.onClick(v);
        } else {
            // Selects only the clicked option and records its index. Other clicks that reach here
            // come from the options, the only views besides Continue that use this listener.
            for (int i = 0; i < layoutMaritalStatus.length; i++) {
                if (v.equals(layoutMaritalStatus[i])) {
                    selected = i;
                    layoutMaritalStatus[i].setSelected(true);
                } else {
                    layoutMaritalStatus[i].setSelected(false);
                }
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // -1 means nothing was picked or restored, so Continue stops with a message.
        if (selected == -1) {
            MOVIMemberApp.getInstance().showSnackBarMessage("Please select marital status");
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_marital_status_graphic;
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setMaritalStatus(selected + 1);
        }
        super.actionContinue();
    }
}
