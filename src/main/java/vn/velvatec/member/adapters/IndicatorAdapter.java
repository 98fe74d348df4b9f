/*
 * Shows a row of indicators, inflating an active or inactive layout for each item by its status,
 * and reports taps with the position and item to a listener.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Indicator;

public class IndicatorAdapter extends ArrayRecyclerAdapter<Indicator, IndicatorAdapter.ViewHolder> {

    private IndicatorAdapterListener listener;
    /**
     * View type codes returned by getItemViewType and compared in onCreateItemViewHolder.
     */
    int ACTIVE_STATUS = 0;
    int INACTIVE_STATUS = 1;

    public IndicatorAdapter(Context context) {
        super(context);
    }

    public IndicatorAdapter(Context context, List<Indicator> data, IndicatorAdapterListener listener) {
        super(context, data);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Indicator indicator = getItem(position);
        if (indicator != null) {
            // The match ignores case, so "activestatus" also counts as active; any other status,
            // and a null item, yields the inactive type.
            if (indicator.getStatus().equalsIgnoreCase("ActiveStatus"))
                return ACTIVE_STATUS;
            else
                return INACTIVE_STATUS;
        }
        return INACTIVE_STATUS;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only the layout differs between the two types; both rows share the same holder.
        View view = (viewType == ACTIVE_STATUS) ? getInflater().inflate(R.layout.item_indicator_active, parent, false)
                : getInflater().inflate(R.layout.item_indicator_inactive, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final Indicator indicator = getItem(position);
        // position is the value captured at bind time; a null listener makes taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(position, indicator);
        });
    }


    public static class ViewHolder extends CoreViewHolder {

        private final ImageView imgIndicator = findViewById(R.id.img_indicator);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Gets the bound position and the indicator of the tapped row.
     */
    public interface IndicatorAdapterListener {
        void onItemClick(int position, Indicator indicator);
    }
}
