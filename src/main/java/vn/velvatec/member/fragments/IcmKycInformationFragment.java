/*
 * Shows the current member's KYC progress as a timeline with up to three step rows (application
 * form, bank authorization, organization confirmation) and a final completed row. When a new view
 * is inflated, findViews binds the widgets, starts a user reload through MagentoService and
 * renders at once from the member cached in MOVIMemberApp. setData is the one renderer: it runs
 * again when the reload succeeds, and again after loadICareMemberFromServer stores a fetched
 * member when none was cached. It reads only app-level state, never fragment arguments. Tapping a
 * step row opens an InformationDialog with that step's description from mapWorkFlowStep, and the
 * Zalo button opens a chat link.
 */
package vn.velvatec.member.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import rx.Subscription;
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
import vn.velvatec.member.models.FarmerInfo;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

/**
 * BaseFragment supplies root, findViewById, the progress, content and error states, and the click
 * callback used by onClick.
 */
public class IcmKycInformationFragment extends BaseFragment {
    private TextView name;
    private TextView isActive;
    private TextView inactiveReason;
    private LinearLayout layoutInactive;
    private TextView completeDate;
    private TextView bankDate;
    private TextView orgDate;
    private TextView formDate;
    private ImageView completeState;
    private ImageView bankState;
    private ImageView orgState;
    private ImageView formState;
    private TextView dayTaken;
    private ImageView formInfo;
    private ImageView bankInfo;
    private ImageView orgInfo;
    private String fullName;
    private LinearLayout layoutComplete;
    private LinearLayout layoutForm;
    private LinearLayout layoutBank;
    private LinearLayout layoutOrg;
    /**
     * Stays 0 when there is no current user, and that 0 is still passed to the user reload.
     */
    private long userId = 0L;
    private ICareMember iCareMember;
    private View layoutChatWith;
    private View btnZalo;
    private TextView zaloOAText;
    /**
     * Keeps the KYC entries from the last setData run; each run replaces it when the member has a
     * list.
     */
    private List<ICarememberKycInformation> kycList;
    private TextView tvChatWith;
    /**
     * Only the member fetch is kept here, so onDestroy can cancel it and clear its progress
     * dialog.
     */
    private Subscription memberSubscription;

    /**
     * Takes no arguments; everything shown comes from the app singleton.
     */
    public static IcmKycInformationFragment newInstance() {
        return new IcmKycInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base already returns a view, that view is reused as is and findViews, with the
        // loads it starts, is skipped.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_icm_kyc_info, container, false);
            findViews();
        }

        return root;
    }

    @Override
    public String getTitle() {
        // Uses getContext, so it needs the fragment to be attached.
        return getContext().getResources().getString(R.string.kyc_information);
    }

    private void findViews() {
        name = findViewById(R.id.full_name);
        isActive = findViewById(R.id.icm_status);
        inactiveReason = findViewById(R.id.inactive_reason);
        layoutInactive = findViewById(R.id.layout_inactive);
        zaloOAText = findViewById(R.id.zalo_oa_text);
        btnZalo = findViewById(R.id.btn_zalo);
        layoutChatWith = findViewById(R.id.layout_chat_with);
        tvChatWith = findViewById(R.id.tv_chat_with);
        // Clicks on the Zalo button go to this fragment's onClick.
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
        formInfo = findViewById(R.id.form_info);
        bankInfo = findViewById(R.id.bank_info);
        orgInfo = findViewById(R.id.org_info);

        // Reads the user id before the reload, which fetches that same user again.
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getId();
        }
        // The reload runs asynchronously, so setData first renders whatever member is cached and
        // then renders again when the reload succeeds.
        loadUserDataFromServer(userId);
        setData();
    }

    /**
     * Finds the row for each KYC entry by step name, ignoring case. A pending entry shows its
     * creation date in dark text. A completed entry shows its update date in green with a check
     * icon and adds one to counter. Any other status keeps the creation date and the row's default
     * look. Entries whose step matches no row are skipped but still count toward the list size, so
     * they keep the completed row from turning green.
     */
    private void setData() {
        this.iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember != null) {
            fullName = this.iCareMember.getFullName();
            name.setText(fullName);
            // Only an isActive of 0 shows the inactive block; for other values this method leaves
            // that block's visibility untouched.
            if (iCareMember.getIsActive() == 0) {
                layoutInactive.setVisibility(View.VISIBLE);
                isActive.setText(getContext().getString(R.string.inactive));
                isActive.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                // Each reason is a key turned into display text by getStringByKey, and the texts
                // are joined with newlines and no trailing newline, e.g. two keys give
                // "text1\ntext2". An empty list gives empty text.
                List<String> inactiveReasons = iCareMember.getInactiveReasons();
                int size = inactiveReasons.size();
                StringBuilder sb = new StringBuilder();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        sb.append(MOVIMemberApp.getInstance()
                                .getStringByKey(inactiveReasons.get(i)));
                        if (i < size - 1) {
                            sb.append("\n");
                        }
                    }
                }

                inactiveReason.setText(sb.toString());
            }

            // With a null list the timeline rows, the completed state and the day count are not
            // touched.
            if (iCareMember.getKycInformationList() != null) {
                kycList = iCareMember.getKycInformationList();
                // Counts entries that are completed and belong to one of the three known steps.
                int counter = 0;
                for (int index = 0; index < kycList.size(); index++) {
                    // getStep must be non-null here, because equalsIgnoreCase is called on it.
                    if (kycList.get(index).getStep()
                            .equalsIgnoreCase("application_form")) {
                        layoutForm.setVisibility(View.VISIBLE);
                        formDate.setText(kycList.get(index).getCreateAt());
                        kycList.get(index).getId();
                        // Taken now and made final so the click listener uses the status this
                        // entry had during this render.
                        final String status = kycList.get(index).getStatus();
                        formInfo.setVisibility(View.VISIBLE);
                        // Each render sets a new listener for the row, replacing the previous one.
                        // A null history list with the step name makes the dialog show that step's
                        // description.
                        layoutForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(null, status, getString(R.string.registration_form), false, "application_form");
                            }
                        });
                        //Current status equal to "pending"
                        if (kycList.get(index).getStatus().equalsIgnoreCase("pending")) {
                            formDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlackBlue));
                            //status equal to "completed"
                        } else if (kycList.get(index).getStatus().equalsIgnoreCase("completed")) {
                            kycList.get(index).getCreateAt();
                            String updatedAtString = kycList.get(index).getUpdateAt();
                            counter++;
                            formDate.setText(updatedAtString);
                            formDate.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
                            formState.setBackgroundResource(R.drawable.bg_timeline_green);
                            formState.setImageResource(R.drawable.ic_done_black_24dp);
                            formState.setColorFilter(Color.WHITE);
                        }


                    }
                    // If two entries share a step, the later one overwrites the row, and each
                    // completed one still raises counter.
                    if (kycList.get(index).getStep()
                            .equalsIgnoreCase("bank_authorization")) {
                        layoutBank.setVisibility(View.VISIBLE);
                        bankDate.setText(kycList.get(index).getCreateAt());
                        kycList.get(index).getId();
                        final String status = kycList.get(index).getStatus();
                        bankInfo.setVisibility(View.VISIBLE);
                        layoutBank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(null, status, getString(R.string.bank_authorization), false, "bank_authorization");
                            }
                        });
                        //Current status equal to "pending"
                        if (kycList.get(index).getStatus().equalsIgnoreCase("pending")) {
                            bankDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlackBlue));
                            //status equal to "completed"
                        } else if (kycList.get(index).getStatus().equalsIgnoreCase("completed")) {
                            kycList.get(index).getCreateAt();
                            String updatedAtString = kycList.get(index).getUpdateAt();
                            counter++;
                            bankDate.setText(updatedAtString);
                            bankDate.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
                            bankState.setBackgroundResource(R.drawable.bg_timeline_green);
                            bankState.setImageResource(R.drawable.ic_done_black_24dp);
                            bankState.setColorFilter(Color.WHITE);
                        }
                    }
                    if (kycList.get(index).getStep()
                            .equalsIgnoreCase("organization_confirm")) {
                        layoutOrg.setVisibility(View.VISIBLE);
                        orgDate.setText(kycList.get(index).getCreateAt());
                        // Sets the same creation date a second time; the pending and completed
                        // branches below decide what the row finally shows.
                        orgDate.setText(kycList.get(index).getCreateAt());
                        kycList.get(index).getId();
                        final String status = kycList.get(index).getStatus();
                        orgInfo.setVisibility(View.VISIBLE);
                        layoutOrg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(null, status, getString(R.string.org_confirmed), false, "organization_confirm");
                            }
                        });
                        //Current status equal to "pending"
                        if (kycList.get(index).getStatus().equalsIgnoreCase("pending")) {
                            orgDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlackBlue));
                            //status equal to "completed"
                        } else if (kycList.get(index).getStatus().equalsIgnoreCase("completed")) {
                            kycList.get(index).getCreateAt();
                            String updatedAtString = kycList.get(index).getUpdateAt();
                            counter++;
                            orgDate.setText(updatedAtString);
                            orgDate.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
                            orgState.setBackgroundResource(R.drawable.bg_timeline_green);
                            orgState.setImageResource(R.drawable.ic_done_black_24dp);
                            orgState.setColorFilter(Color.WHITE);
                        }
                    }
                }

                // The completed row appears as soon as any entry exists, even if the steps are not
                // all done; its dialog shows the completed description.
                if (kycList.size() != 0) {
                    layoutComplete.setVisibility(View.VISIBLE);
                    layoutComplete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(null, null, getString(R.string.completed), false, "completed");
                        }
                    });
                }

                // The size check stops an empty list, where counter 0 equals size 0, from being
                // shown as complete. Example: three entries that are all completed give 3 == 3 and
                // a green row, while one pending entry gives 2 != 3.
                if (counter == kycList.size() && kycList.size() > 0) {
                    completeState.setBackgroundResource(R.drawable.bg_timeline_green);
                    completeState.setImageResource(R.drawable.ic_done_black_24dp);
                    completeState.setColorFilter(Color.WHITE);
                    // Finds the earliest creation date and the latest update date over all
                    // entries. Every entry must have both dates, or before and after fail.
                    Date startDate = kycList.get(0).getCreateAtDate();
                    Date endDate = kycList.get(0).getUpdateAtDate();
                    for (int i = 0; i < kycList.size(); i++) {
                        if (kycList.get(i).getCreateAtDate().before(startDate))
                            startDate = kycList.get(i).getCreateAtDate();
                        if (kycList.get(i).getUpdateAtDate().after(endDate))
                            endDate = kycList.get(i).getUpdateAtDate();
                    }
                    // Milliseconds from the first creation to the last update. When this is
                    // negative, the day count is left as it was.
                    long diff = endDate.getTime() - startDate.getTime();
                    if (diff >= 0) {
                        // Integer division by 86,400,000 ms truncates to whole days, e.g.
                        // 250,000,000 ms gives 2 and 259,200,000 ms gives 3.
                        long day = diff / (24 * 60 * 60 * 1000);
                        dayTaken.setText(String.format(getContext().getString(R.string.day_taken), String.valueOf(day)));
                        dayTaken.setVisibility(View.VISIBLE);
                    }

                }
            }
        } else {
            // With nothing cached, the member is fetched, stored in the app and rendered by a
            // second setData call.
            loadICareMemberFromServer(MOVIMemberApp.getInstance().getCurrentUser());
        }

    }

    /**
     * Switches the fragment to its progress state until the reload ends. On success the result
     * itself is not read; setData renders again from the app's cached member. On failure the error
     * state shows the exception message.
     */
    private void loadUserDataFromServer(long uid) {
        showProgress();
        MagentoService.getInstance().reloadUser(uid, new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                showContent();
                setData();
            }

            @Override
            public void onFailed(Throwable e) {
                showError(e.getMessage());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // A click does something only when there is a user, the user has farmer info and the
        // farmer OA id is non-empty; otherwise it is ignored.
        if (v == btnZalo) {
            UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
            FarmerInfo farmerInfo = userModel == null ? null : userModel.getFarmerInfo();
            if (farmerInfo != null && Utils.isNotEmpty(farmerInfo.getFarmerOAId())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://zalo.me/" + farmerInfo.getFarmerOAId()));
                startActivity(intent);
            }
        }
    }

    /**
     * Returns without showing anything when the list is null. Otherwise it builds two dialog
     * items: the capitalized status, and one history line per entry, each ending in a newline.
     * status must be non-empty, because charAt(0) needs a first character.
     */
    private void showInfoDialog(ICarememberKycHistoryList kycHistoryList, String status) {
        if (kycHistoryList == null) {
            return;
        }
        List<ICarememberKycHistory> kycHistoryLists = kycHistoryList.getItems();
        String[] items = new String[2];
        // Upper-cases the whole string only to take its first character, then appends the rest
        // unchanged, e.g. "pending" becomes "Pending".
        items[0] = "Status: " + status.toUpperCase().charAt(0) + status.substring(1, status.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kycHistoryLists.size(); i++) {
            String kycStatus = kycHistoryLists.get(i).getStatus();
            String kycStatusUpperCase = kycStatus.toUpperCase().charAt(0) + kycStatus.substring(1, kycStatus.length());
            sb.append(kycStatusUpperCase + " : "
                    + Utils.formatDateTime(kycHistoryLists.get(i).getCreateAt().getTime()) + "\n");
        }
        items[1] = sb.toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(R.string.information);
        tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(view);
        builder.setItems(items, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Width is set after show, so the window attributes replace the size the dialog got when
        // shown. It is three quarters of the screen width in integer steps, e.g. 1080 / 4 * 3 =
        // 810.
        if (dialog != null) {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = MOVIMemberApp.getInstance().getScreenWidth() / 4 * 3;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * With showDateHistory true, builds a three-item dialog: the status, the history lines, and
     * the step description. It hides the app progress dialog before showing and returns silently
     * on a null list. With false, it shows an InformationDialog whose text is chosen by
     * mapWorkFlowStep.
     */
    private void showInfoDialog(ICarememberKycHistoryList kycHistoryList, String status, String title, boolean showDateHistory, String step) {
        if (showDateHistory) {
            if (kycHistoryList == null) {
                return;
            }
            List<ICarememberKycHistory> kycHistoryLists = kycHistoryList.getItems();
            String[] items = new String[3];
            items[0] = getString(R.string.status) + ": " + status.toUpperCase().charAt(0) + status.substring(1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < kycHistoryLists.size(); i++) {
                String kycStatus = kycHistoryLists.get(i).getStatus();
                String kycStatusUpperCase = kycStatus.toUpperCase().charAt(0) + kycStatus.substring(1, kycStatus.length());
                sb.append(kycStatusUpperCase).append(": ")
                        .append(Utils.formatDateTime(kycHistoryLists.get(i).getCreateAt().getTime()));
                // A newline goes only between history lines, so the second item has no trailing
                // blank line.
                if (i < kycHistoryLists.size() - 1) {
                    sb.append("\n");
                }

            }
            items[1] = sb.toString();
            // The step here comes from the first history item, because the list is passed and step
            // is null.
            items[2] = mapWorkFlowStep(kycHistoryList, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.custom_alert_dialog, null);
            TextView tv = view.findViewById(R.id.title);
            tv.setText(title);
            tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
            builder.setCustomTitle(view);
            builder.setItems(items, null);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // Closes the progress dialog opened by getKycHistoryListFromServer before this dialog
            // appears.
            MOVIMemberApp.getInstance().hideProgressDialog();
            if (dialog != null) {
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = MOVIMemberApp.getInstance().getScreenWidth() / 4 * 3;
                dialog.getWindow().setAttributes(params);
            }
        } else {
            // A row tap passes no list, so the step name picks the text, e.g. "bank_authorization"
            // gives the bank description. When a list is passed, its first item's step is used
            // instead.
            String workflowText = kycHistoryList == null ? mapWorkFlowStep(null, step) : mapWorkFlowStep(kycHistoryList, null);
            InformationDialog dialog = InformationDialog.newInstance(getContext(), title, workflowText, 0);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Shows the app progress dialog, fetches the step history on a new thread and handles the
     * result on the main thread. A 200 response with data opens the information dialog with its
     * step taken from the history, and a 200 response without data shows nothing. Any other code
     * hides the progress dialog and shows the response text in a snackbar. A thrown error hides it
     * and shows the error message.
     */
    private void getKycHistoryListFromServer(Long id, final String status, final String title) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi()
                .getIcmKycHistoryList(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<ICarememberKycHistoryList>>() {
                    @Override
                    public void call(B2BResponse<ICarememberKycHistoryList> kycHistoryListB2BResponse) {
                        if (kycHistoryListB2BResponse.getCode() == 200) {
                            if (kycHistoryListB2BResponse.getData() != null) {
                                showInfoDialog(kycHistoryListB2BResponse.getData(), status, title, false, null);
                            }
                        } else {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            MOVIMemberApp.getInstance().showSnackBarMessage(kycHistoryListB2BResponse.toString());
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
     * Returns without a request when there is no user. map runs after observeOn, so on the main
     * thread. Missing data becomes an error through the thrown exception, and the error handler
     * hides the progress dialog and shows the message.
     */
    private void loadICareMemberFromServer(UserModel currentUser) {
        if (currentUser == null) {
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog();
        // Kept so onDestroy can cancel a fetch that is still running.
        memberSubscription = ApiService.getB2BApi()
                .getICareMember(currentUser.getOrganizationId(), currentUser.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> member) {
                        if (member.getData() == null) {
                            throw new RuntimeException("iCareMember not found");
                        }

                        return member.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember member) {
                        // Stored in the app before setData runs, because setData reads the member
                        // from there and not from this callback.
                        MOVIMemberApp.getInstance().setICareMember(member);
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        setData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        // After unsubscribing, neither handler will run to hide the progress dialog, so it is
        // hidden here. When the fetch has already finished, the handlers have hidden it.
        if (memberSubscription != null && !memberSubscription.isUnsubscribed()) {
            memberSubscription.unsubscribe();
            MOVIMemberApp.getInstance().hideProgressDialog();
        }
        super.onDestroy();
    }

    /**
     * Returns the localized description for a step, or an empty string for an unknown step. A
     * non-empty history list overrides the step argument with its first item's step. When the list
     * gives no item, step must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    private String mapWorkFlowStep(ICarememberKycHistoryList kycHistoryList, String step) {

        String title = "";
        if (kycHistoryList != null && kycHistoryList.getItems() != null
                && !kycHistoryList.getItems().isEmpty()) {
            step = kycHistoryList.getItems().get(0)
                    .getStep();
        }

        switch (step) {
            case "application_form":
                title = getString(R.string.application_form_kyc_description);
                break;
            case "bank_authorization":
                title = getString(R.string.bank_authorization_kyc_description);
                break;
            case "organization_confirm":
                title = getString(R.string.organization_confirm_kyc_description);
                break;
            case "completed":
                title = getString(R.string.completed_kyc_description);
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    public String getScreenName() {
        // Returns a fixed name no matter what the fragment shows.
        return "iCare Member KYC Information";
    }
}
