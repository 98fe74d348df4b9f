/*
 * Shows the signed-in member's KYC progress as a timeline of three steps and a final completion
 * row, along with the member's name and active or inactive status. onCreate binds the views and
 * starts an asynchronous user reload. It then renders at once from the member cached on the app
 * singleton. setData does the rendering and runs again after the reload succeeds, and after a
 * member fetch when no member was cached. The fields iCareMember, kycList and openApp are shared
 * between rendering and the click handlers. Tapping a step row opens a description dialog, and the
 * confirm button either moves on to the main screen or closes this one.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICarememberKycHistory;
import vn.velvatec.core.models.b2b.ICarememberKycHistoryList;
import vn.velvatec.core.models.b2b.ICarememberKycInformation;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.FarmerInfo;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.UserHistory;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

/**
 * Clicks on okBtn and btnZalo are routed to this activity's onClick, because both register the
 * activity itself as their listener.
 */
public class IcmKycInformationActivity extends BaseActivity {

    private TextView name;
    private TextView isActive;
    private TextView inactiveReason;
    private TextView okBtn;
    private LinearLayout layoutInactive;
    /**
     * The member currently shown; setData reloads it from the app singleton, and it is saved to
     * and restored from instance state under the key "ICareMember".
     */
    private ICareMember iCareMember;
    private TextView zaloOAText;
    private View btnZalo;
    private View layoutChatWith;
    private TextView tvChatWith;
    private String fullName;

    private LinearLayout layoutForm;
    private LinearLayout layoutBank;
    private LinearLayout layoutOrg;
    private LinearLayout layoutComplete;

    private TextView formDate;
    private TextView bankDate;
    private TextView orgDate;
    private TextView completeDate;

    private ImageView formState;
    private ImageView bankState;
    private ImageView orgState;
    private ImageView completeState;
    private TextView dayTaken;
    private TextView tvIncompleteKYCDescription;
    /**
     * Stays 0 when there is no current user, and that 0 is still passed to the reload request.
     */
    private long userId = 0L;
    /**
     * Comes from the "ShowWhenOpenApp" extra; it decides whether confirm finishes this screen or
     * opens the main one, and whether full completion opens the main screen automatically.
     */
    private boolean openApp = false;
    private List<ICarememberKycInformation> kycList;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icm_kyc_info);
        // Defaults to false when the extra is absent.
        openApp = getIntent().getBooleanExtra("ShowWhenOpenApp", false);
        okBtn = findViewById(R.id.btn_confirm);
        okBtn.setOnClickListener(this);
        name = findViewById(R.id.full_name);

        isActive = findViewById(R.id.icm_status);
        inactiveReason = findViewById(R.id.inactive_reason);
        layoutInactive = findViewById(R.id.layout_inactive);
        zaloOAText = findViewById(R.id.zalo_oa_text);
        btnZalo = findViewById(R.id.btn_zalo);
        layoutChatWith = findViewById(R.id.layout_chat_with);
        tvChatWith = findViewById(R.id.tv_chat_with);
        btnZalo.setOnClickListener(this);

        layoutForm = findViewById(R.id.layout_registration_form);
        layoutBank = findViewById(R.id.layout_bank);
        layoutOrg = findViewById(R.id.layout_org);
        layoutComplete = findViewById(R.id.layout_complete);

        formDate = findViewById(R.id.form_step_date);
        bankDate = findViewById(R.id.bank_step_date);
        orgDate = findViewById(R.id.org_step_date);
        completeDate = findViewById(R.id.complete_step_date);

        formState = findViewById(R.id.form_step);
        bankState = findViewById(R.id.bank_step);
        orgState = findViewById(R.id.org_step);
        completeState = findViewById(R.id.complete_step);

        dayTaken = findViewById(R.id.day_taken);
        tvIncompleteKYCDescription = findViewById(R.id.tv_incomplete_kyc_description);
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getId();
        }
        // The reload is asynchronous, so setData runs right away with the cached member and runs
        // again in the reload's success callback.
        loadUserDataFromServer(userId);
        setData();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ICareMember", iCareMember);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setData reads the member from the singleton again each time it runs, so any later render
        // replaces this restored value.
        if (savedInstanceState != null)
            iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
        else
            iCareMember = MOVIMemberApp.getInstance().getICareMember();
    }

    /**
     * Renders the cached member. If none is cached, it fetches one and re-enters this method on
     * success. Step rows are only ever made visible or recoloured here, never reset, so repeated
     * calls build on the state left by earlier ones.
     */
    private void setData() {
        iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember != null) {
            fullName=iCareMember.getFullName();
            name.setText( fullName);
            // A value of 0 marks the member inactive; in that case the reasons block is shown, and
            // it is not hidden again anywhere in this method.
            if (iCareMember.getIsActive() == 0) {
                layoutInactive.setVisibility(View.VISIBLE);
                isActive.setText( getString(R.string.inactive));
                isActive.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // The reasons list must not be null. Each entry is a key that is looked up with
                // getStringByKey, and the results are joined by newlines with no trailing one. For
                // example, two keys give "first\nsecond".
                List<String> reasons = iCareMember.getInactiveReasons();
                StringBuilder reasonText = new StringBuilder();
                if (reasons.size() > 0) {
                    for (int i = 0; i < reasons.size(); ++i) {
                        reasonText.append(MOVIMemberApp.getInstance().getStringByKey(reasons.get(i)));
                        if (i < reasons.size() - 1)
                            reasonText.append("\n");
                    }
                }
                inactiveReason.setText(reasonText.toString());
            }

            if (iCareMember.getKycInformationList() != null) {

                kycList = iCareMember.getKycInformationList();

                // Counts the entries for the three known steps whose status is "completed";
                // entries for any other step name never count, so they keep nDone below the list
                // size.
                int nDone = 0;
                for (int i = 0; i < kycList.size(); i++) {
                    // Step and status names are compared ignoring case. A matching row is made
                    // visible and first shows the creation time; if the step is completed, that is
                    // replaced by the update time.
                    if (kycList.get(i).getStep().equalsIgnoreCase("application_form")) {
                        layoutForm.setVisibility(View.VISIBLE);
                        formDate.setText(kycList.get(i).getCreateAt());
                        kycList.get(i).getId();
                        // The status is copied into a local so that the anonymous listener can
                        // capture it; with isError false, showInfoDialog uses only the title and
                        // the step key.
                        String status = kycList.get(i).getStatus();
                        layoutForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showInfoDialog(null, status, getString(R.string.registration_form), false, "application_form");
                            }
                        });
                        // A pending step gets the dark date colour; any other status that is not
                        // "completed" keeps the default styling and the creation date.
                        if (kycList.get(i).getStatus().equalsIgnoreCase("pending")) {

                            formDate.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBlue));
                        } else if (kycList.get(i).getStatus().equalsIgnoreCase("completed")) {

                            kycList.get(i).getCreateAt();
                            String updateTime = kycList.get(i).getUpdateAt();
                            nDone++;
                            formDate.setText(updateTime);
                            formDate.setTextColor(ContextCompat.getColor(this, R.color.light_green));
                            formState.setBackgroundResource(R.drawable.bg_timeline_green);
                            formState.setImageResource(R.drawable.ic_done_black_24dp);
                            formState.setColorFilter(Color.WHITE);
                        }
                    }
                    // Handled the same way as the application form step, but for the bank row.
                    if (kycList.get(i).getStep().equalsIgnoreCase("bank_authorization")) {
                        layoutBank.setVisibility(View.VISIBLE);
                        bankDate.setText(kycList.get(i).getCreateAt());
                        kycList.get(i).getId();
                        String status = kycList.get(i).getStatus();
                        layoutBank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showInfoDialog(null, status, getString(R.string.bank_authorization), false, "bank_authorization");
                            }
                        });
                        if (kycList.get(i).getStatus().equalsIgnoreCase("pending")) {
                            bankDate.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBlue));
                        } else if (kycList.get(i).getStatus().equalsIgnoreCase("completed")) {
                            kycList.get(i).getCreateAt();
                            String updateTime = kycList.get(i).getUpdateAt();
                            nDone++;
                            bankDate.setText(updateTime);
                            bankDate.setTextColor(ContextCompat.getColor(this, R.color.light_green));
                            bankState.setBackgroundResource(R.drawable.bg_timeline_green);
                            bankState.setImageResource(R.drawable.ic_done_black_24dp);
                            bankState.setColorFilter(Color.WHITE);
                        }
                    }
                    // Handled the same way as the application form step, but for the organisation
                    // row.
                    if (kycList.get(i).getStep().equalsIgnoreCase("organization_confirm")) {
                        layoutOrg.setVisibility(View.VISIBLE);
                        orgDate.setText(kycList.get(i).getCreateAt());
                        orgDate.setText(kycList.get(i).getCreateAt());
                        kycList.get(i).getId();
                        String status = kycList.get(i).getStatus();
                        layoutOrg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showInfoDialog(null, status, getString(R.string.org_confirmed), false, "organization_confirm");
                            }
                        });
                        if (kycList.get(i).getStatus().equalsIgnoreCase("pending")) {
                            orgDate.setTextColor(ContextCompat.getColor(this, R.color.colorBlackBlue));
                        } else if (kycList.get(i).getStatus().equalsIgnoreCase("completed")) {
                            kycList.get(i).getCreateAt();
                            String updateTime = kycList.get(i).getUpdateAt();

                            nDone++;
                            orgDate.setText(updateTime);
                            orgDate.setTextColor(ContextCompat.getColor(this, R.color.light_green));
                            orgState.setBackgroundResource(R.drawable.bg_timeline_green);
                            orgState.setImageResource(R.drawable.ic_done_black_24dp);
                            orgState.setColorFilter(Color.WHITE);
                        }
                    }
                }
                // The completion row appears for any non-empty list, whether or not every step is
                // done; only its check mark depends on the count below.
                if (kycList.size() != 0) {
                    layoutComplete.setVisibility(View.VISIBLE);
                    layoutComplete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showInfoDialog(null, null, getString(R.string.completed), false, "completed");


                        }
                    });
                }
                // True only when every entry was a completed known step. For example, three
                // entries that are all completed give nDone 3 == size 3. With openApp set, the
                // main screen is started at this point without this activity being finished here.
                if (nDone == kycList.size() && kycList.size() > 0) {
                    if (openApp) {
                        Bundle data = new Bundle();
                        data.putSerializable("ICareMember", iCareMember);
                        MOVIMemberApp.getInstance().startActivity(MainActivity.class, data);
                    }
                    completeState.setBackgroundResource(R.drawable.bg_timeline_green);
                    completeState.setImageResource(R.drawable.ic_done_black_24dp);
                    completeState.setColorFilter(Color.WHITE);
                    // Starts from the first entry, then the loop widens the range to the earliest
                    // creation date and the latest update date; every entry must have both dates
                    // set.
                    Date fromDate = kycList.get(0).getCreateAtDate();
                    Date toDate = kycList.get(0).getUpdateAtDate();
                    for (int i = 0; i < kycList.size(); ++i) {

                        Date workFlowStartDate = kycList.get(i).getCreateAtDate();
                        if (workFlowStartDate.before(fromDate))
                            fromDate = workFlowStartDate;
                        Date workFlowEndDate = kycList.get(i).getUpdateAtDate();
                        if (workFlowEndDate.after(toDate))
                            toDate = workFlowEndDate;
                    }
                    // Integer division drops any partial day. For example, a span of 60 hours is
                    // 216,000,000 ms, and 216,000,000 / 86,400,000 = 2 days. When the span is
                    // negative, the label is left unchanged.
                    long diff = toDate.getTime() - fromDate.getTime();
                    if (diff >= 0) {
                        diff /= DateUtils.DAY_IN_MILLIS;
                        dayTaken.setText(String.format(getString(R.string.day_taken), String.valueOf(diff)));
                        dayTaken.setVisibility(View.VISIBLE);
                    }

                }
            }
        } else {
            // loadICareMemberFromServer returns without doing anything when there is no current
            // user, so in that case the screen stays without member data.
            loadICareMemberFromServer(MOVIMemberApp.getInstance().getCurrentUser());
        }
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    /**
     * The preference flag is checked first. If it is set, it is cleared before the server
     * confirmation is sent, whatever that request's outcome. Otherwise, the viewer dialog is shown
     * only when the user has not yet confirmed the terms.
     */
    private void checkTermsAndConditionAgreement(UserModel user) {
        if (PreferenceService.getInstance(this).isAcceptedTermAndConditionOnBoard()) {
            PreferenceService.getInstance(this).setAcceptedTermAndConditionOnBoard(false);
            confirmTermsAndConditions();
        } else if (!user.isConfirmedTermsConditions()) {
            // The dialog is attached to the app's current activity, not to this one, and it is
            // skipped silently when there is no current activity.
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (baseActivity == null)
                return;
            InformationViewerDialog dialog = InformationViewerDialog.newInstance(3);
            dialog.show(baseActivity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * The progress dialog is hidden on both outcomes; only a failure shows a message, taken from
     * the throwable.
     */
    private void confirmTermsAndConditions() {
        MOVIMemberApp.getInstance().showProgressDialog();
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        MagentoService.getInstance().confirmTermsAndConditions(user.getId(), new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
            }
        });
    }

    /**
     * On success, the screen is rendered again and the terms check then runs against the customer
     * returned by the reload. On failure, only an error with the throwable's message is shown, and
     * setData does not run again.
     */
    private void loadUserDataFromServer(long userId) {
        showProgress();
        MagentoService.getInstance().reloadUser(userId, new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                showContent();
                setData();
                checkTermsAndConditionAgreement(data.getCustomer());
            }

            @Override
            public void onFailed(Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {


        if (view == okBtn) {
            // When not opened at app start, an empty user history record is saved if none exists,
            // a FinishEvent goes to the default EventBus subscribers, and the main screen opens
            // with the current member; when opened at app start, confirm just closes this screen.
            if (!openApp) {
                if (DatabaseService.getInstance().getUserHistory() == null) {
                    UserHistory userHistory = new UserHistory();
                    DatabaseService.getInstance().addOrUpdateUserHistory(userHistory);
                }
                EventBus.getDefault().post(new FinishEvent());
                Bundle data = new Bundle();
                data.putSerializable("ICareMember", iCareMember);
                MOVIMemberApp.getInstance().startActivity(MainActivity.class, data);
            } else {
                finish();
            }

        } else if (view == btnZalo) {
            UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
            // Nothing happens when there is no current user, no farmer info, or an empty OA id.
            FarmerInfo farmer = currentUser != null ? currentUser.getFarmerInfo() : null;
            if (farmer != null) {
                if (Utils.isNotEmpty(farmer.getFarmerOAId())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The OA id is appended to a fixed web prefix, and the result is opened with
                    // ACTION_VIEW.
                    intent.setData(Uri.parse("http://zalo.me/" + farmer.getFarmerOAId()));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Works in two modes. With isError false, it shows an InformationDialog whose description
     * comes from the first history item's step when data is given, or else from workFlowStep. With
     * isError true, it needs both data and status, and it builds a three-line list dialog.
     */
    private void showInfoDialog(ICarememberKycHistoryList data, String status, String title, boolean isError, String workFlowStep) {

        if (!isError) {
            if (data == null) {
                InformationDialog.newInstance(IcmKycInformationActivity.this, title, mapWorkFlowStep(null, workFlowStep), 0).show(getSupportFragmentManager(), "dialog");
            } else {
                InformationDialog.newInstance(IcmKycInformationActivity.this, title, mapWorkFlowStep(data, null), 0).show(getSupportFragmentManager(), "dialog");
            }
        } else {
            if (data == null)
                return;
            List<ICarememberKycHistory> history = data.getItems();
            // The three rows are the status, the per-history dates and the step description, in
            // that order.
            CharSequence items[] = new String[3];
            // Upper-cases the first letter and keeps the rest, so "pending" becomes "Pending";
            // status must be non-null and non-empty.
            items[0] = getString(R.string.status) + ": " + status.toUpperCase().charAt(0) + status.substring(1);

            StringBuilder dates = new StringBuilder();
            for (int i = 0; i < history.size(); ++i) {
                String historyStatus = history.get(i).getStatus();
                // Each history entry becomes a "Status: time" line with the same first-letter
                // capitalisation; lines are separated by newlines, with none after the last.
                historyStatus = historyStatus.toUpperCase().charAt(0) + historyStatus.substring(1);
                dates.append(historyStatus).append(": ")
                        .append(Utils.formatDateTime(history.get(i).getCreateAt().getTime()));

                if (i < history.size() - 1)
                    dates.append("\n");
            }
            items[1] = dates.toString();
            items[2] = mapWorkFlowStep(data, null);

            AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

            View customTitle = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
            TextView txtTitle = customTitle.findViewById(R.id.title);
            txtTitle.setText(title);
            txtTitle.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));

            errorDialogBuilder.setCustomTitle(customTitle);
            errorDialogBuilder.setItems(items, null);
            errorDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog errorDialog = errorDialogBuilder.create();

            // Hides the progress dialog shown by getKycHistoryListFromServer before this dialog
            // appears.
            MOVIMemberApp.getInstance().hideProgressDialog();

            if (errorDialog != null) {
                errorDialog.show();
                // The window attributes are read after show(), so the width change applies to the
                // dialog as displayed.
                WindowManager.LayoutParams layout = errorDialog.getWindow().getAttributes();
                // The division happens first and truncates. For example, a width of 1082 gives
                // 1082 / 4 = 270, and 270 * 3 = 810.
                layout.width = MOVIMemberApp.getInstance().getScreenWidth() / 4 * 3;
                errorDialog.getWindow().setAttributes(layout);

            }
        }
    }

    /**
     * The request runs on a new thread and its result is delivered on the main thread. Code 200
     * with non-null data opens the description dialog; code 200 with null data does nothing
     * further. Any other code shows the response text, and a thrown error shows its message; both
     * of those first hide the progress dialog.
     */
    private void getKycHistoryListFromServer(Long workflowId, final String status, final String title) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().getIcmKycHistoryList(workflowId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<B2BResponse<ICarememberKycHistoryList>>() {
            @Override
            public void call(B2BResponse<ICarememberKycHistoryList> response) {
                if (response.getCode() == 200) {
                    ICarememberKycHistoryList data = response.getData();
                    if (data != null)
                        showInfoDialog(data, status, title, false, null);
                } else {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }


    /**
     * A successful fetch stores the member on the singleton before setData runs, so the next
     * render finds it there. A failure only hides the progress dialog and shows no message.
     */
    private void loadICareMemberFromServer(final UserModel user) {
        if (user == null)
            return;
        MOVIMemberApp.getInstance().showProgressDialog();

        // The map step runs on the main thread because it comes after observeOn. Turning null data
        // into an exception sends that case to the error action instead of the success action.
        ApiService.getB2BApi().getICareMember(user.getOrganizationId(), user.getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
            @Override
            public ICareMember call(B2BResponse<ICareMember> response) {

                if (response.getData() == null) {
                    throw new RuntimeException("iCareMember not found");
                }
                return response.getData();
            }
        }).subscribe(new Action1<ICareMember>() {
            @Override
            public void call(ICareMember iCareMember) {
                MOVIMemberApp.getInstance().setICareMember(iCareMember);
                MOVIMemberApp.getInstance().hideProgressDialog();
                setData();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
            }
        });
    }

    /**
     * A non-empty history list overrides the workFlowStep argument with its first item's step.
     * Unlike the checks in setData, the switch is case-sensitive, and unknown steps give an empty
     * string. A null step throws, so workFlowStep must be set when there is no history.
     */
    private String mapWorkFlowStep(ICarememberKycHistoryList data, String workFlowStep) {
        if (data != null && data.getItems() != null && !data.getItems().isEmpty())
            workFlowStep = data.getItems().get(0).getStep();
        switch (workFlowStep) {
            case "application_form":
                return getString(R.string.application_form_kyc_description);
            case "bank_authorization":
                return getString(R.string.bank_authorization_kyc_description);
            case "organization_confirm":
                return getString(R.string.organization_confirm_kyc_description);
            case "completed":
                return getString(R.string.completed_kyc_description);
        }
        return "";
    }

    /**
     * A fixed label that this activity reports through the BaseActivity override.
     */
    @Override
    public String getScreenName() {
        return "iCare Member KYC Information";
    }
}
