/*
 * Final step: a tap anywhere on the content area asks the host GraphicActivity to confirm the
 * form. The base Continue handling is not called here.
 */
package vn.velvatec.member.fragments.demographic;

import android.view.View;

import vn.velvatec.member.R;
import vn.velvatec.member.ui.GraphicActivity;

public class SuccessGraphicFragment extends BaseGraphicFragment {

    private View viewContent;

    @Override
    protected void initViews() {
        viewContent = findViewById(R.id.layout_fragment_content);
        viewContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_fragment_content) {
            // Disabling the area first stops a second tap from calling actionConfirm again.
            viewContent.setEnabled(false);
            if (getActivity() instanceof GraphicActivity) {
                ((GraphicActivity) getActivity()).actionConfirm();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_success_graphic;
    }
}
