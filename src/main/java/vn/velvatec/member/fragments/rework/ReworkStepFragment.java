/*
 * Shows one onboarding step for rework as a vertical list of field rows and checks the user's
 * changes. newInstance packs the step, the rework reason and the user details into the arguments.
 * Each time the view state is restored, setData rebuilds everything from those arguments: it takes
 * the onboard body from a hosting ReworkActivity, builds a listener that forwards bank, address
 * and photo requests to that activity, converts the step's saved values to a JsonObject, binds the
 * adapter and schedules a first validation. isValidated, addDocuments and setEKYCPhotos then reuse
 * the step data, JSON values, body and RecyclerView that setData stored, so they must not run
 * before it has completed.
 */
package vn.velvatec.member.fragments.rework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.EKYCComponentAdapter;
import vn.velvatec.member.dialogs.SelectAddressInformationDialog;
import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.ReworkReason;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.FullScreenPreviewPhotoActivity;
import vn.velvatec.member.ui.RegisterAccountActivity;
import vn.velvatec.member.ui.ReworkActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.EKYCInformationUtils;
import vn.velvatec.member.utils.ReworkUtils;

public class ReworkStepFragment extends BaseReworkFragment {
    private final String TAG = ReworkStepFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance and setData; a value written under one key is read back
     * under the same key.
     */
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String COMPANY_KEY = "Company";
    private static final String ONBOARD_STEP_KEY = "OnboardStep";
    private static final String REWORK_REASON_KEY = "ReworkReason";

    private EKYCComponentAdapter.EKYCComponentListener eKYCComponentListener;

    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private OnboardStepData onboardStepData;
    /**
     * Supplies the list of fields to flag in ReworkUtils.validate; setData and isValidated
     * dereference it, so it must be non-null.
     */
    private ReworkReason reworkReason = null;

    private EKYCComponentAdapter eKYCComponentAdapter;

    /**
     * Step's saved values as a JsonObject, or null when the step has none or they cannot be
     * converted.
     */
    private JsonObject dataValueJsonObject;
    /**
     * Shared onboard body taken from a hosting ReworkActivity; stays null under any other host.
     */
    private EKYCOnboardBody ekycOnboardBody = null;

    private TextView tvTitle;
    private RecyclerView rvOnboardComponent;

    public ReworkStepFragment() {
    }

    /**
     * The Strings are stored with putSerializable but read back with getString, which works
     * because a Bundle keeps the object as-is. CompanyLite and ReworkReason go in as Serializable,
     * the step data as a Parcelable.
     */
    public static ReworkStepFragment newInstance(String socialId, String phoneNumber, CompanyLite company, OnboardStepData onboardStepData, ReworkReason reworkReason) {
        ReworkStepFragment fragment = new ReworkStepFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOCIAL_ID_KEY, socialId);
        bundle.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        bundle.putSerializable(COMPANY_KEY, company);
        bundle.putParcelable(ONBOARD_STEP_KEY, onboardStepData);
        bundle.putSerializable(REWORK_REASON_KEY, reworkReason);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_rework_step;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding happens here rather than in onCreate, so the list, adapter and listener are rebuilt
     * from the arguments every time the view is recreated.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    private void findViews() {
        tvTitle = findViewById(R.id.tv_title);
        rvOnboardComponent = findViewById(R.id.rv_onboard_component);
        rvOnboardComponent.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    private void setData() {
        if (getArguments() == null) {
            return;
        }

        socialId = getArguments().getString(SOCIAL_ID_KEY);
        phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        company = (CompanyLite) getArguments().getSerializable(COMPANY_KEY);
        onboardStepData = getArguments().getParcelable(ONBOARD_STEP_KEY);
        reworkReason = (ReworkReason) getArguments().getSerializable(REWORK_REASON_KEY);

        // Without step data a generic error is shown and the list stays empty.
        if (onboardStepData == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        // The host is captured once here; each forwarding method below checks its type again and
        // silently drops the call if it is not a ReworkActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof ReworkActivity) {
            ekycOnboardBody = ((ReworkActivity) activity).getEKYCOnboardBody();
        }

        tvTitle.setText(onboardStepData.getStepName());

        eKYCComponentListener = new EKYCComponentAdapter.EKYCComponentListener() {
            @Override
            public void getListBank(String placeholder, String fieldKey, BankModel bankModel, String info, boolean isShowDialogCompleteInfo, SelectBankDialog.SelectBankDialogListener listener) {
                if (activity instanceof ReworkActivity) {
                    ((ReworkActivity) activity).getListBank(placeholder, fieldKey, bankModel, info, isShowDialogCompleteInfo, listener);
                }
            }

            @Override
            public void setBankFromCache(String placeholder, String fieldKey, String selectedId, String lastSelectedId, String info) {
                if (activity instanceof ReworkActivity) {
                    ((ReworkActivity) activity).setBankFromCache(placeholder, fieldKey, selectedId, lastSelectedId, info);
                }
            }

            @Override
            public void validateAddressInformation(boolean isShowErrorMessage, boolean cacheable, String fieldKey, AddressInformation addressInformation, Callback<AddressInformation> callback) {
                if (activity instanceof ReworkActivity) {
                    ((ReworkActivity) activity).validateAddressInformation(isShowErrorMessage, cacheable, fieldKey, addressInformation, callback);
                }
            }

            @Override
            public void showSelectAddressDialog(String fieldKey, AddressInformation addressInformation, SelectAddressInformationDialog.SelectAddressDialogListener selectAddressDialogListener) {
                if (activity instanceof ReworkActivity) {
                    ((ReworkActivity) activity).showSelectAddressDialog(fieldKey, addressInformation, selectAddressDialogListener);
                }
            }

            // Unlike the other callbacks, this looks up the host at call time. It stores the field
            // key and file limit on the activity before asking for permissions through the
            // activity's multiple-permission launcher.
            @Override
            public void onAddDocumentPhoto(final int position, final String fieldKey, String cameraType, String title, boolean checkTakenWithCameraInfo, int maxFiles) {
                FragmentActivity fragmentActivity = getActivity();
                if (!(fragmentActivity instanceof ReworkActivity)) {
                    return;
                }
                ReworkActivity reworkActivity = (ReworkActivity) fragmentActivity;
                reworkActivity.setFieldKey(fieldKey);
                reworkActivity.setMaxFiles(maxFiles);
                reworkActivity.askPermissions(reworkActivity.getMultiplePermissionLauncher(),
                        position, fieldKey, cameraType, title, checkTakenWithCameraInfo, maxFiles);
            }

            // Starts the full-screen preview with request code 81 through the app instance. The
            // photo list is cast to Serializable, so a non-serializable List implementation would
            // throw ClassCastException here.
            @Override
            public void onViewAllPhoto(String fieldKey, List<UploadDocument> photo, int position, FullScreenPreviewPhotoActivity.Type type) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("FieldKey", fieldKey);
                bundle.putSerializable("Document Url", (Serializable) photo);
                bundle.putInt("Position", position);
                bundle.putSerializable("Type", type);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
            }

            @Override
            public void setVisibilityShowPhotoOldWithError(boolean isShow, String fieldKey, EKYCComponentAdapter.ViewHolder viewHolder) {
                setVisibilityPhotoOldWithError(isShow, fieldKey, viewHolder);
            }

        };

        // Reset first so a step without saved values does not keep an older object. The values are
        // round-tripped through GSON into a JsonObject, and any failure leaves the field null,
        // which the adapter then receives.
        dataValueJsonObject = null;
        try {
            if (onboardStepData.getDataValue() != null) {
                String dataValueString = Constants.GSON.toJson(onboardStepData.getDataValue());
                dataValueJsonObject = Constants.GSON.fromJson(dataValueString, new TypeToken<JsonObject>() {
                }.getType());
            }
        } catch (Exception exception) {
            // No action
        }

        // Works on the step's own list, so the adapter below sees any appended row. A default
        // OnboardField is added unless the last field's id equals "-1" (ignoring case). The list
        // must be non-empty and the last id non-null, or this line throws.
        List<OnboardField> fields = onboardStepData.getFields();
        if (!fields.get(fields.size() - 1).getId().equalsIgnoreCase("-1")) {
            fields.add(new OnboardField());
        }

        eKYCComponentAdapter = new EKYCComponentAdapter(getContext(),
                onboardStepData.getFields(), dataValueJsonObject, ekycOnboardBody,
                true, true, eKYCComponentListener);
        rvOnboardComponent.setAdapter(eKYCComponentAdapter);

        // Effectively final copy so the lambda can capture the value.
        JsonObject finalDataValueJsonObject = dataValueJsonObject;
        // Validation is posted with a 100 ms delay on the current thread's Looper, so it runs
        // after setAdapter has returned and the list has had time to lay out its rows.
        // reworkReason must be non-null by then.
        new Handler().postDelayed(
                () -> ReworkUtils.validate(
                        getContext(),
                        onboardStepData.getFields(),
                        finalDataValueJsonObject,
                        reworkReason.getFields(),
                        ekycOnboardBody,
                        rvOnboardComponent,
                        eKYCComponentListener
                ), 100);
    }

    public EKYCOnboardBody getEKYCOnboardBody() {
        return ekycOnboardBody;
    }

    /**
     * Later calls to isValidated and addDocuments use the new body. The adapter keeps the
     * reference it was given when it was constructed.
     */
    public void setEKYCOnboardBody(EKYCOnboardBody ekycOnboardBody) {
        this.ekycOnboardBody = ekycOnboardBody;
    }

    /**
     * Validation runs in two stages. The rework check against the reason's fields comes first; if
     * it fails, a "please change information" message is shown and the result is false. Otherwise
     * the result is that of the eKYC information check.
     */
    public boolean isValidated() {
        boolean isValidated = ReworkUtils.validate(
                getContext(),
                onboardStepData.getFields(),
                dataValueJsonObject,
                reworkReason.getFields(),
                ekycOnboardBody,
                rvOnboardComponent,
                eKYCComponentListener
        );
        if (isValidated) {
            return EKYCInformationUtils.validateEKYCInformation(getContext(),
                    onboardStepData,
                    ekycOnboardBody,
                    rvOnboardComponent);
        } else {
            AppUtils.showErrorMessage(getString(R.string.error_please_change_information_to_complete_form));
            return false;
        }
    }

    public void showErrorsFromServer(String errorString) {
        EKYCInformationUtils.showErrorsFromServer(getContext(),
                errorString,
                onboardStepData,
                rvOnboardComponent);
    }

    /**
     * Social-ID state is kept on a RegisterAccountActivity host. Under any other host this setter
     * does nothing, getSocialId returns an empty string and isSkipAskingChooseSocialId returns
     * true.
     */
    public void setSocialId(String socialId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setSocialId(socialId);
        }
    }

    private String getSocialId() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            return ((RegisterAccountActivity) activity).getSocialId();
        }

        return "";
    }

    private boolean isSkipAskingChooseSocialId() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            return ((RegisterAccountActivity) activity).isSkipAskingChooseSocialId();
        }
        return true;
    }

    public void setSkipAskingChooseSocialId(boolean isSkipAskingChooseSocialId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setSkipAskingChooseSocialId(isSkipAskingChooseSocialId);
        }
    }

    /**
     * A non-empty list is added to the body, with isReplace passed through; a null or empty list
     * removes the field's documents instead. If the body is null only the row is refreshed.
     * Example: key "x" at index 3 with an empty list calls removeUploadDocument("x"), then row 3,
     * if bound, shows its old-with-error layout and has its photos redrawn.
     */
    public void addDocuments(String fieldKey, List<UploadDocument> uploadDocumentArrayList, boolean isReplace) {
        if (ekycOnboardBody != null) {
            if (uploadDocumentArrayList != null && uploadDocumentArrayList.size() > 0) {
                ekycOnboardBody.addUploadDocument(uploadDocumentArrayList, isReplace);
            } else {
                ekycOnboardBody.removeUploadDocument(fieldKey);
            }
        }

        // Key matching ignores case, and only the first matching field is handled. The loop stops
        // there even when that row is not bound on screen, in which case nothing is redrawn.
        for (int i = 0; i < onboardStepData.getFields().size(); i++) {
            if (onboardStepData.getFields().get(i).getFieldKey() != null && onboardStepData.getFields().get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                EKYCComponentAdapter.ViewHolder viewHolder = (EKYCComponentAdapter.ViewHolder) rvOnboardComponent.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    setVisibilityPhotoOldWithError((uploadDocumentArrayList == null || uploadDocumentArrayList.size() <= 0), fieldKey, viewHolder);
                    EKYCComponentAdapter.fillDocumentPhoto(getContext(), viewHolder, fieldKey);
                }
                break;
            }
        }
    }

    /**
     * For the key "ekycReworkDocument" the eKYC result rows are toggled through setEKYCPhotos and
     * the holder is not touched. For any other key the holder's old-with-error layout is shown or
     * set to GONE.
     */
    public void setVisibilityPhotoOldWithError(boolean isShow, String fieldKey, EKYCComponentAdapter.ViewHolder viewHolder) {
        if (isShow) {
            if (fieldKey.equalsIgnoreCase("ekycReworkDocument")) {
                setEKYCPhotos(true);
            } else {
                viewHolder.layoutHolderOldWithError.setVisibility(View.VISIBLE);
            }
        } else {
            if (fieldKey.equalsIgnoreCase("ekycReworkDocument")) {
                setEKYCPhotos(false);
            } else {
                viewHolder.layoutHolderOldWithError.setVisibility(View.GONE);
            }
        }
    }

    public OnboardStepData getOnboardStepData() {
        return onboardStepData;
    }

    /**
     * Only rework fields keyed "socialDocOcrResult" or "ekycResult" whose rows are currently bound
     * are changed. Rows that are off screen keep their state.
     */
    public void setEKYCPhotos(boolean isShow) {
        for (int i = 0; i < onboardStepData.getFields().size(); i++) {
            if (onboardStepData.getFields().get(i) != null
                    && onboardStepData.getFields().get(i).getFieldKey() != null
                    && onboardStepData.getFields().get(i).isRework()
                    && (onboardStepData.getFields().get(i).getFieldKey().equalsIgnoreCase("socialDocOcrResult")
                    || onboardStepData.getFields().get(i).getFieldKey().equalsIgnoreCase("ekycResult"))) {

                EKYCComponentAdapter.ViewHolder viewHolder = (EKYCComponentAdapter.ViewHolder) rvOnboardComponent.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    viewHolder.itemView.setVisibility(isShow ? View.VISIBLE : View.GONE);

                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    // Setting the size to 0×0 along with GONE keeps the hidden row from reserving
                    // space in the list. Showing it restores full width and content height.
                    if (!isShow) {
                        layoutParams.width = 0;
                        layoutParams.height = 0;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    viewHolder.itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * The override keeps the base behaviour of saving nothing. State comes back from the arguments
     * in setData instead.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
