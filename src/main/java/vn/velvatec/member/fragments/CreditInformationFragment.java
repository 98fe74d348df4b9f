/*
 * Shows the signed-in member's available credit and due amounts and lets them open help for each.
 * Loading is a chain: findViews reloads the user through MagentoService, on success the client
 * detail is fetched from the Mifos API off the main thread, and setCreditInfo then subtracts the
 * client's used amounts from the user's limits. The user and the ICareMember come from the
 * MOVIMemberApp singleton; when the member is missing, setCreditInfo fetches it from the B2B API,
 * stores it there and runs again. Only the client-detail request is kept as a Subscription, and it
 * is cancelled in onDestroy.
 */
package vn.velvatec.member.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Clicks on the three layouts are told apart by comparing the view with the stored fields, so
 * those fields must be bound before any click arrives.
 */
public class CreditInformationFragment extends BaseFragment implements View.OnClickListener {

    private View layoutCreditInformationContent;
    private LinearLayout layoutCreditLimitInformation;
    private LinearLayout layoutDueLimitInformation;

    private ProgressBar progressCreditInformation;

    private TextView tvAvailableCreditTitle;
    private TextView tvAvailableCreditAmount;
    private TextView btnTotalCreditAmountSupport;

    private TextView tvAvailableDueTitle;
    private TextView tvAvailableDueAmount;
    private TextView btnAvailableDueAmountSupport;

    private String fullName;

    private ICareMember iCareMember;

    /**
     * Stays 0 when there is no current user, and 0 is still passed to reloadUser.
     */
    private long userId = 0;

    /**
     * Limit minus used amount with no floor, so a limit of 5,000,000 with 6,000,000 used gives
     * -1,000,000.
     */
    private double availableCreditAmount;
    private double availableDueAmount;

    /**
     * Held so onDestroy can cancel the client-detail request; the B2B member request is not
     * stored.
     */
    private Subscription clientDetailSubscription;


    public static CreditInformationFragment newInstance() {
        return new CreditInformationFragment();
    }

    /**
     * Set only by a successful client-detail load; while it is null setCreditInfo counts both used
     * amounts as 0.
     */
    private Client client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view binding and the whole load chain happen only when the base class returns
        // no view, so a root it hands back is reused without reloading.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_credit_info, container, false);
            findViews();
        }
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.credit_information);
    }

    @Override
    public String getScreenName() {
        return "iCare Member Credit Information";
    }

    /**
     * Binds the views, then starts the load chain: reload the user, fetch the client detail, then
     * fill the amounts. The content opens the credit support list; the two limit rows explain
     * the limits.
     */
    private void findViews() {
        layoutCreditInformationContent = findViewById(R.id.layout_credit_information_content);
        layoutCreditLimitInformation = findViewById(R.id.layout_credit_limit_information);
        layoutDueLimitInformation = findViewById(R.id.layout_due_limit_information);
        progressCreditInformation = findViewById(R.id.progress_loading_credit_information);
        tvAvailableCreditTitle = findViewById(R.id.tv_available_credit_title);
        tvAvailableCreditAmount = findViewById(R.id.tv_available_credit_amount);
        btnTotalCreditAmountSupport = findViewById(R.id.btn_total_credit_amount_support);
        tvAvailableDueTitle = findViewById(R.id.tv_available_due_title);
        tvAvailableDueAmount = findViewById(R.id.tv_available_due_amount);
        btnAvailableDueAmountSupport = findViewById(R.id.btn_available_due_amount_support);

        layoutCreditInformationContent.setOnClickListener(this);
        layoutCreditLimitInformation.setOnClickListener(this);
        layoutDueLimitInformation.setOnClickListener(this);

        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getId();
        }

        loadUserDataFromServer(userId);
    }

    /**
     * Called from both client-detail callbacks and from the member load, so it may run more than
     * once; each run recomputes both amounts from the current user and client. Example: a credit
     * limit of 10,000,000 with 3,500,000 in use shows 6,500,000, formatted by
     * AppUtils.formatCurrency.
     */
    private void setCreditInfo() {
        iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember != null) {
            fullName = iCareMember.getFullName();
            UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
            double mifosTotalAmount = 0;
            double mifosTotalDue = 0;

            if (client != null) {
                mifosTotalAmount = client.getInstallment().getTotalUsingCreditAmount();
                mifosTotalDue = client.getInstallment().getTotalUsingDueAmount();
            }

            // A user with a zero credit limit, or no user at all, shows 0 even if the client
            // reports amounts in use, e.g. limit 0 with 200,000 used shows 0 rather than -200,000.
            if (user != null && user.getCreditLimit() != 0) {
                availableCreditAmount = user.getCreditLimit() - mifosTotalAmount;
            } else {
                availableCreditAmount = 0;
            }

            // The due amount is gated on the due limit. A zero due limit shows 0 for the due
            // amount.
            if (user != null && user.getDueLimit() != 0) {
                availableDueAmount = user.getDueLimit() - mifosTotalDue;
            } else {
                availableDueAmount = 0;
            }

            tvAvailableCreditAmount.setText(AppUtils.formatCurrency(availableCreditAmount, getContext()));
            tvAvailableDueAmount.setText(AppUtils.formatCurrency(availableDueAmount, getContext()));

            int orangeColor = getContext().getResources().getColor(R.color.colorPrimary);
            int dartColor = getContext().getResources().getColor(R.color.colorBlackBlue);

            // Titles are set and both support buttons hidden on every run, so a repeat call leaves
            // the same view state.
            tvAvailableCreditTitle.setText(R.string.available_credit_limit);
            tvAvailableCreditAmount.setTextColor(dartColor);
            btnTotalCreditAmountSupport.setVisibility(View.GONE);

            tvAvailableDueTitle.setText(R.string.available_due_limit);
            tvAvailableDueAmount.setTextColor(dartColor);
            btnAvailableDueAmountSupport.setVisibility(View.GONE);

        } else {
            // With no cached member the amounts are left untouched here; the fetch calls back into
            // this method once the member is stored, and does nothing if there is no current user.
            loadICareMemberFromServer(MOVIMemberApp.getInstance().getCurrentUser());
        }
    }

    /**
     * The LoginResponse itself is not read; the next step reads the current user again from the
     * app singleton. On failure the chain stops after showError and no client detail is requested.
     */
    private void loadUserDataFromServer(long userId) {
        MagentoService.getInstance().reloadUser(userId, new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                loadSummaryFromServer();
            }

            @Override
            public void onFailed(Throwable e) {
                showError(e.getMessage());
            }
        });

    }

    private void loadSummaryFromServer() {

        // Falls back to client id 0 when there is no current user; the request is still sent.
        long clientId = 0;

        if (MOVIMemberApp.getInstance().getCurrentUser() != null) {
            clientId = MOVIMemberApp.getInstance().getCurrentUser().getClientId();
        }
        // The request runs on a new thread and both callbacks run on the main thread, so they can
        // hide the progress bar and write to the views. Success stores the client before
        // setCreditInfo reads it.
        clientDetailSubscription = ApiService.getMifosApi().getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Client>() {
                    @Override
                    public void call(Client client) {
                        progressCreditInformation.setVisibility(View.GONE);
                        setClient(client);
                        setCreditInfo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the client field keeps whatever it held before, which is null
                        // on the first load, so the amounts are computed with nothing used.
                        progressCreditInformation.setVisibility(View.GONE);
                        setCreditInfo();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        if (v == layoutCreditInformationContent) {
            // Opens the issue list with CategoryId 4 in the bundle.
            Bundle bundle = new Bundle();
            bundle.putInt("CategoryId", 4);
            MOVIMemberApp.getInstance().startActivity(ListIssueActivity.class, bundle);
        } else if (v == layoutCreditLimitInformation) {
            // Both limit rows show an InformationDialog with their own message, on the current
            // activity's fragment manager under the tag "dialog".
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog informationDialog =
                    InformationDialog.newInstance(
                            getContext(),
                            getString(R.string.information),
                            getString(R.string.credit_limit_information), 0);
            informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
        } else if (v == layoutDueLimitInformation) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog informationDialog =
                    InformationDialog.newInstance(
                            getContext(),
                            getString(R.string.information),
                            getString(R.string.due_limit_information), 0);
            informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Builds a two-row list: the status with its first letter upper-cased, e.g. "pending" becomes
     * "Status: Pending", and one line per history entry with its status capitalised the same way
     * and its creation time. Returns early on a null list; status and each entry's status must be
     * non-empty, since charAt(0) is read.
     */
    private void showInfoDialog(ICarememberKycHistoryList listKcy, String status) {
        if (listKcy == null) return;
        List<ICarememberKycHistory> iCareMemberKycHistories = listKcy.getItems();
        String[] list = new String[2];
        list[0] = "Status: " + status.toUpperCase().charAt(0) + status.substring(1, status.length());
        String historyText = "";
        for (int i = 0; i < iCareMemberKycHistories.size(); i++) {
            String statusHistory = iCareMemberKycHistories.get(i).getStatus();
            statusHistory = statusHistory.toUpperCase().charAt(0) + statusHistory.substring(1, statusHistory.length());
            historyText += statusHistory
                    + " : " + Utils.formatDateTime(iCareMemberKycHistories.get(i).getCreateAt().getTime()) + "\n";
        }
        list[1] = historyText;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        TextView title = customView.findViewById(R.id.title);
        title.setText(R.string.information);
        title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(customView);
        builder.setItems(list, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        if (alert != null) {
            alert.show();
            // The width is set after show(), once the dialog window exists; the division runs
            // first, so a 1080-pixel screen gives 1080 / 4 * 3 = 810.
            WindowManager.LayoutParams params = alert.getWindow().getAttributes();
            params.width = MOVIMemberApp.getInstance().getScreenWidth() / 4 * 3;
            alert.getWindow().setAttributes(params);
        }
    }

    /**
     * Shows the app's progress dialog and hides it on both paths. A response without data is
     * turned into an error by the map step, so the error path only hides the progress and the
     * amounts are not filled.
     */
    private void loadICareMemberFromServer(UserModel userModel) {
        if (userModel == null) return;
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi()
                .getICareMember(userModel.getOrganizationId(), userModel.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        if (iCareMemberB2BResponse.getData() == null)
                            throw new RuntimeException("iCareMember not found");
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        // The member is stored before setCreditInfo runs, so its null check passes
                        // this time and it does not fetch again.
                        MOVIMemberApp.getInstance().setICareMember(iCareMember);
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        setCreditInfo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Must be called before setCreditInfo for the new amounts to be used, as the success callback
     * does.
     */
    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public void onDestroy() {
        // Null when the client-detail request never started, e.g. when reloadUser failed or has
        // not answered; unsubscribing keeps its callbacks from touching views after destruction.
        if (clientDetailSubscription != null) {
            clientDetailSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
