/*
 * Shows a customer's installment loan summary (total balance, total payable amount, earliest due
 * date) above a two-tab pager of installment orders and payment history. Loading runs as a chain:
 * getData starts getInstallmentSummary, whose success fills the header in bindInstallmentSummary,
 * and that method calls getInstallmentOrders. getInstallmentOrders fetches one order per upcoming
 * repayment and, once every request has answered, calls bindInstallmentOrders to build the tabs
 * and pager. A summary failure skips straight to bindInstallmentOrders, so the tabs appear even
 * with no orders. The top progress bar is shared by these steps and by the pager adapter, through
 * the listener made in setData. Clicks open a payment guide in the browser or information dialogs.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.MoviClient;
import vn.velvatec.core.models.mobilegateway.MoviNextRepayment;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviInstallmentPaymentPagerAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;

public class MoviInstallmentPaymentActivity extends BaseActivity {

    private MoviClient client;
    /**
     * Created in the constructor so it is non-null before any callback runs. It is only ever
     * appended to by order responses and is handed to each new pager adapter.
     */
    private List<Order> installmentOrders;

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearProgressIndicator lpiTop;
    private View layoutInstallmentTotal;
    private View layoutInstallmentPayableAmountTitle;
    private TextView tvInstallmentTotalAmountValue;
    private TextView tvInstallmentDueDate;
    private TextView tvInstallmentPayableAmountValue;
    private ConstraintLayout layoutInstallmentPayable;
    private ConstraintLayout layoutPayNow;
    private ViewPager2 vpInstallmentPaymentDetail;
    private TabLayout tabLayoutInstallmentPayment;
    private MoviInstallmentPaymentPagerAdapter pagerAdapter;
    private List<String> tabLabelList;

    private MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener;

    private int selectedTab = 0;
    private int page = 1;
    private boolean issue;

    public MoviInstallmentPaymentActivity() {
        installmentOrders = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the app's current activity before any view is set up.
        MOVIMemberApp.getInstance().setCurrentActivity(this);

        // Built before the views exist because bindInstallmentOrders uses its size for the tab
        // count and its entries as labels. Index 0 is the orders tab, which starts selected.
        tabLabelList = Arrays.asList(
                getString(R.string.installment_order),
                getString(R.string.payment_history)
        );

        setContentView(R.layout.activity_installment_payment);
        findViews();
        setData();
        getData();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        lpiTop = findViewById(R.id.lpi_top);
        layoutInstallmentTotal = findViewById(R.id.layout_installment_total);
        layoutInstallmentPayableAmountTitle = findViewById(R.id.layout_installment_payable_amount_title);
        vpInstallmentPaymentDetail = findViewById(R.id.vp_installment_payment_detail);
        tabLayoutInstallmentPayment = findViewById(R.id.tab_layout_installment_payment);
        tvInstallmentTotalAmountValue = findViewById(R.id.tv_installment_total_amount_value);
        tvInstallmentDueDate = findViewById(R.id.tv_installment_due_date);
        tvInstallmentPayableAmountValue = findViewById(R.id.tv_installment_payable_amount_value);
        layoutInstallmentPayable = findViewById(R.id.layout_installment_payable);
        layoutPayNow = findViewById(R.id.layout_pay_now);

        // All these views share the onClick below, which tells them apart by identity.
        ivBack.setOnClickListener(this);
        tvTitle.setText(R.string.installment_payment_navigation_title);
        layoutInstallmentTotal.setOnClickListener(this);
        layoutInstallmentPayableAmountTitle.setOnClickListener(this);
        layoutPayNow.setOnClickListener(this);
    }

    private void setData() {
        // The pager adapter receives this listener. Only the data begin and finish events act,
        // toggling the same top progress bar.
        moviInstallmentPaymentActivityListener = new MoviInstallmentPaymentActivityListener() {
            @Override
            public void onBeginGetData() {
                setLoadingProgress(View.VISIBLE);
            }

            @Override
            public void onFinishGetData() {
                setLoadingProgress(View.GONE);
            }

            @Override
            public void onItemTouch() {

            }

            @Override
            public void onClick() {

            }
        };
    }

    private void getData() {
        getInstallmentSummary();
    }

    private void getInstallmentSummary() {
        // Shown here and hidden later by whichever branch of the chain finishes loading.
        setLoadingProgress(View.VISIBLE);
        MobileGatewayLoanService.getInstance().getLoanSummary(new Callback<MoviClient>() {
            @Override
            public void onSuccess(MoviClient model) {
                // Success does not hide the progress bar, because the chain continues into the
                // order requests.
                client = model;
                bindInstallmentSummary();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // On failure the payable section is hidden and the tabs are still built from the
                // order list, which is empty at this point.
                setLoadingProgress(View.GONE);
                layoutInstallmentPayable.setVisibility(View.GONE);
                bindInstallmentOrders();
                throwable.printStackTrace();
            }
        });
    }

    private void bindInstallmentSummary() {
        if (client != null && client.getInstallment() != null) {
            tvInstallmentTotalAmountValue.setText(AppUtils.formatCurrency(client.getInstallment().getTotalLoanBalance(), this));

            // Only a positive balance shows the payable section. For example, repayments of 100
            // due on a later date and 50 due on an earlier date give a payable amount of 150 and
            // the earlier due date. The strict > keeps the first of equal dates, and an empty list
            // leaves the due date text unset and shows 0.
            if (client.getInstallment().getTotalLoanBalance() > 0) {
                double payableAmount = 0;
                MoviNextRepayment payDate = null;

                // Sum all upcoming repayments and keep the earliest due one
                for (int i = 0; i < client.getInstallment().getNextRepayments().size(); i++) {
                    if (payDate == null || payDate.getDueDateToCompare() > client.getInstallment().getNextRepayments().get(i).getDueDateToCompare()) {
                        payDate = client.getInstallment().getNextRepayments().get(i);
                    }

                    payableAmount += client.getInstallment().getNextRepayments().get(i).getAmount();
                }

                if (payDate != null) {
                    tvInstallmentDueDate.setText(
                            getString(R.string.please_pay_before_date, payDate.getDueDateString())
                    );
                }
                tvInstallmentPayableAmountValue.setText(AppUtils.formatCurrency(payableAmount, this));
            } else {
                // A zero or negative balance hides the payable section and progress, but orders
                // are still fetched below.
                setLoadingProgress(View.GONE);
                layoutInstallmentPayable.setVisibility(View.GONE);
            }

            getInstallmentOrders();
        } else {
            // Without installment data the header is hidden. getInstallmentOrders then finds no
            // repayments and binds the empty order list directly.
            layoutInstallmentPayable.setVisibility(View.GONE);
            setLoadingProgress(View.GONE);
            getInstallmentOrders();
        }
    }

    /**
     * Sends one request per repayment. Orders are appended in the order the responses complete,
     * not in repayment order. The tabs are built only when every request has answered, whether it
     * succeeded or failed.
     */
    private void getInstallmentOrders() {
        // With no repayments there is nothing to wait for, so the else branch binds at once.
        if (client != null && client.getInstallment() != null
                && client.getInstallment().getNextRepayments().size() > 0) {
            // A one-element array serves as a counter the anonymous callbacks can change. With
            // three repayments where two succeed and one fails, the third response to arrive sees
            // the count reach 3 and binds two orders.
            final int[] responseCount = {0};
            for (int i = 0; i < client.getInstallment().getNextRepayments().size(); i++) {
                MoviNextRepayment nextRepayment = client.getInstallment().getNextRepayments().get(i);
                MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(nextRepayment.getOrderId(), new Callback<Order>() {
                    @Override
                    public void onSuccess(Order order) {
                        // Each order is tagged with its repayment's amount and a due date text
                        // that includes the day name, for display in the pager.
                        order.setPayableAmount(nextRepayment.getAmount());
                        order.setNextDueDate(
                                getString(R.string.full_date_statement, AppUtils.getDayName(nextRepayment.getDueDateAsDate(), MoviInstallmentPaymentActivity.this), nextRepayment.getDueDateString())
                        );
                        installmentOrders.add(order);
                        responseCount[0]++;
                        // The target is the repayment count read when each response arrives, so
                        // only the last response triggers the bind.
                        if (responseCount[0] == client.getInstallment().getNextRepayments().size()) {
                            setLoadingProgress(View.GONE);
                            bindInstallmentOrders();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Each failure hides the progress bar even while other requests are
                        // pending. It adds no order but still counts toward the total.
                        setLoadingProgress(View.GONE);
                        throwable.printStackTrace();
                        responseCount[0]++;
                        if (responseCount[0] == client.getInstallment().getNextRepayments().size()) {
                            bindInstallmentOrders();
                        }
                    }
                });
            }
        } else {
            bindInstallmentOrders();
        }
    }

    private void bindInstallmentOrders() {
        // Removing the tabs first means a repeated bind still ends with one tab per label.
        tabLayoutInstallmentPayment.removeAllTabs();
        for (int i = 0; i < tabLabelList.size(); i++) {
            tabLayoutInstallmentPayment.addTab(tabLayoutInstallmentPayment.newTab());
        }

        // A new adapter is made on each bind with the current order list.
        pagerAdapter = new MoviInstallmentPaymentPagerAdapter(this, this, installmentOrders, moviInstallmentPaymentActivityListener);
        vpInstallmentPaymentDetail.setAdapter(pagerAdapter);
        for (int i = 0; i < tabLayoutInstallmentPayment.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayoutInstallmentPayment.getTabAt(i);
            if (tab != null) {
                // Only the first tab's custom view is styled as selected at start, matching the
                // pager's initial page.
                tab.setCustomView(pagerAdapter.getTabView(i == 0, tabLabelList.get(i)));
            }
        }

        // Tab taps move the pager, and the page callback below selects the tab and restyles every
        // custom view. Together they keep the tabs and pages in step whichever one the user
        // touches.
        tabLayoutInstallmentPayment.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                vpInstallmentPaymentDetail.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });

        vpInstallmentPaymentDetail.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayoutInstallmentPayment.selectTab(tabLayoutInstallmentPayment.getTabAt(position));
                for (int i = 0; i < tabLayoutInstallmentPayment.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayoutInstallmentPayment.getTabAt(i);
                    if (tab != null) {
                        boolean tabIsSelected = i == position;
                        View tabView = tab.getCustomView();
                        if (tabView != null) {
                            pagerAdapter.setTabView(MoviInstallmentPaymentActivity.this, tabView, tabIsSelected);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The two information branches differ only in title and description string, both rendered
        // from HTML in legacy mode under the same fragment tag.
        if (v == ivBack) {
            finish();
        } else if (v == layoutPayNow) {
            AppUtils.openBrowser(this, "https://payments.example/guide-payment/");
        } else if (v == layoutInstallmentTotal) {
            ActionDialog actionDialog = ActionDialog.newInstance(
                    this,
                    R.drawable.ic_action_dialog_information,
                    getString(R.string.total_installment_amount),
                    null,
                    HtmlCompat.fromHtml(getString(R.string.total_installment_amount_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                    getString(R.string.close), 0,
                    null,
                    0,
                    null,
                    ActionDialog.Type.NORMAL
            );
            actionDialog.show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutInstallmentPayableAmountTitle) {
            ActionDialog actionDialog = ActionDialog.newInstance(
                    this,
                    R.drawable.ic_action_dialog_information,
                    getString(R.string.total_payable_amount),
                    null,
                    HtmlCompat.fromHtml(getString(R.string.total_payable_amount_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                    getString(R.string.close), 0,
                    null,
                    0,
                    null,
                    ActionDialog.Type.NORMAL
            );
            actionDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    public void bindOrderStatus(Order item) {
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the top progress
     * bar.
     */
    public void setLoadingProgress(int visibility) {
        lpiTop.setVisibility(visibility);
    }

    public void displayByIsViewingDetail() {
    }

    @Override
    public String getScreenName() {
        return "MoviInstallmentPaymentScreen";
    }


    /**
     * Callbacks the pager adapter can send back to this screen. Only onBeginGetData and
     * onFinishGetData have an effect here.
     */
    public interface MoviInstallmentPaymentActivityListener {
        void onBeginGetData();

        void onFinishGetData();

        void onItemTouch();

        void onClick();
    }
}
