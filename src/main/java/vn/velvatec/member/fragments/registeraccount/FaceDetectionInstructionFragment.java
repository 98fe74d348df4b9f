/*
 * Prepares the face-detection step by getting a list of actions from the mobile gateway and
 * passing it to RegisterAccountActivity. When the view state is restored, setData takes any
 * transaction code the activity already holds and calls getEKYCAction. If no code is present,
 * getEKYCAction first fetches one through getTransactionCode. That fetch stores the code on both
 * the fragment and the activity, then calls getEKYCAction again. Once actions arrive, the activity
 * gets setEndEnable(true) and the action list. Each request shows the app-wide loading dialog, and
 * both callbacks hide it.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.ActionContent;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.RegisterAccountActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.EKYCInformationUtils;

public class FaceDetectionInstructionFragment extends BaseRegisterAccountFragment {
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String B2B_ONBOARD_KEY = "B2BOnboard";
    /**
     * Comes from the activity, or from the gateway when the activity has none. A null or empty
     * value makes getEKYCAction request a new one first.
     */
    private String transactionCode;
    /**
     * Holds the most recent result of the action request.
     */
    private Actions actions;

    public static FaceDetectionInstructionFragment newInstance(String socialId, String phoneNumber) {
        FaceDetectionInstructionFragment fragment = new FaceDetectionInstructionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOCIAL_ID_KEY, socialId);
        bundle.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    private void setData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof RegisterAccountActivity) {
            // Reusing the activity's code avoids requesting a new transaction when one is already
            // under way.
            transactionCode = ((RegisterAccountActivity) activity).getTransactionCode();
        }
        getEKYCAction();

    }

    private void fetchDataOffline() {
        List<ActionContent> actionContentList = new ArrayList<>();
        actionContentList.add(new ActionContent("dichuyenmat", "Nghiêng từ từ sang trái rồi qua phải", "1"));
        Action action = new Action("4", "1", actionContentList);
        actions = new Actions(action);
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setEndEnable(true);
            ((RegisterAccountActivity) activity).setAction(actions.getHanhDong());
        }
    }

    /**
     * On success the code is stored on both the fragment and the activity, then getEKYCAction runs
     * again and takes the action-fetch branch. On failure nothing is retried; only a message is
     * shown, and none once the fragment has left its screen.
     */
    private void getTransactionCode() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().getTransactionCode(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                transactionCode = result;
                if (activity instanceof RegisterAccountActivity) {
                    ((RegisterAccountActivity) activity).setTransactionCode(result);
                }
                getEKYCAction();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (!FaceDetectionInstructionFragment.this.isAdded()) {
                    return;
                }
                AppUtils.showMessage(getString(R.string.error), throwable.getMessage());
            }
        });
    }

    private void getEKYCAction() {
        // This branch and the success callback of getTransactionCode call each other until a
        // non-empty code exists. If the returned code is empty, the cycle requests a code again.
        if (transactionCode == null || transactionCode.isEmpty()) {
            getTransactionCode();
        } else {
            // The loading dialog shown here is closed in both callbacks below.
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
            MobileGatewayService.getInstance().getEKYCAction(transactionCode, new Callback<Actions>() {
                @Override
                public void onSuccess(Actions actions) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    // The qualified name is needed because the callback parameter shadows the
                    // field.
                    FaceDetectionInstructionFragment.this.actions = actions;
                    if (activity instanceof RegisterAccountActivity) {
                        ((RegisterAccountActivity) activity).setEndEnable(true);
                        ((RegisterAccountActivity) activity).setAction(FaceDetectionInstructionFragment.this.actions.getHanhDong());
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    // On failure nothing is retried and the activity is not updated. The fixed
                    // message is shown through the application object.
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                }
            });
        }
    }

    /**
     * Delegates to the shared utility, passing null as the last argument.
     */
    public void showErrorsFromServer(String errors, OnboardStepData onboardStepData) {
        EKYCInformationUtils.showErrorsFromServer(getContext(), errors, onboardStepData, null);
    }

    /**
     * Empty, so nothing is saved into the state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void findViews() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_face_detection_instruction;
    }
}
