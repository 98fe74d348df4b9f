/*
 * Shows the fee rules of a cash advance product as HTML in a WebView inside a dialog that has no
 * title. The factory copies the product's description into fragment arguments, so the text is
 * still present if the system recreates the fragment. The only way to close the dialog is the OK
 * button.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Product;

/**
 * Tính năng ứng
 * Dialog hiển thị thể lệ tính phí
 */
public class NewCashAdvanceFeeInfoDialog extends DialogFragment {

    private WebView webView;
    private Product product;
    /**
     * Argument key shared by newInstance and findViews.
     */
    private static final String ARG_DESCRIPTION = "description";


    /**
     * product must be non-null, because its description is read here and kept in the
     * fragment arguments.
     */
    public static NewCashAdvanceFeeInfoDialog newInstance(Product product) {
        NewCashAdvanceFeeInfoDialog fragment = new NewCashAdvanceFeeInfoDialog();
        fragment.product = product;
        Bundle args = new Bundle();
        // Copying the description now, instead of reading the product later, keeps the text in
        // arguments across recreation.
        args.putString(ARG_DESCRIPTION, product.getDescription());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_new_cash_advance_fee_info, null, false);

        findViews(view);

        builder.setView(view);
        // Back and outside touches do not close the dialog; btn_ok is the only exit.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }

    private void findViews(View v) {
        webView = v.findViewById(R.id.web_view);
        TextView btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the dialog close even if the activity has already saved
                // its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        String mimeType = "text/html";
        String encoding = "UTF-8";

        String description = getArguments().getString(ARG_DESCRIPTION);
        // When Utils.isNotEmpty rejects the description, a fixed fallback text is shown instead.
        String html = Utils.isNotEmpty(description) ? description : "Content not found";
        // loadDataWithBaseURL takes the HTML as it is, without the percent-encoding that loadData
        // needs; the null base URL means relative links have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }
}
