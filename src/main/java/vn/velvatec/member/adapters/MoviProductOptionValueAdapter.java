/*
 * Renders each Option.Value as a chip styled by one of three states: selected, selectable, or
 * unavailable. Taps on selectable chips go to the listener. The adapter only reads the selection
 * flags and never changes them, so whoever handles the click must update the values and rebind for
 * the look to change.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.member.R;

public class MoviProductOptionValueAdapter extends ArrayRecyclerAdapter<Option.Value, MoviProductOptionValueAdapter.ViewHolder> {
    private MoviProductOptionValueAdapterListener moviProductOptionValueAdapterListener;
    public MoviProductOptionValueAdapter(Context context, List<Option.Value> data, MoviProductOptionValueAdapterListener moviProductOptionValueAdapterListener) {
        super(context, data);
        this.moviProductOptionValueAdapterListener = moviProductOptionValueAdapterListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_product_option_value, parent, false);
        return new MoviProductOptionValueAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Option.Value optionValue = getItem(position);
        // getValue() on a value gives the text shown on the chip.
        holder.tvOptionValue.setText(optionValue.getValue());
        // Selected is checked before selectable, so a value that is both gets the selected look.
        if (optionValue.isSelected()) {
            holder.layoutOptionValue.setBackground(getContext().getDrawable(R.drawable.bg_small_line_state_primary_400_focus));
            holder.tvOptionValue.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else if (optionValue.isSelectable()) {
            holder.layoutOptionValue.setBackground(getContext().getDrawable(R.drawable.bg_small_rounded_corner_state_fill_gray_50));
            holder.tvOptionValue.setTextColor(getContext().getResources().getColor(R.color.dark));
        } else {
            holder.layoutOptionValue.setBackground(getContext().getDrawable(R.drawable.bg_small_rounded_corner_state_fill_light_gray));
            holder.tvOptionValue.setTextColor(getContext().getResources().getColor(R.color.place_holder));
        }

        // Clickability depends only on isSelectable, not on the styling above: a selected value is
        // tappable only if it is also selectable.
        if (optionValue.isSelectable()) {
            holder.layoutOptionValue.setOnClickListener(v -> {
                // With a null listener, chips are still styled but taps do nothing.
                if (moviProductOptionValueAdapterListener != null) {
                    moviProductOptionValueAdapterListener.onClick(optionValue);
                }
            });
        } else {
            // Both calls are needed because a recycled chip may carry a listener from an earlier
            // bind. In the other branch, setOnClickListener with a listener makes the view
            // clickable again.
            holder.layoutOptionValue.setOnClickListener(null);
            holder.layoutOptionValue.setClickable(false);
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private ConstraintLayout layoutOptionValue;
        private TextView tvOptionValue;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutOptionValue = itemView.findViewById(R.id.layout_option_value);
            tvOptionValue = itemView.findViewById(R.id.tv_option_value);
        }
    }

    public interface MoviProductOptionValueAdapterListener {
        void onClick(Option.Value value);
    }
}
