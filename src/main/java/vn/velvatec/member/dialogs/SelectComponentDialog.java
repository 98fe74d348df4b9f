/*
 * Shows a bottom-sheet picker over a list of items given by the caller and reports the tapped item
 * to the listener, then closes. The list size picks the form: at or above MIN_ITEM_SEARCH the
 * sheet gets a search field and a fixed height, below it a plain list under a title. That test is
 * repeated in onCreateView, onCreateDialog and setupData, which must stay in step because each
 * branch of setupData looks up views of the layout onCreateView chose. Unlike the bank and company
 * pickers, no search text is reported with the choice.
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
import vn.velvatec.member.adapters.SelectItemAdapter;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.InputView;

public class SelectComponentDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String SEARCH_ALL_KEYWORD = "";
    /**
     * Threshold for the search layout: a list of 19 items gets the short titled layout, one of 20
     * gets the search field.
     */
    private static final int MIN_ITEM_SEARCH = 20;

    private SelectComponentDialogListener listener;

    private Context context;

    private RecyclerView rvSelectItem;
    private InputView ivSelectItem;
    private TextView tvTitle;
    private View layoutDialog;

    private String title;
    private SelectItem selectItem;
    private List<SelectItem> selectItems;
    private String keyword;
    private BottomSheetDialog bottomSheetDialog;
    private SelectItemAdapter adapter;
    private boolean isHaveData;

    public SelectComponentDialog() {
        isHaveData = false;
    }

    public static SelectComponentDialog newInstance(Context context, String title, SelectComponentDialogListener selectComponentDialogListener) {
        SelectComponentDialog selectComponentDialog = new SelectComponentDialog();
        selectComponentDialog.context = context;
        selectComponentDialog.title = title;
        selectComponentDialog.listener = selectComponentDialogListener;

        return selectComponentDialog;
    }

    /**
     * Without a preselected item, setupData uses the plain adapter constructor.
     */
    public static SelectComponentDialog newInstance(Context context, String title, List<SelectItem> selectItems, SelectComponentDialogListener selectComponentDialogListener) {
        SelectComponentDialog selectComponentDialog = new SelectComponentDialog();
        selectComponentDialog.context = context;
        selectComponentDialog.title = title;
        selectComponentDialog.selectItems = selectItems;
        selectComponentDialog.listener = selectComponentDialogListener;

        return selectComponentDialog;
    }

    public static SelectComponentDialog newInstance(Context context, String title, SelectItem selectItem, List<SelectItem> selectItems, SelectComponentDialogListener selectComponentDialogListener) {
        SelectComponentDialog selectComponentDialog = new SelectComponentDialog();
        selectComponentDialog.context = context;
        selectComponentDialog.title = title;
        selectComponentDialog.selectItem = selectItem;
        selectComponentDialog.selectItems = selectItems;
        selectComponentDialog.listener = selectComponentDialogListener;

        return selectComponentDialog;
    }

    // Long lists get the searchable, fixed-height layout; short ones a plain titled list
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null list falls through to the short layout.
        if (selectItems != null && selectItems.size() >= MIN_ITEM_SEARCH) {
            return inflater.inflate(R.layout.dialog_select_item, container, false);
        } else {
            return inflater.inflate(R.layout.dialog_select_item_short, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system without newInstance: there is no list or listener to report to.
        if (listener == null) {
            dismiss();
            return;
        }
        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the long, searchable layout gets the fixed height; short lists are left to the
        // sheet's own sizing.
        if (selectItems != null && selectItems.size() >= MIN_ITEM_SEARCH) {
            dialog.setOnShowListener(dialogInterface -> {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                AppUtils.setupFixedHeight(getContext(), d);
            });
        }
        return dialog;
    }

    @SuppressLint("CheckResult")
    private void setupData(View view) {
        layoutDialog = view.findViewById(R.id.layout_dialog);
        rvSelectItem = view.findViewById(R.id.rv_select_item);
        rvSelectItem.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Same size test as onCreateView, so the views looked up below belong to the layout that
        // was inflated.
        if (selectItems != null && selectItems.size() >= MIN_ITEM_SEARCH) {
            ivSelectItem = view.findViewById(R.id.iv_select_item);

            ivSelectItem.setPlaceholderText(title);

            EditText editText = ivSelectItem.getEditText();

            // There is no skip(1) here: the current text is emitted once on subscribe and applied
            // as a filter after the 200 ms debounce, and with no preset keyword there is nothing
            // for it to overwrite. observeOn returns to the main thread after the debounce.
            RxTextView
                    .textChanges(editText)
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(charSequence -> {
                        String text = String.valueOf(charSequence);
                        if (adapter != null) {
                            adapter.filter(text);
                        }
                    });

            editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null) {
                        // This path trims the text and the watcher does not: typing " abc" and
                        // pressing search filters by "abc", while the debounced watcher had
                        // filtered by " abc".
                        String text = editText.getText().toString().trim();
                        adapter.filter(text);
                    }
                    return true;
                }
                return false;
            });
        } else {
            // In the short layout the title is shown as a heading rather than as the search
            // placeholder.
            tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }

        // A null or empty list leaves no adapter, so the list stays empty and search has nothing
        // to filter.
        if (selectItems != null && !selectItems.isEmpty()) {
            isHaveData = true;

            if (selectItem != null) {
                adapter = new SelectItemAdapter(context, selectItems, selectItem);
            } else {
                adapter = new SelectItemAdapter(context, selectItems);
            }

            // The lambda parameter shadows the field: it is the tapped item, not the one
            // preselected at creation.
            adapter.setOnItemClickListener(selectItem -> {
                // The listener runs first, then the sheet is dismissed.
                listener.onItemClick(selectItem);
                dismiss();
            });

            rvSelectItem.setAdapter(adapter);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();

        // Forwards the dismissal to the host activity only when it implements
        // DialogInterface.OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public interface SelectComponentDialogListener {
        void onItemClick(SelectItem selectItem);
    }
}
