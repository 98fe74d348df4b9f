/*
 * Shows the installment plans to choose from. Each row gives the number of months, the fee, the
 * amount due each month and a radio icon. A tap on the radio icon passes that option to the
 * listener. The adapter never changes selection itself, so the listener has to update isSelected
 * on the options and refresh the list before the new choice appears.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviInstallmentOptionAdapter extends ArrayRecyclerAdapter<InstallmentOption, MoviInstallmentOptionAdapter.ViewHolder> {

    /**
     * Called on every tap, with no null check, so a listener must be supplied.
     */
    private MoviInstallmentOptionAdapterListener moviInstallmentOptionAdapterListener;

    public MoviInstallmentOptionAdapter(Context context, List<InstallmentOption> data,MoviInstallmentOptionAdapterListener moviInstallmentOptionAdapterListener) {
        super(context, data);
        this.moviInstallmentOptionAdapterListener = moviInstallmentOptionAdapterListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_installment_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        InstallmentOption installmentOption = getItem(position);

        // The month count is turned into a string before it fills the string resource.
        holder.tvInstallmentTenor.setText(getContext().getString(R.string.installment_in_months, String.valueOf(installmentOption.getMonth())));


        // The fee is formatted as currency and then inserted into an HTML string resource, so
        // markup in that resource, such as colour, is rendered.
        CharSequence installmentFeeDesc = HtmlCompat.fromHtml(getContext().getString(R.string.included_installment_fee_value, AppUtils.formatCurrency(installmentOption.getInstallmentFee(), getContext())), HtmlCompat.FROM_HTML_MODE_LEGACY);
        holder.tvInstallmentFee.setText(installmentFeeDesc);

        String amount = AppUtils.formatCurrency(installmentOption.getInstallmentAmount(), getContext());
        CharSequence installmentAmountDesc = HtmlCompat.fromHtml(getContext().getString(R.string.must_pay_per_month_with_color,amount), HtmlCompat.FROM_HTML_MODE_LEGACY);
        holder.tvEmi.setText(installmentAmountDesc);

        // The icon reflects only the model's isSelected flag, so it changes only when the list is
        // rebound after the flag changes.
        if (installmentOption.isSelected()) {
            holder.ivInstallmentSelectImage.setImageResource(R.drawable.ic_radio_button_checked);
        } else {
            holder.ivInstallmentSelectImage.setImageResource(R.drawable.ic_radio_button_unchecked);
        }

        // Only the radio icon responds to taps. The rest of the row has no listener.
        holder.ivInstallmentSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moviInstallmentOptionAdapterListener.selectItem(installmentOption);
            }
        });

    }

    /**
     * As an inner, non-static class, every holder keeps a reference to its adapter instance.
     */
    public class ViewHolder extends CoreViewHolder {
        private ImageView ivInstallmentSelectImage;
        private TextView tvInstallmentTenor;
        private TextView tvInstallmentFee;
        private TextView tvEmi;

        public ViewHolder(View itemView) {
            super(itemView);
             ivInstallmentSelectImage = itemView.findViewById(R.id.iv_installment_select_image);
             tvInstallmentTenor = itemView.findViewById(R.id.tv_installment_tenor);
             tvInstallmentFee = itemView.findViewById(R.id.tv_installment_fee);
             tvEmi = itemView.findViewById(R.id.tv_emi);
        }
    }

    /**
     * Callback for choosing an installment option, as described above.
     */
    public interface MoviInstallmentOptionAdapterListener{
        void selectItem(InstallmentOption installmentOption);
    }

}
