/*
 * Shows a bottom sheet of supplier information made of five text lines and a close button. Lines
 * one, three and five come from HTML string resources. Lines two and four both show the same
 * see-detail text as a link. Each link looks up a legal document in the client params stored in
 * PreferenceService and, if it finds one with its fixed title, opens
 * TermAndConditionDetailActivity for it. onViewCreated calls findViews before setupData because
 * setupData writes to the views it finds.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;
import vn.velvatec.member.views.ButtonView;

public class SupplierInformationDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context context;

    private Dialog dialog;

    private TextView tvContent1;
    private TextView tvContent2;
    private TextView tvContent3;
    private TextView tvContent4;
    private TextView tvContent5;

    private ButtonView bvClose;

    /**
     * Stores only the context; all content comes from string resources and stored preferences, so
     * the sheet needs no other arguments.
     */
    public static SupplierInformationDialog newInstance(Context context) {
        SupplierInformationDialog supplierInformationDialog = new SupplierInformationDialog();
        supplierInformationDialog.context = context;
        return supplierInformationDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_supplier_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setupData();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To customize design dialog:
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void findViews(View view) {
        tvContent1 = view.findViewById(R.id.tv_content_1);
        tvContent2 = view.findViewById(R.id.tv_content_2);
        tvContent3 = view.findViewById(R.id.tv_content_3);
        tvContent4 = view.findViewById(R.id.tv_content_4);
        tvContent5 = view.findViewById(R.id.tv_content_5);
        bvClose = view.findViewById(R.id.bv_close);
    }

    private void setupData() {
        // FROM_HTML_MODE_LEGACY turns the resource's HTML markup into styled text.
        tvContent1.setText(HtmlCompat.fromHtml(getString(R.string.supplier_information_line_1), HtmlCompat.FROM_HTML_MODE_LEGACY));

        tvContent3.setText(HtmlCompat.fromHtml(getString(R.string.supplier_information_line_3), HtmlCompat.FROM_HTML_MODE_LEGACY));

        tvContent5.setText(HtmlCompat.fromHtml(getString(R.string.supplier_information_line_5), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The see-detail text is read once, and its length is reused for both spans, each of which
        // covers the whole string.
        String contentText = getString(R.string.see_detail);
        int contentTextLength = contentText.length();
        SpannableString contentSpannableString = new SpannableString(new StringBuilder().append(contentText));
        contentSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Client params are read at tap time rather than when the sheet opens, so the
                // lookup uses whatever was stored last. With no params or no legal documents, the
                // tap does nothing.
                PreferenceService preferenceService = PreferenceService.getInstance(getContext());
                MoviClientParams moviClientParams = preferenceService.getMoviClientParams();
                if (moviClientParams == null || moviClientParams.getLegalDocuments() == null) {
                    return;
                }

                // Lookup rule: take the first group whose type is terms_and_conditions, ignoring
                // case, and whose data is non-empty. Inside it, take the first entry whose title
                // matches the fixed title and whose download URL is non-empty. The outer loop
                // stops at that first group even when no title matched, so a later
                // terms_and_conditions group is never searched and the tap does nothing.
                LegalDocumentUrl legalDocument = null;
                for (LegalDocument item :
                        moviClientParams.getLegalDocuments()) {
                    if (item.getType().equalsIgnoreCase("terms_and_conditions") && !item.getData().isEmpty()) {
                        for (LegalDocumentUrl documentUrl :
                                item.getData()) {
                            if (documentUrl.getTitle().equalsIgnoreCase("Chính sách bảo hành sản phẩm") && !documentUrl.getDownloadUrl().isEmpty()) {
                                legalDocument = documentUrl;
                                break;
                            }
                        }
                        break;
                    }
                }

                if (legalDocument == null) {
                    return;
                }

                // The matching entry is passed to the detail screen as a Serializable extra under
                // the key Document Url.
                Bundle extras = new Bundle();
                extras.putSerializable("Document Url", legalDocument);
                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, extras, 56);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 0, contentTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent2.setText(contentSpannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        tvContent2.setMovementMethod(LinkMovementMethod.getInstance());

        // Same lookup as the first span, but it matches a different fixed document title, and the
        // result is shown in tvContent4.
        SpannableString contentSpannableString2 = new SpannableString(new StringBuilder().append(contentText));
        contentSpannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PreferenceService preferenceService = PreferenceService.getInstance(getContext());
                MoviClientParams moviClientParams = preferenceService.getMoviClientParams();
                if (moviClientParams == null || moviClientParams.getLegalDocuments() == null) {
                    return;
                }

                LegalDocumentUrl legalDocument = null;
                for (LegalDocument item :
                        moviClientParams.getLegalDocuments()) {
                    if (item.getType().equalsIgnoreCase("terms_and_conditions") && !item.getData().isEmpty()) {
                        for (LegalDocumentUrl documentUrl :
                                item.getData()) {
                            if (documentUrl.getTitle().equalsIgnoreCase("Chính sách giao nhận hàng hoá") && !documentUrl.getDownloadUrl().isEmpty()) {
                                legalDocument = documentUrl;
                                break;
                            }
                        }
                        break;
                    }
                }

                if (legalDocument == null) {
                    return;
                }

                Bundle extras = new Bundle();
                extras.putSerializable("Document Url", legalDocument);
                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, extras, 56);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 0, contentTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent4.setText(contentSpannableString2);
        tvContent4.setMovementMethod(LinkMovementMethod.getInstance());

        // ButtonView takes a no-argument click callback, so the tap is routed to onClick with the
        // button itself.
        bvClose.setOnClickListener(() -> {
            onClick(bvClose);
        });
    }

    @Override
    public void onClick(View view) {
        if (view == bvClose) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // After the sheet closes, notifies a host activity that implements OnDismissListener.
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

}
