/*
 * Bottom sheet that lists AddressItems in a RecyclerView and reports the tapped one. The list size
 * picks the layout: at MIN_ITEM_SEARCH items or more it uses a searchable layout with a fixed
 * height, whose input filters the adapter as the user types; below that it shows a short layout
 * with a plain title. A tap calls the listener with the item and dismisses the sheet.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.AddressItemAdapter;
import vn.velvatec.member.models.mobilegateway.AddressItem;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.InputView;

/**
 * Handle show select address item dialog.
 */

public class SelectAddressItemDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private Context context;
    private String title;
    /**
     * Replaced by the list given to a factory; that same reference is handed to the adapter.
     */
    private List<AddressItem> addressItems = Collections.emptyList();
    /**
     * Current choice, passed to the adapter's three-argument constructor; null selects the
     * two-argument one.
     */
    private AddressItem addressItem;

    private InputView ivSelectItem;
    private RecyclerView rvSelectItem;
    private TextView tvTitle;
    private AddressItemAdapter adapter;

    private static final String SEARCH_ALL_KEYWORD = "";
    /**
     * Threshold for the search layout: 20 items get the search field, 19 get the short titled
     * layout. The same test runs in onCreateView, onCreateDialog and setupData, so all three agree
     * as long as the list is not changed in between.
     */
    private static final int MIN_ITEM_SEARCH = 20;
    private boolean isHaveData = false;
    private String keyword;
    private View layoutDialog;
    /**
     * Called without a null check on each item tap, so it must be set whenever the list is not
     * empty.
     */
    private SelectAddressItemDialogListener listener;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * This method used to get instance of SelectAddressItemDialog class.
     *
     * @param context  Context.
     * @param title    String.
     * @param listener SelectAddressItemDialogListener.
     * @return SelectAddressItemDialog.
     */
    public static SelectAddressItemDialog newInstance(Context context, String title,
                                                      SelectAddressItemDialogListener listener) {
        SelectAddressItemDialog selectAddressItemDialog = new SelectAddressItemDialog();
        selectAddressItemDialog.context = context;
        selectAddressItemDialog.title = title;
        selectAddressItemDialog.listener = listener;
        return selectAddressItemDialog;
    }

    /**
     * This method used to get instance of SelectAddressItemDialog class.
     *
     * @param context      Context.
     * @param title        String.
     * @param addressItems List<AddressItem>.
     * @param listener     SelectAddressItemDialogListener.
     * @return SelectAddressItemDialog.
     */
    public static SelectAddressItemDialog newInstance(Context context, String title,
                                                      List<AddressItem> addressItems, SelectAddressItemDialogListener listener) {
        SelectAddressItemDialog selectAddressItemDialog = new SelectAddressItemDialog();
        selectAddressItemDialog.context = context;
        selectAddressItemDialog.title = title;
        selectAddressItemDialog.addressItems = addressItems;
        selectAddressItemDialog.listener = listener;
        return selectAddressItemDialog;
    }

    /**
     * This method used to get instance of SelectAddressItemDialog class.
     *
     * @param context      Context.
     * @param title        String.
     * @param addressItem  AddressItem.
     * @param addressItems List<AddressItem>.
     * @param listener     SelectAddressItemDialogListener.
     * @return SelectAddressItemDialog.
     */
    public static SelectAddressItemDialog newInstance(Context context, String title, AddressItem addressItem,
                                                      List<AddressItem> addressItems, SelectAddressItemDialogListener listener) {
        SelectAddressItemDialog selectAddressItemDialog = new SelectAddressItemDialog();
        selectAddressItemDialog.context = context;
        selectAddressItemDialog.title = title;
        selectAddressItemDialog.addressItem = addressItem;
        selectAddressItemDialog.addressItems = addressItems;
        selectAddressItemDialog.listener = listener;
        return selectAddressItemDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressItems starts as an empty list, so size() is safe even when no list was given.
        if (addressItems.size() >= MIN_ITEM_SEARCH) {
            return inflater.inflate(R.layout.dialog_select_item, container, false);
        } else {
            return inflater.inflate(R.layout.dialog_select_item_short, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the long, searchable layout gets the fixed-height setup on show; the short one
        // keeps the default sheet sizing.
        if (addressItems.size() >= MIN_ITEM_SEARCH) {
            dialog.setOnShowListener(di -> {
                BottomSheetDialog d = (BottomSheetDialog) di;
                AppUtils.setupFixedHeight(getContext(), d);
            });
        }
        return dialog;
    }

    /**
     * This method is used to handle setup data.
     *
     * @param view View.
     */
    private void setupData(View view) {
        layoutDialog = view.findViewById(R.id.layout_dialog);
        rvSelectItem = view.findViewById(R.id.rv_select_item);
        // Vertical, non-reversed list; the layout manager is set even when no adapter follows.
        rvSelectItem.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if (addressItems.size() >= MIN_ITEM_SEARCH) {
            ivSelectItem = view.findViewById(R.id.iv_select_item);
            // In the long layout the title serves as the search placeholder instead of a heading.
            ivSelectItem.setPlaceholderText(title);

            EditText editText = ivSelectItem.getEditText();
            // debounce waits until typing pauses for 200 ms, so typing "ha" quickly filters once
            // with "ha"; RxJava's debounce emits on another thread, hence observeOn the main
            // thread before touching the adapter. The raw, untrimmed text is passed here.
            RxTextView.textChanges(editText).debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
                String string = String.valueOf(charSequence);
                if (adapter != null) {
                    adapter.filter(string);
                }
            });

            // The search key filters at once with trimmed text and consumes the action; other
            // actions fall through to default handling.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null) {
                        adapter.filter(editText.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            });
        } else {
            // The short layout shows the title as a heading and has no search field, so
            // ivSelectItem stays null there.
            tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }

        // With no items no adapter is attached, which is why both filter paths check the adapter
        // for null.
        if (addressItems != null && !addressItems.isEmpty()) {
            isHaveData = true;
            if (addressItem != null) {
                adapter = new AddressItemAdapter(context, addressItems, addressItem);
            } else {
                adapter = new AddressItemAdapter(context, addressItems);
            }

            // The listener runs before dismiss, so it gets the item while the sheet is still
            // attached.
            adapter.setOnItemClickListener(item -> {
                listener.onItemClick(item);
                dismiss();
            });
            rvSelectItem.setAdapter(adapter);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The host activity hears about the dismissal only when it implements OnDismissListener.
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Taps are handled by the adapter and editor listeners; this required method does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Receives the tapped item once, just before the sheet closes.
     */
    public interface SelectAddressItemDialogListener {
        void onItemClick(AddressItem addressItem);
    }
}
