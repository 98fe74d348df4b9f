/*
 * Shows hot search keywords as tappable chips in a recycler list and reports a tapped keyword to a
 * listener. The text color and background are resource ids applied on every bind. Their defaults
 * are overridden only by the five-argument constructor.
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
import vn.velvatec.member.R;

public class HotKeywordAdapter extends ArrayRecyclerAdapter<String, HotKeywordAdapter.ViewHolder> {
    private HotKeywordListener hotKeywordListener;
    /**
     * These are color and drawable resource ids, not resolved values; onBindItemViewHolder
     * resolves them through the context on each bind.
     */
    private int textColor = R.color.white;
    private int background = R.drawable.bg_extra_small_rounded_corner_state_fill_primary_300;

    public HotKeywordAdapter(Context context) {
        super(context);
    }

    public HotKeywordAdapter(Context context, List<String> data, int textColor, int background, HotKeywordListener hotKeywordListener) {
        super(context, data);
        this.hotKeywordListener = hotKeywordListener;
        this.textColor = textColor;
        this.background = background;
    }

    /**
     * Keeps the default color and background ids.
     */
    public HotKeywordAdapter(Context context, List<String> data, HotKeywordListener hotKeywordListener) {
        super(context, data);
        this.hotKeywordListener = hotKeywordListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_hot_keyword_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        String item = getItem(position);
        holder.tvContent.setTextColor(getContext().getColor(this.textColor));
        holder.layoutKeyword.setBackground(getContext().getDrawable(this.background));
        holder.tvContent.setText(item);
        // The listener is read at click time, so a null listener makes taps do nothing; the
        // clicked keyword string is passed unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotKeywordListener != null) {
                    hotKeywordListener.onItemClick(item);
                }
            }
        });
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * Field initializers run after super(itemView) returns, so these lookups see the item view
         * passed to the constructor.
         */
        private TextView tvContent = findViewById(R.id.tv_content);
        private ConstraintLayout layoutKeyword = findViewById(R.id.layout_keyword);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the keyword text of the tapped row.
     */
    public interface HotKeywordListener {
        void onItemClick(String text);
    }
}
