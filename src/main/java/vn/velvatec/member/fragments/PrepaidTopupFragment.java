/*
 * Lets the member pick a phone number and one of a set of preset top-up values, shows the credit
 * and due limits still available from server data, and lets them put part of their savings balance
 * toward the payment before moving to a summary screen. onCreateView inflates the layout once,
 * wires listeners in findViews, fills the presets and phone in setData, then starts
 * loadSummaryFromServer. The fetched client, selected amount, savings figure and switch state are
 * shared fields that setSummaryData recomputes from whenever any of them changes. Continue runs
 * isValidateFields, which reads the limit flags setSummaryData last set, then opens the summary
 * screen; onActivityResult handles the contact picker and the finished order, which opens order
 * detail and closes the host activity.
 */
package vn.velvatec.member.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Topup;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.TopupSummaryActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

/**
 * One listener serves four views: onClick tells the continue button, contacts button and the two
 * limit information rows apart by comparing object identity.
 */
public class PrepaidTopupFragment extends BaseFragment implements View.OnClickListener {

    private ImageView btnContacts;
    private EditText editPhoneNumber;
    private TextView tvChooseValue;
    private FlowLayout layoutMoney;

    private CircularProgressButton btnContinue;
    /**
     * The preset item view now selected, or null before the first tap; it is kept so the previous
     * item's look can be reset when another is chosen.
     */
    private View currentChecked;
    /**
     * Value of the selected preset; it stays 0 until a tap, and 0 makes setSummaryData skip the
     * limit checks and isValidateFields reject the form.
     */
    private double topupAmount;

    private RadioGroup radioGroupPaid;

    private LinearLayout layoutCreditLimitInformation;
    private LinearLayout layoutDueLimitInformation;
    private TextView tvAvailableCreditTitle;
    private TextView tvAvailableCreditAmount;
    private TextView tvAvailableDueTitle;
    private TextView tvAvailableDueAmount;
    private SwitchCompat switchSavingAccount;
    private EditText editSavingAccount;
    private LinearLayout layoutSavingAccount;
    private ProgressBar progressCredit;

    /**
     * Savings to apply to the payment; set to the full balance when the client loads, then reduced
     * by user input, clamped to that balance.
     */
    private double savingAccount = 0;
    /**
     * Mirrors the savings switch and starts true; setSummaryData subtracts savingAccount from the
     * amount only while it is true.
     */
    private boolean isUseSaving = true;

    private NumberTextWatcher numberTextWatcher;
    private LinearLayout layoutCreditContent;
    /**
     * Null until the server answers, and set to null again on failure; every reader treats null as
     * zero credit and due usage and as no savings to show.
     */
    private Client client;
    private UserModel customer;
    private Topup topup;
    /**
     * This flag and the next are written only when setSummaryData runs with a positive amount, so
     * until then they keep their last value or start false.
     */
    private boolean isAvailableCreditLimit;
    private boolean isAvailableDueLimit;
    private View viewDueLimitDivider;

    /**
     * Starts with the member's own formatted phone in setData; request code 20 appends the phone
     * currently in the field.
     */
    private List<String> authenticationPhone = new ArrayList<>();

    /**
     * The Topup is kept only in a field, not in the fragment arguments; setData shows no preset
     * values when it is null.
     */
    public static PrepaidTopupFragment newInstance(Topup topup) {
        PrepaidTopupFragment fragment = new PrepaidTopupFragment();
        fragment.topup = topup;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the base class returns no root, so a root it already holds is
        // returned as is, without new listeners or a new server call.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_prepaid_topup, container, false);

            // Cached here because setSummaryData reads the credit and due limits and the active
            // flag from this model.
            customer = MOVIMemberApp.getInstance().getCurrentUser();

            findViews();
            setData();
            // Called after findViews because its callbacks touch the progress bar and content
            // layout bound there.
            loadSummaryFromServer(customer.getClientId());
        }

        return root;
    }

    private void findViews() {
        TextView tvInactive = findViewById(R.id.tv_inactive);
        progressCredit = findViewById(R.id.progress_credit);
        layoutCreditContent = findViewById(R.id.layout_credit_content);
        layoutCreditLimitInformation = findViewById(R.id.layout_available_credit_limit);
        layoutDueLimitInformation = findViewById(R.id.layout_available_due_limit);
        tvAvailableCreditTitle = findViewById(R.id.tv_available_credit_title);
        tvAvailableCreditAmount = findViewById(R.id.tv_available_credit_amount);
        tvAvailableDueTitle = findViewById(R.id.tv_available_due_title);
        tvAvailableDueAmount = findViewById(R.id.tv_available_due_amount);
        switchSavingAccount = findViewById(R.id.switch_saving_account);
        editSavingAccount = findViewById(R.id.edit_saving_account);
        layoutSavingAccount = findViewById(R.id.layout_saving_account);
        viewDueLimitDivider = findViewById(R.id.view_due_limit_divider);

        layoutCreditLimitInformation.setOnClickListener(this);
        layoutDueLimitInformation.setOnClickListener(this);

        TextView tvCurrency = findViewById(R.id.tv_currency);
        tvCurrency.setText(MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()));

        // Always hidden here; an inactive account is instead stopped by the dialog at the end of
        // isValidateFields.
        tvInactive.setVisibility(View.GONE);
        btnContacts = findViewById(R.id.btn_contacts);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        tvChooseValue = findViewById(R.id.tv_choose_value);
        layoutMoney = findViewById(R.id.layout_money);
        btnContinue = findViewById(R.id.btn_continue);
        radioGroupPaid = findViewById(R.id.radio_group);

        // Saves each change as the prepaid preference; setData later checks a button, which fires
        // this listener and writes the same value back.
        radioGroupPaid.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                PreferenceService.getInstance(getContext()).setTopupPrePaid(i == R.id.radio_pre_paid);
            }
        });

        btnContacts.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        // Starts at 0.0. Each parsed number is clamped to the loaded savings balance, e.g. balance
        // 50,000 and typed 80,000 gives savingAccount 50,000, and setSummaryData rewrites the
        // field; before the client loads the typed value is kept unclamped and nothing is redrawn.
        numberTextWatcher = new NumberTextWatcher(editSavingAccount, 0.0, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                savingAccount = number;
                if (client != null) {
                    if (savingAccount > client.getSavingsAccount().getSummary().getAccountBalance()) {
                        savingAccount = client.getSavingsAccount().getSummary().getAccountBalance();
                    }
                    setSummaryData();
                }
            }
        });

        editSavingAccount.addTextChangedListener(numberTextWatcher);

        // Set before the listener is attached, so restoring the initial state does not run
        // setSummaryData.
        switchSavingAccount.setChecked(isUseSaving);
        switchSavingAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUseSaving = isChecked;
                setSummaryData();
            }
        });

        // On Done the text is reformatted only if it is a valid Vietnamese number; returning true
        // for every action marks it handled, so the platform's default handling such as closing
        // the keyboard is skipped.
        editPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String phone = editPhoneNumber.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utils.isValidPhoneVN(phone)) {
                        editPhoneNumber.setText(Utils.formatPhoneNumber(phone));
                    }
                }
                return true;
            }
        });
    }

    private void setData() {
        boolean isPrepaid = PreferenceService.getInstance(getContext()).isTopupPrepaid();
        // Restores the last prepaid or postpaid choice.
        radioGroupPaid.check(isPrepaid? R.id.radio_pre_paid : R.id.radio_post_paid);

        tvChooseValue.setText(getContext().getString(R.string.format_choose_value,
                MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext())));
        // Cleared first so a repeated call does not add the presets twice.
        layoutMoney.removeAllViews();
        if (topup != null) {
            for (Double value : topup.getValue()) {
                layoutMoney.addView(createItemMoneyView(value));
            }
        }

        String phoneFromPreference = PreferenceService.getInstance(getContext()).getTopupPhone();
        String customerPhone = Utils.formatPhoneNumber(MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
        authenticationPhone.clear();
        authenticationPhone.add(customerPhone);

        // A saved top-up phone wins; when it is empty the member's own formatted phone is used.
        String phoneNumber = TextUtils.isEmpty(phoneFromPreference)? customerPhone : phoneFromPreference;

        editPhoneNumber.setText(phoneNumber);
    }

    private View createItemMoneyView(final double value) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_money, null, false);
        // Each item is 1/3.3 of the screen so three fit per row with room to spare, e.g. 1080 px
        // gives 327 px after the cast truncates 327.27, and three take 981 px.
        int width = (int) (MOVIMemberApp.getInstance().getScreenWidth() / 3.3);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvMoney = view.findViewById(R.id.tv_money);
        final ImageView ivCheck = view.findViewById(R.id.iv_check);

        tvMoney.setText(AppUtils.formatNumber(value));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the item already selected does nothing, so the summary is not redrawn.
                if (currentChecked == v) {
                    return;
                }

                // Reverts the previous selection to the plain background, hidden check mark and
                // black text.
                if (currentChecked != null) {
                    currentChecked.findViewById(R.id.iv_check).setVisibility(View.GONE);
                    currentChecked.findViewById(R.id.money_item).setBackground(getResources().getDrawable(R.drawable.bg_input));
                    ((TextView) currentChecked.findViewById(R.id.tv_money)).setTextColor(Color.BLACK);
                }

                ivCheck.setVisibility(View.VISIBLE);
                v.findViewById(R.id.money_item).findViewById(R.id.money_item).setBackground(getResources().getDrawable(R.drawable.bg_input_colored));
                ((TextView) v.findViewById(R.id.tv_money)).setTextColor(Color.WHITE);

                currentChecked = v;
                // The amount comes from the value this item was built with, not from its displayed
                // text.
                topupAmount = value;

                setSummaryData();
            }
        });
        return view;
    }

    /**
     * The spinner replaces the credit content until a result arrives; success and failure both
     * restore visibility and call setSummaryData, and on failure the limits are figured with zero
     * usage.
     */
    private void loadSummaryFromServer(long clientId) {
        progressCredit.setVisibility(View.VISIBLE);
        layoutCreditContent.setVisibility(View.GONE);
        ApiService.getMifosApi()
                .getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Client>() {
                    @Override
                    public void call(Client client) {
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        PrepaidTopupFragment.this.client = client;
                        // Savings start at the full balance, so by default the whole balance is
                        // offered toward the payment.
                        PrepaidTopupFragment.this.savingAccount = PrepaidTopupFragment.this.client.getSavingsAccount().getSummary().getAccountBalance();
                        setSummaryData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);

                        client = null;

                        setSummaryData();
                    }
                });
    }

    /**
     * Recomputes limits and savings from the shared fields. Example: credit limit 1,000,000 with
     * 300,000 used gives 700,000 available; due limit 0 gives 0. A 100,000 preset with 40,000
     * savings applied leaves 60,000; credit passes since 700,000 ≥ 60,000, due fails since 0 <
     * 60,000, so the due title reads not enough.
     */
    private void setSummaryData() {
        boolean isShowSaving = false;
        // The savings row shows only once a client has loaded with a positive balance; the
        // watcher's maximum follows that balance.
        if (client != null) {
            double accountBalance = client.getSavingsAccount().getSummary().getAccountBalance();
            numberTextWatcher.setMaxValue(accountBalance);
            isShowSaving = accountBalance > 0;
        }

        double usingCredit = (client == null ? 0 : client.getInstallment().getTotalUsingCreditAmount());
        double usingDue = (client == null ? 0: client.getInstallment().getTotalUsingDueAmount());
        // A limit of 0 gives 0 available rather than a negative figure, so any positive remaining
        // amount fails that check.
        double availableCredit = customer.getCreditLimit() == 0 ? 0: (customer.getCreditLimit() - usingCredit);
        double availableDue = customer.getDueLimit() == 0 ? 0: (customer.getDueLimit() - usingDue);

        int highlightColor = getContext().getResources().getColor(R.color.colorPrimary);
        int creditDueColor = getContext().getResources().getColor(R.color.colorBlackBlue);

        // Titles and colors are reset to normal first, so a not-enough label from an earlier
        // selection does not remain when the checks below are skipped.
        tvAvailableCreditTitle.setText(R.string.available_credit_limit);
        tvAvailableCreditAmount.setTextColor(creditDueColor);
        tvAvailableCreditAmount.setText(AppUtils.formatCurrency(availableCredit, getContext()));

        tvAvailableDueTitle.setText(R.string.available_due_limit);
        tvAvailableDueAmount.setTextColor(creditDueColor);
        tvAvailableDueAmount.setText(AppUtils.formatCurrency(availableDue, getContext()));

        // Writes the possibly clamped savings value back into the field.
        editSavingAccount.setText(AppUtils.formatNumber(savingAccount));
        editSavingAccount.setEnabled(isUseSaving);
        switchSavingAccount.setEnabled(isShowSaving);
        // The divider is hidden and shown along with the savings row.
        if (!isShowSaving) {
            layoutSavingAccount.setVisibility(View.GONE);
            viewDueLimitDivider.setVisibility(View.GONE);
        } else {
            layoutSavingAccount.setVisibility(View.VISIBLE);
            viewDueLimitDivider.setVisibility(View.VISIBLE);
            switchSavingAccount.setChecked(isUseSaving);
        }

        if (isUseSaving) {
            editSavingAccount.setTextColor(highlightColor);
        } else {
            editSavingAccount.setTextColor(Color.parseColor("#AAAAAA"));
        }

        double amount = topupAmount;

        if (amount > 0) {

            if (isUseSaving) {
                // When savings cover the whole value the amount is zero or below, so any
                // non-negative available limit passes.
                amount -= savingAccount;
            }

            isAvailableCreditLimit = availableCredit >= amount;

            if (!isAvailableCreditLimit) {
                tvAvailableCreditTitle.setText(R.string.not_enough_credit_limit);
                tvAvailableCreditAmount.setTextColor(highlightColor);
            } else {
                tvAvailableCreditTitle.setText(R.string.available_credit_limit);
                tvAvailableCreditAmount.setTextColor(creditDueColor);
            }

            isAvailableDueLimit = availableDue*1 >= amount;

            if (!isAvailableDueLimit) {
                tvAvailableDueTitle.setText(R.string.not_enough_due_limit);
                tvAvailableDueAmount.setTextColor(highlightColor);
            } else {
                tvAvailableDueTitle.setText(R.string.available_due_limit);
                tvAvailableDueAmount.setTextColor(creditDueColor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View view) {
        // The launch happens only after every validation passes and while the fragment is
        // attached.
        if (view == btnContinue) {
            if (isValidateFields() && getActivity() != null) {
                Intent intent = new Intent(getActivity(), TopupSummaryActivity.class);
                intent.putExtra("Phone", editPhoneNumber.getText().toString());
                intent.putExtra("Amount", topupAmount);
                // Savings are sent only while the switch is checked; otherwise 0.0 is sent even if
                // savingAccount holds a balance.
                intent.putExtra("SavingAmount", switchSavingAccount.isChecked() ? savingAccount : 0.0);
                intent.putExtra("TopupType", radioGroupPaid.getCheckedRadioButtonId() == R.id.radio_pre_paid?
                        "prepaid" : "postpaid");
                // Started on the activity, so request code 12 is returned to the host activity's
                // onActivityResult.
                getActivity().startActivityForResult(intent, 12);
            }
        } else if (view == btnContacts) {
            if (getActivity() != null) {
                // The contact picker opens only after READ_CONTACTS is granted; a denial shows a
                // snackbar instead.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.READ_CONTACTS)
                        .withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                // Started on the fragment itself, so request code 22 comes back to
                                // this fragment's onActivityResult.
                                startActivityForResult(intent, 22);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getResources().getString(R.string.permission_denied));
                            }
                        })
                        .check();
            }
        } else if (view == layoutCreditLimitInformation) {
            // The dialog is shown through the fragment manager of the activity the app reports as
            // current.
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();

            InformationDialog dialog = InformationDialog.newInstance(getContext(),
                    getString(R.string.information),
                    getString(R.string.credit_limit_information),
                    0);
            dialog.show(baseActivity.getSupportFragmentManager(), "dialog");
        } else if (view == layoutDueLimitInformation) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();

            InformationDialog dialog = InformationDialog.newInstance(getContext(),
                    getString(R.string.information),
                    getString(R.string.due_limit_information),
                    0);
            dialog.show(baseActivity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and returns false: empty
     * phone, unsupported phone, invalid Vietnamese number, no value chosen, credit limit, due
     * limit, then inactive account.
     */
    private boolean isValidateFields() {
        String phone = Utils.formatPhoneNumber(editPhoneNumber.getText().toString());

        if (TextUtils.isEmpty(phone)) {
            editPhoneNumber.setError(getContext().getString(R.string.error_empty_phone_number));
            return false;
        }

        if (!AppUtils.isTopupPhoneAvailable(phone)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(
                    MOVIMemberApp.getInstance().getString(R.string.error_topup_phone_not_support));
            return false;
        }

        // The field is rewritten with the formatted number before the validity check, so the field
        // shows the formatted form even when that check then fails.
        editPhoneNumber.setText(phone);

        if (!Utils.isValidPhoneVN(phone)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(
                    MOVIMemberApp.getInstance().getString(R.string.error_phone_number_invalid));
            return false;
        }

        if (topupAmount == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(
                    MOVIMemberApp.getInstance().getString(R.string.error_empty_value));
            return false;
        }

        if (!isAvailableCreditLimit) {
            MOVIMemberApp.getInstance().showSnackBarMessage(
                    MOVIMemberApp.getInstance().getString(R.string.not_enough_credit_limit));
            return false;
        }
        if (!isAvailableDueLimit) {
            MOVIMemberApp.getInstance().showSnackBarMessage(
                    MOVIMemberApp.getInstance().getString(R.string.not_enough_due_limit));
            return false;
        }

        // inactive accounts cannot create a topup
        if (!customer.isActive()) {
            // Not cancelable, so only the acknowledge button closes it; the top-up is blocked
            // either way.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.account_inactivate)
                    .setCancelable(false)
                    .setMessage(R.string.dialog_message_unable_create_topup)
                    .setPositiveButton(R.string.i_acknowledged, null)
                    .show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled picker or summary screen leaves the
        // form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 22:
                    // Looks up the picked contact's id and has-phone flag, then queries that
                    // contact's phone rows and uses only the first; both cursors are closed in
                    // finally blocks even if reading fails.
                    Cursor cursor = getContext().getContentResolver().query(data.getData(), null, null, null, null);

                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            final int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            if (hasPhone > 0) {
                                Cursor phoneCursor = getContext().getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                                try {
                                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                        String content = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        editPhoneNumber.setText(Utils.formatPhoneNumber(content));
                                    }
                                } finally {
                                    if (phoneCursor != null) {
                                        phoneCursor.close();
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                case 20:
                    // Adds the formatted number to the list, then presses continue again, which
                    // repeats the full validation before launching the summary.
                    String phone = Utils.formatPhoneNumber(editPhoneNumber.getText().toString());
                    authenticationPhone.add(phone);

                    onClick(btnContinue);
                    break;
                case 12:
                    // The summary screen returns the created order as a serializable extra under
                    // "CreateOrder".
                    CreateOrderModel newOrder = (CreateOrderModel) data.getSerializableExtra("CreateOrder");
                    orderSuccess(newOrder);
                    break;
            }
        }
    }

    /**
     * Opens order detail with the increment id, the order id and a new-order flag, then closes the
     * host activity, or, when detached, the activity the app reports as current.
     */
    private void orderSuccess(CreateOrderModel createOrder) {
        Bundle bundle = new Bundle();
        bundle.putString("IncrementId", createOrder.getIncrementId());
        bundle.putLong("OrderId", createOrder.getOrderId());
        bundle.putBoolean("NewOrder", true);

        MOVIMemberApp.getInstance().startActivity(OrderDetailActivity.class, bundle);

        Activity activity = getActivity();
        if (activity != null) {
            getActivity().finish();
        } else if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
            MOVIMemberApp.getInstance().getCurrentActivity().finish();

        }
    }
}
