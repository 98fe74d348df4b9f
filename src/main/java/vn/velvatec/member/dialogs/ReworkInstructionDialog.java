/*
 * Shows a full-height bottom sheet that cannot be cancelled and lists rework reasons, with one
 * acknowledge button. The factory stores the context, the rework response and an optional listener
 * in fields. onViewCreated binds the reasons from that response, or closes at once when there is
 * none. The button calls the listener and then dismisses, and a hosting activity that implements
 * OnDismissListener also hears of the dismissal.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ReworkReasonAdapter;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class ReworkInstructionDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetDialog bottomSheetDialog;

    private ButtonView bvIUnderstood;
    private RecyclerView rvReasons;

    private Context context;
    private ReworkResponse reworkResponse;
    private ReworkInstructionDialogListener listener;

    public static ReworkInstructionDialog newInstance(Context context, ReworkResponse reworkResponse, ReworkInstructionDialogListener listener) {
        ReworkInstructionDialog dialog = new ReworkInstructionDialog();
        dialog.context = context;
        dialog.reworkResponse = reworkResponse;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rework_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the theme in onCreate means it is already set when onCreateDialog builds the
        // sheet.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet ignores back presses and outside taps, leaving the button as the normal way
        // out.
        this.setCancelable(false);

        dialog.setOnShowListener(di -> {
            BottomSheetDialog innerDi = (BottomSheetDialog) di;
            // The height is set once the sheet is shown, using the context passed to the factory.
            AppUtils.setupFixedHeight(context, innerDi, 1.0);
        });

        return dialog;
    }

    private void setupData(View view) {
        bvIUnderstood = view.findViewById(R.id.bv_i_understood);
        rvReasons = view.findViewById(R.id.rv_reasons);

        // Recreated by the system without newInstance: there are no reasons to show.
        if (reworkResponse == null) {
            dismiss();
            return;
        }
        // The reasons list from the response is handed to the adapter, which is attached with a
        // vertical layout below.
        ReworkReasonAdapter adapter = new ReworkReasonAdapter(getContext(), reworkResponse.getReasons());
        rvReasons.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvReasons.setAdapter(adapter);
        // This listener is only attached after the null check passes, so an early return leaves
        // the button unwired.
        bvIUnderstood.setOnClickListener(() -> ReworkInstructionDialog.this.onClick(bvIUnderstood));
    }

    @Override
    public void onClick(View view) {
        if (view == bvIUnderstood) {
            if (this.listener != null) {
                // The optional listener is notified first, then the sheet closes.
                this.listener.onButtonClick();
            }

            this.dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Dismissal is forwarded to an activity that implements OnDismissListener, including the
        // dismissal from the null check above.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface ReworkInstructionDialogListener {
        void onButtonClick();
    }
}
