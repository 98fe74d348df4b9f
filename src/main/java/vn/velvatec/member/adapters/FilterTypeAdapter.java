/*
 * Shows filter types as toggle rows and keeps the chosen ones in a list that the caller can read
 * or replace. A tap adds or removes the type from that list and then rebinds every row, so each
 * row's selected state and text colour are always recomputed from the list. The labels come from
 * getFilterTypeContent rather than from the raw type strings.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;

public class FilterTypeAdapter extends ArrayRecyclerAdapter<String, FilterTypeAdapter.ViewHolder> {

    /**
     * When the three-argument constructor or setSelectedFilterTypes is used, this is the caller's
     * own list, not a copy, so toggles here change that list and getSelectedFilterTypes returns it
     * directly.
     */
    private ArrayList<String> selectedFilterTypes = new ArrayList<>();

    public FilterTypeAdapter(Context context, ArrayList<String> items) {
        super(context, items);
    }

    public FilterTypeAdapter(Context context, ArrayList<String> items, ArrayList<String> selectedFilters) {
        super(context, items);
        selectedFilterTypes = selectedFilters;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.item_filter_type, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(final FilterTypeAdapter.ViewHolder holder, int position) {
        final String item = getItem(position);
        holder.tvFilterType.setText(getFilterTypeContent(item));

        // An empty list means nothing is highlighted. Otherwise a row counts as selected if any
        // entry equals its type ignoring case, so duplicates or different casing still mark it.
        if (selectedFilterTypes.isEmpty()) {
            holder.itemView.setSelected(false);
            holder.tvFilterType.setTextColor(getContext().getResources().getColor(R.color.default_text_color));
        } else {
            boolean selected = false;

            for (String selectedType : selectedFilterTypes) {
                if (item.equalsIgnoreCase(selectedType)) {
                    selected = true;
                }
            }
            holder.itemView.setSelected(selected);

            if (selected) {
                holder.tvFilterType.setTextColor(getContext().getResources().getColor(R.color.color_black));
            } else {
                holder.tvFilterType.setTextColor(getContext().getResources().getColor(R.color.default_text_color));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's selected flag is read before it is flipped: if it was selected, only
                // the first case-insensitive match is removed, otherwise the type is appended.
                if (view.isSelected()) {
                    for (int i = 0; i < selectedFilterTypes.size(); i++) {
                        if (selectedFilterTypes.get(i).equalsIgnoreCase(item)) {
                            selectedFilterTypes.remove(i);
                            break;
                        }
                    }

                    holder.tvFilterType.setTextColor(getContext().getResources().getColor(R.color.default_text_color));
                } else {
                    selectedFilterTypes.add(item);
                    holder.tvFilterType.setTextColor(getContext().getResources().getColor(R.color.color_black));
                }

                view.setSelected(!view.isSelected());
                // A full rebind makes the list, not the flipped view flag, decide how every row
                // looks.
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvFilterType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFilterType = findViewById(R.id.tv_filter_type);
        }
    }

    public ArrayList<String> getSelectedFilterTypes() {
        return selectedFilterTypes;
    }

    public void setSelectedFilterTypes(ArrayList<String> selectedFilterTypes) {
        this.selectedFilterTypes = selectedFilterTypes;
    }

    /**
     * Clearing works in place, so a list shared with the caller through the constructor or setter
     * is emptied there too.
     */
    public void resetCurrentStatus() {
        selectedFilterTypes.clear();
        notifyDataChanged();
    }

    /**
     * The raw value "less" is shown as the "active" string, and every other value, including
     * unknown ones, is shown as "all". Because the switch is on a String, a null type throws
     * NullPointerException.
     */
    public String getFilterTypeContent(String currentFilterType) {
        String result;

        switch (currentFilterType) {
            case "less":
                result = getContext().getResources().getString(R.string.active);
                break;
            default:
                result = getContext().getResources().getString(R.string.all);
        }

        return result;
    }
}
