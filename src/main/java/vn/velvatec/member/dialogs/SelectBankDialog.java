/*
 * Shows a bottom sheet listing banks passed in by the caller, filters that list as the user types,
 * and hands the tapped bank and the current search text to the listener before closing. A
 * newInstance factory stores the context, title, list, preselected bank and starting keyword in
 * plain fields. onCreate sets the theme, onCreateDialog sizes the sheet once shown, and
 * onViewCreated runs setupData to wire search and build the adapter. The keyword field is shared
 * by both search handlers and the click handler, so the listener gets the filter last applied.
 * Nothing is kept in fragment arguments, so these values exist only when the dialog comes from
 * newInstance.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SelectBankAdapter;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.InputView;

public class SelectBankDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String SEARCH_ALL_KEYWORD = "";
    private static final int MIN_ITEM_SEARCH = 20;

    /**
     * Told of the tapped bank and the keyword at that moment; set only by the factories.
     */
    private SelectBankDialogListener listener;

    private Context context;

    private RecyclerView rvSelectItem;
    private InputView ivSelectItem;
    private TextView tvTitle;

    private String title;
    private BankModel bankModel;
    private List<BankModel> bankModels;
    /**
     * Last search text applied to the adapter; starts as the factory's keyword and is overwritten
     * by each debounced change or search key press.
     */
    private String keyword;
    private BottomSheetDialog bottomSheetDialog;
    private SelectBankAdapter adapter;
    private boolean isHaveData;

    public SelectBankDialog() {
        isHaveData = false;
        keyword = SEARCH_ALL_KEYWORD;
    }

    public static SelectBankDialog newInstance(Context context, String title, SelectBankDialogListener selectBankDialogListener) {
        SelectBankDialog selectBankDialog = new SelectBankDialog();
        selectBankDialog.context = context;
        selectBankDialog.title = title;
        selectBankDialog.listener = selectBankDialogListener;

        return selectBankDialog;
    }

    public static SelectBankDialog newInstance(Context context, String title, List<BankModel> bankModels, SelectBankDialogListener selectBankDialogListener) {
        SelectBankDialog selectBankDialog = new SelectBankDialog();
        selectBankDialog.context = context;
        selectBankDialog.title = title;
        selectBankDialog.bankModels = bankModels;
        selectBankDialog.listener = selectBankDialogListener;

        return selectBankDialog;
    }

    /**
     * The keyword given here is applied as a filter once the list is built, so the sheet can
     * reopen with a previous search in effect; null or empty means no filter.
     */
    public static SelectBankDialog newInstance(Context context, String title, BankModel selectItem, List<BankModel> selectItems, String keyword, SelectBankDialogListener selectBankDialogListener) {
        SelectBankDialog selectBankDialog = new SelectBankDialog();
        selectBankDialog.context = context;
        selectBankDialog.title = title;
        selectBankDialog.bankModel = selectItem;
        selectBankDialog.bankModels = selectItems;
        selectBankDialog.keyword = keyword;
        selectBankDialog.listener = selectBankDialogListener;

        return selectBankDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, for the theme to
        // apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing is done in the show listener so it runs once the sheet is on screen rather than
        // while the dialog is still being built.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            AppUtils.setupFixedHeight(getContext(), d);
        });
        return dialog;
    }

    @SuppressLint("CheckResult")
    private void setupData(View view) {
        ivSelectItem = view.findViewById(R.id.iv_select_item);
        tvTitle = view.findViewById(R.id.tv_title);
        rvSelectItem = view.findViewById(R.id.rv_select_item);
        rvSelectItem.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        ivSelectItem.setPlaceholderText(title);

        EditText editText = ivSelectItem.getEditText();

        // textChanges emits the field's current text at once on subscribe; skip(1) drops that
        // value so it cannot replace a keyword passed to newInstance. debounce waits for 200 ms
        // without typing, so three quick letters cost one filter call, and it delivers on another
        // scheduler, hence observeOn before the adapter is touched.
        RxTextView
                .textChanges(editText)
                .skip(1)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    keyword = String.valueOf(charSequence);
                    // The adapter stays null when no list was given, so typing then does nothing.
                    if (adapter != null) {
                        adapter.filter(keyword);
                    }
                });

        // The keyboard's search action filters at once instead of waiting out the debounce;
        // returning true consumes it, and any other action returns false so default handling goes
        // on.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = ivSelectItem.getText();
                if (adapter != null) {
                    adapter.filter(keyword);
                }
                return true;
            }
            return false;
        });

        // With a null or empty list no adapter is made and the list view stays empty.
        if (bankModels != null && !bankModels.isEmpty()) {
            isHaveData = true;

            if (bankModel != null) {
                adapter = new SelectBankAdapter(context, bankModels, bankModel);
            } else {
                adapter = new SelectBankAdapter(context, bankModels);
            }

            // The null check is needed because the six-argument factory can store a null keyword
            // over the constructor's default.
            if (keyword != null && !keyword.isEmpty()) {
                adapter.filter(keyword);
            }

            // The listener runs before dismiss and receives the keyword current at tap time, not
            // the one given at creation.
            adapter.setOnItemClickListener(selectItem -> {
                listener.onItemClick(selectItem, keyword);
                dismiss();
            });

            rvSelectItem.setAdapter(adapter);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();

        // The host activity hears of the dismissal only if it implements
        // DialogInterface.OnDismissListener; otherwise only the base class handling runs.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public interface SelectBankDialogListener {
        void onItemClick(BankModel bankModel, String searchKey);
    }
}
