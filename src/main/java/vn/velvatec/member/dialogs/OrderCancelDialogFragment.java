/*
 * Lets the user pick an order cancellation reason from a spinner whose first entry is a
 * placeholder prompt. The confirm button is enabled only while a real reason is selected, and
 * pressing it sends that reason to the listener, if one is set, and dismisses. The reason list
 * comes from the factory, or is an empty list when the fragment is built another way.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.models.CancellationReason;

public class OrderCancelDialogFragment extends DialogFragment {

    private Spinner spinReason;
    private View btnCancel;
    /**
     * Starts as an empty list, so the placeholder can still be inserted when newInstance was not
     * used.
     */
    private List<CancellationReason> cancellationReasons = new ArrayList<>();
    private OnReasonSelectedListener listener;
    private EditText editReason;

    public static OrderCancelDialogFragment newInstance(List<CancellationReason> cancellationReasons) {
        OrderCancelDialogFragment fragment = new OrderCancelDialogFragment();
        // The list is kept as passed, so the placeholder inserted in findViews goes into the
        // caller's own list.
        fragment.cancellationReasons = cancellationReasons;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_cancel_preorder, null, false);
        findViews(view);
        builder.setTitle(R.string.reason);
        builder.setView(view);
        return builder.create();
    }


    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    private void findViews(View v) {
        spinReason = v.findViewById(R.id.spin_reason);
        editReason = v.findViewById(R.id.edit_reason);
        btnCancel = v.findViewById(R.id.btn_cancel);

        String selectReason = getContext().getString(R.string.select_a_reason);
        CancellationReason defaultReason  = new CancellationReason(selectReason);

        Log.d("Test", "log here");
        // Placing the placeholder at index 0 means the spinner's initial selection is the prompt
        // rather than a real reason.
        cancellationReasons.add(0, defaultReason);
        // ArrayAdapter shows each CancellationReason through its toString.
        spinReason.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, cancellationReasons));
        spinReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the button is enabled only while a real reason
                // is selected; the spinner reports its initial position 0 once it is laid out.
                btnCancel.setEnabled(position > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the button is enabled only for positions above 0, the item read here is
                // a real reason.
                CancellationReason reason = (CancellationReason) spinReason.getSelectedItem();
                if (listener != null) {
                    listener.onSelected(reason);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnReasonSelectedListener {
        void onSelected(CancellationReason cancellationReason);
    }
}
