/*
 * Shows two buttons on top of BaseNewMemberFragment. The login button finishes the hosting
 * activity, and the help button opens LoginIssueActivity through the app object; any other click
 * goes to the parent's handler.
 */
package vn.velvatec.member.fragments.icaremember;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.LoginIssueActivity;

public class WelcomeFragment extends BaseNewMemberFragment {
    private TextView btnHelpMe;
    private TextView btnLogin;


    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        this.btnHelpMe = findViewById(R.id.btn_help_me);
        this.btnLogin = findViewById(R.id.btn_login);
        this.btnLogin.setOnClickListener(this);
        this.btnHelpMe.setOnClickListener(this);
    }

    /**
     * Nothing is saved to the bundle; the step keeps no state beyond its two button views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        if (v == this.btnLogin) {
            getActivity().finish();
        } else if (v == this.btnHelpMe) {
            MOVIMemberApp.getInstance().startActivity(LoginIssueActivity.class);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.welcome);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_welcome;
    }
}
