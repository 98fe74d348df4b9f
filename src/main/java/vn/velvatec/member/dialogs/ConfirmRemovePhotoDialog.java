/*
 * Shows a bottom sheet that asks the user to confirm removing a photo and remembers which position
 * it refers to. newInstance stores the context, position and listener in fields. onCreate applies
 * the sheet theme, onCreateView inflates the layout, and onViewCreated wires both buttons through
 * setupData to the shared onClick. A positive click reports the stored position to the listener
 * and then dismisses, while a negative click only dismisses. When the sheet closes, the host
 * activity is also told if it implements DialogInterface.OnDismissListener.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.views.ButtonView;

public class ConfirmRemovePhotoDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context context;
    /**
     * Stays -1 unless newInstance supplies a position, and the positive click passes this value to
     * the listener unchanged.
     */
    private int position = -1;

    private BottomSheetDialog bottomSheetDialog;

    private ConfirmRemovePhotoDialogListener listener;

    private ButtonView bvPositive;
    private ButtonView bvNegative;

    /**
     * The fields are assigned directly on the new instance rather than through fragment arguments,
     * so they belong to this instance only.
     */
    public static ConfirmRemovePhotoDialog newInstance(Context context, int position, ConfirmRemovePhotoDialogListener confirmDeletePhotoDialogListener) {
        ConfirmRemovePhotoDialog dialog = new ConfirmRemovePhotoDialog();
        dialog.context = context;
        dialog.position = position;
        dialog.listener = confirmDeletePhotoDialogListener;
        return dialog;
    }

    public ConfirmRemovePhotoDialog() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_remove_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        });
        return dialog;
    }

    private void setupData(View view) {
        bvPositive = view.findViewById(R.id.bv_positive);
        bvNegative = view.findViewById(R.id.bv_negative);

        // ButtonView takes a no-argument click callback, so each button passes itself into
        // onClick, where it is matched by identity.
        bvPositive.setOnClickListener(() -> {
            onClick(bvPositive);
        });
        bvNegative.setOnClickListener(() -> {
            onClick(bvNegative);
        });
    }

    @Override
    public void onClick(View view) {
        // A null listener is skipped, but the sheet still closes.
        if (view == bvPositive) {
            if (listener != null) {
                listener.onPositiveClick(position);
            }
            dismiss();
        } else if (view == bvNegative) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // This forwarding lets a host activity react however the sheet closes, because the dismiss
        // calls from onClick also end up here.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface ConfirmRemovePhotoDialogListener {
        public void onPositiveClick(int position);
        public void onNegativeClick();
    }
}
