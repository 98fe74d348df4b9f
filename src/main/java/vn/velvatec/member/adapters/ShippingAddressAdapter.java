/*
 * Lists shipping addresses with the name, full address and phone of each. It highlights the row
 * whose address id equals that of a preselected address, and reports row taps to a listener. A tap
 * on the end-action area counts as an edit, and a tap anywhere else on the row counts as a
 * selection. Each bind sets the background and both click listeners again, because holders are
 * reused across positions.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.member.R;

public class ShippingAddressAdapter extends ArrayRecyclerAdapter<MoviShippingInfo, ShippingAddressAdapter.ViewHolder> {
    /**
     * Null when no selection is passed in, and then every row gets the plain background. When it
     * is set, its address id must be non-null, since equals is called on it.
     */
    private MoviShippingInfo selectedMoviShippingInfo;
    /**
     * May be null. Each click checks for this, so taps are then ignored rather than throwing.
     */
    private ShippingAddressAdapterListener listener;

    public ShippingAddressAdapter(Context context, List<MoviShippingInfo> items, ShippingAddressAdapterListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public ShippingAddressAdapter(Context context, List<MoviShippingInfo> items, MoviShippingInfo selected, ShippingAddressAdapterListener listener) {
        super(context, items);
        this.selectedMoviShippingInfo = selected;
        this.listener = listener;
    }

    /**
     * Leaves both the selection and the listener null, so no row is highlighted and taps do
     * nothing.
     */
    public ShippingAddressAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_shipping_information_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final MoviShippingInfo info = getItem(position);
        holder.tvShippingAddressName.setText(info.getFullName());
        holder.tvShippingAddressDetail.setText(info.getFullAddress());
        holder.tvShippingAddressPhone.setText(info.getTelephone());
        // Both branches set a background, so a recycled holder that was highlighted loses the
        // highlight when it is bound to an address that is not selected.
        if (selectedMoviShippingInfo != null && selectedMoviShippingInfo.getAddressId().equals(info.getAddressId())) {
            holder.layoutMoviShippingInformationContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_line_state_primary_400));
        } else {
            holder.layoutMoviShippingInformationContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_line_state_background_fill_background));
        }
        // On Android a child view with its own click listener takes the tap, so a tap in this area
        // reports only an edit and not a selection as well.
        holder.layoutEndActionContainer.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditAddress(info);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectAddress(info);
            }
        });
    }

    /**
     * Receives both row actions. Without a listener, taps on a row do nothing.
     */
    public interface ShippingAddressAdapterListener {
        void onEditAddress(MoviShippingInfo moviShippingInfo);

        void onSelectAddress(MoviShippingInfo moviShippingInfo);
    }

    /**
     * Looks up its views once when it is created, so later binds only set text, backgrounds and
     * listeners.
     */
    public static class ViewHolder extends CoreViewHolder {

        private final View layoutMoviShippingInformationContainer;
        private final TextView tvShippingAddressName;
        private final View layoutEndActionContainer;
        private final ImageView ivEditShippingAddress;
        private final ImageView ivViewShippingAddresses;
        private final TextView tvShippingAddressDetail;
        private final TextView tvShippingAddressPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutMoviShippingInformationContainer = findViewById(R.id.layout_movi_shipping_information_container);
            tvShippingAddressName = findViewById(R.id.tv_shipping_address_name);
            layoutEndActionContainer = findViewById(R.id.layout_end_action_container);
            ivEditShippingAddress = findViewById(R.id.iv_edit_shipping_address);
            ivViewShippingAddresses = findViewById(R.id.iv_view_shipping_addresses);
            tvShippingAddressDetail = findViewById(R.id.tv_shipping_address_detail);
            tvShippingAddressPhone = findViewById(R.id.tv_shipping_address_phone);
        }
    }

    public enum Type {
        VIEW_ADDRESSES, EDIT_ADDRESS
    }
}
