/*
 * Shows the summary of an air-ticket booking paid in monthly instalments, lets the user apply a
 * promotion code that recalculates the fees, and starts OTP authentication to place the order. The
 * ids, tenor, booking data and any already-calculated order info come from the intent, or from the
 * saved bundle after recreation. When the order info is missing but a transaction id is known, it
 * is fetched from the "calculate-vja-booking-order" integration; otherwise it is drawn at once.
 * Applying a code repeats that fetch and replaces vjaBookingOrderInfo. Placing the order requests
 * an OTP and opens AirTicketAuthenticateActivity with request code 69; its RESULT_OK is passed
 * back to this screen's caller.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.VJABookingOrderInfo;
import vn.velvatec.member.models.request.BookingOrderRequest;
import vn.velvatec.member.models.request.CalculateAirTicketBookingOrderRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

public class SummaryAirTicketOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView tvScreenTitle;
    private TextView tvBookingCode;
    private TextView tvAirTicketPrice;
    private TextView tvPlaceOrderDate;
    private TextView tvCustomerName;
    private TextView tvPhoneNumber;
    private TextView tvEmail;
    private TextView tvBookingPriceAmount;
    private View layoutExtraFee;
    private TextView tvExtraFeeAmount;
    private TextView tvInstallmentFeeAmount;
    private View layoutDiscountAmount;
    private TextView tvDiscountAmountValue;
    private TextView tvOrderTotalAmount;
    private TextView tvTenorAmount;
    private TextView tvEmiAmount;
    private EditText editPromotionCode;
    private Button btnApplyPromotionCode;
    private EditText editStaffEmployeeId;
    private Button btnPlaceOrder;

    private String socialId;
    private String transactionId;
    /**
     * Number of instalment months. It is used both as the plural count and as the divisor for the
     * monthly amount, and it is 0 when the "Tenor" extra is absent.
     */
    private long tenor;
    private BookingData bookingData;
    /**
     * Fee breakdown for the order, either passed in or returned by the server. It stays null until
     * one of these happens, and it is saved in instance state so a recreated screen can redraw
     * without fetching again.
     */
    private VJABookingOrderInfo vjaBookingOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_air_ticket_order);
        // On first creation values come from the intent; after recreation they come from the keys
        // written in onSaveInstanceState, so the key strings in both places must match.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            socialId = intent.getStringExtra("SocialId");
            transactionId = intent.getStringExtra("TransactionId");
            tenor = intent.getLongExtra("Tenor", 0);
            bookingData = (BookingData) intent.getSerializableExtra("BookingData");
            vjaBookingOrderInfo = (VJABookingOrderInfo) intent.getSerializableExtra("VJABookingOrderInformation");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            transactionId = savedInstanceState.getString("TransactionId");
            tenor = savedInstanceState.getLong("Tenor", 0);
            bookingData = (BookingData) savedInstanceState.getSerializable("BookingData");
            vjaBookingOrderInfo = (VJABookingOrderInfo) savedInstanceState.getSerializable("VJABookingOrderInformation");
        }
        findViews();
        // The server is called only when there is a transaction id and no order info yet.
        // Otherwise setData runs with whatever info is held; a null info makes every fee getter
        // throw inside its try block, so all fee rows show 0.
        if (transactionId != null && vjaBookingOrderInfo == null) {
            getVJABookingOrderInfo(transactionId, tenor, "");
        } else {
            setData(vjaBookingOrderInfo);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and reassigns the same fields from the same keys; it does not redraw
        // any views.
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        transactionId = savedInstanceState.getString("TransactionId");
        tenor = savedInstanceState.getLong("Tenor");
        bookingData = (BookingData) savedInstanceState.getSerializable("BookingData");
        vjaBookingOrderInfo = (VJABookingOrderInfo) savedInstanceState.getSerializable("VJABookingOrderInformation");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These five keys are the ones read back in onCreate and onRestoreInstanceState. Both
        // model objects go in as Serializable and are cast back on restore.
        savedInstanceState.putString("SocialId", socialId);
        savedInstanceState.putString("TransactionId", transactionId);
        savedInstanceState.putLong("Tenor", tenor);
        savedInstanceState.putSerializable("BookingData", bookingData);
        savedInstanceState.putSerializable("VJABookingOrderInformation", vjaBookingOrderInfo);
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        // The back image, the extra-fee row, the apply button and the place-order button all share
        // this activity's onClick, which tells them apart by view identity.
        imgBack.setOnClickListener(this);
        tvScreenTitle.setText(getString(R.string.order_summary));

        tvBookingCode = findViewById(R.id.tv_booking_code);
        tvAirTicketPrice = findViewById(R.id.tv_air_ticket_price);
        tvPlaceOrderDate = findViewById(R.id.tv_place_order_date);
        tvCustomerName = findViewById(R.id.tv_customer_name);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvEmail = findViewById(R.id.tv_email);
        tvBookingPriceAmount = findViewById(R.id.tv_booking_price_amount);
        layoutExtraFee = findViewById(R.id.layout_extra_fee);
        tvExtraFeeAmount = findViewById(R.id.tv_extra_fee_amount);
        tvInstallmentFeeAmount = findViewById(R.id.tv_installment_fee_amount);
        layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
        tvDiscountAmountValue = findViewById(R.id.tv_discount_amount_value);
        tvOrderTotalAmount = findViewById(R.id.tv_order_total_amount);
        tvTenorAmount = findViewById(R.id.tv_tenor_amount);
        tvEmiAmount = findViewById(R.id.tv_emi_amount);
        editPromotionCode = findViewById(R.id.edit_promotion_code);
        btnApplyPromotionCode = findViewById(R.id.btn_apply_promotion_code);
        editStaffEmployeeId = findViewById(R.id.edit_staff_employee_id);

        layoutExtraFee.setOnClickListener(this);
        btnApplyPromotionCode.setOnClickListener(this);
        btnPlaceOrder = findViewById(R.id.btn_place_order);
        btnPlaceOrder.setOnClickListener(this);

    }

    private void setData(VJABookingOrderInfo data) {
        // Booking details are drawn only when bookingData exists; the fee rows below are drawn
        // either way. Each amount arrives as a string, and a missing or unparseable value leaves
        // it at 0 instead of failing.
        if (bookingData != null) {
            tvBookingCode.setText(bookingData.getBookingCode());
            double cost = 0;
            try {
                cost = Double.parseDouble(bookingData.getAmount());
            } catch (Exception e) {
            }
            // The format strings carry bold markup, so Html.fromHtml is needed to turn them into
            // styled text. The ticket price and the booking-price row show the same parsed amount.
            tvAirTicketPrice.setText(Html.fromHtml(getString(R.string.air_ticket_price_format_bold, AppUtils.formatCurrency(cost, SummaryAirTicketOrderActivity.this))));
            tvPlaceOrderDate.setText(Html.fromHtml(getString(R.string.place_order_date_format_bold, bookingData.getCreatedAt())));
            tvCustomerName.setText(Html.fromHtml(getString(R.string.customer_name_format_bold, bookingData.getFullName())));
            tvPhoneNumber.setText(Html.fromHtml(getString(R.string.phone_number_format_bold, bookingData.getPhoneNumber())));
            tvEmail.setText(Html.fromHtml(getString(R.string.email_format_bold, bookingData.getEmail())));
            tvBookingPriceAmount.setText(AppUtils.formatCurrency(cost, SummaryAirTicketOrderActivity.this));
        }
        double adminFee = 0;
        try {
            adminFee = Double.parseDouble(data.getAdminFee());
        } catch (Exception e) {
        }
        tvExtraFeeAmount.setText(AppUtils.formatCurrency(adminFee, SummaryAirTicketOrderActivity.this));
        double extraFee = 0;
        try {
            extraFee = Double.parseDouble(data.getExtraFee());
        } catch (Exception e) {
        }
        tvInstallmentFeeAmount.setText(AppUtils.formatCurrency(extraFee, SummaryAirTicketOrderActivity.this));
        double discountAmount = 0;
        try {
            discountAmount = Double.parseDouble(data.getDiscountAmount());
        } catch (Exception e) {
        }
        // The discount row is shown only for a positive amount, so a zero or unparseable discount
        // hides it.
        if (discountAmount > 0) {
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            tvDiscountAmountValue.setText(AppUtils.formatCurrency(discountAmount, SummaryAirTicketOrderActivity.this));
        } else {
            layoutDiscountAmount.setVisibility(View.GONE);
        }
        double grandTotal = 0;
        try {
            grandTotal = Double.parseDouble(data.getGrandTotal());
        } catch (Exception e) {
        }
        tvOrderTotalAmount.setText(AppUtils.formatCurrency(grandTotal, SummaryAirTicketOrderActivity.this));
        // The tenor is cast to int and used both to pick the plural form and as the format
        // argument, so 1 and 6 can read differently.
        tvTenorAmount.setText(getResources().getQuantityString(R.plurals.format_month, (int) tenor, (int) tenor));
        // The cast applies to grandTotal before the division, so the fraction is dropped first and
        // the result is then divided as whole numbers. For example, a total of 1200000.7 with a
        // tenor of 6 becomes 1200000 / 6 = 200000.
        long emiAmount = (long) grandTotal / tenor;
        tvEmiAmount.setText(AppUtils.formatCurrency(emiAmount, SummaryAirTicketOrderActivity.this));
    }

    // get VJA Booking Order Info when open screen or tap Apply promotion code.
    private void getVJABookingOrderInfo(String transactionId, long tenor, String promotionCode) {
        // show progress
        MOVIMemberApp.getInstance().showProgressDialog();
        // The promotion code is an empty string on the first load and the trimmed user input when
        // applying a code; the transaction id and tenor are always this screen's own values.
        CalculateAirTicketBookingOrderRequest request = new CalculateAirTicketBookingOrderRequest(transactionId, tenor, 3, promotionCode);
        // The progress dialog opened above is hidden first thing in both onSuccess and onFailed,
        // so every outcome clears it.
        MagentoService.getInstance().integration("b2b", "calculate-vja-booking-order", request, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // hide progress
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(result, new TypeToken<B2BOnboardBaseResponse>() {}.getType());
                    if (response != null) {
                        // "00" is treated as success, and any other code shows the server's error
                        // message. A null response shows nothing. A null code makes the string
                        // switch throw, which the outer catch reports as an error dialog.
                        switch (response.getErrorCode()) {
                            case "00":
                                Object object = response.getVjaBookingOrderInfo();
                                // The order info arrives as a generic object, so it is written
                                // back to JSON and parsed again into VJABookingOrderInfo. Storing
                                // it in the field means a later save or recreation keeps the
                                // totals adjusted by the promotion code.
                                String responseData = Constants.GSON.toJson(object);
                                try {
                                    vjaBookingOrderInfo = Constants.GSON.fromJson(responseData, new TypeToken<VJABookingOrderInfo>() {}.getType());
                                    setData(vjaBookingOrderInfo);
                                } catch (Exception e) {
                                    InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0)
                                            .show(getSupportFragmentManager(), "dialog");
                                }
                                break;
                            default:
                                InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.notifications), response.getErrorMessage(), 0)
                                        .show(getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception e) {
                    InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0)
                            .show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                // hide progress
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.error), ex.getLocalizedMessage(), 0)
                        .show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void getOTP(String transactionId) {
        // show progress
        MOVIMemberApp.getInstance().showProgressDialog();
        // Only the transaction id and the same constant used in the calculate request are sent.
        // The OTP is requested fresh each time place order is tapped.
        BookingOrderRequest request = new BookingOrderRequest(transactionId, 3);
        MagentoService.getInstance().integration("b2b", "get-otp-vja-booking-order", request, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // hide progress
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(result, new TypeToken<B2BOnboardBaseResponse>() {}.getType());
                    if (response != null) {
                        switch (response.getErrorCode()) {
                            case "00":
                                Bundle bundle = new Bundle();
                                bundle.putString("SocialId", socialId);
                                bundle.putString("TransactionId", transactionId);
                                // The remaining OTP time is passed on as the server's string,
                                // unparsed. The phone number is added only when booking data
                                // exists.
                                bundle.putString("OTPRemainingTime", response.getOtpRemainingSeconds());
                                if (bookingData != null) {
                                    bundle.putString("Phone", bookingData.getPhoneNumber());
                                    bundle.putString("Phone", bookingData.getPhoneNumber());
                                }

                                // Request code 69 is the one onActivityResult checks, so the two
                                // must stay equal.
                                MOVIMemberApp.getInstance().startActivityForResult(AirTicketAuthenticateActivity.class, bundle, 69);

                                break;
                            default:
                                InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.notifications), response.getErrorMessage(), 0)
                                        .show(getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception e) {
                    InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0)
                            .show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                // hide progress
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.error), ex.getLocalizedMessage(), 0)
                        .show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            onBackPressed();
        } else if (view == btnPlaceOrder) {
            getOTP(transactionId);
        } else if (view == btnApplyPromotionCode) {
            // The code is trimmed, so input made only of spaces counts as empty. In that case
            // focus moves to the field and a notice is shown instead of calling the server.
            String promotionCode = editPromotionCode.getText().toString().trim();
            if (!promotionCode.isEmpty()) {
                getVJABookingOrderInfo(transactionId, tenor, promotionCode);
            } else {
                editPromotionCode.requestFocus();
                InformationDialog.newInstance(SummaryAirTicketOrderActivity.this, getString(R.string.notifications), getString(R.string.empty_discount_code), 0)
                        .show(getSupportFragmentManager(), "dialog");
            }
        } else if (view == layoutExtraFee) {
            // getText is used rather than getString so any styling in the resource text is kept in
            // the dialog.
            InformationDialog.newInstance(this, getString(R.string.information), getText(R.string.lean_more_order_process_fee), 0)
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 69 is forwarded, with the returned intent passed on
        // unchanged; any other result leaves this screen open.
        if (requestCode == 69 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "SummaryAirTicketOrderScreen";
    }
}
