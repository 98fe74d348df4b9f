/*
 * Lists payment methods with their logo and title, and styles each row by its type string. Rows
 * are recycled, so each bind first resets selection, background, click listeners and the radio
 * button, then applies the settings for the row's type. A type other than the two handled keeps
 * those reset defaults. The COD method is shown disabled and explains itself through dialogs,
 * while the MOVI method is shown checked and its learn-more icon opens a matching legal document.
 * The selected field is read and written only through its accessors, never by binding or taps.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.LearnMoreFullDialog;
import vn.velvatec.member.models.PaymentMethod;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;
import vn.velvatec.member.utils.AppUtils;

public class PaymentMethodAdapter extends ArrayRecyclerAdapter<PaymentMethod, PaymentMethodAdapter.ViewHolder> {
    private PaymentMethod selected;

    public PaymentMethodAdapter(Context context, List<PaymentMethod> data) {
        super(context, data);
    }

    public PaymentMethod getSelected() {
        return selected;
    }

    public void setSelected(PaymentMethod selected) {
        this.selected = selected;
    }

    public class ViewHolder extends CoreViewHolder {

        private RadioButton rbChoosePaymentMethod;
        private TextView tvPaymentMethodTitle;
        private ImageView imgPaymentMethodLogo;
        private ImageView imgLearnMorePaymentMethod;
        /**
         * Captured in the constructor, before any bind changes the background, so every bind can
         * restore the layout's own background on a recycled row.
         */
        private Drawable defaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            rbChoosePaymentMethod = findViewById(R.id.rb_choose_payment_method);
            tvPaymentMethodTitle = findViewById(R.id.tv_payment_method_title);
            imgPaymentMethodLogo = findViewById(R.id.img_payment_method_logo);
            imgLearnMorePaymentMethod = findViewById(R.id.img_learn_more_payment_method);
            defaultBackground = itemView.getBackground();
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_payment_method, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        PaymentMethod paymentMethod = getItem(position);
        AppUtils.displayImage(getContext(), holder.imgPaymentMethodLogo, paymentMethod.getPaymentLogo());
        holder.tvPaymentMethodTitle.setText(paymentMethod.getTitle());
        holder.itemView.setSelected(false);
        holder.itemView.setBackground(holder.defaultBackground);
        holder.itemView.setOnClickListener(null);
        holder.imgLearnMorePaymentMethod.setOnClickListener(null);
        holder.rbChoosePaymentMethod.setEnabled(true);
        holder.rbChoosePaymentMethod.setChecked(false);
        switch (paymentMethod.getType()) {
            // The type must match this string exactly, including case.
            case "COD payment method": {
                holder.itemView.setSelected(false);
                holder.itemView.setBackground(getContext().getDrawable(R.drawable.bg_disable_product_installment));
                // The radio button is disabled but the row stays clickable, so a tap shows the
                // inactive reason instead of choosing the method.
                holder.rbChoosePaymentMethod.setEnabled(false);
                holder.imgLearnMorePaymentMethod.setOnClickListener(view -> {
                    // The current activity is looked up inside the listener, so the dialog is
                    // shown on whichever activity is on screen at tap time.
                    final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    LearnMoreFullDialog.newInstance(getContext(), getContext().getString(R.string.information), paymentMethod.getDescription(), null)
                            .show(activity.getSupportFragmentManager(), "dialog");
                });
                holder.itemView.setOnClickListener(view -> {
                    final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(getContext(), getContext().getString(R.string.information),
                            paymentMethod.getInactiveReason(), 0).show(activity.getSupportFragmentManager(), "dialog");
                });
                break;
            }
            case "MOVI payment method": {
                // Shown checked on every bind, whatever the selected field holds.
                holder.itemView.setSelected(true);
                holder.rbChoosePaymentMethod.setChecked(true);
                holder.imgLearnMorePaymentMethod.setOnClickListener(view -> {
                    ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
                    // Searches for documents of type movi_payment_method, ignoring case, and
                    // within them for data entries whose title equals a fixed title, also ignoring
                    // case. Each such entry starts the document screen with request code 56. Null
                    // params, a null document list or no match opens nothing.
                    if (clientParams != null && clientParams.getLegalDocuments() != null) {
                        for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                            if (legalDocument.getType().equalsIgnoreCase("movi_payment_method")) {
                                if (!legalDocument.getData().isEmpty()) {
                                    for (LegalDocumentUrl legalDocumentUrl : legalDocument.getData()) {
                                        if (legalDocumentUrl.getTitle().equalsIgnoreCase("Hình thức thanh toán qua Chương trình Phúc lợi MOVI")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("Document Url", legalDocumentUrl);
                                            MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            }
        }
    }
}
