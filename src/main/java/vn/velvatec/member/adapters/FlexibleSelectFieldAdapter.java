/*
 * Lists SelectItem choices, narrowed by accent-insensitive substring search on their text, in one
 * of two layouts chosen by type. "PopupType" rows mark the current choice with a green border by
 * matching text. "FullScreenType" rows mark it with a check icon by matching value. Any other type
 * uses the full-screen layout with no marker. A tap passes the item to the listener.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.SelectItem;

public class FlexibleSelectFieldAdapter extends ArrayRecyclerAdapter<SelectItem, FlexibleSelectFieldAdapter.ViewHolder> {
    private FlexibleSelectFieldListener listener;
    private String selected;
    private String type;

    public FlexibleSelectFieldAdapter(Context context, List<SelectItem> items, FlexibleSelectFieldListener listener, String type) {
        super(context, items);
        setFilter(true);
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected boolean compareFilter(SelectItem item, String query) {
        // Both sides are accent-stripped and lowercased, so only the display text is searched and
        // the value is not.
        return Utils.removeAccent(item.getText()).toLowerCase().contains(Utils.removeAccent(query).toLowerCase());
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        // type must not be null, because switching on a null String throws NullPointerException.
        // Unknown types fall back to the full-screen row layout.
        switch (type) {
            case "PopupType":
                v = getInflater().inflate(R.layout.item_select_dialog, parent, false);
                break;
            case "FullScreenType":
                v = getInflater().inflate(R.layout.item_select, parent, false);
                break;
            default:
                v = getInflater().inflate(R.layout.item_select, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final SelectItem item = getItem(position);

        holder.tvTitle.setText(item.getText());
        holder.itemView.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        // selected is compared with the text in popup mode but with the value in full-screen mode,
        // so the caller must pass whichever one the current type expects. Other types show no
        // selection marker.
        switch (type) {
            case "PopupType":
                if (item.getText().equalsIgnoreCase(selected)) {
                    holder.layoutSelectItem.setBackgroundResource(R.drawable.bg_input_with_green_border);
                } else {
                    holder.layoutSelectItem.setBackgroundResource(R.drawable.bg_input);
                }
                break;
            case "FullScreenType":
                if (item.getValue().equalsIgnoreCase(selected)) {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheck.setVisibility(View.GONE);
                }
                break;
            default:
        }
    }

    public static class ViewHolder extends CoreViewHolder {
        private final View layoutSelectItem;
        private final TextView tvTitle;
        private final ImageView imgCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSelectItem = findViewById(R.id.layout_select_item);
            tvTitle = findViewById(R.id.tv_title);
            imgCheck = findViewById(R.id.img_check);
        }
    }

    /**
     * This only stores the value. Rows already shown keep their old marker until they are bound
     * again.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    public interface FlexibleSelectFieldListener {
        void onItemClick(SelectItem item);
    }
}
