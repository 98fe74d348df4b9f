/*
 * Final screen of the new-member flow; its button tells the host activity that submission
 * succeeded.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import vn.velvatec.member.R;
import vn.velvatec.member.ui.NewICareMemberNewActivity;

public class CongratulationFragment extends BaseNewMemberFragment {

    Button continueBtn;

    @Override
    public void saveData() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected void initViews() {
        continueBtn = findViewById(R.id.read_btn);
        // The host is cast to `NewICareMemberNewActivity` without a check, so this fragment must
        // only be hosted there.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewICareMemberNewActivity) getActivity()).submitSuccess();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_congratulation;
    }

    /**
     * `getContext` is non-null only while the fragment is attached.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.congratulation);
    }
}
