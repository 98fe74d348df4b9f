/*
 * Lists center addresses as selectable cards, each showing a name and a street, with the selected
 * item drawn on a focus background. A tap marks exactly that row as selected in the shared data
 * list and then reports the item to the listener. The click handler only changes the model flags
 * and does not notify the adapter, so redrawing the highlight is left to whoever handles the
 * callback.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MOVICenterInformation;

public class MOVICenterInformationAdapter extends ArrayRecyclerAdapter<MOVICenterInformation, MOVICenterInformationAdapter.ViewHolder> {
    public MOVICenterInformationAdapter(Context context, List<MOVICenterInformation> data, MOVICenterInformationAdapterListener listener) {
        super(context, data);
        setFilter(true);
        // The listener is called on every tap without a null check, so callers must pass one.
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_center_information, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        MOVICenterInformation item = getItem(position);
        // Free factory delivery entries have their name formatted into an HTML string resource and
        // parsed in legacy mode; all other entries show the plain name.
        if(item.isFreeFactoryDelivery()) {
            holder.tvShippingAddressName.setText(HtmlCompat.fromHtml(getContext().getString(R.string.full_address_dot_color, item.getFullName()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else {
            holder.tvShippingAddressName.setText(item.getFullName());
        }
        holder.tvShippingAddressDetail.setText(item.getStreet());
        // Both branches set a background because holders are recycled; setting only the focused
        // drawable would leave a stale highlight on a reused row.
        if(item.isSelected()) {
            holder.layoutMoviCenterInformationHolder.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_rounded_corner_state_fill_background_focus));
        }else {
            holder.layoutMoviCenterInformationHolder.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_rounded_corner_state_fill_background));
        }
        holder.itemView.setOnClickListener(v -> {
            List<MOVICenterInformation> items = getData();
            // The loop sets the flag only at the tapped index and clears it everywhere else, so at
            // most one item stays selected. For example, tapping position 2 in a list of 4 leaves
            // only item 2 selected. The position used is the one captured when this row was bound.
            for(int i = 0; i < items.size(); i++) {
                getData().get(i).setSelected(i == position);
            }
            listener.onItemClick(item);
        });
    }

    public static class ViewHolder extends CoreViewHolder {
        private final View layoutMoviCenterInformationHolder;
        private final TextView tvShippingAddressName;
        private final TextView tvShippingAddressDetail;
        public ViewHolder(View view) {
            super(view);
            layoutMoviCenterInformationHolder = findViewById(R.id.layout_movi_center_information_holder);
            tvShippingAddressName = findViewById(R.id.tv_shipping_address_name);
            tvShippingAddressDetail = findViewById(R.id.tv_shipping_address_detail);
        }
    }

    public interface MOVICenterInformationAdapterListener {
        void onItemClick(MOVICenterInformation item);
    }

    /**
     * Receives the tapped item after the selection flags have been updated.
     */
    private MOVICenterInformationAdapterListener listener;
}
