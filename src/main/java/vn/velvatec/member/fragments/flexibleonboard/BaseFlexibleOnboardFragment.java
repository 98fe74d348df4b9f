/*
 * Base for onboarding step fragments: it inflates the subclass layout, wires the continue button
 * and passes shared data, navigation and server validation to the host activity. It finds the host
 * with instanceof checks, and with any other host these helpers do nothing or return null, an
 * empty string or false. A continue click flows through onClick, then isValidateFields, then
 * actionContinue, which subclasses can extend.
 */
package vn.velvatec.member.fragments.flexibleonboard;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.FlexibleOnboardActivity;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.ui.WelcomeActivity;

public abstract class BaseFlexibleOnboardFragment extends BaseFragment implements View.OnClickListener {
    public CircularProgressButton btnContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(getContentView(), container, false);
        btnContinue = findViewById(R.id.btn_continue);
        // Layouts without R.id.btn_continue leave btnContinue null and skip all click wiring.
        if (btnContinue != null) {
            btnContinue.setOnClickListener(this);
            // Ignore repeated taps on the continue button within two seconds
            RxView.clicks(btnContinue).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> onClick(btnContinue),
                            e -> MOVIMemberApp.getInstance().showMessageDialog(e.getMessage()));
          }
        // Runs after btnContinue is assigned, so subclass setup can already use the button.
        initViews();
        return root;
    }

    @Override
    protected abstract int getContentView();

    @Override
    protected abstract void initViews();

    /**
     * The default accepts every step; subclasses override it to block continuing on invalid input.
     */
    protected boolean isValidateFields() {
        return true;
    }

    public abstract void saveData();

    @Override
    public void onClick(View v) {
        // Validation gates the continue action, so a failed check leaves the button idle.
        if (isValidateFields()) {
            actionContinue();
        }
    }

    protected void actionContinue() {
        // Outside a FlexibleOnboardActivity host the body is null and no spinner starts; past that
        // check btnContinue is used without a null check, so the layout must contain the button.
        if (getFlexibleOnboardBody() == null) return;
        btnContinue.startIndeterminateProgress();
    }

    protected void nextFragment() {
        // Only these three host types can advance the flow; under any other host this does
        // nothing.
        if (getActivity() instanceof NewICareMemberNewActivity) {
            ((NewICareMemberNewActivity) getActivity()).nextFragment();
        } else if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).nextFragment();
        } else if (getActivity() instanceof FlexibleOnboardActivity) {
            ((FlexibleOnboardActivity) getActivity()).nextFragment();
        }
    }

    /**
     * Under any other host the request is never sent and serviceCallback is never invoked.
     */
    protected void validateDataByServer(String tranCode, JsonObject requestData, Callback serviceCallback) {
        if (getActivity() instanceof FlexibleOnboardActivity) {
            ((FlexibleOnboardActivity) getActivity())
                    .validateDataByServer(tranCode, requestData, serviceCallback);
        }
    }

    protected void showDialogDatePicker(Calendar calendar, Calendar minValue, Calendar maxValue, DatePickerDialog.OnDateSetListener listener) {
        // A null calendar opens the dialog on today's date.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same base DatePickerDialog expects, so January passes
        // through as 0 with no adjustment.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, year, month, day);
        DatePicker dialogDatePicker = dialog.getDatePicker();
        // A null minValue or maxValue leaves that side of the range open.
        if (minValue != null) {
            dialogDatePicker.setMinDate(minValue.getTimeInMillis());
        }
        if (maxValue != null) {
            dialogDatePicker.setMaxDate(maxValue.getTimeInMillis());
        }
        dialog.show();
    }

    protected FlexibleOnboardBody getFlexibleOnboardBody() {
        if (getActivity() instanceof FlexibleOnboardActivity) {
            return ((FlexibleOnboardActivity) getActivity()).getFlexibleOnboardBody();
        }
        return null;
    }

    protected B2BOnboard getB2BOnboard(int currentNumberStep) {
        if (getActivity() instanceof FlexibleOnboardActivity) {
            return ((FlexibleOnboardActivity) getActivity()).getB2BOnboard(currentNumberStep);
        }
        return null;
    }

    /**
     * Gives an empty string rather than null when the host is not a WelcomeActivity, so callers
     * can skip null checks.
     */
    protected String getSocialId() {
        if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getSocialId();
        }
        return "";
    }

    public void setFragmentStepTitle(String fragmentStepTitle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlexibleOnboardActivity) {
            ((FlexibleOnboardActivity) activity).setFragmentStepTitle(fragmentStepTitle);
        }

    }

    /**
     * Draft data is reported as unused under any host other than FlexibleOnboardActivity.
     */
    public boolean isUseDraftData() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlexibleOnboardActivity) {
            return ((FlexibleOnboardActivity) activity).isUseDraftData();
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
