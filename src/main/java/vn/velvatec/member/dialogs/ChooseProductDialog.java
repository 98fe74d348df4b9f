/*
 * Presents three choices in a borderless alert dialog and reports the chosen one through a
 * listener. newInstance stores the listener. onCreateDialog inflates the layout, wires the three
 * option views to onClick and keeps the built dialog, which onClick closes before calling the
 * matching listener method. Closing by a tap or by touching outside is forwarded to the host
 * activity when it listens for dismissals.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.R;

public class ChooseProductDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private ChooseProductDialogListener listener;
    /**
     * Set in onCreateDialog; onClick relies on it, and the option views it handles exist only
     * after that method has run.
     */
    private Dialog dialog;
    /**
     * Each view is bound to a layout id and triggers the listener method that matches its field
     * name.
     */
    private View layoutBrowseProduct, layoutCashAdvance, layoutAirTicket;

    public static ChooseProductDialog newInstance(Context context, ChooseProductDialogListener listener) {
        ChooseProductDialog dialog = new ChooseProductDialog();

        dialog.context = context;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_choose_product, null, false);
        setupData(view);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside closes the dialog without calling any listener method; only onDismiss
        // sees it.
        dialog.setCanceledOnTouchOutside(true);
        // Clears the window's default background so that only the inflated layout draws.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        this.dialog = dialog;

        return dialog;
    }

    private void setupData(View view) {
        layoutBrowseProduct = view.findViewById(R.id.layout_error_1);
        layoutCashAdvance = view.findViewById(R.id.layout_error_2);
        layoutAirTicket = view.findViewById(R.id.layout_error_3);

        layoutBrowseProduct.setOnClickListener(this);
        layoutCashAdvance.setOnClickListener(this);
        layoutAirTicket.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismiss comes before the callback, so the listener runs while the dialog is already
        // closing; with a null listener an option only closes the dialog.
        if (view == layoutBrowseProduct) {
            dialog.dismiss();
            if (listener != null) listener.onBrowseProductClick();
        } else if (view == layoutCashAdvance) {
            dialog.dismiss();
            if (listener != null) listener.onCashAdvanceClick();
        } else if (view == layoutAirTicket) {
            dialog.dismiss();
            if (listener != null) listener.onAirTicketClick();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Passes the same dialog object to the host activity when it implements OnDismissListener.
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }

    public interface ChooseProductDialogListener {
        void onBrowseProductClick();

        void onCashAdvanceClick();

        void onAirTicketClick();
    }
}
