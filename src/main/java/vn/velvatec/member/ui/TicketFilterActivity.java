/*
 * Edits a TicketFilter and hands it back to the caller. On recreation the filter comes from saved
 * state, otherwise from the intent extra, and a new default filter is used when neither has one.
 * Status and type are chosen from list dialogs that update the filter and its label at once. Each
 * date range is picked in DateRangePickerActivity under its own request code, written back in
 * onActivityResult, and then setData redraws the labels. The Done button returns the filter under
 * "TicketFilter" with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.TicketFilter;

public class TicketFilterActivity extends BaseActivity {

    private LinearLayout layoutTicketStatus;
    private TextView tvTicketStatus;
    private LinearLayout layoutTicketType;
    private TextView tvTicketType;
    private LinearLayout layoutCreatedDate;
    private TextView tvCreatedDate;
    private LinearLayout layoutUpdatedDate;
    private TextView tvUpdatedDate;
    private CircularProgressButton btnDone;

    private TicketFilter ticketFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_filter);
        // Saved state takes precedence over the intent, so edits made before recreation are not
        // replaced by the caller's original filter.
        if (savedInstanceState == null) {
            ticketFilter = (TicketFilter) getIntent().getSerializableExtra("TicketFilter");
        } else {
            ticketFilter = (TicketFilter) savedInstanceState.getSerializable("TicketFilter");
        }

        // The caller may start this screen without a filter. A fresh one keeps later code from
        // handling null.
        if (ticketFilter == null) {
            ticketFilter = new TicketFilter();
        }

        findViews();
        setData();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the filter keeps the chosen status, type and dates across recreation.
        outState.putSerializable("TicketFilter", ticketFilter);
    }

    private void setData() {
        // After onCreate the filter is never null, so this guard only protects against an early
        // call.
        if (ticketFilter == null) {
            return;
        }
        //set Ticket status
        String strTicketStatus = ticketFilter.getTicketStatusString();
        tvTicketStatus.setText(strTicketStatus);

        //set Ticket type
        String strTicketType = ticketFilter.getTicketTypeString();
        tvTicketType.setText(strTicketType);

        //set Ticket created
        if(ticketFilter.getCreatedDateFrom() > 0 && ticketFilter.getCreatedDateTo() > 0){
            String startDate = Utils.formatDate(ticketFilter.getCreatedDateFrom());
            String endDate = Utils.formatDate(ticketFilter.getCreatedDateTo());

            tvCreatedDate.setText(String.format("%s - %s", startDate, endDate));
        }

        //set Ticket updated
        if(ticketFilter.getUpdatedDateFrom() > 0 && ticketFilter.getUpdatedDateTo() > 0){
            String startDate = Utils.formatDate(ticketFilter.getUpdatedDateFrom());
            String endDate = Utils.formatDate(ticketFilter.getUpdatedDateTo());

            tvUpdatedDate.setText(String.format("%s - %s", startDate, endDate));
        }
    }

    private void findViews() {
        layoutTicketStatus = findViewById(R.id.layout_ticket_status);
        tvTicketStatus = findViewById(R.id.tv_ticket_status);

        layoutTicketType = findViewById(R.id.layout_ticket_type);
        tvTicketType = findViewById(R.id.tv_ticket_type);

        layoutCreatedDate = findViewById(R.id.layout_created_date);
        tvCreatedDate = findViewById(R.id.tv_created_date);

        layoutUpdatedDate = findViewById(R.id.layout_updated_date);
        tvUpdatedDate = findViewById(R.id.tv_updated_date);

        btnDone = findViewById(R.id.btn_done);
        // Passing this as the click listener compiles only because BaseActivity is a
        // View.OnClickListener. The onClick below overrides its method.
        btnDone.setOnClickListener(this);
        layoutCreatedDate.setOnClickListener(this);
        layoutTicketStatus.setOnClickListener(this);
        layoutTicketType.setOnClickListener(this);
        layoutUpdatedDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == btnDone){
            Intent intent = new Intent();
            intent.putExtra("TicketFilter", ticketFilter);
            setResult(RESULT_OK, intent);
            finish();

        }else if(v == layoutCreatedDate){
            Bundle bundle = new Bundle();
            bundle.putLong("From", ticketFilter.getCreatedDateFrom());
            bundle.putLong("To", ticketFilter.getCreatedDateTo());
            // Request code 39 must match the created-date case in onActivityResult. The current
            // range is passed so the picker can start from it.
            MOVIMemberApp.getInstance().startActivityForResult(DateRangePickerActivity.class, bundle, 39);
        }else if(v == layoutTicketStatus){
            showDialogTicketStatus();
        }else if(v == layoutTicketType){
            showDialogTicketType();
        }else if(v == layoutUpdatedDate){
            Bundle bundle = new Bundle();
            bundle.putLong("From", ticketFilter.getUpdatedDateFrom());
            bundle.putLong("To", ticketFilter.getUpdatedDateTo());
            // Request code 40 selects the updated-date case in onActivityResult.
            MOVIMemberApp.getInstance().startActivityForResult(DateRangePickerActivity.class, bundle, 40);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result is not OK, data may be null, so nothing is read. With RESULT_OK the
        // picker is expected to return an intent.
        if(resultCode != RESULT_OK){
            return;
        }

        // A missing extra reads as 0, which setData treats as an unset end of the range.
        long from = data.getLongExtra("From", 0);
        long to = data.getLongExtra("To", 0);
        // Other request codes leave the filter unchanged, but setData still redraws it.
        switch (requestCode){
            case 39: //created date
                ticketFilter.setCreatedDateFrom(from);
                ticketFilter.setCreatedDateTo(to);
                break;
            case 40: //updated date
                ticketFilter.setUpdatedDateFrom(from);
                ticketFilter.setUpdatedDateTo(to);
                break;
        }
        setData();

    }

    private void showDialogTicketType() {
        final String[] items = new String[]{getString(R.string.all), getString(R.string.installment_issue),
                getString(R.string.sale_order_issue), getString(R.string.credit_issue),
                getString(R.string.generic_issues), getString(R.string.cancel_order_issue),
                getString(R.string.deposit_money_issue), getString(R.string.reduce_installment_issue),
                getString(R.string.return_order_issue), getString(R.string.refund_issue),
                getString(R.string.after_sales_service), getString(R.string.update_personal_info_issue),
                getString(R.string.cash_advance_topup_issue)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.ticket_type)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 to 3 are stored directly as the type value. From position 4
                        // on, the position is translated to a TicketType id, so ids need not
                        // follow menu order. For example, tapping position 4 stores
                        // TicketType.GENERIC.getId(), not 4. A new entry in items needs its own
                        // case, or the label changes while the filter keeps the previous type.
                        switch (which) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                ticketFilter.setTicketType(which);
                                break;
                            case 4:
                                ticketFilter.setTicketType(TicketType.GENERIC.getId());
                                break;
                            case 5:
                                ticketFilter.setTicketType(TicketType.SALES_ORDER_CANCEL.getId());
                                break;
                            case 6:
                                ticketFilter.setTicketType(TicketType.DEPOSIT_MONEY.getId());
                                break;
                            case 7:
                                ticketFilter.setTicketType(TicketType.UPDATE_LOAN_INSTALLMENT.getId());
                                break;
                            case 8:
                                ticketFilter.setTicketType(TicketType.RMA_REQUEST.getId());
                                break;
                            case 9:
                                ticketFilter.setTicketType(TicketType.REFUND.getId());
                                break;
                            case 10:
                                ticketFilter.setTicketType(TicketType.AFTER_SALES_SERVICE.getId());
                                break;
                            case 11:
                                ticketFilter.setTicketType(TicketType.UPDATE_PERSONAL_INFO.getId());
                                break;
                            case 12:
                                ticketFilter.setTicketType(TicketType.CASH_ADVANCE_TOPUP.getId());
                                break;
                        }

                        // The label is taken from the tapped item, not from getTicketTypeString,
                        // so it can differ from what setData shows after recreation.
                        tvTicketType.setText(items[which]);
                    }
                })
                .show();
    }

    private void showDialogTicketStatus() {
        final String[] items = new String[]{getString(R.string.all), getString(R.string.status_open),
                getString(R.string.status_inprogress), getString(R.string.status_closed)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.ticket_status)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored status is the position in this list, with 0 for the "all"
                        // entry and 3 for closed. Reordering the items changes the values sent to
                        // the filter.
                        ticketFilter.setTicketStatus(which);
                        tvTicketStatus.setText(items[which]);
                    }
                })
                .show();
    }

    @Override
    public String getScreenName() {
        return "TicketFilterScreen";
    }
}
