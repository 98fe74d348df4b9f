/*
 * Drives one step of the eKYC account-registration flow: it rebuilds the step from its arguments
 * each time the view state is restored, fills a RecyclerView of field components and accumulates
 * the user's answers in a shared EKYCOnboardBody. The adapter calls back through one listener for
 * bank lists, address lookups, document photos and previews. Bank and province lists are fetched
 * once and cached on the fragment. Address auto-fill chains province, then district, then ward
 * lookups, each step feeding the next. A hundred milliseconds after setup, the typed social ID is
 * compared with the OCR value and the user may be asked to pick one.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.EKYCComponentAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SelectAddressInformationDialog;
import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.FullScreenPreviewPhotoActivity;
import vn.velvatec.member.ui.RegisterAccountActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.EKYCInformationUtils;
import vn.velvatec.member.utils.OnboardUtils;

public class BaseEKYCInformationFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and setData; changing one breaks the other.
     */
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String COMPANY_KEY = "Company";
    private static final String ONBOARD_STEP_KEY = "OnboardStep";

    private final String TAG = "BaseEKYCInformationFragment";
    /**
     * Collects banks, documents and eKYC data for the step; created once in setData unless already
     * supplied through setEKYCOnboardBody, so it survives repeated setData calls.
     */
    private EKYCOnboardBody ekycOnboardBody;

    private TextView tvTitle;
    private RecyclerView rvOnboardComponent;
    private EKYCComponentAdapter eKYCComponentAdapter;
    private EKYCComponentAdapter.EKYCComponentListener eKYCComponentListener;

    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private OnboardStepData onboardStepData;
    /**
     * Province cache; null or empty both count as not loaded and trigger a fetch.
     */
    private List<SelectItem> provinces;
    /**
     * Per-code bank caches filled by getListBank: "GET_LIST_BANK" goes to bankModelsB2B, every
     * other code to bankModelsMagento. Null until the first successful fetch.
     */
    private List<BankModel> bankModelsB2B;
    private List<BankModel> bankModelsMagento;

    public BaseEKYCInformationFragment() {
        // Required empty public constructor
    }

    /**
     * The two Strings are stored with putSerializable and read back with getString, which works
     * because the stored objects are Strings.
     */
    public static BaseEKYCInformationFragment newInstance(String socialId, String phoneNumber, CompanyLite company, OnboardStepData onboardStepData) {
        BaseEKYCInformationFragment fragment = new BaseEKYCInformationFragment();
        Bundle args = new Bundle();
        args.putSerializable(SOCIAL_ID_KEY, socialId);
        args.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        args.putSerializable(COMPANY_KEY, company);
        args.putParcelable(ONBOARD_STEP_KEY, onboardStepData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_base_e_kyc_information;
    }

    /**
     * Does not call super and writes nothing, so no state is kept here; setData rebuilds
     * everything from the arguments instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        tvTitle = findViewById(R.id.tv_title);
        rvOnboardComponent = findViewById(R.id.rv_onboard_component);
        rvOnboardComponent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Reads the arguments, creates the onboard body if needed, wires the listener and adapter and
     * updates the host's bottom action. It stops early with an error message when no step data was
     * passed, leaving the list empty.
     */
    private void setData() {
        if (getArguments() == null) return;

        socialId = getArguments().getString(SOCIAL_ID_KEY);
        phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        company = (CompanyLite) getArguments().getSerializable(COMPANY_KEY);
        onboardStepData = getArguments().getParcelable(ONBOARD_STEP_KEY);

        if (onboardStepData == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        if (ekycOnboardBody == null) {
            String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
            this.ekycOnboardBody = new EKYCOnboardBody(socialId, phoneNumber, company.getNetSuiteCustomerId(), deviceId);
        }

        tvTitle.setText(onboardStepData.getStepName());

        // Every adapter request goes through this listener, which reads and fills the fragment's
        // caches and body.
        eKYCComponentListener = new EKYCComponentAdapter.EKYCComponentListener() {
            @Override
            public void getListBank(String tranCode, String placeHolder, BankModel bankModel, String keyword, boolean isShowDialog, SelectBankDialog.SelectBankDialogListener selectBankDialogListener) {
                // && binds tighter than ||, so this is true only when the cache for that exact
                // code is loaded; any other code always goes to a fetch.
                if (tranCode.equalsIgnoreCase("GET_LIST_BANK") && bankModelsB2B != null
                        || tranCode.equalsIgnoreCase("GET_LIST_BANK_CASH") && bankModelsMagento != null) {

                    if (isShowDialog) {
                        List<BankModel> list = tranCode.equalsIgnoreCase("GET_LIST_BANK") ? bankModelsB2B : bankModelsMagento;

                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        SelectBankDialog.newInstance(activity, placeHolder, bankModel, list, keyword, selectBankDialogListener)
                                .show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else {
                    // Cache miss: the fetch fills the cache and shows the dialog itself when
                    // isShowDialog is set.
                    BaseEKYCInformationFragment.this.getListBank(tranCode, placeHolder, bankModel, keyword, isShowDialog, selectBankDialogListener);
                }
            }

            @Override
            public void setBankFromCache(String tranCode, String bankName, String bankBranchName, String bankAccountNo, String fieldKey) {
                // Works only from the cache; if it is not loaded yet, or no bank name matches
                // case-insensitively, nothing is added to the body.
                if (tranCode.equalsIgnoreCase("GET_LIST_BANK") && bankModelsB2B != null
                        || tranCode.equalsIgnoreCase("GET_LIST_BANK_CASH") && bankModelsMagento != null) {

                    List<BankModel> list = tranCode.equalsIgnoreCase("GET_LIST_BANK") ? bankModelsB2B : bankModelsMagento;

                    // The first name match wins and supplies the bank code, while branch and
                    // account number come from the caller.
                    for (BankModel bankModel : list) {
                        if (bankModel.getBankName().equalsIgnoreCase(bankName)) {
                            BankInformation bankInformationB2b = new BankInformation(
                                    bankModel.getBankName(),
                                    bankModel.getBankCode(),
                                    bankBranchName,
                                    bankAccountNo,
                                    fieldKey
                            );
                            ekycOnboardBody.addBank(bankInformationB2b);
                            break;
                        }
                    }
                }
            }

            @Override
            public void validateAddressInformation(boolean isShowLoading, boolean isAutoFetchData, String fieldKey, AddressInformation selectedAddress, Callback<AddressInformation> fetchCallback) {
                // No provinces yet: getProvinces fetches, caches and then runs the same auto-fill
                // chain.
                if (provinces == null || provinces.isEmpty()) {
                    getProvinces(isShowLoading, isAutoFetchData, selectedAddress, fetchCallback);
                } else {
                    // Without auto-fill and with provinces cached, nothing happens and
                    // fetchCallback is not called.
                    if (isAutoFetchData) {
                        AddressInformation newData = new AddressInformation();

                        SelectItem selectProvinceData = OnboardUtils.getSelectItemByText(provinces, selectedAddress.getProvince());

                        if (selectProvinceData != null) {
                            newData.setProvince(selectProvinceData.getText());
                            newData.setProvinceType(selectProvinceData.getTypeName());

                            searchDistrict(isShowLoading, selectedAddress, newData, fetchCallback);
                        } else {
                            // Province not found: the callback gets an empty AddressInformation
                            // rather than nothing.
                            if (fetchCallback != null) {
                                fetchCallback.onSuccess(newData);
                            }
                        }
                    }
                }
            }

            @Override
            public void showSelectAddressDialog(String fieldKey, AddressInformation selectedAddress, SelectAddressInformationDialog.SelectAddressDialogListener selectAddressDialogListener) {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                // Passes the cached provinces when available; otherwise the dialog is built
                // without a list.
                if (provinces == null || provinces.isEmpty()) {
                    SelectAddressInformationDialog.newInstance(activity, selectedAddress, selectAddressDialogListener)
                            .show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    SelectAddressInformationDialog.newInstance(activity, selectedAddress, provinces, selectAddressDialogListener)
                            .show(activity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onAddDocumentPhoto(int position, String fieldKey, String title, String description, boolean canUploadFileFromStorage, int maxFiles) {
                // Outside RegisterAccountActivity a photo request is ignored.
                if (getActivity() instanceof RegisterAccountActivity) {
                    RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
                    registerAccountActivity.setFieldKey(fieldKey);
                    registerAccountActivity.setMaxFiles(maxFiles);
                    registerAccountActivity.askPermissions(registerAccountActivity.getMultiplePermissionLauncher(), position, fieldKey, title, description, canUploadFileFromStorage, maxFiles);
                }
            }

            @Override
            public void onViewAllPhoto(String title, List<UploadDocument> uploadDocuments, int currentIndex, FullScreenPreviewPhotoActivity.Type type) {
                Bundle props = new Bundle();
                // The title travels under the "FieldKey" extra; the list is cast to Serializable
                // to fit the bundle.
                props.putSerializable("FieldKey", title);
                props.putSerializable("Document Url", (Serializable) uploadDocuments);
                props.putInt("Position", currentIndex);
                props.putSerializable("Type", type);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, props, 81);
            }

            @Override
            public void setVisibilityShowPhotoOldWithError(boolean isShow, String key, EKYCComponentAdapter.ViewHolder viewHolder) {

            }
        };

        // Round-trips the step's data value through Gson to get a JsonObject for the adapter; any
        // failure leaves data null, so the fields get no prefill.
        JsonObject data = null;
        if (onboardStepData.getDataValue() != null) {
            try {
                String jsonString = Constants.GSON.toJson(onboardStepData.getDataValue());
                data = Constants.GSON.fromJson(jsonString, new TypeToken<JsonObject>() {
                }.getType());
            } catch (Exception ex) {
                data = null;
            }
        }

        // Draft data is used by default when the host is not RegisterAccountActivity.
        boolean useDraftData = true;

        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            useDraftData = registerAccountActivity.isUseDraftData();
        }

        // Append the trailing placeholder field (id "-1") if it is not there yet
        List<OnboardField> listField = onboardStepData.getFields();
        if (!listField.get(listField.size() - 1).getId().equalsIgnoreCase("-1")) {
            listField.add(new OnboardField());
        }

        // The adapter receives the same field list, including the trailing placeholder, and writes
        // into ekycOnboardBody.
        eKYCComponentAdapter = new EKYCComponentAdapter(getContext(), listField, data, ekycOnboardBody, useDraftData, false, eKYCComponentListener);
        rvOnboardComponent.setAdapter(eKYCComponentAdapter);

        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            registerAccountActivity.setBottomAction(onboardStepData);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // setData runs on every view-state restore, which is why ekycOnboardBody and the
        // placeholder field are guarded against duplicates.
        setData();

        // The delay gives the RecyclerView time to lay out rows; if the social ID row is not bound
        // yet, checkSocialId finds no holder and does nothing.
        new Handler().postDelayed(this::checkSocialId, 100);
    }

    public EKYCOnboardBody getEKYCOnboardBody() {
        return ekycOnboardBody;
    }

    public void setEKYCOnboardBody(EKYCOnboardBody ekycOnboardBody) {
        this.ekycOnboardBody = ekycOnboardBody;
    }

    /**
     * Relies on setData having set onboardStepData and the list.
     */
    public boolean validateData() {
        return EKYCInformationUtils.validateEKYCInformation(getContext(), onboardStepData, ekycOnboardBody, rvOnboardComponent);
    }

    public void showErrorsFromServer(String errors) {
        EKYCInformationUtils.showErrorsFromServer(getContext(), errors, onboardStepData, rvOnboardComponent);
    }

    /**
     * Finds the first field keyed "social_id" (case-insensitive) and its visible row, then
     * compares its text with the OCR value under "soCmt". E.g. typed "A1" vs OCR "B2" opens the
     * dialog; if they match, or the user was already asked, nothing is shown.
     */
    private void checkSocialId() {
        EKYCComponentAdapter.ViewHolder socialIdViewHolder = null;

        for (int i = 0; i < onboardStepData.getFields().size(); i++) {
            if (onboardStepData.getFields().get(i).getFieldKey() != null && onboardStepData.getFields().get(i).getFieldKey().equalsIgnoreCase("social_id")) {
                socialIdViewHolder = (EKYCComponentAdapter.ViewHolder) rvOnboardComponent.findViewHolderForAdapterPosition(i);
                break;
            }
        }

        if (socialIdViewHolder != null) {
            try {
                String jsonString = Constants.GSON.toJson(onboardStepData.getDataValue());
                JsonObject data = Constants.GSON.fromJson(jsonString, JsonObject.class);

                // The OCR value is read from a fresh parse of the step data, not from the
                // adapter's copy.
                String ocrSocialId = OnboardUtils.getStringValueFromDefaultKey(data, "soCmt");
                String inputSocialId = socialIdViewHolder.ivContent.getText();

                Log.d("dev", "inputSocialId: " + inputSocialId + " - ocrSocialId: " + ocrSocialId);

                if (!inputSocialId.equalsIgnoreCase(ocrSocialId)) {
                    if (!isSkipAskingChooseSocialId()) {
                        EKYCComponentAdapter.ViewHolder holder = socialIdViewHolder;
                        ActionDialog.ActionDialogListener actionDialogListener = new ActionDialog.ActionDialogListener() {
                            @Override
                            public void onNegativeButtonClick() {
                                // Keeping the typed value still sets the skip flag, so the
                                // question is asked at most once per host activity.
                                setSkipAskingChooseSocialId(true);
                            }

                            @Override
                            public void onPositiveButtonClick() {
                                // Choosing the OCR value overwrites the field, copies the eKYC
                                // data and package code into the body and stores the ID on the
                                // activity.
                                setSkipAskingChooseSocialId(true);

                                holder.ivContent.setText(ocrSocialId);
                                OnboardUtils.addEKYCData(ekycOnboardBody, onboardStepData.getDataValue());
                                OnboardUtils.addPackageCode(ekycOnboardBody, onboardStepData.getDataValue());
                                setSocialId(ocrSocialId);
                            }
                        };

                        ActionDialog.newInstance(
                                activity,
                                R.drawable.img_error_notification_action_dialog,
                                getString(R.string.announment),
                                null,
                                HtmlCompat.fromHtml(getString(R.string.social_id_not_match_ocr, ocrSocialId, inputSocialId), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                getString(R.string.ocr_social_id),
                                0,
                                getString(R.string.input_social_id),
                                0,
                                actionDialogListener,
                                ActionDialog.Type.CAPTURE_SOCIAL_ID_QR_CODE_PHOTO_MANUAL
                        ).show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
                    }
                }
            } catch (Exception ex) {
                // Any parse or view error is logged and the check is dropped without a dialog.
                ex.printStackTrace();
            }
        }
    }

    public void setSocialId(String socialId) {
        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            registerAccountActivity.setSocialId(socialId);
        }
    }

    private String getSocialId() {
        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            return registerAccountActivity.getSocialId();
        }

        return "";
    }

    /**
     * Returns true outside RegisterAccountActivity, which suppresses the social ID dialog there.
     */
    private boolean isSkipAskingChooseSocialId() {
        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            return registerAccountActivity.isSkipAskingChooseSocialId();
        }

        return true;
    }

    public void setSkipAskingChooseSocialId(boolean isSkipAskingChooseSocialId) {
        if (getActivity() instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) getActivity();
            registerAccountActivity.setSkipAskingChooseSocialId(isSkipAskingChooseSocialId);
        }
    }

    /**
     * A non-empty list adds documents (replacing if asked); a null or empty list removes all
     * documents for fieldKey. Then the matching row is redrawn if visible.
     */
    public void addDocuments(String fieldKey, List<UploadDocument> newUploadDocuments, boolean replaceDocument) {
        if (ekycOnboardBody != null) {
            if (newUploadDocuments != null && newUploadDocuments.size() > 0) {
                ekycOnboardBody.addUploadDocument(newUploadDocuments, replaceDocument);
            } else {
                ekycOnboardBody.removeUploadDocument(fieldKey);
            }
        }

        // Only the first field with this key is refreshed; an off-screen row has no holder, so
        // only the body changes.
        for (int i = 0; i < onboardStepData.getFields().size(); i++) {
            if (onboardStepData.getFields().get(i).getFieldKey() != null && onboardStepData.getFields().get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                EKYCComponentAdapter.ViewHolder viewHolder = (EKYCComponentAdapter.ViewHolder) rvOnboardComponent.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    EKYCComponentAdapter.fillDocumentPhoto(getContext(), viewHolder, fieldKey);
                }
                break;
            }
        }
    }

    /**
     * Fetches banks for tranCode, caches them and, in dialog mode, shows the picker. The loading
     * dialog is shown only in dialog mode but hidden on both outcomes.
     */
    private void getListBank(String tranCode, String placeHolder, BankModel bankModel, String keyword, boolean isShowDialog, SelectBankDialog.SelectBankDialogListener selectBankDialogListener) {
        if (isShowDialog) {
            MOVIMemberApp.getInstance().showLoadingDialog("1");
        }
        MobileGatewayService.getInstance().getListBank(tranCode, new Callback<List<BankModel>>() {
            @Override
            public void onSuccess(List<BankModel> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // A "discard" entry is put first, so every cached list and picker starts with it.
                result.add(0, new BankModel(getString(R.string.discard)));

                // Codes other than "GET_LIST_BANK" land in bankModelsMagento, yet the cache check
                // only reads that list for "GET_LIST_BANK_CASH".
                if (tranCode.equalsIgnoreCase("GET_LIST_BANK")) {
                    bankModelsB2B = result;
                } else {
                    bankModelsMagento = result;
                }

                if (isShowDialog) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    SelectBankDialog.newInstance(activity, placeHolder, bankModel, result, keyword, selectBankDialogListener)
                            .show(activity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // On failure nothing is cached, so the next request fetches again; the error is
                // shown only in dialog mode.
                MOVIMemberApp.getInstance().hideLoadingDialog();

                if (isShowDialog) {
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Caches the result even when empty, though an empty cache is refetched on the next
     * validation.
     */
    private void getProvinces(boolean isShowLoading, boolean isAutoFetchData, AddressInformation selectedAddress, Callback<AddressInformation> fetchCallback) {
        MobileGatewayService.getInstance().getProvinces(new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                // Cached before matching so later calls and the address dialog can reuse it.
                provinces = result;

                if (isAutoFetchData) {
                    AddressInformation newData = new AddressInformation();

                    SelectItem selectProvinceData = OnboardUtils.getSelectItemByText(result, selectedAddress.getProvince());

                    if (selectProvinceData != null) {
                        newData.setProvince(selectProvinceData.getText());
                        newData.setProvinceType(selectProvinceData.getTypeName());

                        searchDistrict(isShowLoading, selectedAddress, newData, fetchCallback);
                    } else {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(newData);
                        }
                    }
                }
            }

            // On failure fetchCallback is never called and provinces stays unset.
            @Override
            public void onFailed(Throwable throwable) {
                if (isShowLoading) {
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Second link of the chain: looks up districts by the matched province name. On a match it
     * moves on to wards, otherwise it delivers newData holding the province only.
     */
    private void searchDistrict(boolean isShowLoading, AddressInformation selectedAddress, AddressInformation newData, Callback<AddressInformation> fetchCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("provinceName", newData.getProvince());

        MobileGatewayService.getInstance().searchMasterData(body, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                SelectItem selectDistrictData = OnboardUtils.getSelectItemByText(result, selectedAddress.getDistrict());

                if (selectDistrictData != null) {
                    newData.setDistrict(selectDistrictData.getText());
                    newData.setDistrictType(selectDistrictData.getTypeName());

                    searchWard(isShowLoading, selectedAddress, newData, fetchCallback);
                } else {
                    if (fetchCallback != null) {
                        fetchCallback.onSuccess(newData);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isShowLoading) {
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Last link: looks up wards by matched province and district. The callback always fires on
     * success, with or without a ward.
     */
    private void searchWard(boolean isShowLoading, AddressInformation selectedAddress, AddressInformation newData, Callback<AddressInformation> fetchCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("provinceName", newData.getProvince());
        body.addProperty("cityName", newData.getDistrict());

        MobileGatewayService.getInstance().searchMasterData(body, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                SelectItem selectWardData = OnboardUtils.getSelectItemByText(result, selectedAddress.getWard());

                if (selectWardData != null) {
                    newData.setWard(selectWardData.getText());
                    newData.setWardType(selectWardData.getTypeName());

                    // The street is copied only when the ward matched; otherwise newData ends at
                    // district level.
                    newData.setStreet(selectedAddress.getStreet());
                }

                if (fetchCallback != null) {
                    fetchCallback.onSuccess(newData);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isShowLoading) {
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    public OnboardStepData getOnboardStepData() {
        return onboardStepData;
    }
}
