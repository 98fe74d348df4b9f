/*
 * Lets the user pick a start date and enter a salary, then asks a remote calculator for the
 * resulting credit limit and due limit. initViews wires a NumberTextWatcher that keeps salary in
 * step with the text, and sends clicks on the date field and the calculate button to onClick. The
 * date picker sets startDate. The calculate button checks startDate, runs isValidateFields and
 * then actionCalculate. actionCalculate turns the elapsed time into whole 30-day months, picks the
 * decision value for the app's country from the stored client parameters and posts the months and
 * salary. The JSON reply is parsed into a Salary whose two limits replace the zeros shown at
 * start.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.DatePickerDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Salary;
import vn.velvatec.core.models.b2b.http.SalaryBody;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.views.NumberTextWatcher;

public class TicketMyCreditLimitLowFragment extends BaseTicketFragment {

    private View btnCalculate;
    private TextView tvStartDate;
    private EditText editSalary;
    private TextView tvCreditLimit;
    private TextView tvDueLimit;

    /**
     * Null until a date on or before today is picked; actionCalculate reads it without a null
     * check.
     */
    private Calendar startDate;
    /**
     * Updated on every edit by the NumberTextWatcher; isValidateFields treats 0 as not entered.
     */
    private double salary = 0;

    @Override
    protected void initViews() {
        super.initViews();
        btnCalculate = findViewById(R.id.btn_calculate);
        tvStartDate = findViewById(R.id.tv_start_date);
        editSalary = findViewById(R.id.edit_salary);
        tvCreditLimit = findViewById(R.id.tv_credit_limit);
        tvDueLimit = findViewById(R.id.tv_due_limit);

        editSalary.addTextChangedListener(new NumberTextWatcher(editSalary, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                salary = number;
            }
        }));

        // Both limits show a formatted zero until a calculation succeeds.
        tvCreditLimit.setText(AppUtils.formatCurrency(0, getContext()));
        tvDueLimit.setText(AppUtils.formatCurrency(0, getContext()));

        btnCalculate.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvStartDate){
            showDialogDatePicker();
        } else if (v == btnCalculate) {
            // A missing date is reported here, before isValidateFields runs.
            if (startDate == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            } else if (isValidateFields()) {
                actionCalculate();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean isValidateFields() {
        // When the inherited adapter holds more than one item, validation passes without checking
        // the date or the salary, so actionCalculate can run with salary still at 0.
        if (adapter != null && adapter.getItemCount() > 1) return true;

        if (startDate == null || salary == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }

        return super.isValidateFields();
    }

    @Override
    protected String getDescription() {
        return null;
    }

    private void actionCalculate() {
        // Integer division drops partial months: a start date 95 days ago gives 95 / 30 = 3, and
        // one 29 days ago gives 0.
        Calendar now = Calendar.getInstance();
        // whole months of 30 days since the start date
        long monthCount = (now.getTimeInMillis() - startDate.getTimeInMillis()) / (30 * DateUtils.DAY_IN_MILLIS);

        // If there are no stored client parameters, or (at the check below) no table for the
        // current country, the method returns with no progress dialog and no message.
        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        if (clientParams == null) return;
        String decisionValue = null;
        for (DecisionTable decisionTable:clientParams.getDecisionTables()) {
            // Country codes are compared ignoring case, and the first matching table wins.
            if (decisionTable.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode())) {
                decisionValue = decisionTable.getValue();
                break;
            }
        }
        if (decisionValue == null) return;

        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getGandalfApi().calculatorSalary(decisionValue, new SalaryBody((int) monthCount, salary))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<JsonElement, Salary>() {
                    @Override
                    public Salary call(JsonElement jsonElement) {
                        // This runs on the main thread because it comes after observeOn. The
                        // final_decision field holds a JSON string, so it is read as text and then
                        // parsed a second time into Salary. A missing field or bad JSON goes to
                        // the error callback, which hides the progress dialog.
                        String data = jsonElement.getAsJsonObject()
                                .getAsJsonObject("data")
                                .get("final_decision")
                                .getAsString();
                        return Constants.GSON.fromJson(data, Salary.class);
                    }
                })
                .subscribe(new Action1<Salary>() {
                    @Override
                    public void call(Salary salary) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // The callback parameter shadows the salary field, so both limits come
                        // from the response.
                        tvDueLimit.setText(AppUtils.formatCurrency(salary.getDueLimit(), getContext()));
                        tvCreditLimit.setText(AppUtils.formatCurrency(salary.getCreditLimit(), getContext()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                    }
                });
    }

    private void showDialogDatePicker() {
        final Calendar today = Calendar.getInstance();
        // The picker opens on the previous start date if one is set, otherwise on today.
        int year = (startDate == null) ? today.get(Calendar.YEAR) : startDate.get(Calendar.YEAR);
        int monthOfYear = (startDate == null) ? today.get(Calendar.MONTH) : startDate.get(Calendar.MONTH);
        int dayOfMonth = (startDate == null) ? today.get(Calendar.DAY_OF_MONTH) : startDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A copy of the current Calendar is set. Its time of day stays as it was
                // when it was first created.
                Calendar picked = (startDate == null) ? Calendar.getInstance() : (Calendar) startDate.clone();
                // Calendar months are zero-based, which matches the monthOfYear the picker
                // delivers, so the values pass straight through.
                picked.set(year, monthOfYear, dayOfMonth);
                // A date after today is rejected and startDate keeps its previous value. If no
                // date has been shown yet, startDate stays null so validation keeps failing.
                if (Utils.compareCalendarDate(picked, today) > 0) {
                    if (tvStartDate.getText().length() == 0) startDate = null;
                    MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_start_date_invalid));
                } else {
                    startDate = picked;
                    // The date is shown as day/month/year in the device's default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    tvStartDate.setText(dateFormat.format(startDate.getTime()));
                }
            }
        }, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_15;
    }
}
