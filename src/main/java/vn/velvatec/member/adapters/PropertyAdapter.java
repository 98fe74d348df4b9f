/*
 * Lists Property names with search by name, where case and accents are ignored, and passes row
 * taps to an optional listener set through setOnItemClickListener. The check icon in the row
 * layout is always hidden in this list.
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
import vn.velvatec.member.models.Property;

public class PropertyAdapter extends ArrayRecyclerAdapter<Property, PropertyAdapter.ViewHolder> {

    /**
     * Stays null until setOnItemClickListener is called; taps made before that are ignored.
     */
    private OnItemClickListener listener;

    public PropertyAdapter(Context context, List<Property> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_property, parent, false));
    }

    @Override
    protected boolean compareFilter(Property property, String filter) {
        // Both sides are lowercased and then passed through Utils.removeAccent, and the filter
        // must appear as a substring of the property name.
        return Utils.removeAccent(property.getName().toLowerCase())
                .contains(Utils.removeAccent(filter.toLowerCase()));
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Property item = getItem(position);

        holder.tvName.setText(item.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives taps on rows already shown.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Property property);
    }

    public class ViewHolder extends CoreViewHolder {

        private TextView tvName;
        private ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = findViewById(R.id.tv_name);
            ivCheck = findViewById(R.id.iv_check);

            // This list never shows the check icon, so it is hidden once when the holder is
            // created.
            ivCheck.setVisibility(View.GONE);
        }
    }
}
