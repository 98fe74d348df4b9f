/*
 * Shows a borderless dialog offering three national ID card kinds: old, new with barcode and new
 * with chip. Each kind has a row layout and a radio button. A tap on either checks that radio,
 * sends the kind's code string to the listener if one is set, then dismisses. The static factories
 * write fields directly instead of fragment arguments, so an instance the system recreates has a
 * null listener and type 0. onDismiss passes the dismissal on to the host activity when the
 * activity implements DialogInterface.OnDismissListener.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import vn.velvatec.member.R;

public class NationalIdTypeDialog extends DialogFragment implements View.OnClickListener {

    private View layoutOldNationalId;
    private View layoutNewBarcodeNationalId;
    private View layoutNewChipNationalId;
    private RadioButton rbOldNationalId;
    private RadioButton rbNewBarcodeNationalId;
    private RadioButton rbNewChipNationalId;
    private Dialog dialog;
    private String title;
    private CharSequence content;
    private ArrayList<String> contents;
    private String negativeButtonTitle;
    private Context context;
    /**
     * Set only by the factories and read only through getType; the choices and codes in onClick do
     * not depend on it.
     */
    private int type;
    private String positiveButtonTitle;
    /**
     * May be null, for example after recreation or with the factories that take none; onClick
     * still checks the radio and dismisses without reporting.
     */
    private NationalIdTypeDialogListener listener;

    /**
     * Receives exactly one of "cmtnd", "cccd" or "cccdchip", matching the old, barcode and chip
     * choices.
     */
    public interface NationalIdTypeDialogListener {
        void onItemClick(String typeOfNationalId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Leaves context and listener null, so a choice made in this dialog reaches no caller.
     */
    public static NationalIdTypeDialog newInstance(int type) {
        NationalIdTypeDialog fragment = new NationalIdTypeDialog();
        fragment.type = type;
        return fragment;
    }

    public static NationalIdTypeDialog newInstance(Context context, int type) {
        NationalIdTypeDialog fragment = new NationalIdTypeDialog();
        fragment.context = context;
        fragment.type = type;
        return fragment;
    }

    public static NationalIdTypeDialog newInstance(Context context, String title, ArrayList<String> content, int type) {
        NationalIdTypeDialog fragment = new NationalIdTypeDialog();
        fragment.context = context;
        fragment.type = type;
        fragment.title = title;
        fragment.contents = content;
        return fragment;
    }

    /**
     * The smallest factory that supplies a listener, which is what makes a choice reach the
     * caller.
     */
    public static NationalIdTypeDialog newInstance(Context context, NationalIdTypeDialogListener listener, int type) {
        NationalIdTypeDialog fragment = new NationalIdTypeDialog();
        fragment.context = context;
        fragment.type = type;
        fragment.listener = listener;
        return fragment;
    }

    public static NationalIdTypeDialog newInstance(
            Context context,
            String title,
            CharSequence content,
            String positiveButtonTitle,
            String negativeButtonTitle,
            NationalIdTypeDialogListener listener,
            int type
    ) {
        NationalIdTypeDialog fragment = new NationalIdTypeDialog();
        fragment.context = context;
        fragment.type = type;
        fragment.title = title;
        fragment.content = content;
        fragment.positiveButtonTitle = positiveButtonTitle;
        fragment.negativeButtonTitle = negativeButtonTitle;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity is non-null here because the fragment manager calls onCreateDialog only
        // while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given; AlertDialog attaches the view itself through setView.
        View view = inflater.inflate(R.layout.dialog_national_id_type, null, false);

        // Must run before the dialog is shown, because onClick compares clicked views against the
        // fields filled here.
        setupData(view);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Hides the title area, so only the inflated layout is visible.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside does not close the dialog, but back still can, since the builder stays
        // cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        // Makes the window background transparent, so the layout's own background is what the user
        // sees, without the default dialog frame.
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        dialog = alertDialog;
        return alertDialog;
    }

    /**
     * Both the row and its radio button get this listener, so a tap anywhere on a row counts as
     * choosing that kind.
     */
    private void setupData(View view) {
        layoutOldNationalId = view.findViewById(R.id.layout_old_national_id);
        layoutNewBarcodeNationalId = view.findViewById(R.id.layout_new_barcode_national_id);
        layoutNewChipNationalId = view.findViewById(R.id.layout_new_chip_national_id);
        rbOldNationalId = view.findViewById(R.id.rb_choose_old_national_id);
        rbNewBarcodeNationalId = view.findViewById(R.id.rb_choose_new_barcode_national_id);
        rbNewChipNationalId = view.findViewById(R.id.rb_choose_new_chip_national_id);
        layoutOldNationalId.setOnClickListener(this);
        layoutNewBarcodeNationalId.setOnClickListener(this);
        layoutNewChipNationalId.setOnClickListener(this);
        rbOldNationalId.setOnClickListener(this);
        rbNewBarcodeNationalId.setOnClickListener(this);
        rbNewChipNationalId.setOnClickListener(this);
    }

    public int getType() {
        return type;
    }

    @Override
    public void onClick(View v) {
        // Matching is by view identity against the stored fields. Example: a tap on
        // layout_new_barcode_national_id checks the barcode radio, sends "cccd" and closes.
        if(v == layoutOldNationalId || v == rbOldNationalId){
            rbOldNationalId.setChecked(true);
            if (listener != null) {
                listener.onItemClick("cmtnd");
            }
            dismiss();
        } else if(v == layoutNewBarcodeNationalId  || v == rbNewBarcodeNationalId){
            rbNewBarcodeNationalId.setChecked(true);
            if (listener != null) {
                listener.onItemClick("cccd");
            }
            dismiss();

        } else if(v == layoutNewChipNationalId  || v == rbNewChipNationalId){
            rbNewChipNationalId.setChecked(true);
            if (listener != null) {
                listener.onItemClick("cccdchip");
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity act = getActivity();
        if (act instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) act).onDismiss(dialog);
        }
    }
}
