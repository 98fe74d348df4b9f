/*
 * Shows an order's status history as a vertical list in a bottom sheet held at a fixed share of
 * the screen height. newInstance stores a context and the list in fields, and onAttach keeps that
 * context or falls back to the attaching one. onViewCreated binds the close button. It dismisses
 * when the list is missing, and otherwise attaches a MoviOrderStatusAdapter. Dismissals are passed
 * on to the host activity when it listens for them.
 */
package vn.velvatec.member.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.OrderStatusItem;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderStatusAdapter;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class OrderStatusHistoryDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private ButtonView bvClose;
    private RecyclerView rvOrderStatus;
    private ProgressBar pbOrderStatus;
    private List<OrderStatusItem> orderStatusHistory;
    private MoviOrderStatusAdapter adapter;
    private Context context;

    public OrderStatusHistoryDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context given to newInstance takes priority. The attaching context is used only when
        // none was set, as after the system recreates the fragment.
        if (this.context == null) {
            this.context = context;
        }
    }

    public static OrderStatusHistoryDialog newInstance(Context context, List<OrderStatusItem> orderStatusHistory) {
        OrderStatusHistoryDialog fragment = new OrderStatusHistoryDialog();
        fragment.context = context;
        fragment.orderStatusHistory = orderStatusHistory;
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_order_status_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Recreated by the system without newInstance: there is no list to show.
        if (orderStatusHistory == null) {
            dismiss();
            return;
        }
        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom-sheet theme here in onCreate, before onCreateDialog builds the
        // dialog that uses it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet is sized on show by passing the factor 0.8 to AppUtils.setupFixedHeight.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;
            AppUtils.setupFixedHeight(context, sheetDialog, 0.8f);
        });
        return dialog;
    }

    private void findViews(View view) {
        rvOrderStatus = view.findViewById(R.id.rv_order_status);
        bvClose = view.findViewById(R.id.bv_close);
        // ButtonView's listener takes no view argument, so the lambda passes bvClose itself to
        // onClick, matching its identity check.
        bvClose.setOnClickListener(() -> {
            onClick(bvClose);
        });
    }

    private void setupData(View view) {
        rvOrderStatus.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter reads the very list handed to newInstance.
        adapter = new MoviOrderStatusAdapter(context, orderStatusHistory);
        rvOrderStatus.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == bvClose) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // A host activity that implements OnDismissListener receives the dismissal.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface SelectCompanyDialogListener {

        void onItemClick(CompanyLite item, String extra);
    }
}
