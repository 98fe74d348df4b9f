/*
 * Shows a bottom-sheet list of companies fetched through MobileGatewayService.getOrgList, filters
 * it locally by the typed text and reports the tapped company with that text to the listener. A
 * newInstance factory stores the context, preselected company, an optional already-loaded list and
 * a starting keyword in fields. onViewCreated closes the sheet when no listener was set; otherwise
 * setupData wires search, shows the given list at once if there is one, and starts the request.
 * The reply's adapter replaces any earlier one, so the caller's list only fills the wait. The
 * keyword field is shared by the search handlers and both click handlers, and isHaveData decides
 * whether the progress bar appears.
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
import android.widget.ProgressBar;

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

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CompanyNameAdapter;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.InputView;

public class SelectCompanyDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String SEARCH_ALL_KEYWORD = "";

    private SelectCompanyDialogListener listener;

    private Context context;

    private RecyclerView rvCompanyName;
    private InputView ivCompanyName;
    private ProgressBar pbCompany;

    private String keyword;
    /**
     * Passed to the adapter so it is built with the current choice; null means nothing
     * preselected.
     */
    private CompanyLite selectedCompany;
    /**
     * A list the caller already has, shown before the request answers so the user does not wait on
     * an empty sheet.
     */
    private List<CompanyLite> searchCompanies;
    private CompanyNameAdapter adapter;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * True once any list has been shown; actionSearchName reads it to skip the progress bar when a
     * list is already visible.
     */
    private boolean isHaveData;

    public SelectCompanyDialog() {
        isHaveData = false;
    }

    public static SelectCompanyDialog newInstance(Context context, SelectCompanyDialog.SelectCompanyDialogListener selectCompanyDialogListener) {
        SelectCompanyDialog selectCompanyDialog = new SelectCompanyDialog();
        selectCompanyDialog.context = context;
        selectCompanyDialog.listener = selectCompanyDialogListener;
        return selectCompanyDialog;
    }

    public static SelectCompanyDialog newInstance(Context context, CompanyLite selectedCompany, SelectCompanyDialog.SelectCompanyDialogListener selectCompanyDialogListener) {
        SelectCompanyDialog selectCompanyDialog = new SelectCompanyDialog();
        selectCompanyDialog.context = context;
        selectCompanyDialog.selectedCompany = selectedCompany;
        selectCompanyDialog.listener = selectCompanyDialogListener;
        return selectCompanyDialog;
    }

    public static SelectCompanyDialog newInstance(Context context, CompanyLite selectedCompany, List<CompanyLite> searchCompanies, SelectCompanyDialog.SelectCompanyDialogListener selectCompanyDialogListener) {
        SelectCompanyDialog selectCompanyDialog = new SelectCompanyDialog();
        selectCompanyDialog.context = context;
        selectCompanyDialog.selectedCompany = selectedCompany;
        selectCompanyDialog.searchCompanies = searchCompanies;
        selectCompanyDialog.listener = selectCompanyDialogListener;
        return selectCompanyDialog;
    }

    /**
     * The keyword here is only a starting filter; the text watcher keeps it current afterwards.
     */
    public static SelectCompanyDialog newInstance(Context context, CompanyLite selectedCompany, List<CompanyLite> searchCompanies, String keyword, SelectCompanyDialog.SelectCompanyDialogListener selectCompanyDialogListener) {
        SelectCompanyDialog selectCompanyDialog = new SelectCompanyDialog();
        selectCompanyDialog.context = context;
        selectCompanyDialog.selectedCompany = selectedCompany;
        selectCompanyDialog.searchCompanies = searchCompanies;
        selectCompanyDialog.keyword = keyword;
        selectCompanyDialog.listener = selectCompanyDialogListener;
        return selectCompanyDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_company, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system without newInstance: there is no context to list the companies
        // with and no listener to tell.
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
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            // Uses the context field handed to newInstance and passes 0.80f to
            // AppUtils.setupFixedHeight when the sheet is shown.
            AppUtils.setupFixedHeight(context, d, 0.80f);
        });
        return dialog;
    }

    @SuppressLint("CheckResult")
    private void setupData(View view) {
        ivCompanyName = view.findViewById(R.id.iv_company_name);
        pbCompany = view.findViewById(R.id.pb_company_name);
        rvCompanyName = view.findViewById(R.id.rv_company_name);

        rvCompanyName.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        EditText editText = ivCompanyName.getEditText();

        // skip(1) drops the current text that textChanges emits on subscribe, so a keyword passed
        // to newInstance survives; debounce fires 200 ms after the last keystroke, and observeOn
        // brings the value back to the main thread before the adapter is used.
        RxTextView
                .textChanges(editText)
                .skip(1)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    // The keyword is always stored, so text typed before any data arrives is
                    // applied once a list is shown.
                    String text = String.valueOf(charSequence);
                    keyword = text;
                    if (adapter != null) {
                        adapter.filter(text);
                    }
                });

        // The search key filters at once without the debounce; here the keyword is written only
        // when a list is shown. Returning true consumes the action and other actions fall through.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (adapter != null) {
                    keyword = ivCompanyName.getText();
                    adapter.filter(keyword);
                }
                return true;
            }
            return false;
        });

        // The caller's list is shown right away and marks data as present, so the request below
        // does not bring up the progress bar.
        if (searchCompanies != null && !searchCompanies.isEmpty()) {
            isHaveData = true;
            adapter = new CompanyNameAdapter(context, searchCompanies, selectedCompany);
            if (keyword != null && !keyword.isEmpty()) {
                adapter.filter(keyword);
            }
            adapter.setOnItemClickListener(selectItem -> {
                listener.onItemClick(selectItem, keyword);
                dismiss();
            });

            rvCompanyName.setAdapter(adapter);
        }
        // Always requests with an empty query. The reply replaces the adapter built above, and the
        // new list is filtered by the current keyword.
        actionSearchName("");
    }

    /**
     * The parameter is the query sent to the server and shadows the keyword field, which holds the
     * user's local filter; the two are separate values.
     */
    private void actionSearchName(String keyword) {
        // The spinner is shown only when the sheet has nothing to display yet.
        if (!isHaveData) {
            pbCompany.setVisibility(View.VISIBLE);
        }

        MobileGatewayService.getInstance().getOrgList(keyword, new Callback<List<CompanyLite>>() {
            @Override
            public void onSuccess(List<CompanyLite> result) {
                // Hiding the spinner and setting isHaveData happen on every success, whether or
                // not a list was shown before.
                pbCompany.setVisibility(View.GONE);
                isHaveData = true;

                // Picks the adapter constructor by whether a company was preselected.
                if (selectedCompany == null) {
                    adapter = new CompanyNameAdapter(context, result);
                } else {
                    adapter = new CompanyNameAdapter(context, result, selectedCompany);
                }
                // Qualified with SelectCompanyDialog.this because the method parameter of the same
                // name would otherwise be read.
                String currentKeyword = SelectCompanyDialog.this.keyword;
                if (currentKeyword != null && !currentKeyword.isEmpty()) {
                    adapter.filter(currentKeyword);
                }
                // Report the keyword the user typed, not the request's query
                adapter.setOnItemClickListener(selectItem -> {
                    listener.onItemClick(selectItem, SelectCompanyDialog.this.keyword);
                    dismiss();
                });

                // Replaces the adapter set from the caller's list, if any, so the server's result
                // is what the user picks from.
                rvCompanyName.setAdapter(adapter);
            }

            @Override
            public void onFailed(Throwable e) {
                // On failure any list already shown stays in place, and the exception's message is
                // shown under the error title.
                pbCompany.setVisibility(View.GONE);

                AppUtils.showMessage(context.getString(R.string.error), e.getMessage());
            }
        });
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();

        // Forwards the dismissal to the host activity only if it implements
        // DialogInterface.OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public interface SelectCompanyDialogListener {
        void onItemClick(CompanyLite company, String searchKey);
    }
}
