/*
 * Shows the details of one order passed in the launching intent: a colored status label, a
 * collapsible price breakdown, and a tabbed pager that is built only after the order's loan has
 * been fetched. onCreate builds the tab labels, reads the order, looks up the views and then calls
 * setData, which binds the status, shows a loading dialog and requests the loan. The loan callback
 * creates one tab per label and the pager adapter, then adds two listeners that keep tab and page
 * selection in step. A single onClick handles every click: it finishes the screen, toggles
 * isViewingDetail and redraws the breakdown, or fetches the status history and shows it in a
 * dialog.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.OrderStatusItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderDetailPagerAdapter;
import vn.velvatec.member.dialogs.OrderStatusHistoryDialog;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;

public class MoviOrderDetailActivity extends BaseActivity {
    /**
     * Read once from the intent in onCreate and shared by setData, onClick and
     * displayByIsViewingDetail; it is also handed to the pager adapter.
     */
    private Order order;
    /**
     * Labels in tab order; the index of each label is the index of the tab it is drawn on, so its
     * size sets how many tabs are created.
     */
    private List<String> tabLabelList;

    /**
     * Stays null until the loan request succeeds; the page callback that reads it is only
     * registered after it has been assigned.
     */
    private MoviOrderDetailPagerAdapter pagerAdapter;

    private MoviOrderDetailActivityListener moviOrderDetailActivityListener;

    private TabLayout tabLayoutOrderFilter;

    private ImageView ivBack;

    private TextView tvTitle;

    private ViewPager2 vpOrderDetail;

    private ImageView ivOrderType;
    private ImageView ivProductImage;
    private ImageView ivInstallmentImage;
    private TextView tvOrderStatus;
    private TextView tvOrderNumber;
    private TextView tvOrderCreatedAt;
    private TextView tvRepaymentStatus;
    private TextView tvOrderType;
    private TextView tvProductName;
    private TextView tvPriceCalculation;
    private TextView tvInstallmentTenor;
    private TextView tvEmi;
    private TextView tvProductPriceValue;
    private TextView tvDiscountAmountValue;
    private TextView tvInstallmentFeeValue;
    private TextView tvInsuranceFeeValue;
    private TextView tvAdminFeeValue;
    private TextView tvShippingFeeValue;
    private TextView tvTotalAmountValue;
    private ImageView ivViewDetail;
    private TextView tvViewDetail;
    private ImageView ivTotalAmountHelp;
    private View viewDivider1;

    private ConstraintLayout layoutInstallmentInfo;
    private ConstraintLayout layoutTotalAmountTitle;
    private ConstraintLayout layoutProductPrice;
    private ConstraintLayout layoutDiscount;
    private ConstraintLayout layoutInstallmentFee;
    private ConstraintLayout layoutInsuranceFee;
    private ConstraintLayout layoutAdminFee;
    private ConstraintLayout layoutShippingFee;
    private ConstraintLayout layoutTotalAmountDescription;
    private ConstraintLayout layoutCollapse;

    private TextView tvFullNameValue;
    private TextView tvPhoneNumberValue;
    private TextView tvAddressValue;
    private TextView tvShippingMethodValue;
    private TextView tvPaymentMethodValue;

    private ConstraintLayout layoutViewOrderStatusHistory;

    /**
     * Starts false, so the first tap on layoutCollapse sets it to true and expands the breakdown;
     * each later tap flips it again.
     */
    private boolean isViewingDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before findViews, or every findViewById lookup would return
        // null.
        setContentView(R.layout.activity_movi_order_detail);

        // Built before setData because the loan callback reads both its size and its labels when
        // it creates the tabs.
        tabLabelList = Arrays.asList(
                getString(R.string.order_details),
                getString(R.string.payment_history),
                getString(R.string.rating)
        );

        // The intent must carry a Serializable Order under the key "Order"; setData reads
        // getLoanId and bindOrderStatus reads getStatus without a null check.
        order = (Order) getIntent().getSerializableExtra("Order");

        // findViews has to run first because setData sets text and listeners on the views it
        // assigns.
        findViews();
        setData();
    }

    private void setData() {
        tvTitle.setText(R.string.order_details);

        // The activity is the click listener for all three views; onClick tells them apart by
        // comparing the clicked view against these fields.
        ivBack.setOnClickListener(this);
        layoutCollapse.setOnClickListener(this);
        layoutViewOrderStatusHistory.setOnClickListener(this);

        bindOrderStatus(order);

        // Shown before the request and hidden in both onSuccess and onFailed, so the loading
        // dialog closes whichever way the call ends.
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        // The tabs and pager are set up only inside onSuccess because the adapter needs the Loan;
        // if the call fails, only the loading dialog is hidden and no tabs or pages are created.
        MobileGatewayLoanService.getInstance().getLoanDetailById(order.getLoanId(), new Callback<Loan>() {
            @Override
            public void onSuccess(Loan loan) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // Clearing first means the tab count always equals tabLabelList.size(); with the
                // three labels that gives exactly tabs 0, 1 and 2.
                tabLayoutOrderFilter.removeAllTabs();
                for (int i = 0; i < tabLabelList.size(); i++) {
                    tabLayoutOrderFilter.addTab(tabLayoutOrderFilter.newTab());
                }

                // The adapter receives the activity twice, together with the order, the fetched
                // loan and the listener field.
                pagerAdapter = new MoviOrderDetailPagerAdapter(MoviOrderDetailActivity.this, MoviOrderDetailActivity.this, order, loan, moviOrderDetailActivityListener);

                vpOrderDetail.setAdapter(pagerAdapter);

                for (int i = 0; i < tabLayoutOrderFilter.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayoutOrderFilter.getTabAt(i);

                    if (tab != null) {
                        // Passing i == 0 draws the first tab in its selected style, so the three
                        // tabs start as selected, unselected, unselected, matching the pager's
                        // first page.
                        tab.setCustomView(pagerAdapter.getTabView(i == 0, tabLabelList.get(i)));
                    }
                }

                // A tap on a tab moves the pager to the page with the same index.
                tabLayoutOrderFilter.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        vpOrderDetail.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Do nothing
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Do nothing
                    }
                });

                // This is the reverse link: a swipe to a page selects the tab with that index and
                // restyles every custom tab view. For example, a swipe to position 2 calls
                // setTabView with true for tab 2 and false for tabs 0 and 1.
                vpOrderDetail.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        tabLayoutOrderFilter.selectTab(tabLayoutOrderFilter.getTabAt(position));

                        for (int i = 0; i < tabLayoutOrderFilter.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayoutOrderFilter.getTabAt(i);

                            if (tab != null) {
                                View view = tab.getCustomView();

                                if (view != null) {
                                    pagerAdapter.setTabView(MoviOrderDetailActivity.this, view, i == position);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
            }
        });
    }

    /**
     * Each lookup assumes activity_movi_order_detail contains a view with that id of the declared
     * type; a missing id leaves the field null.
     */
    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        vpOrderDetail = findViewById(R.id.vp_order_detail);
        tabLayoutOrderFilter = findViewById(R.id.tab_layout_order_filter);
        ivViewDetail = findViewById(R.id.iv_view_detail);
        tvViewDetail = findViewById(R.id.tv_view_detail);
        ivOrderType = findViewById(R.id.iv_order_type);
        ivProductImage = findViewById(R.id.iv_product_image);
        ivInstallmentImage = findViewById(R.id.iv_installment_image);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        tvOrderNumber = findViewById(R.id.tv_order_number);
        tvOrderCreatedAt = findViewById(R.id.tv_order_created_at);
        tvRepaymentStatus = findViewById(R.id.tv_payment_status);
        tvOrderType = findViewById(R.id.tv_order_type);
        tvProductName = findViewById(R.id.tv_product_name);
        tvPriceCalculation = findViewById(R.id.tv_price_calculation);
        tvInstallmentTenor = findViewById(R.id.tv_installment_tenor);
        tvEmi = findViewById(R.id.tv_emi);
        tvProductPriceValue = findViewById(R.id.tv_product_price_value);
        tvDiscountAmountValue = findViewById(R.id.tv_discount_amount_value);
        tvInstallmentFeeValue = findViewById(R.id.tv_installment_fee_value);
        tvInsuranceFeeValue = findViewById(R.id.tv_insurance_fee_value);
        tvAdminFeeValue = findViewById(R.id.tv_admin_fee_value);
        tvShippingFeeValue = findViewById(R.id.tv_shipping_fee_value);
        tvTotalAmountValue = findViewById(R.id.tv_total_amount_value);
        ivTotalAmountHelp = findViewById(R.id.iv_total_amount_help);

        layoutInstallmentInfo = findViewById(R.id.layout_installment_info);
        viewDivider1 = findViewById(R.id.view_divider_1);
        layoutTotalAmountTitle = findViewById(R.id.layout_total_amount_title);
        layoutProductPrice = findViewById(R.id.layout_product_price);
        layoutDiscount = findViewById(R.id.layout_discount);
        layoutInstallmentFee = findViewById(R.id.layout_installment_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        layoutAdminFee = findViewById(R.id.layout_admin_fee);
        layoutShippingFee = findViewById(R.id.layout_shipping_fee);
        layoutTotalAmountDescription = findViewById(R.id.layout_total_amount_description);
        layoutCollapse = findViewById(R.id.layout_collapse);

        tvFullNameValue = findViewById(R.id.tv_full_name_value);
        tvPhoneNumberValue = findViewById(R.id.tv_phone_number_value);
        tvAddressValue = findViewById(R.id.tv_address_value);
        tvShippingMethodValue = findViewById(R.id.tv_shipping_method_value);
        tvPaymentMethodValue = findViewById(R.id.tv_payment_method_value);

        layoutViewOrderStatusHistory = findViewById(R.id.layout_view_order_status_history);
    }

    /**
     * The status must be non-null, because a switch on a null enum throws NullPointerException;
     * default only catches values that no case lists. Delivered, confirmed, invoiced, packed and
     * shipped are drawn green, while canceled, delivery_failed, returned, pending and any other
     * value are drawn orange.
     */
    public void bindOrderStatus(Order order) {
        switch (order.getStatus()) {
            case canceled:
                tvOrderStatus.setText(getString(R.string.order_status_canceled));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.university_of_tennessee_orange));
                break;
            case delivered:
                tvOrderStatus.setText(getString(R.string.order_status_delivered));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.india_green));
                break;
            case delivery_failed:
                tvOrderStatus.setText(getString(R.string.order_status_delivery_failed));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.university_of_tennessee_orange));
                break;
            case returned:
                tvOrderStatus.setText(getString(R.string.order_status_returned));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.university_of_tennessee_orange));
                break;
            case confirmed:
                tvOrderStatus.setText(getString(R.string.order_status_confirmed));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.india_green));
                break;
            case invoiced:
                tvOrderStatus.setText(getString(R.string.order_status_invoiced));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.india_green));
                break;
            case packed:
                tvOrderStatus.setText(getString(R.string.order_status_packed));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.india_green));
                break;
            case shipped:
                tvOrderStatus.setText(getString(R.string.order_status_shipped));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.india_green));
                break;
            case pending:
                tvOrderStatus.setText(getString(R.string.order_status_pending));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.university_of_tennessee_orange));
                break;
            default:
                tvOrderStatus.setText(getString(R.string.order_status_unknown));
                tvOrderStatus.setTextColor(ContextCompat.getColor(MoviOrderDetailActivity.this, R.color.university_of_tennessee_orange));
                break;
        }
    }

    /**
     * Identity checks against the stored view fields decide which action runs; a click on any
     * other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == layoutCollapse) {
            // Flipping the flag before the redraw means displayByIsViewingDetail always renders
            // the new state.
            isViewingDetail = !isViewingDetail;

            displayByIsViewingDetail();
        } else if (v == layoutViewOrderStatusHistory) {
            // The history is fetched fresh on every tap, and the dialog opens only when the
            // request succeeds; onFailed shows nothing.
            MobileGatewayOrderService.getInstance().getOrderStatusHistory(order.getId(), new Callback<List<OrderStatusItem>>() {
                @Override
                public void onSuccess(List<OrderStatusItem> orderStatusHistory) {

                    OrderStatusHistoryDialog.newInstance(MoviOrderDetailActivity.this, orderStatusHistory).show(getSupportFragmentManager(), "dialog");
                }

                @Override
                public void onFailed(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Expanded shows the breakdown rows, the collapse label and a -90 degree arrow, and hides the
     * help icon; collapsed hides every row, shows the view-details label and a 90 degree arrow,
     * and shows the help icon again. Until the first tap, the visibility comes from the layout
     * itself.
     */
    public void displayByIsViewingDetail() {
        if (isViewingDetail) {
            tvViewDetail.setText(R.string.collapse);
            ivViewDetail.setRotation(-90f);

            layoutInstallmentInfo.setVisibility(View.VISIBLE);
            viewDivider1.setVisibility(View.VISIBLE);
            layoutTotalAmountTitle.setVisibility(View.VISIBLE);
            layoutProductPrice.setVisibility(View.VISIBLE);

            // The discount, installment fee, insurance and shipping rows appear only when their
            // amount is above zero. Otherwise they are left as they were, which after a collapse
            // is GONE; for example, an order with a shipping amount of 0 never shows the shipping
            // row.
            if (order != null && order.getDiscountAmount() > 0) {
                layoutDiscount.setVisibility(View.VISIBLE);
            }

            if (order != null && order.getExtraFee() > 0) {
                layoutInstallmentFee.setVisibility(View.VISIBLE);
            }

            if (order != null && order.getInsuranceAmount() > 0) {
                layoutInsuranceFee.setVisibility(View.VISIBLE);
            }

            // Unlike the fee rows around it, the admin fee row is shown whatever its amount.
            layoutAdminFee.setVisibility(View.VISIBLE);

            if (order != null && order.getShippingAmount() > 0) {
                layoutShippingFee.setVisibility(View.VISIBLE);
            }

            layoutTotalAmountDescription.setVisibility(View.VISIBLE);

            ivTotalAmountHelp.setVisibility(View.GONE);
        } else {
            tvViewDetail.setText(R.string.view_details);
            ivViewDetail.setRotation(90f);

            layoutInstallmentInfo.setVisibility(View.GONE);
            viewDivider1.setVisibility(View.GONE);
            layoutTotalAmountTitle.setVisibility(View.GONE);
            layoutProductPrice.setVisibility(View.GONE);
            // The collapsed branch hides all rows without checking amounts, so the next expand can
            // decide each optional row again.
            layoutDiscount.setVisibility(View.GONE);
            layoutInstallmentFee.setVisibility(View.GONE);
            layoutInsuranceFee.setVisibility(View.GONE);
            layoutAdminFee.setVisibility(View.GONE);
            layoutShippingFee.setVisibility(View.GONE);
            layoutTotalAmountDescription.setVisibility(View.GONE);

            ivTotalAmountHelp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        return "MoviOrderDetailScreen";
    }

    /**
     * Both callbacks take no arguments; the activity passes its listener field to the pager
     * adapter and does not call them itself.
     */
    public interface MoviOrderDetailActivityListener {
        void onClick();
        void onItemTouch();
    }
}
