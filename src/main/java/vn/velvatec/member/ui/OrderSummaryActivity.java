/*
 * Shows the price summary for a single product order, lets the user apply a discount code, and
 * then runs the steps that place and confirm the order. On start and after each discount code, the
 * totals are fetched again from the Magento service and then drawn by setData. Pressing Confirm
 * first loads the member's registration form; the approval state, active flag and pending-order
 * count then decide whether the order is placed and whether it is marked pending. A placed order
 * goes to passcode verification, and onActivityResult uses the returned pin code to confirm the
 * order, ask the user to complete the form, or finish. The fields orderSummary, createOrderModel,
 * isPending, iCareMember and pincode carry state between these asynchronous callbacks, so each
 * must be set before the step that reads it.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductBundle;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

/**
 * Handles clicks on both buttons and on three info rows itself; onClick tells the sender apart by
 * comparing view references.
 */
public class OrderSummaryActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSubTotal, tvDiscountAmount, tvShipping, tvOrderTotal, tvEmi, tvSavingAmount, tvBalance,
            tvExtraFee, tvDirectDebitServiceFee, tvInsuranceFee, tvEstimateTime, tvProcessingFee;
    private CircularProgressButton btnConfirm, btnApply;
    private EditText editDiscountCode, editReferral;
    private LinearLayout layoutDiscountAmount;
    private LinearLayout layoutProducts, layoutEmi, layoutInsuranceFee;
    private View layoutExtraFee, layoutDirectDebitServiceFee, layoutProcessingFee;
    private Product product;
    /**
     * Credit the user chose to spend on this order; setData caps it at the grand total before it
     * is shown.
     */
    private double savingAmount;
    /**
     * Starts as the summary passed in by the caller and is replaced by each successful
     * recalculation; the place-order step reads its coupon code, cart id and address id.
     */
    private OrderSummary orderSummary;
    private long iCareCenterAddressId, addressBookId;
    /**
     * isPending is true when the order is placed for a member whose form is not yet approved or
     * whose account is inactive; it decides the branch taken once the passcode result arrives.
     */
    private boolean isPickUp, isPending, isAcceptInsuranceFee;
    /**
     * Set only by countPendingOrders and showConfirmUpdateInformation, so it can still be null in
     * onActivityResult.
     */
    private ICareMember iCareMember;
    /**
     * Pin code returned by the passcode screen; it is sent with confirmOrder and with
     * actionCancelOrder.
     */
    private String pincode;
    /**
     * Set only when the server creates the order; every later step (verification, confirm, cancel,
     * result) reads it.
     */
    private CreateOrderModel createOrderModel;
    private UserModel customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        setTitle(R.string.order_summary);

        customer = (UserModel) getIntent().getSerializableExtra("Customer");
        product = (Product) getIntent().getSerializableExtra("Product");
        savingAmount = getIntent().getDoubleExtra("SavingAmount", 0);
        orderSummary = (OrderSummary) getIntent().getSerializableExtra("OrderSummary");
        iCareCenterAddressId = getIntent().getLongExtra("IcareCenterAddressId", 0);
        isPickUp = getIntent().getBooleanExtra("Pickup", false);
        addressBookId = getIntent().getLongExtra("AddressBookId", 0);
        isAcceptInsuranceFee = getIntent().getBooleanExtra("AcceptInsuranceFee", false);

        findViews();
        // Shows the first data only after a server recalculation, not straight from the summary in
        // the intent; if that first call fails, the activity closes.
        actionCalculateOrder(LoadingMode.FIRST_LOAD);
    }

    /**
     * Draws the order from orderSummary and product, and may run several times, once per
     * recalculation. Each fee row is shown only when its amount is positive, so a zero fee hides
     * the whole row.
     */
    private void setData() {
        double subTotal = orderSummary.getOriginalTotal();
        tvSubTotal.setText(AppUtils.formatCurrency(subTotal, this));
        if (orderSummary.getDiscountAmount() > 0) {
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            tvDiscountAmount.setText(String.format("- %s", AppUtils.formatCurrency(orderSummary.getDiscountAmount(), this)));
        } else {
            layoutDiscountAmount.setVisibility(View.GONE);
        }
        if (orderSummary.getExtraFee() > 0) {
            layoutExtraFee.setVisibility(View.VISIBLE);
            tvExtraFee.setText(AppUtils.formatCurrency(orderSummary.getExtraFee(), this));
        } else {
            layoutExtraFee.setVisibility(View.GONE);
        }

        if (orderSummary.getDebitServiceFee() > 0) {
            layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
            tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(orderSummary.getDebitServiceFee(), this));
        } else {
            layoutDirectDebitServiceFee.setVisibility(View.GONE);
        }

        double shipping = orderSummary.getShippingAmount();
        tvShipping.setText(AppUtils.formatCurrency(shipping, this));

        double orderTotal = orderSummary.getGrandTotal();
        tvOrderTotal.setText(AppUtils.formatCurrency(orderTotal, this));

        // Saving applied is the smaller of the saving and the total, so the balance never goes
        // below zero. Example: total 1000 and saving 300 give 300 applied and 700 balance; a
        // saving of 1500 gives 1000 applied and 0 balance.
        double savingAmountApply = (savingAmount < orderTotal) ? savingAmount : orderTotal;
        double balance = orderTotal - savingAmountApply;

        tvSavingAmount.setText(AppUtils.formatCurrency(savingAmountApply, this));
        tvBalance.setText(AppUtils.formatCurrency(balance, this));
        // The installment amount divides the balance by the installment months plus the extra
        // months. Example: balance 700 over 6 + 1 months gives 100 a month.
        int month = product.getInstallmentMonth() + product.getExtraMonth();
        // The installment row is shown only when the country code equals "vn" in any letter case;
        // otherwise this code leaves the row's visibility as it is.
        if (Utils.isNotEmpty(MOVIMemberApp.getInstance().getCountryCode()) &&
                MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            layoutEmi.setVisibility(View.VISIBLE);
            double emi = balance / month;
            tvEmi.setText(AppUtils.formatCurrency(emi, this));
        }
        // Clearing the list first keeps repeated setData calls from stacking duplicate product
        // rows.
        layoutProducts.removeAllViews();

        View view = createItemProductView(product, null);
        layoutProducts.addView(view);
        if (Utils.isNotEmpty(product.getBundleItems())) {
            for (ProductBundle productBundle : product.getBundleItems()) {
                View itemBundleProductView = createItemProductView(null, productBundle);
                layoutProducts.addView(itemBundleProductView);
            }
        }
        // Only the first promotion product is used. With options selected, it is added once for
        // every option matrix row that matches the selection exactly and is marked buy-X-get-Y.
        // Without options, it is always added.
        if (Utils.isNotEmpty(product.getPromotionProducts())) {
            Product promotionProduct = product.getPromotionProducts().get(0);
            if (Utils.isNotEmpty(product.getOptionSelected())) {
                // Builds option id to selected value type id, the same shape as a matrix row's
                // option values, so Map.equals can compare the whole selection at once.
                HashMap<Long, Long> optionValues = new HashMap<>();
                for (Option option : product.getOptionSelected().keySet()) {
                    Option.Value optionValue = product.getOptionSelected().get(option);
                    optionValues.put(option.getOptionId(), optionValue.getOptionTypeId());
                }
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (optionMatrix.getOptionValue().equals(optionValues) && optionMatrix.isPromotionBuyXGetY()) {
                        View itemPromotionProduct = createItemProductView(promotionProduct, null);
                        layoutProducts.addView(itemPromotionProduct);
                    }
                }
            } else {
                View itemPromotionProduct = createItemProductView(promotionProduct, null);
                layoutProducts.addView(itemPromotionProduct);
            }
        }
        if (orderSummary.getInsuranceFee() > 0) {
            layoutInsuranceFee.setVisibility(View.VISIBLE);
            tvInsuranceFee.setText(AppUtils.formatCurrency(orderSummary.getInsuranceFee(), this));
        } else {
            layoutInsuranceFee.setVisibility(View.GONE);
        }
        // The date part of the estimate is read as yyyy-MM-dd and shown as dd/MM/yyyy, after the
        // weekday name.
        if (orderSummary.getEstimatedDeliveryTime() != null && !orderSummary.getEstimatedDeliveryTime().isEmpty()) {
            tvEstimateTime.setVisibility(View.VISIBLE);
            tvEstimateTime.setText(getString(R.string.pg_estimate_time, AppUtils.getDayName(Utils.getDateFromDateTimeString(orderSummary.getEstimatedDeliveryTime()), this) + ", " + Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", orderSummary.getEstimatedDeliveryTime())));
        } else {
            tvEstimateTime.setVisibility(View.GONE);
        }
        if (orderSummary.getAdminFee() > 0) {
            layoutProcessingFee.setVisibility(View.VISIBLE);
            tvProcessingFee.setText(AppUtils.formatCurrency(orderSummary.getAdminFee(), this));
        } else {
            layoutProcessingFee.setVisibility(View.GONE);
        }
    }

    /**
     * Expects exactly one of the two arguments to be non-null. A product gives a row with quantity
     * 1 and a visible price. A bundle gives a row with price and quantity hidden and the bundle
     * quantity moved into the name text.
     */
    private View createItemProductView(Product product, ProductBundle productBundle) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_summary_product, null, false);
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        TextView tvQuantity = view.findViewById(R.id.tv_quantity);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        Product productAdd;
        int quantityProduct = (product != null) ? 1 : productBundle.getQuantity();
        String strOptionValue = null;
        if (product != null) {
            tvQuantity.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), this));
            tvQuantity.setText(String.format("%s x", quantityProduct));
            productAdd = product;
        } else {
            tvQuantity.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            productAdd = productBundle.getProductInfo();
        }
        // For a bundle item, the option text comes from the first option matrix row of the bundled
        // product. For each option, every value whose type id equals the matrix's value for that
        // option is added to a comma-separated list.
        if (productBundle != null) {
            if (Utils.isNotEmpty(productAdd.getOptionMatrix())) {
                OptionMatrix optionMatrix = productAdd.getOptionMatrix().get(0);
                for(Option option : productAdd.getOptions()) {
                    for (Option.Value value : option.getValue()) {
                        Long optionValueId = optionMatrix.getOptionValue().get(option.getOptionId());
                        if (optionValueId == value.getOptionTypeId()) {
                            strOptionValue = (strOptionValue == null) ? value.getValue() :
                                    strOptionValue + ", " + value.getValue();
                        }
                    }
                }
            }
        } else if (Utils.isNotEmpty(productAdd.getOptionSelected())) {
            for (Option.Value value : productAdd.getOptionSelected().values()) {
                strOptionValue = (strOptionValue == null) ? value.getValue() :
                        strOptionValue + ", " + value.getValue();
            }
        }
        // The quantity goes in the name only when the quantity view is hidden. Example: a bundle
        // of 2 named Case with option Red gives "2 Case (Red) - " followed by the SKU label and
        // SKU; a plain product gives "Case - " followed by the SKU label and SKU.
        String strQuantity = (tvQuantity.getVisibility() == View.VISIBLE) ? "" : quantityProduct + " ";
        String strProductName;
        if (strOptionValue == null) {
            strProductName = String.format("%s%s - %s %s", strQuantity, productAdd.getName(),
                    getString(R.string.title_sku), productAdd.getSku());
            tvProductName.setText(productAdd.getName());
        } else {
            strProductName = String.format("%s%s (%s) - %s %s", strQuantity, productAdd.getName(),
                    strOptionValue, getString(R.string.title_sku), productAdd.getSku());
        }
        tvProductName.setText(strProductName);
        return view;
    }

    /**
     * Must run before any recalculation, because actionCalculateOrder reads editDiscountCode and
     * setData writes to these views.
     */
    private void findViews() {
        tvSubTotal = findViewById(R.id.tv_sub_total);
        layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
        tvDiscountAmount = findViewById(R.id.tv_discount_amount);
        tvShipping = findViewById(R.id.tv_shipping);
        tvOrderTotal = findViewById(R.id.tv_order_total);
        tvSavingAmount = findViewById(R.id.tv_saving_amount);
        tvBalance = findViewById(R.id.tv_balance);
        tvEmi = findViewById(R.id.tv_emi);
        layoutProducts = findViewById(R.id.layout_products);
        layoutExtraFee = findViewById(R.id.layout_extra_fee);
        layoutEmi = findViewById(R.id.layout_emi);
        tvExtraFee = findViewById(R.id.tv_extra_fee);
        layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
        tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
        editDiscountCode = findViewById(R.id.edit_discount_code);
        btnApply = findViewById(R.id.btn_apply);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvEstimateTime = findViewById(R.id.tv_estimate_time);
        editReferral = findViewById(R.id.edit_referral);
        layoutProcessingFee = findViewById(R.id.layout_processing_fee);
        tvProcessingFee = findViewById(R.id.tv_processing_fee);
        layoutExtraFee.setOnClickListener(this);
        layoutProcessingFee.setOnClickListener(this);
        layoutDiscountAmount.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Uses the coupon code stored in the last calculated summary, not the text field, which is
     * cleared after every successful recalculation. The address id is also taken from that
     * summary.
     */
    private void actionPlaceOrder() {
        String couponCode = orderSummary.getCouponCode();
        long cartId = orderSummary.getCartId();
        addressBookId = orderSummary.getCustomerAddressId();
        String referralCode = editReferral.getText().toString().trim();
        MagentoService.getInstance().createOrder(product, customer, iCareCenterAddressId,
                savingAmount, isPickUp, couponCode, cartId, addressBookId, isAcceptInsuranceFee,
                referralCode, new Callback<CreateOrderModel>() {
                    @Override
                    public void onSuccess(CreateOrderModel createOrder) {
                        // The created order is stored before verification starts, because
                        // onActivityResult reads it once the passcode screen returns.
                        createOrderModel = createOrder;
                        GoogleAnalyticsService.getInstance().trackingPlaceOrder(product, orderSummary);
                        verifyAuthorization();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Ends the Confirm button's spinner so the user can try again.
                        btnConfirm.idle();
                        MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                    }
                });
    }

    /**
     * Starts the passcode screen with request code 20, sending the current user's phone number, a
     * newly generated verification code and the order's increment id; its pin code comes back
     * through onActivityResult.
     */
    private void verifyAuthorization() {
        Bundle bundle = new Bundle();
        bundle.putString("Phone", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
        bundle.putString("VerificationCode", Utils.generateVerificationCode());
        bundle.putString("OrderId", createOrderModel.getIncrementId());
        MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons. Completing the
     * form opens a country-specific member form with request code 37, which onActivityResult
     * treats as a finished order. Cancelling cancels the order and then goes home.
     */
    private void showDialogCompleteRegistrationForm(final CreateOrderModel createOrderModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_registration_form_not_complete, null, false);
        View btnCompleteRegistrationForm = view.findViewById(R.id.btn_complete_registration_form);
        View btnCancelMyOrder = view.findViewById(R.id.btn_cancel_my_order);
        final Dialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view).show();
        btnCompleteRegistrationForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("ICareMember", iCareMember);
                args.putBoolean("RegistrationForm", true);
                if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
                    MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, args, 37);
                } else {
                    MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberActivity.class, args, 37);
                }
            }
        });
        btnCancelMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with reason "KYC_FORM" and the pin code from the passcode step.
                actionCancelOrder(createOrderModel.getOrderId(), createOrderModel.getIncrementId());
                dialog.dismiss();
            }
        });
    }

    private void actionCancelOrder(long orderId, String incrementId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().cancelOrder(orderId, incrementId, "KYC_FORM", pincode, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                goToHome();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Clears the product held by the app, then returns to MainActivity. CLEAR_TOP with SINGLE_TOP
     * reuses a MainActivity already on the stack and closes the activities above it.
     */
    private void goToHome() {
        MOVIMemberApp.getInstance().setProduct(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Both the success and failure callbacks call orderSuccess, so a failed confirmation still
     * returns RESULT_OK with the created order.
     */
    private void confirmOrder(final CreateOrderModel createOrderModel) {
        MagentoService.getInstance().confirmOrder(createOrderModel.getOrderId(), createOrderModel.getIncrementId(),
                pincode, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        orderSuccess(createOrderModel);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        orderSuccess(createOrderModel);
                    }
                });
    }

    /**
     * Returns the created order to the caller as the "CreateOrder" extra with RESULT_OK, then
     * closes this screen.
     */
    private void orderSuccess(CreateOrderModel createOrderModel) {
        Intent intent = new Intent();
        intent.putExtra("CreateOrder", createOrderModel);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            checkRegistrationForm();
        } else if (view == btnApply) {
            // An empty code only sets a field error and sends no request.
            if (editDiscountCode.getText().length() == 0) {
                editDiscountCode.setError(getString(R.string.discount_code_empty));
                return;
            }
            // Recalculation starts only after the button's progress animation ends. BLOCK_UI_LOAD
            // makes the callbacks reset this button instead of the full-screen progress view.
            btnApply.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    actionCalculateOrder(LoadingMode.BLOCK_UI_LOAD);
                }
            });
        } else if (view == layoutExtraFee) {
            InformationDialog.newInstance(this, getString(R.string.information), getText(R.string.lean_more_extra_fee),
                    0).show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutProcessingFee) {
            InformationDialog.newInstance(this, getString(R.string.information), getText(R.string.lean_more_order_process_fee),
                    0).show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutDiscountAmount) {
            InformationDialog.newInstance(this, getString(R.string.information), getText(R.string.learn_more_discount_amount),
                    0).show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Starting point of Confirm. The member record is fetched on a new thread and handled on the
     * main thread. An approval state of 2 with active flag 1 places a normal order. State 2 with
     * an inactive account asks before placing a pending order. Any other state goes on to the
     * pending-order check.
     */
    private void checkRegistrationForm() {
        MOVIMemberApp.getInstance().showProgressDialog();
        long organizationId = customer.getOrganizationId();
        ApiService.getB2BApi()
                .getICareMember(organizationId, customer.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        // Stored on the app instance but not in this activity's field on this
                        // path, so the iCareMember field is filled only if the state is not 2.
                        MOVIMemberApp.getInstance().setICareMember(iCareMember);
                        if (iCareMember.getICareFormApproved() == 2) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            if (iCareMember.getIsActive() == 1) {
                                isPending = false;
                                btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                                    @Override
                                    public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                                        actionPlaceOrder();
                                    }
                                });
                            } else {
                                showDialogInactive();
                            }
                        } else {
                            // The progress dialog stays open here; the callbacks in
                            // countPendingOrders close it.
                            countPendingOrders(iCareMember);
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
     * Keeps the member for the reject call. OK rejects the current registration form on the server
     * and then runs the Confirm check again; Cancel only closes the dialog.
     */
    private void showConfirmUpdateInformation(ICareMember iCareMember) {
        this.iCareMember = iCareMember;
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setCancelable(false)
                .setMessage(R.string.confirm_update_information)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callServerToRejectRegistrationForm();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Needs a logged-in user: without one it shows an error and sends nothing. After a successful
     * reject, the registration check runs again with the new state.
     */
    private void callServerToRejectRegistrationForm() {
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        if (userModel == null) {
            showTopSnackBar(getString(R.string.error));
            return;
        }
        MOVIMemberApp.getInstance().showProgressDialog();
        B2BService.getInstance().rejectRegistrationForm(iCareMember.getId(), userModel, new Callback<B2BResponse>() {
            @Override
            public void onSuccess(B2BResponse b2BResponse) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                checkRegistrationForm();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    /**
     * Choosing yes places the order as pending at once, without the Confirm button animation used
     * on the other paths.
     */
    private void showDialogInactive() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_inactivate)
                .setCancelable(false)
                .setMessage(R.string.dialog_message_account_inactivate)
                .setPositiveButton(R.string.yes_create_my_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isPending = true;
                        actionPlaceOrder();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Keeps the member so onActivityResult can read its approval state later. The order is blocked
     * when the pending count is above zero; otherwise it is placed as pending.
     */
    private void countPendingOrders(final ICareMember iCareMember) {
        this.iCareMember = iCareMember;
        MagentoService.getInstance().countPendingOrder(customer.getId(), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                int count = integer;
                // An active pre-order note counts as one more pending order
                if (iCareMember.getPreOrderNote() != null && iCareMember.getPreOrderNote().getStatus() == 1) {
                    // Example: 0 pending orders plus an active pre-order note gives 1, which
                    // blocks the new order.
                    count++;
                }
                if (count > 0) {
                    showDialogUnableCreateOrder();
                } else {
                    isPending = true;
                    btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                        @Override
                        public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                            actionPlaceOrder();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    private void showDialogUnableCreateOrder() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notice)
                .setMessage(R.string.dialog_message_unable_create_order)
                .setPositiveButton(R.string.i_acknowledged, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, which leaves the created order unconfirmed and this
        // screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                case 20:
                case 36:
                    // For a normal order the pin code confirms it. For a pending order, a member
                    // whose approval state is 0 gets the complete-form dialog; any other pending
                    // case finishes at once. Example: an inactive member with approval state 2 who
                    // said yes has isPending true, so the order finishes without confirmOrder.
                    pincode = data.getStringExtra("PinCode");
                    if (!isPending) {
                        confirmOrder(createOrderModel);
                    } else if (iCareMember != null && iCareMember.getICareFormApproved() == 0) {
                        showDialogCompleteRegistrationForm(createOrderModel);
                    } else {
                        orderSuccess(createOrderModel);
                    }
                    break;
                // Returning from the member form finishes the order, with no further confirm call.
                case 37:
                    orderSuccess(createOrderModel);
                    break;
            }
        }
    }

    /**
     * The coupon code is sent only when the field has text, and null otherwise. The address id is
     * refreshed from the current summary before the call, so a recalculation keeps the address
     * chosen earlier.
     */
    private void actionCalculateOrder(final LoadingMode loadingMode) {
        if (loadingMode == LoadingMode.FIRST_LOAD) {
            showProgress();
        }
        String couponCode = (editDiscountCode.getText().length() > 0) ?
                editDiscountCode.getText().toString() : null;
        if (orderSummary != null) {
            addressBookId = orderSummary.getCustomerAddressId();
        }
        MagentoService.getInstance().calculate(product, customer, null, iCareCenterAddressId, savingAmount,
                couponCode, isPickUp, addressBookId, isAcceptInsuranceFee, new Callback<OrderSummary>() {
                    @Override
                    public void onSuccess(OrderSummary orderSummary) {
                        if (loadingMode == LoadingMode.FIRST_LOAD) {
                            showContent();
                        } else {
                            btnApply.idle();
                        }

                        // Clears the discount field after each success, so a later recalculation
                        // or order placement uses the code stored in the new summary, not the
                        // typed text.
                        editDiscountCode.setText("");
                        // The summary is replaced before setData runs, because setData reads the
                        // field, not the callback's argument.
                        OrderSummaryActivity.this.orderSummary = orderSummary;
                        if (Utils.isNotEmpty(OrderSummaryActivity.this.orderSummary.getMessage())) {
                            MOVIMemberApp.getInstance().showMessageDialog(OrderSummaryActivity.this.orderSummary.getMessage());
                        }
                        setData();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        if (loadingMode == LoadingMode.FIRST_LOAD) {
                            // A failed first load leaves nothing to show, so closing the message
                            // dialog also closes the activity. Later failures keep the previous
                            // summary and show only a snackbar.
                            MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            btnApply.idle();
                            MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                        }
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "OrderSummaryScreen";
    }
}
