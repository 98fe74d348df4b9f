/*
 * Shows a vertical list of product options, each row holding the option title and a horizontal
 * strip of that option's values drawn by MoviProductOptionValueAdapter. A tap on a value reaches
 * this adapter through a per-row listener and is passed up with the owning option, so the receiver
 * learns both which option and which value was picked. The divider under the last row is hidden.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.member.R;

public class MoviProductOptionAdapter extends ArrayRecyclerAdapter<Option, MoviProductOptionAdapter.ViewHolder> {
    private MoviProductOptionAdapterListener moviProductOptionAdapterListener;

    public MoviProductOptionAdapter(Context context, List<Option> data, MoviProductOptionAdapterListener moviProductOptionAdapterListener) {
        super(context, data);
        this.moviProductOptionAdapterListener = moviProductOptionAdapterListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_product_option, parent, false);
        return new MoviProductOptionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Option option = getItem(position);
        // The title is passed twice, with the value count between, so the format string's
        // placeholders must follow that order; an option with 3 values yields (title, "3", title).
        holder.tvOptionName.setText(getContext().getString(R.string.select_option_title, option.getTitle(), String.valueOf(option.getValue().size()), option.getTitle()));
        // A new layout manager and a new inner adapter are set on every bind, so a recycled row
        // never keeps the previous option's values.
        holder.rvOptionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The listener captures this row's final option, so each callback reports the option the
        // row was bound to.
        MoviProductOptionValueAdapter.MoviProductOptionValueAdapterListener moviProductOptionValueAdapterListener = new MoviProductOptionValueAdapter.MoviProductOptionValueAdapterListener() {
            @Override
            public void onClick(Option.Value value) {
                // There is no null check here, so the listener given to the constructor must be
                // non-null before any value is tapped.
                MoviProductOptionAdapter.this.moviProductOptionAdapterListener.onClick(option, value);
            }
        };
        MoviProductOptionValueAdapter moviProductOptionValueAdapter = new MoviProductOptionValueAdapter(getContext(), option.getValue(), moviProductOptionValueAdapterListener);
        holder.rvOptionList.setAdapter(moviProductOptionValueAdapter);
        // Both branches set visibility because recycled holders keep their last state; with 4
        // options only position 3 hides the divider.
        if (position == getCount() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvOptionName;
        private RecyclerView rvOptionList;
        private View viewDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            rvOptionList = itemView.findViewById(R.id.rv_option_list);
            tvOptionName = itemView.findViewById(R.id.tv_option_name);
            viewDivider = itemView.findViewById(R.id.view_divider);
        }
    }

    public interface MoviProductOptionAdapterListener {
        void onClick(Option option, Option.Value value);
    }
}
