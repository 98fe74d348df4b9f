package vn.velvatec.member.ui;

import android.os.Bundle;
import android.util.Log;

/**
 * Last screen of a forced close. MOVIMemberApp.forceCloseApp starts it with NEW_TASK|CLEAR_TASK,
 * so it is the only screen left; it closes at once and takes the task with it.
 */
public class FinishActivity extends BaseActivity {
    private static final String TAG = "FinishActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Closing the app");
        finishAndRemoveTask();
    }

    @Override
    public String getScreenName() {
        return "FinishScreen";
    }
}
