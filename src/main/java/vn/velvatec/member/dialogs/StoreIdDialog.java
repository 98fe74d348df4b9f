/*
 * Shows a titleless dialog that lists stores in a vertical RecyclerView. Tapping one passes that
 * store to the listener and closes the dialog. The list, context and listener come only from
 * newInstance, and onCreateDialog builds the list before wrapping it in an AlertDialog.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StoreIdAdapter;

public class StoreIdDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private RecyclerView recyclerView;

    private List<Store> stores;
    private StoreIdAdapter storeIdAdapter;

    /**
     * Connects the adapter's item taps to listener; the adapter is constructed with it.
     */
    private StoreIdAdapter.OnItemClickListener onItemClickListener;
    private StoreIdDialogListener listener;

    public interface StoreIdDialogListener {
        void onItemClick(Store store);
    }

    public static StoreIdDialog newInstance(Context context, List<Store> stores, StoreIdDialogListener listener) {
        StoreIdDialog storeIdDialog = new StoreIdDialog();
        storeIdDialog.context = context;
        storeIdDialog.stores = stores;
        storeIdDialog.listener = listener;
        return storeIdDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_store_id, null, false);
        setupData(view);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are ignored here. A back press can still cancel the dialog, and
        // then listener is not called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        this.dialog = dialog;
        return dialog;
    }

    @Override
    public void onClick(View view) {

    }

    private void setupData(View view) {
        recyclerView = view.findViewById(R.id.rv_store_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The listener is optional, but the dialog closes on every tap whether or not one is set.
        onItemClickListener = (store) -> {
            if (listener != null) {
                listener.onItemClick(store);
            }
            dismiss();
        };
        // The adapter gets the context passed to newInstance, not the activity used for the
        // builder.
        storeIdAdapter = new StoreIdAdapter(context, stores, onItemClickListener);
        recyclerView.setAdapter(storeIdAdapter);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Lets a host activity that implements OnDismissListener learn of every close, including a
        // cancel by back press.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

}
