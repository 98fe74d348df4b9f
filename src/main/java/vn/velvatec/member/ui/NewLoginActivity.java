package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.SearchProductFragment;

/**
 * Old shopping shell: hosts SearchProductFragment in R.id.layout_container. Started for request 60
 * with "IsGuestLogin" true when a guest goes shopping; leaving a guest session returns RESULT_OK,
 * which the callers take as "move on to sign-in". Without the flag (NewIcmCreateOrderActivity) it
 * just closes.
 */
public class NewLoginActivity extends BaseActivity {
    private static final String TAG = "NewLoginActivity";

    private boolean isGuestLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        isGuestLogin = getIntent().getBooleanExtra("IsGuestLogin", false);
        Log.d(TAG, "isGuestLogin " + isGuestLogin);

        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, new SearchProductFragment())
                    .commit();
        }
        registerKeyboardEvent(this);
    }

    /**
     * Called by SearchProductFragment's back button; same as the system back.
     */
    public void callOnBackPressAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (isGuestLogin) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onKeyboardHide() {
        SearchProductFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.onKeyboardHide();
        }
    }

    /**
     * The search (14) and filter (21) screens are started from this activity, so their results
     * arrive here and are handed to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SearchProductFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SearchProductFragment getCurrentFragment() {
        return (SearchProductFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    @Override
    public String getScreenName() {
        return "NewLoginScreen";
    }
}
