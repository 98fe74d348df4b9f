/*
 * Shows one order, fetched by the increment id passed in the intent. Below the id and total it
 * shows tabs that depend on the kind of order, plus confirm, options and write-note buttons. A
 * load runs getOrderById. For loan orders it then fetches the I-Care member and the loan
 * application form. Every path ends in handlerNormalOrder and setData, which rebuilds the pager.
 * Confirming goes through AppUtils.checkConfirmOrder and then a passcode screen whose PIN returns
 * via onActivityResult to actionConfirmOrder. Leaving hands the latest order back as the result
 * and posts dashboard and registration-form refresh events.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.LoanApplicationForm;
import vn.velvatec.core.models.b2b.LoanFormStatus;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.QuestionDialogFragment;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.OrderDetailRefreshEvent;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.fragments.AirTicketRepaymentFragment;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.CashAdvanceRepaymentFragment;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.fragments.ProductInfoFragment;
import vn.velvatec.member.fragments.RepaymentFragment;
import vn.velvatec.member.fragments.ShipmentFragment;
import vn.velvatec.member.fragments.SupportFragment;
import vn.velvatec.member.fragments.TopupRepaymentFragment;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvOrderId, tvPrice;
    /**
     * Latest order given to setData, and null until the first load succeeds. onClick,
     * authentication, setTenor and the pager adapter all dereference it, so they depend on a load
     * having finished.
     */
    private Order order;
    /**
     * Read once from the "IncrementId" extra. Every reload and the long-press copy on the order id
     * use it.
     */
    private String incrementId;
    private TextView btnWriteNote, btnConfirm;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SwipeRefreshLayout layoutRefresh;
    /**
     * issue and changeStatus come from intent extras and only choose which page setData opens on.
     */
    private boolean issue;
    private boolean changeStatus;
    /**
     * When true, the next setData tracks the confirmed order and shows a one-time success or
     * question dialog. actionConfirmOrder sets it again after a confirmation succeeds.
     */
    private boolean isNewOrder;
    /**
     * -1 means no tenor yet. While it is -1, setData does not make the confirm button visible.
     * setTenor reveals the button, and the value is passed to the disbursement contract for cash
     * advances.
     */
    private int tenor = -1;
    /**
     * Both are fetched only for loan orders. If a fetch fails during a refresh, the field keeps
     * the value from an earlier load.
     */
    private ICareMember iCareMember;
    private LoanApplicationForm loanApplicationForm;
    private LinearLayout cancelReasonLayout;
    private TextView cancelReason;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.order_details);
        setContentView(R.layout.activity_order_detail);
        incrementId = getIntent().getStringExtra("IncrementId");
        issue = getIntent().getBooleanExtra("Issue", false);
        changeStatus = getIntent().getBooleanExtra("ChangeStatus", false);
        isNewOrder = getIntent().getBooleanExtra("NewOrder", false);
        findViews();
        // FIRST_LOAD shows the full-screen progress. A failure then becomes an error screen with a
        // retry action.
        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled child screen changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppUtils.REQUEST_CODE_REVIEW:
                    loadDataFromServer(LoadingMode.REFRESH);
                    break;
                // A result with Type "reduce" jumps back to the first page and reloads. Any other
                // Type, or no data, does nothing.
                case 10:
                    if (data != null) {
                        if ("reduce".equalsIgnoreCase(data.getStringExtra("Type"))) {
                            if (viewPager != null) viewPager.setCurrentItem(0);
                            loadDataFromServer(LoadingMode.REFRESH);
                        }
                    }
                    break;
                case 61:
                    InformationDialog dialog = InformationDialog.newInstance(this, null, getString(R.string.order_success_content), 0);
                    dialog.show(getSupportFragmentManager(), "dialog");
                    break;
                // Both codes carry the PIN entered on the passcode screen. The Handler is built on
                // the main thread, so the confirmation runs there 150 ms later.
                case 7:
                case 20:
                    String pinCode = data.getStringExtra("PinCode");
                    new Handler().postDelayed(() -> actionConfirmOrder(pinCode), 150L);
                    break;
                // Returned by NewTermLoanActivity when confirming a term loan. Marking this
                // activity RESULT_OK tells its own caller that the order changed.
                case 46:
                    loadDataFromServer(LoadingMode.REFRESH);
                    setResult(RESULT_OK);
                    break;
                // Starts the passcode authentication again after a 150 ms delay.
                case 56:
                    new Handler().postDelayed(this::authentication, 150L);
                    break;

                // Any other code, including 47 from the loan form update screen, simply reloads
                // the order.
                default:
                    loadDataFromServer(LoadingMode.REFRESH);
                    break;

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOrderRefreshEvent(OrderRefreshEvent event) {
        // The spinner is switched on here as well, because the reload may come from an event
        // rather than a swipe.
        layoutRefresh.setRefreshing(true);
        loadDataFromServer(LoadingMode.REFRESH);
    }

    /**
     * Tải dữ liệu từ server
     *
     * @param mode loại tải dữ liệu, lần đầu load - hay refesh
     */
    private void loadDataFromServer(final LoadingMode mode) {
        // The mode only decides which loading indicator to show now, and later how success and
        // failure are presented.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
        }
        MagentoService.getInstance().getOrderById(incrementId, new Callback<Order>() {
            @Override
            public void onSuccess(Order result) {
                // A positive loan application id sends the order down the loan path. That path
                // fetches two more objects in sequence before rendering.
                if (result.getLoanApplicationId() > 0) {
                    // Loan orders also need the I-Care member and loan application form
                    getICareMemberFromServer(mode, result);
                } else {
                    handlerNormalOrder(mode, result);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // On the first load, the retry button starts a fresh first load. On a refresh, the
                // content already on screen stays and only a snackbar reports the error.
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Common final step for every successful fetch, whether or not the extra loan data arrived. A
     * refresh also posts OrderDetailRefreshEvent with the new order to EventBus subscribers before
     * setData rebuilds the views.
     */
    private void handlerNormalOrder(LoadingMode mode, Order result) {
        switch (mode) {
            case FIRST_LOAD:
                showContent();
                break;
            case REFRESH:
                layoutRefresh.setRefreshing(false);
                EventBus.getDefault().post(new OrderDetailRefreshEvent(result));
                break;
        }
        setData(result);
    }

    /**
     * Lay I-Care Member
     *
     * @param mode
     * @param order
     */
    private void getICareMemberFromServer(final LoadingMode mode, final Order order) {
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        // The member is looked up by the current user's organization id and user id.
        long organizationId = currentUser.getOrganizationId(), id = currentUser.getId();
        B2BService.getInstance().getICareMember(organizationId, id, new Callback<ICareMember>() {
            @Override
            public void onSuccess(ICareMember result) {
                iCareMember = result;
                getLoanApplicationForm(mode, order);
            }

            @Override
            public void onFailed(Throwable e) {
                // A failure still renders the order. The loan form is then not requested, and
                // iCareMember keeps any earlier value.
                handlerNormalOrder(mode, order);
            }
        });
    }

    /**
     * lay LoanApplicationFormMember
     */
    private void getLoanApplicationForm(final LoadingMode mode, final Order order) {
        B2BService.getInstance().getLoanApplicationForm(order.getLoanApplicationId(),
                new Callback<LoanApplicationForm>() {
                    @Override
                    public void onSuccess(LoanApplicationForm result) {
                        loanApplicationForm = result;
                        handlerNormalOrder(mode, order);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // As with the member lookup, a failure falls through to rendering, so
                        // loanApplicationForm may stay null.
                        handlerNormalOrder(mode, order);
                    }
                });
    }

    /**
     * Set data
     *
     * @param order
     */
    private void setData(Order order) {

        // Clearing both the field and the intent extra keeps later refreshes from repeating the
        // tracking and dialog. It also stops a re-created activity that reads the same intent from
        // doing so.
        if (isNewOrder) {
            GoogleAnalyticsService.getInstance().trackingConfirmOrder(order);
            if (order.isCashAdvance()) {
                String documentUrl = "";
                // documentUrl stays empty unless the cash advance info exists and carries a
                // non-empty URL.
                if (order.getCashAdvanceInfo() != null && order.getCashAdvanceInfo().getDocumentUrl() != null && !order.getCashAdvanceInfo().getDocumentUrl().isEmpty()) {
                    documentUrl = order.getCashAdvanceInfo().getDocumentUrl();
                }
                // Copied into an effectively final local so the lambda below can capture it.
                String finalDocumentUrl = documentUrl;
                new Handler().postDelayed(() -> {
                    QuestionDialogFragment dialog = QuestionDialogFragment.newInstance(OrderDetailActivity.this, order.getId(), finalDocumentUrl);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }, 200);
            } else {
                InformationDialog dialog = InformationDialog.newInstance(getBaseContext(), null, getString(R.string.order_success_content), 0);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
            isNewOrder = false;
            getIntent().putExtra("NewOrder", false);
        }
        tvOrderId.setText(getString(R.string.format_order_id, order.getIncrementId()));
        tvPrice.setText(AppUtils.formatCurrency(order.getGrandTotal(), this));
        // This assignment must come before the adapter is built, because the
        // OrderDetailPagerAdapter constructor reads this.order.
        this.order = order;

        // A new adapter is created on every load, so the tab set always matches the current order.
        OrderDetailPagerAdapter adapter = new OrderDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. Each tab then gets the
        // icon-and-title view from getTabView at the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // issue takes precedence over changeStatus. With neither set, the pager stays on its first
        // page.
        if (issue) viewPager.setCurrentItem(3);
        else if (changeStatus) {
            viewPager.setCurrentItem(2);
        }

        // Loan orders and pending orders get the button, labelled options or confirm. For example,
        // a pending non-loan order with tenor -1 is not shown here, and setTenor reveals it later.
        // Other orders always hide the button.
        if (order.getLoanApplicationId() > 0 || order.getStatus() == Status.pending) {
            if (tenor != -1) btnConfirm.setVisibility(View.VISIBLE);
            if (order.getLoanApplicationId() > 0)
                btnConfirm.setText(R.string.options);
            else btnConfirm.setText(R.string.confirm);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }

        // Only delivered non-loan orders show the write-note button. Nothing here hides it again
        // after a later load.
        if (order.getLoanApplicationId() == 0 && order.getStatus() == Status.delivered) {
            btnWriteNote.setVisibility(View.VISIBLE);
        }
        // The bank's reason is shown only for cash advance orders whose info has a non-empty
        // bankReason.
        if (order.isCashAdvance() && order.getCashAdvanceInfo() != null && Utils.isNotEmpty(order.getCashAdvanceInfo().getBankReason())) {
            cancelReasonLayout.setVisibility(View.VISIBLE);
            cancelReason.setText(order.getCashAdvanceInfo().getBankReason());
        }
        this.order = order;
    }

    /**
     * Tìm các views
     */
    private void findViews() {
        tvOrderId = findViewById(R.id.tv_order_id);
        tvPrice = findViewById(R.id.tv_price);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnWriteNote = findViewById(R.id.btn_write_note);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        // The adapter never holds more than four pages, so a limit of 4 keeps every tab's fragment
        // alive while swiping.
        viewPager.setOffscreenPageLimit(4);

        layoutRefresh.setOnRefreshListener(() -> loadDataFromServer(LoadingMode.REFRESH));

        // A long press copies the raw increment id and confirms with a snackbar. Returning true
        // consumes the event.
        tvOrderId.setOnLongClickListener(view -> {
            MOVIMemberApp.getInstance().copyText(incrementId);
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.copy_order_id_successfully));
            return true;
        });
        btnWriteNote.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        cancelReasonLayout = findViewById(R.id.cancel_reason_layout);
        cancelReason = findViewById(R.id.cancel_reason);
    }

    @Override
    public void onBackPressed() {
        // The order may still be null if no load succeeded. The same result and events are sent by
        // the toolbar home button below.
        Intent data = new Intent();
        data.putExtra("Order", order);
        setResult(RESULT_OK, data);

        EventBus.getDefault().post(new DashboardRefreshEvent(new DashboardFragment()));
        EventBus.getDefault().post(new RegistrationFormEvent());
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            data.putExtra("Order", order);
            setResult(RESULT_OK, data);

            EventBus.getDefault().post(new DashboardRefreshEvent(new DashboardFragment()));
            EventBus.getDefault().post(new RegistrationFormEvent());

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Opens the review screen for the first sale item. Orders without sale items do nothing.
        if (view == btnWriteNote) {
            if (Utils.isNotEmpty(order.getSaleItems())) {
                Bundle bundle = new Bundle();
                bundle.putLong("ProductId", order.getSaleItems().get(0).getId());
                MOVIMemberApp.getInstance().startActivityForResult(ReviewActivity.class, bundle, AppUtils.REQUEST_CODE_REVIEW);
            }
        } else if (view == btnConfirm) {
            // Loan orders open the options list. Other orders must pass checkConfirmOrder first.
            // Cash advances then show the disbursement contract with the current tenor, and every
            // other order goes to passcode authentication.
            if (order.getLoanApplicationId() > 0) {
                showDialogOptionsTermLoan();
            } else {
                AppUtils.checkConfirmOrder(this, order, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (order.isCashAdvance()) {
                            // Uses the price of the first sale item, or 0 when there are no sale
                            // items.
                            AppUtils.showCustomersDisbursementContract(Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().get(0) != null ? order.getSaleItems().get(0).getPrice() : 0,
                                    tenor, "Action");
                        } else {
                            authentication();
                        }
                    }

                    // Failure of the check is left to checkConfirmOrder, and nothing further
                    // happens here.
                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
            }
        }
    }

    /**
     * Sends the user's phone (empty when no user is signed in), a freshly generated verification
     * code and the increment id. Request code 20 routes the returned PIN through onActivityResult
     * into actionConfirmOrder.
     */
    private void authentication() {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();

        String code = Utils.generateVerificationCode();
        Bundle bundle = new Bundle();
        bundle.putString("Phone", user != null ? user.getTelephone(): "");
        bundle.putString("VerificationCode", code);
        bundle.putString("OrderId", order.getIncrementId());
        MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
    }

    /**
     * Builds a list of options whose length varies. Confirm appears only for pending orders.
     * Update appears when the current member created the form and it is pending or returned to the
     * requestor, and view appears otherwise. Messages always appears. For example, a non-pending
     * order whose form someone else created yields view form then messages.
     */
    private void showDialogOptionsTermLoan() {
        final List<String> data = new ArrayList<>();
        if (order.getStatus() == Status.pending) {
            data.add(getString(R.string.confirm_term_loan));
        }
        if (loanApplicationForm != null && loanApplicationForm.getCreatedBy() == iCareMember.getId() && (loanApplicationForm.getStatus() == LoanFormStatus.pending || loanApplicationForm.getStatus() == LoanFormStatus.returned_to_requestor)) {
            data.add(getString(R.string.update_loan_application_form));
        } else {
            data.add(getString(R.string.view_loan_application_form));
        }

        data.add(getString(R.string.view_messages));
        new AlertDialog.Builder(this)
                .setTitle(R.string.options)
                .setItems(data.toArray(new String[data.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // Because the list length varies, the choice is matched by its text rather
                        // than by index.
                        String selectedText = data.get(which);
                        if (selectedText.equalsIgnoreCase(getString(R.string.confirm_term_loan))) {
                            // The order must pass checkConfirmOrder again. NewTermLoanActivity is
                            // then opened as Type 3, and its result arrives under code 46.
                            AppUtils.checkConfirmOrder(OrderDetailActivity.this, order, new Callback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Type", 3);
                                    bundle.putSerializable("Order", order);
                                    bundle.putSerializable("ICareMember", iCareMember);
                                    bundle.putSerializable("LoanApplicationForm", loanApplicationForm);
                                    MOVIMemberApp.getInstance().startActivityForResult(NewTermLoanActivity.class, bundle, 46);
                                }

                                @Override
                                public void onFailed(Throwable e) {

                                }
                            });
                        } else if (selectedText.equalsIgnoreCase(getString(R.string.update_loan_application_form))) {
                            // Type 1 opens the form for editing. Code 47 falls to the default
                            // branch, which reloads the order.
                            Bundle bundle = new Bundle();
                            bundle.putInt("Type", 1);
                            bundle.putSerializable("ICareMember", iCareMember);
                            bundle.putSerializable("LoanApplicationForm", loanApplicationForm);
                            MOVIMemberApp.getInstance().startActivityForResult(NewTermLoanActivity.class, bundle, 47);
                        } else if (selectedText.equalsIgnoreCase(getString(R.string.view_loan_application_form))) {
                            // Type 2 only shows the form, so no result is awaited.
                            Bundle bundle = new Bundle();
                            bundle.putInt("Type", 2);
                            bundle.putSerializable("ICareMember", iCareMember);
                            bundle.putSerializable("LoanApplicationForm", loanApplicationForm);
                            MOVIMemberApp.getInstance().startActivity(NewTermLoanActivity.class, bundle);
                        } else if (selectedText.equalsIgnoreCase(getString(R.string.view_messages)) && iCareMember != null && loanApplicationForm != null) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("ICareMemberId", iCareMember.getId());
                            bundle.putString("FullName", iCareMember.getFullName());
                            bundle.putLong("LoanApplicationFormId", loanApplicationForm.getId());
                            MOVIMemberApp.getInstance().startActivity(CommentLoanFormActivity.class, bundle);
                        }
                    }
                })
                .show();
    }

    private void actionConfirmOrder(String pinCode) {
        // A blocking progress dialog covers the network call and is hidden on both outcomes.
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().confirmOrder(order.getId(), order.getIncrementId(), pinCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Setting isNewOrder makes the refreshed setData run the confirmation tracking and
                // show the success dialog.
                isNewOrder = true;
                loadDataFromServer(LoadingMode.REFRESH);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                // Even after a failure the order is reloaded, so the screen reflects the server's
                // current status.
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });
    }

    /**
     * Keeps three parallel lists: fragments, titles and icons. Every add must touch all three in
     * the same order, because getTabView reads the title and icon at the page's position.
     */
    private class OrderDetailPagerAdapter extends FragmentStatePagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> tabTitles = new ArrayList<>();
        private final List<Integer> imageResId = new ArrayList<>();

        private OrderDetailPagerAdapter(FragmentManager fm) {
            super(fm);
            Product product = null;
            Product serviceProduct = null;
            // The first sale item is the product and the second, if present, is the service
            // product. Both stay null when there are no sale items.
            if (Utils.isNotEmpty(order.getSaleItems())) {
                product = order.getSaleItems().get(0);
                if (order.getSaleItems().size() > 1) serviceProduct = order.getSaleItems().get(1);
            }
            boolean isTopUp = order.isTopUp(OrderDetailActivity.this);
            boolean isCashAdvance = order.isCashAdvance();
            int orderType = order.getOrderType();
            // The repayment page variant is chosen in this order: top-up, then cash advance, then
            // order type 3, then the default.
            if (isTopUp) {
                fragments.add(TopupRepaymentFragment.newInstance(order));
            } else if (isCashAdvance) {
                fragments.add(CashAdvanceRepaymentFragment.newInstance(order));
            } else if (orderType == 3) {
                fragments.add(AirTicketRepaymentFragment.newInstance(order));

            } else {
                fragments.add(RepaymentFragment.newInstance(order));
            }
            tabTitles.add(getString(R.string.repayment));
            imageResId.add(R.drawable.ic_m_icon_10);

            // Top-up and cash advance orders never pass a service product, even when a second sale
            // item exists.
            fragments.add(ProductInfoFragment.newInstance(product, (isTopUp || isCashAdvance) ? null : serviceProduct));
            tabTitles.add(getString(R.string.product));
            imageResId.add(R.drawable.ic_m_icon_07);

            // The shipment page exists only for orders on the default repayment path. A cash
            // advance order therefore has three pages: repayment, product and support.
            if (!isTopUp && !isCashAdvance && orderType != 3) {
                fragments.add(ShipmentFragment.newInstance(order));
                tabTitles.add(getString(R.string.shipment));
                imageResId.add(R.drawable.ic_m_icon_35);
            }

            fragments.add(SupportFragment.newInstance(order));
            tabTitles.add(getString(R.string.support));
            imageResId.add(R.drawable.ic_m_icon_11);

        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View getTabView(int position) {
            // Inflated without a parent, because TabLayout attaches it as the tab's custom view.
            View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.item_order_detail_tab, null, false);
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(tabTitles.get(position));
            ImageView imgView = view.findViewById(R.id.imgView);
            imgView.setImageResource(imageResId.get(position));
            return view;
        }
    }

    /**
     * Applies the same visibility rule as setData, and runOnUiThread lets it be called from any
     * thread. It reads order, so it must not run before a load has succeeded.
     */
    public void setTenor(int tenor) {
        this.tenor = tenor;
        if (order.getLoanApplicationId() > 0 || order.getStatus() == Status.pending) {
            runOnUiThread(() -> btnConfirm.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public String getScreenName() {
        return "OrderDetailScreen";
    }

}
