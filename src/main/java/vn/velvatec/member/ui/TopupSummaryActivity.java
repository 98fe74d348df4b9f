/*
 * Shows the priced summary of a phone top-up and then places the order in three server steps. On
 * start it reads the phone, amount, saving amount and top-up type from the launching intent and
 * asks MagentoService for a preview; the returned OrderSummary fills the totals. Confirming opens
 * the passcode screen first. When that screen returns a PIN, the button spins, the top-up is
 * requested with the preview's cart id, the created order is confirmed with the PIN, and the
 * activity finishes with the created order as its result. The preview must have succeeded before
 * confirming, because the request step reads its cart id.
 */
package vn.velvatec.member.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.velvatec.core.Utils;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class TopupSummaryActivity extends BaseActivity {
    private TextView tvPhone;
    private TextView tvSubTotal;
    private LinearLayout layoutDiscountAmount;
    private TextView tvDiscountAmount;
    private TextView tvOrderTotal;
    private TextView tvSavingAmount;
    private TextView tvBalance;
    private CircularProgressButton btnConfirm;

    /**
     * PIN returned by the passcode screen in onActivityResult, held until confirmOrder sends it.
     */
    private String pincode;
    private String topupType;
    private String phone;
    private String orderNumber;
    private double topupAmount;
    private double savingAmount;
    /**
     * Result of the last successful preview. It is null until then and is read by setData and by
     * actionContinue for the cart id.
     */
    private OrderSummary orderSummary;
    private View layoutDirectDebitServiceFee;
    private TextView tvDirectDebitServiceFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_summary);
        setTitle(R.string.order_summary);

        phone = getIntent().getStringExtra("Phone");
        // Missing amount extras default to 0.
        topupAmount = getIntent().getDoubleExtra("Amount", 0);
        savingAmount = getIntent().getDoubleExtra("SavingAmount", 0);
        topupType = getIntent().getStringExtra("TopupType");

        findViews();
        actionCalculateOrder(LoadingMode.FIRST_LOAD);
    }

    private void findViews() {
        tvPhone = findViewById(R.id.tv_phone);
        tvSubTotal = findViewById(R.id.tv_sub_total);

        layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
        tvDiscountAmount = findViewById(R.id.tv_discount_amount);

        tvOrderTotal = findViewById(R.id.tv_order_total);
        tvSavingAmount = findViewById(R.id.tv_saving_amount);
        tvBalance = findViewById(R.id.tv_balance);
        btnConfirm = findViewById(R.id.btn_confirm);

        layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
        tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);

        btnConfirm.setOnClickListener(this);
    }

    /**
     * Until a preview arrives, only the phone and the requested amount as subtotal are shown. Once
     * orderSummary is set, the subtotal is replaced by its original total, and the discount and
     * direct-debit fee rows appear only when their amount is above zero.
     */
    private void setData() {
        tvPhone.setText(phone);
        tvSubTotal.setText(AppUtils.formatCurrency(topupAmount, this));
        if (orderSummary != null) {
            double orderTotal = orderSummary.getOriginalTotal();
            tvSubTotal.setText(AppUtils.formatCurrency(orderTotal, this));

            if (orderSummary.getDiscountAmount() > 0) {
                layoutDiscountAmount.setVisibility(View.VISIBLE);
                tvDiscountAmount.setText(AppUtils.formatCurrency(orderSummary.getDiscountAmount(), this));
            } else {
                layoutDiscountAmount.setVisibility(View.GONE);
            }

            if (orderSummary.getDebitServiceFee() > 0) {
                layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
                tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(orderSummary.getDebitServiceFee(), this));
            } else {
                layoutDirectDebitServiceFee.setVisibility(View.GONE);
            }

            double grandTotal = orderSummary.getGrandTotal();
            tvOrderTotal.setText(AppUtils.formatCurrency(grandTotal, this));

            // Points used never exceed the total. With savings 50,000 and a grand total of 30,000,
            // 30,000 is used and the balance is 0. With savings 10,000, 10,000 is used and 20,000
            // remains.
            double usePoint = Math.min(savingAmount, grandTotal);
            tvSavingAmount.setText(AppUtils.formatCurrency(usePoint, this));
            tvBalance.setText(AppUtils.formatCurrency(grandTotal - usePoint, this));
        }
    }

    /**
     * Only FIRST_LOAD toggles the full-screen progress, content and error states. Other modes
     * refresh quietly, and their failures are ignored. The retry button calls this again with the
     * same mode.
     */
    private void actionCalculateOrder(LoadingMode mode) {
        if (mode == LoadingMode.FIRST_LOAD) {
            showProgress();
        }

        String formattedPhone = Utils.formatPhoneNumber(phone);
        MagentoService.getInstance()
                .topupPreview(topupAmount, formattedPhone, topupType, savingAmount, null, new Callback<OrderSummary>() {
                    @Override
                    public void onSuccess(OrderSummary result) {
                        if (mode == LoadingMode.FIRST_LOAD) {
                            showContent();
                        }

                        orderSummary = result;
                        // A non-empty server message is shown in a dialog, but the summary is
                        // still filled in afterwards.
                        if (Utils.isNotEmpty(orderSummary.getMessage())) {
                            MOVIMemberApp.getInstance().showMessageDialog(orderSummary.getMessage());
                        }

                        setData();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (mode == LoadingMode.FIRST_LOAD) {
                            // The exception message serves as a lookup key for a localized string.
                            String message = MOVIMemberApp.getInstance().getStringByKey(e.getMessage());
                            showError(message, getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actionCalculateOrder(mode);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // Inactive accounts get a non-cancelable dialog instead of the passcode step.
            if (MOVIMemberApp.getInstance().getCurrentUser().isActive()) {
                Bundle bundle = new Bundle();
                bundle.putString("Phone", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
                bundle.putString("VerificationCode", Utils.generateVerificationCode());
                // Request code 20 is matched in onActivityResult. The order id is empty because no
                // order has been created yet.
                bundle.putString("OrderId", "");
                MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.account_inactivate)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_message_unable_confirm_order)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Both 7 and 20 count as passcode results. The top-up request starts only after the
            // button's progress animation has ended.
            if (requestCode == 7 || requestCode == 20) {
                pincode = data.getStringExtra("PinCode");

                btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                    @Override
                    public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                        actionContinue();
                    }
                });
            }
        }
    }

    /**
     * Creates the top-up order with the same values as the preview plus its cart id. On failure
     * the button returns to idle and the error message is shown; on success the order goes on to
     * confirmOrder.
     */
    private void actionContinue() {
        String formattedPhone = Utils.formatPhoneNumber(phone);

        MagentoService.getInstance()
                .requestTopup(topupAmount, formattedPhone, topupType, savingAmount, orderSummary.getCartId(), new Callback<CreateOrderModel>() {
                    @Override
                    public void onSuccess(CreateOrderModel result) {
                        confirmOrder(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        btnConfirm.idle();
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                });
    }

    /**
     * Second server step: confirms the created order by order id and increment id with the stored
     * PIN. A failure again resets the button and shows the message.
     */
    private void confirmOrder(final CreateOrderModel createOrder) {
        MagentoService.getInstance()
                .confirmOrder(createOrder.getOrderId(), createOrder.getIncrementId(), pincode, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        orderSuccess(createOrder);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        btnConfirm.idle();
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                });
    }

    /**
     * Remembers the phone in preferences, then returns the created order to the caller under
     * CreateOrder and closes.
     */
    private void orderSuccess(CreateOrderModel createOrder) {
        PreferenceService.getInstance(this).setTopupPhone(phone);
        Intent intent = new Intent();
        intent.putExtra("CreateOrder", createOrder);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getScreenName() {
        return "TopupSummaryScreen";
    }
}
