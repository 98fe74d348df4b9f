/*
 * Shows a loan contract as HTML in a WebView, filled with the cash advance choice, bank, member
 * details and a server-calculated order summary, and lets the user accept it. onCreate restores
 * its inputs from saved state or intent extras, binds the views, then starts a first-load
 * calculation. A successful first calculation fetches the contract list, and setData substitutes
 * placeholders and loads the page. Toggling the insurance box starts a refresh calculation that
 * rewrites the held HTML and reloads it. Continue either opens the summary screen for a result,
 * which is passed back when OK, or returns OK directly when opened after an order was placed.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class LoanAgreementActivity extends BaseActivity {
    private LinearLayout layoutInsuranceFeeTitle;
    private View cvInsuranceFee;
    private CheckBox chbAcceptInsuranceFee;
    /**
     * Shared insurance-box listener. It is attached only after setData has set the box's initial
     * state, so that state change does not start a recalculation. undoInsuranceToggle detaches it
     * while it reverts the box.
     */
    private final CompoundButton.OnCheckedChangeListener recalculateOnInsuranceChange = (buttonView, isChecked) -> actionCalculateOrder(LoadingMode.REFRESH);
    private View cvAccept;
    private CheckBox chbAccept;
    private CircularProgressButton btnContinue;
    private WebView webView;
    private FlexibleCashAdvanceProduct flexibleCashAdvanceProduct;
    private Product cashAdvanceValue;
    private String paymentDate;
    private boolean isFlexibleCashAdvance;
    private BankModel bank;
    private ICareMember iCareMember;
    /**
     * Defaults to -1 when the extra is absent. It is only passed on to the summary screen.
     */
    private int pendingOrderCount;
    private boolean remember;
    /**
     * Supplies the funding source and the allowed-insurance mode, where values 1 and 2 enable
     * insurance handling. It is also sent with every calculation request.
     */
    private Message validateCA;
    /**
     * Replaced on each successful calculation. setData reads its grand total and insurance fee to
     * derive the contract fee, and the insurance placeholder reads its fee.
     */
    private OrderSummary orderSummary;

    private String fundingSource;
    /**
     * Contract HTML with placeholders already substituted. A refresh edits this string and reloads
     * it rather than fetching the contract again, so it must survive between calculations.
     */
    private String webViewContent;
    /**
     * Selects which contract type is fetched, which placeholders are filled, and whether Continue
     * opens the summary or just returns OK.
     */
    private boolean afterPlaceOrder = false;
    /**
     * Sent with each calculation to say whether the insurance fee should be included.
     */
    private Boolean isAcceptInsuranceFee = false;

    @Override
    public String getScreenName() {
        return "LoanAgreementScreen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_agreement);
        setTitle(getString(R.string.acknowledgement_of_debt));
        // Saved state takes priority over intent extras, so recreation restores the same inputs.
        // Both branches read the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.isFlexibleCashAdvance = savedInstanceState.getBoolean("IsFlexibleCashAdvance", false);
            // Only one of the two product fields is set; the other stays null. Later code chooses
            // between them by isFlexibleCashAdvance.
            if (isFlexibleCashAdvance) {
                this.flexibleCashAdvanceProduct = (FlexibleCashAdvanceProduct) savedInstanceState.getSerializable("FlexibleCashAdvanceValue");
            } else {
                this.cashAdvanceValue = (Product) savedInstanceState.getSerializable("CashAdvanceValue");
            }
            this.iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
            this.pendingOrderCount = savedInstanceState.getInt("PendingOrderCount", -1);
            this.bank = (BankModel) savedInstanceState.getSerializable("Bank");
            this.remember = savedInstanceState.getBoolean("Remember", true);
            this.paymentDate = savedInstanceState.getString("PaymentDate");
            this.validateCA = (Message) savedInstanceState.getSerializable("Validate");
            this.afterPlaceOrder = savedInstanceState.getBoolean("AfterPlaceOrder", false);
        } else {
            this.isFlexibleCashAdvance = getIntent().getBooleanExtra("IsFlexibleCashAdvance", false);
            if (isFlexibleCashAdvance) {
                this.flexibleCashAdvanceProduct = (FlexibleCashAdvanceProduct) getIntent().getSerializableExtra("FlexibleCashAdvanceValue");
            } else {
                this.cashAdvanceValue = (Product) getIntent().getSerializableExtra("CashAdvanceValue");
            }
            this.iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
            this.pendingOrderCount = getIntent().getIntExtra("PendingOrderCount", -1);
            this.bank = (BankModel) getIntent().getSerializableExtra("Bank");
            this.remember = getIntent().getBooleanExtra("Remember", true);
            this.paymentDate = getIntent().getStringExtra("PaymentDate");
            this.validateCA = (Message) getIntent().getSerializableExtra("Validate");
            this.afterPlaceOrder = getIntent().getBooleanExtra("AfterPlaceOrder", false);
        }


        // The funding source is not saved separately. It is derived again from validateCA on every
        // creation.
        if (validateCA != null) {
            this.fundingSource = validateCA.getFundingSource();
        }
        // Views must be bound before the calculation starts, because its callbacks and the refresh
        // path read the checkbox and the WebView.
        findViews();
        this.actionCalculateOrder(LoadingMode.FIRST_LOAD);
    }

    /**
     * orderSummary, webViewContent and fundingSource are not saved, so a recreated screen rebuilds
     * them through a first-load calculation and a fresh contract fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsFlexibleCashAdvance", this.isFlexibleCashAdvance);
        if (isFlexibleCashAdvance) {
            outState.putSerializable("FlexibleCashAdvanceValue", this.flexibleCashAdvanceProduct);
        } else {
            outState.putSerializable("CashAdvanceValue", this.cashAdvanceValue);
        }
        outState.putSerializable("ICareMember", this.iCareMember);
        outState.putInt("PendingOrderCount", this.pendingOrderCount);
        outState.putSerializable("Bank", this.bank);
        outState.putBoolean("Remember", this.remember);
        outState.putSerializable("Validate", this.validateCA);
        outState.putString("PaymentDate", this.paymentDate);
        outState.putBoolean("AfterPlaceOrder", this.afterPlaceOrder);
    }

    /**
     * FIRST_LOAD shows a full-screen progress and, on success, goes on to fetch the contract.
     * REFRESH shows a progress dialog and only patches the HTML already held. On failure, first
     * load offers a retry of the same mode, while refresh reverts the insurance box and shows the
     * error.
     */
    private void actionCalculateOrder(final LoadingMode mode) {
        if (mode == LoadingMode.FIRST_LOAD) showProgress();
        else {
            showProgressDialog("");
        }
        // Only allowed-insurance values 1 and 2 update the flag. On first load it comes from
        // eligibility for value 1, to match the box being pre-checked below, and is false for
        // value 2, whose box starts unchecked. On refresh it comes from the visible checkbox. For
        // any other value the flag keeps its current value, initially false.
        if (this.validateCA.getAllowedInsurance() == 1 || this.validateCA.getAllowedInsurance() == 2) {
            if (mode == LoadingMode.FIRST_LOAD) {
                this.isAcceptInsuranceFee = this.validateCA.getAllowedInsurance() == 1 && isAllowedCustomerInsuranceService();
            } else {
                this.isAcceptInsuranceFee = chbAcceptInsuranceFee.getVisibility() == View.VISIBLE && chbAcceptInsuranceFee.isChecked();
            }
        }
        // The two branches differ only in the service call and the product passed to it. Their
        // callbacks behave the same.
        if (this.isFlexibleCashAdvance) {
            MagentoService.getInstance().calcFlexibleCashAdvance(this.flexibleCashAdvanceProduct, bank, validateCA, this.isAcceptInsuranceFee, new Callback<OrderSummary>() {
                @Override
                public void onSuccess(OrderSummary result) {
                    // The summary is stored before getLoanAgreement runs, because setData derives
                    // the fee from it.
                    orderSummary = result;
                    if (Utils.isNotEmpty(orderSummary.getMessage()))
                        MOVIMemberApp.getInstance().showMessageDialog(orderSummary.getMessage());
                    if (mode == LoadingMode.FIRST_LOAD) {
                        showContent();
                        getLoanAgreement();
                    } else {
                        hideProgressDialog();
                        // Fills the fee placeholder if it is still present, then shows or hides
                        // the optional insurance rows to match the flag. The whole page is then
                        // reloaded from the edited string.
                        webViewContent = replaceInsuranceFeeContent(webViewContent);
                        webViewContent = replaceInsuranceCheckBoxVisibility(webViewContent, isAcceptInsuranceFee);
                        webView.loadDataWithBaseURL(null, webViewContent, "text/html", "UTF-8", null);
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (mode == LoadingMode.FIRST_LOAD) {
                        // Retry reruns the calculation with the same mode, so a successful retry
                        // still goes on to fetch the contract.
                        showError(e.getMessage(), getString(R.string.retry), view -> actionCalculateOrder(mode));

                    } else {
                        hideProgressDialog();
                        // The box was already flipped by the user, so it is put back to match the
                        // summary still held.
                        undoInsuranceToggle();
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                }
            });
        } else {
            MagentoService.getInstance().calcCashAdvance(this.cashAdvanceValue, bank, validateCA, this.isAcceptInsuranceFee, new Callback<OrderSummary>() {
                @Override
                public void onSuccess(OrderSummary result) {
                    orderSummary = result;
                    if (Utils.isNotEmpty(orderSummary.getMessage()))
                        MOVIMemberApp.getInstance().showMessageDialog(orderSummary.getMessage());
                    if (mode == LoadingMode.FIRST_LOAD) {
                        showContent();
                        getLoanAgreement();
                    } else {
                        hideProgressDialog();
                        webViewContent = replaceInsuranceFeeContent(webViewContent);
                        webViewContent = replaceInsuranceCheckBoxVisibility(webViewContent, isAcceptInsuranceFee);
                        webView.loadDataWithBaseURL(null, webViewContent, "text/html", "UTF-8", null);
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (mode == LoadingMode.FIRST_LOAD) {
                        showError(e.getMessage(), getString(R.string.retry), view -> actionCalculateOrder(mode));
                    } else {
                        hideProgressDialog();
                        undoInsuranceToggle();
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                }
            });
        }


    }

    /**
     * Fetches the contract list with 10 as its argument. It picks the first entry whose type
     * matches, ignoring case: the "_ptf" type when opened after an order was placed, the "_tcb"
     * type otherwise. If nothing matches, it shows "Content not found" with a retry.
     */
    private void getLoanAgreement() {
        // Shown again because the first-load callback has just called showContent before this
        // fetch.
        showProgress();
        MagentoService.getInstance().getListIssue(10, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> result) {
                for (IssueModel data : result) {
                    if (afterPlaceOrder) {
                        if (data.getType().equalsIgnoreCase("cash_advance_contract_ptf")) {
                            showContent();
                            setData(data);
                            return;
                        }
                    } else {
                        if (data.getType().equalsIgnoreCase("cash_advance_contract_tcb")) {
                            showContent();
                            setData(data);
                            return;
                        }
                    }

                }
                showError("Content not found", getString(R.string.retry), view -> getLoanAgreement());
            }

            @Override
            public void onFailed(Throwable e) {
                showError(e.getMessage(), getString(R.string.retry), view -> getLoanAgreement());
            }
        });
    }


    /**
     * In after-order mode the placeholders are filled from the member record: name, social id and
     * its issue details, address, amount, tenure and rate. Otherwise they come from the current
     * user, the bank, the due date and the calculated fee, followed by the insurance rows. Each
     * missing value becomes an empty string, so raw placeholder tokens are not shown for them.
     */
    private void setData(IssueModel data) {
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        this.webViewContent = data.getContent();
        if (afterPlaceOrder) {
            String fullAddress = "";
            // With no addresses the field stays empty. The second address is used only when it is
            // present and its full address is not empty.
            if (iCareMember.getAddresses().size() > 0) {
                // Prefer the second address, fall back to the first one
                if (iCareMember.getAddresses().size() > 1 && iCareMember.getAddresses().get(1) != null) {
                    fullAddress = iCareMember.getAddresses().get(1).getFullAddress();
                }
                if (TextUtils.isEmpty(fullAddress) && iCareMember.getAddresses().get(0) != null) {
                    fullAddress = iCareMember.getAddresses().get(0).getFullAddress();
                }
            }
            this.webViewContent = this.webViewContent.replace("[form_contract_name]", Utils.isNotEmpty(iCareMember.getFullName()) ? iCareMember.getFullName() : "");
            this.webViewContent = this.webViewContent.replace("[form_contract_social_id]", Utils.isNotEmpty(iCareMember.getSocialId()) ? iCareMember.getSocialId() : "");
            this.webViewContent = this.webViewContent.replace("[form_contract_social_id_date]", Utils.isNotEmpty(iCareMember.getIssuanceDate()) ? iCareMember.getIssuanceDate() : "");
            this.webViewContent = this.webViewContent.replace("[form_contract_social_id_place]", Utils.isNotEmpty(iCareMember.getIssuancePlace()) ? iCareMember.getIssuancePlace() : "");
            this.webViewContent = this.webViewContent.replace("[form_contract_address]", fullAddress);
            if (isFlexibleCashAdvance) {
                this.webViewContent = this.webViewContent.replace("[form_contract_amount]", AppUtils.formatCurrency(this.flexibleCashAdvanceProduct.getSelectedAmount(), this));
                this.webViewContent = this.webViewContent.replace("[form_contract_amount_text]", Utils.readNumber(this.flexibleCashAdvanceProduct.getSelectedAmount()) + " đồng");
                this.webViewContent = this.webViewContent.replace("[form_contract_installment]", String.valueOf(this.flexibleCashAdvanceProduct.getSelectedTenure()));
                // Rates are indexed from the minimum tenor. For example, a minimum tenor of 3 with
                // a selected tenure of 6 reads index 3, the fourth rate.
                this.webViewContent = this.webViewContent.replace("[form_contract_interest_rate]", String.valueOf(this.flexibleCashAdvanceProduct.getRates().get(this.flexibleCashAdvanceProduct.getSelectedTenure() - this.flexibleCashAdvanceProduct.getMinTenor())));
            } else {
                this.webViewContent = this.webViewContent.replace("[form_contract_amount]", AppUtils.formatCurrency(this.cashAdvanceValue.getCash(), this));
                this.webViewContent = this.webViewContent.replace("[form_contract_amount_text]", Utils.readNumber(this.cashAdvanceValue.getCash()) + " đồng");
                this.webViewContent = this.webViewContent.replace("[form_contract_installment]", String.valueOf(this.cashAdvanceValue.getInstallmentMonth()));
                this.webViewContent = this.webViewContent.replace("[form_contract_interest_rate]", String.valueOf(this.cashAdvanceValue.getCashAdvanceInterestPercent()));
            }
        } else {
            // The funding-source token is replaced with a regex in which the opening bracket is
            // escaped. If the source is null, a fixed default name is used, and both are
            // upper-cased. Name, address, phone and social id then come from the logged-in user.
            this.webViewContent = this.webViewContent.replaceAll("\\[form_funding_source]", (this.fundingSource != null ? this.fundingSource : "Oriente").toUpperCase()).replace("[form_contract_name]", userModel.getFullName() == null ? "" : userModel.getFullName()).replace("[form_contract_address]", userModel.getAddress() == null ? "" : userModel.getAddress()).replace("[form_contract_phone]", userModel.getTelephone() == null ? "" : userModel.getTelephone()).replace("[form_contract_social_id]", userModel.getSocialId() == null ? "" : userModel.getSocialId());
            this.webViewContent = this.webViewContent.replace("[form_contract_due_date]", this.paymentDate == null ? "" : this.paymentDate);
            this.webViewContent = this.webViewContent.replace("[form_contract_account_name]", this.bank.getAccountName() == null ? "" : this.bank.getAccountName()).replace("[form_contract_account_number]", this.bank.getAccountNumber() == null ? "" : this.bank.getAccountNumber()).replace("[form_contract_bank_name]", this.bank.getBankName() == null ? "" : this.bank.getBankName());

            if (isFlexibleCashAdvance) {
                // Fee is the grand total minus the principal minus the insurance fee. For example,
                // a grand total of 10,500,000 with a 10,000,000 amount and a 200,000 insurance fee
                // gives a 300,000 fee.
                double fee = orderSummary.getGrandTotal() - this.flexibleCashAdvanceProduct.getSelectedAmount() - this.orderSummary.getInsuranceFee();
                this.webViewContent = this.webViewContent.replace("[form_contract_amount]", AppUtils.formatCurrency(this.flexibleCashAdvanceProduct.getSelectedAmount(), this));
                this.webViewContent = this.webViewContent.replace("[form_contract_fee]", AppUtils.formatCurrency(fee, this));
            } else {
                double fee = orderSummary.getGrandTotal() - this.cashAdvanceValue.getCash() - this.orderSummary.getInsuranceFee();
                this.webViewContent = this.webViewContent.replace("[form_contract_amount]", AppUtils.formatCurrency(this.cashAdvanceValue.getCash(), this));
                this.webViewContent = this.webViewContent.replace("[form_contract_fee]", AppUtils.formatCurrency(fee, this));
            }

            // Insurance handling runs last, so the fee and the row visibility are applied to the
            // fully substituted text.
            this.webViewContent = setupInsuranceFee(this.webViewContent);

        }


        // The client is set before the page is loaded, so link handling and the finish callback
        // apply to this load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")
                        && !url.startsWith("tel:") && !url.startsWith("mailto:"))
                    url = "http://" + url;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                // Returning true stops the WebView from navigating away from the contract itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The accept card and the Continue button appear only after the contract has
                // rendered. The insurance card also needs mode 1 or 2 and the user to be eligible.
                cvAccept.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                if (validateCA.getAllowedInsurance() == 1 || validateCA.getAllowedInsurance() == 2) {
                    if (isAllowedCustomerInsuranceService()) {
                        cvInsuranceFee.setVisibility(View.VISIBLE);
                    }
                }

                // Re-registers the same behavior set in findViews: Continue is enabled only while
                // the accept box is checked.
                chbAccept.setOnCheckedChangeListener((buttonView, isChecked) -> btnContinue.setEnabled(isChecked));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }
        });
        webView.loadDataWithBaseURL(null, this.webViewContent, "text/html", "UTF-8", null);

        // The initial box state is set before the listener is attached, so it starts no
        // recalculation. Mode 2 starts unchecked and mode 1 checked, matching the flag chosen at
        // first load and the rows that setupInsuranceFee shows. With any other mode, or without
        // eligibility, the listener is never attached.
        switch (this.validateCA.getAllowedInsurance()) {
            case 2:
                if (isAllowedCustomerInsuranceService()) {
                    chbAcceptInsuranceFee.setChecked(false);
                    chbAcceptInsuranceFee.setOnCheckedChangeListener(recalculateOnInsuranceChange);
                }
                break;
            case 1:
                if (isAllowedCustomerInsuranceService()) {
                    chbAcceptInsuranceFee.setChecked(true);
                    chbAcceptInsuranceFee.setOnCheckedChangeListener(recalculateOnInsuranceChange);
                }
                break;
        }
    }

    // A failed recalculation puts the insurance box back, so it matches the summary still held.
    private void undoInsuranceToggle() {
        // The listener is detached so the revert does not start another recalculation. It is
        // reattached afterwards so later taps still recalculate.
        chbAcceptInsuranceFee.setOnCheckedChangeListener(null);
        chbAcceptInsuranceFee.setChecked(!chbAcceptInsuranceFee.isChecked());
        chbAcceptInsuranceFee.setOnCheckedChangeListener(recalculateOnInsuranceChange);
    }

    /**
     * For an eligible user it fills the fee and then hides the optional rows for mode 2 or shows
     * them for mode 1. In every other case the text is returned unchanged, so the fee placeholder
     * stays in it.
     */
    private String setupInsuranceFee(String webViewContent) {
        switch (validateCA.getAllowedInsurance()) {
            case 2:
                if (isAllowedCustomerInsuranceService()) {
                    webViewContent = replaceInsuranceFeeContent(webViewContent);
                    webViewContent = replaceInsuranceCheckBoxVisibility(webViewContent, false);
                    return webViewContent;
                }
                break;
            case 1:
                if (isAllowedCustomerInsuranceService()) {
                    webViewContent = replaceInsuranceFeeContent(webViewContent);
                    webViewContent = replaceInsuranceCheckBoxVisibility(webViewContent, true);
                    return webViewContent;
                }
                break;
        }
        return webViewContent;
    }

    private String replaceInsuranceFeeContent(String webViewContent) {
        // The fee is filled only once a summary exists and its insurance fee is above zero;
        // otherwise the placeholder is left in the text. String.replace substitutes every
        // occurrence.
        if (orderSummary != null)
            if (this.orderSummary.getInsuranceFee() > 0) {
                webViewContent = webViewContent.replace("[form_insurance_fee]", AppUtils.formatCurrency(this.orderSummary.getInsuranceFee(), this));
            }
        return webViewContent;
    }

    // Shows or hides the optional insurance rows of the contract HTML
    private String replaceInsuranceCheckBoxVisibility(String webViewContent, boolean isAcceptedInsurance) {
        // The match is on the exact tag text. Hiding does not match rows that are already hidden,
        // because their class attribute is followed by the style attribute rather than '>', so
        // repeated calls leave the HTML stable. Rows written in any other form are untouched.
        if (isAcceptedInsurance) {
            webViewContent = webViewContent.replaceAll("<tr class=\"tr-optional\" style=\"display: none;\">", "<tr class=\"tr-optional\">");
        } else {
            webViewContent = webViewContent.replaceAll("<tr class=\"tr-optional\">", "<tr class=\"tr-optional\" style=\"display: none;\">");
        }
        return webViewContent;
    }

    /**
     * True only for a user whose country code is "vn", ignoring case. For the flexible product it
     * also needs the product to allow insurance and the selected tenure to be at least the minimum
     * insurance tenor; for the fixed product it needs only the product's allowance. For example, a
     * selected tenure of 4 with a minimum insurance tenor of 6 gives false.
     */
    private boolean isAllowedCustomerInsuranceService() {
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        if (currentUser.getCountryCode().equalsIgnoreCase("vn")) {
            if ((isFlexibleCashAdvance && this.flexibleCashAdvanceProduct.isAllowedInsurance() && flexibleCashAdvanceProduct.getSelectedTenure() >= flexibleCashAdvanceProduct.getMinInsuranceTenor()) ||
                    (cashAdvanceValue != null && this.cashAdvanceValue.isAllowedInsurance())) {
                return true;
            }
        }
        return false;
    }

    private void findViews() {
        layoutInsuranceFeeTitle = findViewById(R.id.layout_insurance_fee_title);
        cvInsuranceFee = findViewById(R.id.cv_insurance_fee);
        chbAcceptInsuranceFee = findViewById(R.id.cb_agree_using_insurance_fee);
        cvAccept = findViewById(R.id.cv_accept);
        chbAccept = findViewById(R.id.chb_accept);
        btnContinue = findViewById(R.id.btn_continue);
        webView = findViewById(R.id.web_view);
        // Continue follows the accept box. onClick also checks the box, so a stray enabled state
        // cannot proceed.
        chbAccept.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btnContinue.setEnabled(isChecked);
        });
        btnContinue.setOnClickListener(this);

        String acceptText = getResources().getString(R.string.i_accept_the_loan_agreement);
        String learnMoreText = getResources().getString(R.string.learn_more_t_c);
        String completeString = acceptText + learnMoreText;
        Spannable spannable = new SpannableString(completeString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Cancelling pending input keeps the tap on the link from also reaching the view
                // as a normal click.
                widget.cancelPendingInputEvents();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        spannable.setSpan(clickableSpan, acceptText.length(), completeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the insurance title opens its product information page through onClick.
        layoutInsuranceFeeTitle.setOnClickListener(this);


        // Inter-word justification exists only from API level 29 (Q), so older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chbAccept.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

            chbAcceptInsuranceFee.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // The checkbox label is built from three strings. Only the middle one is clickable,
        // spanning from the end of the first part to the end of the second.
        String beforeTextHref = getResources().getString(R.string.accept_the_disbursement_contract_1);
        String textHref = getResources().getString(R.string.accept_the_disbursement_contract_2);
        String afterTextHref = getResources().getString(R.string.accept_the_disbursement_contract_3);
        String completeStringTncCheckbox = beforeTextHref + textHref + afterTextHref;
        Spannable spannableTncCheckbox = new SpannableString(completeStringTncCheckbox);
        ClickableSpan clickableSpanTnc = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Cancelling pending input keeps the tap that hit the link from also toggling the
                // accept checkbox.
                widget.cancelPendingInputEvents();

                // Opens the terms screen only if the stored client parameters hold a
                // "technology_contract" document with non-empty data. It uses the link text as the
                // title and stops at the first match. If none is found, the tap does nothing.
                ClientParams clientParams = PreferenceService.getInstance(LoanAgreementActivity.this).getClientParams();
                if (clientParams != null && clientParams.getLegalDocuments() != null) {
                    LegalDocument legalDocument;
                    for (int i = 0; i < clientParams.getLegalDocuments().size(); i++) {
                        legalDocument = clientParams.getLegalDocuments().get(i);
                        if (legalDocument.getType().equalsIgnoreCase("technology_contract") && !legalDocument.getData().isEmpty()) {
                            Bundle b = new Bundle();
                            b.putString("Title", textHref);
                            b.putString("Type", "technology_contract");
                            MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, b);
                            break;
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableTncCheckbox.setSpan(clickableSpanTnc, beforeTextHref.length(), beforeTextHref.length() + textHref.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chbAccept.setText(spannableTncCheckbox);
        // A ClickableSpan receives taps only when the TextView has a link movement method.
        chbAccept.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            // Continue does nothing until the contract is accepted, even if the button is somehow
            // enabled.
            if (!chbAccept.isChecked()) return;
            if (!afterPlaceOrder) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsFlexibleCashAdvance", this.isFlexibleCashAdvance);
                if (isFlexibleCashAdvance) {
                    bundle.putSerializable("FlexibleCashAdvanceValue", this.flexibleCashAdvanceProduct);
                } else {
                    bundle.putSerializable("CashAdvanceValue", this.cashAdvanceValue);
                }
                bundle.putSerializable("Bank", this.bank);
                bundle.putBoolean("Remember", this.remember);
                bundle.putSerializable("ICareMember", this.iCareMember);
                bundle.putInt("PendingOrderCount", this.pendingOrderCount);
                bundle.putString("FundingSource", this.fundingSource);
                bundle.putSerializable("Validate", this.validateCA);
                bundle.putBoolean("AcceptInsuranceFee", this.cvInsuranceFee.getVisibility() == View.VISIBLE && this.chbAcceptInsuranceFee.isChecked());
                bundle.putSerializable("OrderSummary", this.orderSummary);
                // A Bundle keeps the last value put for a key, so the summary screen receives this
                // visible-and-checked test of the box itself.
                bundle.putBoolean("AcceptInsuranceFee", this.chbAcceptInsuranceFee.getVisibility() == View.VISIBLE && this.chbAcceptInsuranceFee.isChecked());
                // Request code 12 must match the check in onActivityResult so a confirmed summary
                // closes this screen as well.
                MOVIMemberApp.getInstance().startActivityForResult(CashAdvanceSummaryActivity.class, bundle, 12);
            } else {
                // After an order was placed, accepting only confirms the contract back to the
                // caller.
                setResult(RESULT_OK);
                finish();
            }
        } else if (v == layoutInsuranceFeeTitle) {
            Bundle b = new Bundle();
            b.putSerializable("ECommerceSKU", "insurance_fee_product_information_ecommerce");
            MOVIMemberApp.getInstance().startActivity(TermAndConditionActivity.class, b);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the summary request is forwarded with its data, and then this
        // screen closes. Any other result leaves the user on the contract.
        if (resultCode == RESULT_OK && requestCode == 12) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


}
