/*
 * Shows an air ticket booking with the customer's available credit and due limits, and lets the
 * user pick an installment tenor before going on to an order summary. onCreate restores socialId,
 * transactionId and bookingData, binds the views in findViews, then either loads a fresh booking
 * through the b2b "get-vja-booking-order" integration or renders the given data directly with
 * setData. setData decodes the tenors into VJATenorAdapter, whose listener keeps selectedTenor and
 * the total line in step. Continue checks the tenor and the terms checkbox, calls
 * "calculate-vja-booking-order" and opens SummaryAirTicketOrderActivity with request code 69. Its
 * result goes to nextAction, which either returns to MainActivity or logs in by socialId and leads
 * to password setup.
 */
package vn.velvatec.member.ui;

import static vn.velvatec.member.utils.Constants.GSON;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.VJATenorAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.VJABookingOrderInfo;
import vn.velvatec.member.models.VJATenor;
import vn.velvatec.member.models.request.BookingOrderRequest;
import vn.velvatec.member.models.request.CalculateAirTicketBookingOrderRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;

public class CreateAirTicketOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvScreenTitle;
    private TextView tvBookingCode, tvAirTicketPrice, tvPlaceOrderDate, tvCustomerName,
            tvPhoneNumber, tvEmail, tvAvailableCreditTitle, tvAvailableCreditAmount, tvAvailableDueTitle,
            tvAvailableDueAmount, tvTotalAmount;
    private TextView tvTermOfPayment;
    private RecyclerView rvInstallment;
    private Button btnContinue;
    private CheckBox cbAgree;


    /**
     * Comes from the launching intent or saved state, and is the social id used for login when
     * nextAction finds no stored user.
     */
    private String socialId;
    /**
     * Keys both integration requests and is passed on to the summary screen; saved and restored
     * with the instance state.
     */
    private String transactionId;
    /**
     * The booking shown on screen. getBookingOrder replaces it with the server copy on success,
     * and it is forwarded to the summary screen.
     */
    private BookingData bookingData;
    private VJATenorAdapter vjaTenorAdapter;
    private VJATenorAdapter.VJATenorAdapterListener vjaTenorAdapterListener;
    /**
     * Tenor currently chosen in the list. setData sets it to the first parsed tenor and the
     * adapter listener updates it. It stays null until a non-empty tenor list is rendered, which
     * validate checks before Continue proceeds.
     */
    private VJATenor selectedTenor;

    private CardView layoutCreditInformation;
    private CardView cvTermsOfPayment;
    private LinearLayout layoutCreditLimitInformation, layoutDueLimitInformation, layoutSavingAccount;
    private SwitchCompat switchSavingAccount;
    private ProgressBar progressCredit;
    private View layoutCreditContent, viewDueLimitDivider;
    private EditText editSavingAccount;

    /**
     * Decoded result of the calculate call, passed to the summary screen.
     */
    private VJABookingOrderInfo vjaBookingOrderInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_air_ticket_order);

        // A fresh launch reads the three values from the intent. After recreation, the bundle
        // written by onSaveInstanceState supplies them under the same keys.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            transactionId = getIntent().getStringExtra("TransactionId");
            bookingData = (BookingData) getIntent().getSerializableExtra("BookingData");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            transactionId = savedInstanceState.getString("TransactionId");
            bookingData = (BookingData) savedInstanceState.getSerializable("BookingData");
        }

        // Must run before either branch below, since both write into the views it looks up.
        findViews();

        // With both a transaction id and booking data, the server copy is fetched and setData runs
        // from that callback. Otherwise the passed booking is rendered right away.
        if (transactionId != null && bookingData != null) {
            getBookingOrder(transactionId);
        } else {
            setData(bookingData);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate and reads the same keys again, so the fields match what
        // onSaveInstanceState stored. The views were already filled during onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        transactionId = savedInstanceState.getString("TransactionId");
        bookingData = (BookingData) savedInstanceState.getSerializable("BookingData");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the three inputs that onCreate reads back are kept. selectedTenor and
        // vjaBookingOrderInfo are not saved, so after recreation the selection comes again from
        // setData.
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("TransactionId", transactionId);
        outState.putSerializable("BookingData", bookingData);
    }

    /**
     * Binds the views and registers this activity as click listener for back, both limit rows and
     * Continue. It also builds the terms text, whose middle part is a link.
     */
    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        imgBack.setOnClickListener(this);
        tvScreenTitle.setText(getString(R.string.create_order));


        tvBookingCode = findViewById(R.id.tv_booking_code);
        tvAirTicketPrice = findViewById(R.id.tv_air_ticket_price);
        tvPlaceOrderDate = findViewById(R.id.tv_place_order_date);
        tvCustomerName = findViewById(R.id.tv_customer_name);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvEmail = findViewById(R.id.tv_email);

        layoutCreditInformation = findViewById(R.id.layout_credit_information);
        layoutCreditLimitInformation = findViewById(R.id.layout_available_credit_limit);
        layoutDueLimitInformation = findViewById(R.id.layout_available_due_limit);
        progressCredit = findViewById(R.id.progress_credit);
        layoutCreditContent = findViewById(R.id.layout_credit_content);
        tvAvailableCreditTitle = findViewById(R.id.tv_available_credit_title);
        tvAvailableCreditAmount = findViewById(R.id.tv_available_credit_amount);
        tvAvailableDueTitle = findViewById(R.id.tv_available_due_title);
        tvAvailableDueAmount = findViewById(R.id.tv_available_due_amount);
        viewDueLimitDivider = findViewById(R.id.view_due_limit_divider);

        layoutCreditLimitInformation.setOnClickListener(this);
        layoutDueLimitInformation.setOnClickListener(this);

        rvInstallment = findViewById(R.id.rv_installment);
        rvInstallment.setLayoutManager(new LinearLayoutManager(this));
        cvTermsOfPayment = findViewById(R.id.cv_terms_of_payment);
        tvTermOfPayment = findViewById(R.id.tv_terms_of_payment);
        cbAgree = findViewById(R.id.cb_agree);

        // Inter-word justification exists only from API 29 (Q); older devices keep the default
        // alignment.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            tvTermOfPayment.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        String textBeforeLink = getResources().getString(R.string.vietjet_air_t_c_content_1);
        String linkText = getResources().getString(R.string.vietjet_air_t_c_content_2);
        String textAfterLink = getResources().getString(R.string.vietjet_air_t_c_content_3);

        // The three resource strings are joined so the span offsets below can be computed from the
        // lengths of the first two pieces.
        String text = textBeforeLink + linkText + textAfterLink;
        SpannableString spannableString = new SpannableString(text);
        // The middle part of the text opens the air ticket terms and conditions
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Cancels input events still queued on the text view, such as a pending long
                // press, so they do not fire after the link opens another screen.
                widget.cancelPendingInputEvents();

                ClientParams clientParams = PreferenceService.getInstance(CreateAirTicketOrderActivity.this).getClientParams();
                // Walks the stored client params for a legal document of the type in the literal
                // below, then for an entry whose title equals the fixed title string ignoring
                // case. Each match opens TermAndConditionDetailActivity with request code 56.
                // Nothing opens when the params, the documents or a matching title are absent.
                if (clientParams != null && clientParams.getLegalDocuments() != null && !clientParams.getLegalDocuments().isEmpty()) {
                    for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                        if (legalDocument.getType().equalsIgnoreCase("vietjet_air_terms_and_conditions")) {
                            List<LegalDocumentUrl> mListTermAndCondition = legalDocument.getData();
                            if (!mListTermAndCondition.isEmpty()) {
                                for (LegalDocumentUrl documentUrl : mListTermAndCondition) {
                                    if (documentUrl.getTitle().equalsIgnoreCase("\u0110i\u1ec1u Kho\u1ea3n v\u00e0 \u0110i\u1ec1u Ki\u1ec7n mua V\u00e9 m\u00e1y bay t\u1ea1i MOVI")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("Document Url", documentUrl);
                                        MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the link styling from super but turns off the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };


        // Only the middle piece (linkText) is clickable. For example, with textBeforeLink of 10
        // chars and linkText of 8, the span covers [10, 18). EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link.
        spannableString.setSpan(clickableSpan, textBeforeLink.length(), textBeforeLink.length() + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermOfPayment.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the span would
        // draw but never respond.
        tvTermOfPayment.setMovementMethod(LinkMovementMethod.getInstance());
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
    }

    /**
     * Fills the screen from a booking: price, order date, customer fields, both limits, then the
     * tenor list. Numeric strings that are null or unparseable fall back to 0, and null text
     * fields are shown as empty strings.
     */
    private void setData(BookingData bookingData) {
        getResources().getColor(R.color.colorPrimaryNew);
        int secondaryColor = getResources().getColor(R.color.colorBlackBlue);

        tvBookingCode.setText(bookingData.getBookingCode());

        // Example: an amount of "1500000" parses to 1500000.0 and is shown through
        // AppUtils.formatCurrency. A null or non-numeric amount throws inside the try and leaves
        // price at 0.
        double price = 0;
        try {
            price = Double.parseDouble(bookingData.getAmount());
        } catch (Exception ignored) {
        }
        // Each line is built with getString formatting and then passed through Html.fromHtml, so
        // HTML tags in the format resources render as styling around the inserted value.
        tvAirTicketPrice.setText(Html.fromHtml(getString(R.string.air_ticket_price_format_bold, AppUtils.formatCurrency(price, this))));
        tvPlaceOrderDate.setText(Html.fromHtml(getString(R.string.place_order_date_format_bold, bookingData.getCreatedAt() != null ? bookingData.getCreatedAt() : "")));
        tvCustomerName.setText(Html.fromHtml(getString(R.string.customer_name_format_bold, bookingData.getFullName() != null ? bookingData.getFullName() : "")));
        tvPhoneNumber.setText(Html.fromHtml(getString(R.string.phone_number_format_bold, bookingData.getPhoneNumber() != null ? bookingData.getPhoneNumber() : "")));
        tvEmail.setText(Html.fromHtml(getString(R.string.email_format_bold, bookingData.getEmail() != null ? bookingData.getEmail() : "")));

        tvAvailableCreditTitle.setText(R.string.available_credit_limit);
        tvAvailableCreditAmount.setTextColor(secondaryColor);
        // Parsed the same way as the price. The credit limit and the due limit below are both
        // shown on screen and also handed to VJATenorAdapter.
        double creditLimit = 0;
        try {
            creditLimit = Double.parseDouble(bookingData.getCreditLimit());
        } catch (Exception ignored) {
        }
        tvAvailableCreditAmount.setText(AppUtils.formatCurrency(creditLimit, this));

        tvAvailableDueTitle.setText(R.string.available_due_limit);
        tvAvailableDueAmount.setTextColor(secondaryColor);
        double dueLimit = 0;
        try {
            dueLimit = Double.parseDouble(bookingData.getDueLimit());
        } catch (Exception ignored) {
        }
        tvAvailableDueAmount.setText(AppUtils.formatCurrency(dueLimit, this));

        // calculateByTenor is an untyped object, so it is turned back into JSON and read as a
        // JsonObject whose values are single tenors. If it is not a JSON object, the outer catch
        // skips the whole block, no adapter or total is set, and an error is shown.
        if (bookingData.getVjaProduct() != null && bookingData.getVjaProduct().getCalculateByTenor() != null) {
            Object calculateByTenor = bookingData.getVjaProduct().getCalculateByTenor();
            String tenorObj = GSON.toJson(calculateByTenor);
            try {
                JsonObject calculateByTenorJson = GSON.fromJson(tenorObj, new TypeToken<JsonObject>() {
                }.getType());
                // Keys come in the JsonObject's own order, and that order decides which tenor ends
                // up first and preselected.
                String[] keys = calculateByTenorJson.keySet().toArray(new String[0]);
                List<VJATenor> vjaTenors = new ArrayList<>();

                for (String key : keys) {
                    JsonElement jsonElement = calculateByTenorJson.get(key);
                    // Each key's value is decoded on its own. An entry that fails to parse or
                    // decodes to null is skipped, so one bad tenor does not drop the rest.
                    try {
                        VJATenor vjaTenor = GSON.fromJson(jsonElement, new TypeToken<VJATenor>() {
                        }.getType());
                        if (vjaTenor != null) {
                            vjaTenors.add(vjaTenor);
                        }
                    } catch (Exception ignored) {
                    }
                }

                // All flags are cleared before the first entry is marked, so the list starts with
                // exactly one selected tenor whatever flags the parsed data carried.
                for (VJATenor vjaTenor : vjaTenors) {
                    vjaTenor.setSelected(false);
                }

                // Example: with tenors A then B parsed, A is marked selected, becomes
                // selectedTenor, and its grand total fills the total line. An empty list leaves
                // selectedTenor and the total line as they were.
                if (!vjaTenors.isEmpty()) {
                    vjaTenors.get(0).setSelected(true);
                    selectedTenor = vjaTenors.get(0);
                    tvTotalAmount.setText(AppUtils.formatCurrency(vjaTenors.get(0).getGrandTotal(), this));

                }

                // Passed to the adapter so a pick in the list updates selectedTenor and the total
                // line together.
                vjaTenorAdapterListener = vjaTenor -> {
                    selectedTenor = vjaTenor;
                    tvTotalAmount.setText(AppUtils.formatCurrency(vjaTenor.getGrandTotal(), this));
                };

                vjaTenorAdapter = new VJATenorAdapter(this, vjaTenors, creditLimit, dueLimit, vjaTenorAdapterListener);
                rvInstallment.setAdapter(vjaTenorAdapter);
            } catch (Exception e) {
                InformationDialog.newInstance(this, getString(R.string.error),
                        e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Loads the booking for a transaction from the b2b "get-vja-booking-order" integration. While
     * it runs, the progress dialog is shown and the credit section swaps its content for a
     * spinner. Both callbacks undo this before handling the result.
     */
    private void getBookingOrder(String transactionId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        progressCredit.setVisibility(View.VISIBLE);
        layoutCreditContent.setVisibility(View.GONE);
        BookingOrderRequest bookingOrderRequest = new BookingOrderRequest(transactionId, 3);
        MagentoService.getInstance().integration("b2b",
                "get-vja-booking-order",
                bookingOrderRequest, new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject object) {
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        MOVIMemberApp.getInstance().hideProgressDialog();

                        try {
                            B2BOnboardBaseResponse baseResponse = GSON.fromJson(object, new TypeToken<B2BOnboardBaseResponse>() {
                            }.getType());
                            // A null parse result shows nothing and leaves the screen as it was.
                            if (baseResponse != null) {
                                switch (baseResponse.getErrorCode()) {
                                    // "00" is the success code. The untyped booking payload is
                                    // serialized back to JSON, decoded as BookingData, stored in
                                    // the field and rendered. Any other code shows the server's
                                    // message under a notifications title.
                                    case "00":
                                        Object bookingDataObj = baseResponse.getBookingData();
                                        String bookingDataJson = GSON.toJson(bookingDataObj);
                                        try {
                                            bookingData = GSON.fromJson(bookingDataJson, new TypeToken<BookingData>() {
                                            }.getType());
                                            setData(bookingData);
                                        } catch (Exception e) {
                                            InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                                    e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                        }
                                        break;
                                    default:
                                        InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.notifications),
                                                baseResponse.getErrorMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                        break;
                                }
                            }

                        } catch (Exception e) {
                            InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                    e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // The failure path restores the dialog and the credit section the same way
                        // as success, then shows the error.
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                    }
                });
    }

    /**
     * Asks the b2b "calculate-vja-booking-order" integration for the order figures at the chosen
     * tenor. On "00" it stores the decoded info and opens the summary screen with request code 69.
     * Other codes show the server message, and failures show the exception message.
     */
    private void getVJABookingOrderInfo(String transactionId, long tenor) {
        MOVIMemberApp.getInstance().showProgressDialog();
        CalculateAirTicketBookingOrderRequest calculateAirTicketBookingOrderRequest = new CalculateAirTicketBookingOrderRequest(transactionId, tenor, 3);
        MagentoService.getInstance().integration("b2b",
                "calculate-vja-booking-order",
                calculateAirTicketBookingOrderRequest, new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject object) {
                        MOVIMemberApp.getInstance().hideProgressDialog();

                        try {
                            B2BOnboardBaseResponse baseResponse = GSON.fromJson(object, new TypeToken<B2BOnboardBaseResponse>() {
                            }.getType());
                            if (baseResponse != null) {
                                switch (baseResponse.getErrorCode()) {
                                    case "00":
                                        Object vjaBookingOrderInfoObj = baseResponse.getVjaBookingOrderInfo();
                                        String vjaBookingOrderInfoJson = GSON.toJson(vjaBookingOrderInfoObj);
                                        try {
                                            vjaBookingOrderInfo = GSON.fromJson(vjaBookingOrderInfoJson, new TypeToken<VJABookingOrderInfo>() {
                                            }.getType());
                                            // Carries socialId, transactionId, the tenor, the
                                            // booking and the calculated info to the summary
                                            // screen.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("SocialId", socialId);
                                            bundle.putString("TransactionId", transactionId);
                                            // Reads selectedTenor rather than the tenor argument.
                                            // They hold the same value because onClick passes
                                            // selectedTenor's tenor.
                                            bundle.putLong("Tenor", selectedTenor.getTenor());
                                            bundle.putSerializable("BookingData", bookingData);
                                            bundle.putSerializable("VJABookingOrderInformation", vjaBookingOrderInfo);
                                            MOVIMemberApp.getInstance().startActivityForResult(SummaryAirTicketOrderActivity.class, bundle, 69);
                                        } catch (Exception e) {
                                            InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                                    e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                        }
                                        break;
                                    default:
                                        InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.notifications),
                                                baseResponse.getErrorMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                        break;
                                }
                            }

                        } catch (Exception e) {
                            InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                    e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        InformationDialog.newInstance(CreateAirTicketOrderActivity.this, getString(R.string.error),
                                e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                    }
                });
    }

    /**
     * Requires a chosen tenor and the terms checkbox ticked. Both failures show the same
     * error_accept_term_of_payment message and stop Continue.
     */
    private boolean validate() {
        if (selectedTenor == null) {
            InformationDialog.newInstance(this, getString(R.string.error),
                    getString(R.string.error_accept_term_of_payment), 0).show(getSupportFragmentManager(), "dialog");
            return false;
        }
        if (!cbAgree.isChecked()) {
            InformationDialog.newInstance(this, getString(R.string.error),
                    getString(R.string.error_accept_term_of_payment), 0).show(getSupportFragmentManager(), "dialog");
            return false;
        }
        return true;
    }

    @Override
    public String getScreenName() {
        return "AirTicketPaymentScreen";
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields bound in findViews.
        if (v == imgBack) {
            onBackPressed();
        } else if (v == layoutCreditLimitInformation) {
            InformationDialog.newInstance(this, getString(R.string.information),
                    getString(R.string.credit_limit_information), 0).show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutDueLimitInformation) {
            InformationDialog.newInstance(this, getString(R.string.information),
                    getString(R.string.due_limit_information), 0).show(getSupportFragmentManager(), "dialog");
        } else if (v == btnContinue) {
            // validate has already ensured selectedTenor is non-null before its tenor is read.
            if (validate()) {
                getVJABookingOrderInfo(transactionId, selectedTenor.getTenor());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request 20 opens password setup in register mode
        // with the returned User. Request 69 is the summary screen, whose "Actions" extra goes to
        // nextAction.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                    bundle.putSerializable("User", data.getSerializableExtra("User"));
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    break;
                }
                case 69: {
                    String action = data.getStringExtra("Actions");
                    // The named cases fall through to default, so every action string reaches
                    // nextAction unchanged.
                    switch (action) {
                        case "ViewProduct":
                        case "ViewOrderHistory":
                        default: {
                            nextAction(action);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * With a stored user, passes the action to MainActivity under "Actions" and closes this
     * screen. Without one, it chooses a website and logs in with socialId.
     */
    private void nextAction(final String actionDeepLink) {
        if (PreferenceService.getInstance(this).getUser() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Actions", actionDeepLink);
            MOVIMemberApp.getInstance().startActivity(MainActivity.class, bundle);
            finish();
        } else {
            // Starts from the first stored website and switches to any whose code equals "vn"
            // ignoring case. If several match, the last one wins.
            List<Website> mListWebsite = PreferenceService.getInstance(this).getListWebsite();
            Website selected = mListWebsite.get(0);
            for (int i = 0; i < mListWebsite.size(); i++) {
                if (mListWebsite.get(i).getCode().equalsIgnoreCase("vn")) {
                    selected = mListWebsite.get(i);
                }
            }
            actionLogin(socialId, null, selected);
        }
    }

    /**
     * Stores the chosen country code and clears the stored token, then logs in with socialId and
     * the website id. On success it saves the login details for that website and goes on to fetch
     * mobile params.
     */
    private void actionLogin(final String socialId, final String phoneNumber, final Website selected) {
        MOVIMemberApp.getInstance().showProgressDialog();
        PreferenceService.getInstance(this).setCountryCode(selected.getCode());
        PreferenceService.getInstance(this).setMagentoToken(null);
        // When called from nextAction the phone number is null, so the login rests on socialId and
        // the website id.
        MagentoService.getInstance().login("", null, phoneNumber, socialId,
                selected.getId(), new Callback<UserModel>() {
                    @Override
                    public void onSuccess(final UserModel result) {
                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setPhoneNumber(phoneNumber);
                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setSocialId(socialId);
                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setLoginByPhone(false);
                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setWebsiteId(selected.getId());
                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setCountryCode(selected.getCode());

                        PreferenceService.getInstance(CreateAirTicketOrderActivity.this).setLoginHistory(socialId);

                        getMobileParamsAndLogIn(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // Only the exact message "Customer not found.", trimmed and ignoring case,
                        // leads to NewCaptureLoginActivity with the socialId. Any other error
                        // shows its message, or can_not_log_in when there is none.
                        if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase("Customer not found.")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("SocialId", socialId);
                            MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                        } else {
                            MOVIMemberApp.getInstance().showMessageDialog(e.getMessage() != null ? e.getMessage() : getString(R.string.can_not_log_in));
                        }
                    }
                });
    }

    /**
     * Sets a language only when none is stored yet. Example: country code "kh" gives "km", "la"
     * gives "lo", "vn" gives "vi", and anything else gives "en". It then records the user's store
     * id on the app and opens password setup in register mode with the user.
     */
    private void handleLoginSuccess(UserModel user) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String languageCode;
            switch (user.getCountryCode()) {
                case "kh":
                    languageCode = "km";
                    break;

                case "la":
                    languageCode = "lo";
                    break;

                case "vn":
                    languageCode = "vi";
                    break;

                default:
                    languageCode = "en";
                    break;
            }

            PreferenceService.getInstance(this).setLanguageCode(languageCode);
            MOVIMemberApp.getInstance().changeLanguage(languageCode);
        }

        Store store = new Store();
        store.setId(user.getStoreId());
        MOVIMemberApp.getInstance().setStore(store);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
        bundle.putSerializable("User", user);
        MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
    }

    /**
     * Finishes the login through handleLoginSuccess only when the mobile params call returns a
     * non-null result. A null result or a failure shows can_not_log_in instead. Either callback
     * hides the progress dialog.
     */
    private void getMobileParamsAndLogIn(final UserModel userModel) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    handleLoginSuccess(userModel);
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
