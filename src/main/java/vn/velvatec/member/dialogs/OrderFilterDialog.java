/*
 * Builds a dialog that filters orders by a date range and by filter types picked in a two-column
 * grid, then hands the choice back through OrderFilterDialogListener. A factory stores the
 * listener, the caller's earlier selections and a type in fields. onCreateDialog inflates the
 * layout, and setupData binds the views and works out the allowed date bounds. onClick then opens
 * bounded date pickers, resets, or applies. Apply reports both selected calendars and the
 * adapter's selected types, then dismisses. These values live only in fields, not in arguments, so
 * an instance the system recreates starts from defaults.
 */
package vn.velvatec.member.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.FilterTypeAdapter;
import vn.velvatec.member.utils.AppUtils;

public class OrderFilterDialog extends DialogFragment implements View.OnClickListener {

    private int type;
    private Context context;
    private View layoutFromDate, layoutToDate;
    private Button btnApply, btnReset;
    private TextView tvFromDate, tvToDate;
    private Dialog dialog;
    private RecyclerView rvFilterStatus;
    private OrderFilterDialogListener listener;
    /**
     * fromCalender and toCalender are the fixed lower and upper bounds for both pickers. When the
     * caller gives no selection, the selected pair are references to those same objects, so an
     * untouched filter reports the full range.
     */
    private Calendar fromCalender, toCalender, selectedFromDateCalender, selectedToDateCalender;
    private ICareMember iCareMember;
    private FilterTypeAdapter filterTypeAdapter;
    private ArrayList<String> selectedFilterTypes;

    public OrderFilterDialog() {
    }

    /**
     * Leaves context and listener null; without a listener, Apply only dismisses the dialog.
     */
    public static OrderFilterDialog newInstance(int type) {
        OrderFilterDialog fragment = new OrderFilterDialog();
        fragment.type = type;
        return fragment;
    }

    public static OrderFilterDialog newInstance(Context context, OrderFilterDialogListener listener, int type) {
        OrderFilterDialog fragment = new OrderFilterDialog();
        fragment.context = context;
        fragment.type = type;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Prefilled dates are shown as text and prefilled types are preselected in the grid. All three
     * are stored by reference, not copied.
     */
    public static OrderFilterDialog newInstance(Context context, OrderFilterDialogListener listener, Calendar selectedFromDateCalender, Calendar selectedToDateCalender, ArrayList<String> selectedFilterTypes, int type) {
        OrderFilterDialog fragment = new OrderFilterDialog();
        fragment.context = context;
        fragment.type = type;
        fragment.listener = listener;
        fragment.selectedFromDateCalender = selectedFromDateCalender;
        fragment.selectedToDateCalender = selectedToDateCalender;
        fragment.selectedFilterTypes = selectedFilterTypes;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_filter, null, false);
        setupData(view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor background leaves only the inflated layout's own background visible.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Kept so that Apply can dismiss the dialog from onClick.
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupData(View view) {
        layoutFromDate = view.findViewById(R.id.layout_from_date);
        layoutToDate = view.findViewById(R.id.layout_to_date);
        tvFromDate = view.findViewById(R.id.tv_from_date);
        tvToDate = view.findViewById(R.id.tv_to_date);
        rvFilterStatus = view.findViewById(R.id.rv_status_filter);
        btnReset = view.findViewById(R.id.btn_reset);
        btnApply = view.findViewById(R.id.btn_apply);
        layoutToDate.setOnClickListener(this);
        layoutFromDate.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        // Lower bound is the member's creation date when known. Otherwise it is 48 years before
        // today: in year Y the earliest pickable date is the same day and month in year Y-48. The
        // upper bound is now.
        this.iCareMember = MOVIMemberApp.getInstance().getICareMember();
        this.fromCalender = Calendar.getInstance();
        toCalender = Calendar.getInstance();
        if (iCareMember != null && iCareMember.getCreateAt() != null) {
            fromCalender.setTime(iCareMember.getCreateAt());
        } else {
            fromCalender.set(Calendar.YEAR, fromCalender.get(Calendar.YEAR) - 48);
        }

        // With a prefilled start date the text shows it. Without one the text stays empty and the
        // selection falls back to the lower-bound object itself.
        if (selectedFromDateCalender != null) {
            tvFromDate.setText(Utils.formatDate(selectedFromDateCalender.getTimeInMillis()));
            tvFromDate.setError(null);
        } else {
            selectedFromDateCalender = fromCalender;
        }

        if (selectedToDateCalender != null) {
            tvToDate.setText(Utils.formatDate(selectedToDateCalender.getTimeInMillis()));
            tvToDate.setError(null);
        } else {
            selectedToDateCalender = toCalender;
        }

        // The grid is built from a one-entry type list. The three-argument adapter marks the
        // caller's earlier choices; the two-argument one is used when there are none.
        rvFilterStatus.setLayoutManager(new GridLayoutManager(context,2));
        ArrayList<String> filterTypes = new ArrayList<>();
        filterTypes.add("less");
        if (selectedFilterTypes != null && !selectedFilterTypes.isEmpty()) {
            filterTypeAdapter = new FilterTypeAdapter(context, filterTypes, selectedFilterTypes);
        } else {
            filterTypeAdapter = new FilterTypeAdapter(context, filterTypes);
        }
        rvFilterStatus.setAdapter(filterTypeAdapter);
        filterTypeAdapter.setupGridLayout(rvFilterStatus);

    }

    @Override
    public void onClick(View view) {
        if (view == layoutFromDate) {
            AppUtils.showDialogDatePicker(getContext(), selectedFromDateCalender, fromCalender, toCalender, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // A fresh calendar keeps the current time of day and takes only the picked
                    // date. DatePicker months are zero-based, so picking 5 March sets month 2.
                    // Replacing the selection, instead of changing it in place, leaves the bound
                    // calendars untouched.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth);
                    selectedFromDateCalender = calendar;
                    tvFromDate.setText(Utils.formatDate(selectedFromDateCalender.getTimeInMillis()));
                    tvFromDate.setError(null);
                }
            });
        } else if (view == layoutToDate) {
            AppUtils.showDialogDatePicker(getContext(), selectedToDateCalender, fromCalender, toCalender, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth);
                    selectedToDateCalender = calendar;
                    tvToDate.setText(Utils.formatDate(selectedToDateCalender.getTimeInMillis()));
                    tvToDate.setError(null);
                }
            });
        } else if (view == btnReset){
            // Points the selections back at the bound objects and clears both texts, so an Apply
            // right after reports the full range with the grid reset.
            selectedFromDateCalender = fromCalender;
            selectedToDateCalender = toCalender;
            tvFromDate.setText("");
            tvToDate.setText("");
            filterTypeAdapter.resetCurrentStatus();
        } else if (view == btnApply) {
            // The adapter's list is both remembered in selectedFilterTypes and passed to the
            // listener as the same object.
            ArrayList<String> filterList = selectedFilterTypes = filterTypeAdapter.getSelectedFilterTypes();
            if (listener != null) {
                listener.onApplyFilter(selectedFromDateCalender,selectedToDateCalender,filterList);
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
