/*
 * Introductory step that has only a layout; Continue is handled by the base class.
 */
package vn.velvatec.member.fragments.demographic;

import vn.velvatec.member.R;

public class WelcomeGraphicFragment extends BaseGraphicFragment {

    @Override
    protected void initViews() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_welcome_graphic;
    }
}
