/*
 * Lists service regions, each as an expandable row with a header showing the region name and its
 * centre count, and a nested list of that region's centres underneath. Each bind builds a fresh
 * MOVICenterInformationAdapter for the row's centres and hands it the listener given to this
 * adapter, so taps on centres reach that listener directly. Search text is matched against the
 * accent-free, lower-case full names of the centres. A region passes when one centre matches, and
 * the match also sets the region's expand flag, so a later bind opens the matching rows.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MOVICenterInformation;
import vn.velvatec.member.models.mobilegateway.MOVICenterRegion;
import vn.velvatec.member.utils.AppUtils;

public class MoviCenterRegionAdapter extends ArrayRecyclerAdapter<MOVICenterRegion, MoviCenterRegionAdapter.ViewHolder> {
    /**
     * Not used here except to be passed into every nested centre adapter.
     */
    private MOVICenterInformationAdapter.MOVICenterInformationAdapterListener listener;

    public MoviCenterRegionAdapter(Context context, List<MOVICenterRegion> data, MOVICenterInformationAdapter.MOVICenterInformationAdapterListener listener) {
        super(context, data);
        this.listener = listener;
        // Filtering is switched on from the start; the filter and compareFilter overrides below
        // supply the matching rules.
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_center_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        MOVICenterRegion item = getItem(position);

        String regionName = AppUtils.mapStoreIdToName(getContext(), item.getCode());

        // A null centre list counts as zero, so the header still shows a count.
        int centerCount = item.getMoviCenterInformations() != null ? item.getMoviCenterInformations().size() : 0;
        holder.tvTitle.setText(HtmlCompat.fromHtml(getContext().getString(R.string.data_with_center_dot_color,
                regionName, centerCount), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Only regions with at least one centre get the arrow, the tap-to-toggle behaviour and the
        // nested list.
        if (item.getMoviCenterInformations() != null && !item.getMoviCenterInformations().isEmpty()) {
            holder.ivDropDown.setVisibility(View.VISIBLE);
            // A tap flips only the view's visibility and icon, not item.isExpand(). A later rebind
            // of this row therefore returns it to the state that the flag and the selection rules
            // below decide.
            holder.layoutContainer.setOnClickListener(view -> {
                if (holder.layoutMOVICenterInformation.getVisibility() == View.VISIBLE) {
                    holder.layoutMOVICenterInformation.setVisibility(View.GONE);
                    holder.ivDropDown.setImageResource(R.drawable.ic_arrow_right_basic_round_corner_primary_400);
                } else {
                    holder.layoutMOVICenterInformation.setVisibility(View.VISIBLE);
                    holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
                }
            });

            MOVICenterInformationAdapter movicenterInformationAdapter
                    = new MOVICenterInformationAdapter(getContext(), item.getMoviCenterInformations(), listener);

            holder.rvMOVICenterInformation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            holder.rvMOVICenterInformation.setAdapter(movicenterInformationAdapter);

            // The expand flag is usually set by compareFilter, so rows that matched the last
            // search open on bind.
            if (item.isExpand()) {
                holder.layoutMOVICenterInformation.setVisibility(View.VISIBLE);
                holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
            } else {
                holder.layoutMOVICenterInformation.setVisibility(View.GONE);
                holder.ivDropDown.setImageResource(R.drawable.ic_arrow_right_basic_round_corner_primary_400);
            }

            // A region containing the selected center is always shown expanded
            for (MOVICenterInformation information : item.getMoviCenterInformations()) {
                if (information.isSelected()) {
                    holder.layoutMOVICenterInformation.setVisibility(View.VISIBLE);
                    holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
                }
            }

        } else {
            holder.ivDropDown.setVisibility(View.GONE);
            holder.layoutMOVICenterInformation.setVisibility(View.GONE);
        }

        // The last row hides its divider. For example, with 3 regions only position 2 hides it.
        if (position == getData().size() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void filter(String key) {
        // The text splits on each newline or single space. For example, "store 5" gives two words,
        // while "store" stays one key. Repeated spaces leave empty pieces, which the HashSet folds
        // into one. An empty word is contained in every name, so it never rules a centre out. The
        // HashSet also drops duplicate words, and the resulting order is not defined.
        String[] strings = key.split("\n| ");
        if (strings.length > 1) {
            ArrayList<String> listKeys = new ArrayList<>(new HashSet<>(Arrays.asList(strings)));
            filter(listKeys);
        } else {
            super.filter(key);
        }
    }

    @Override
    protected boolean compareFilter(MOVICenterRegion data, String key) {
        // The search is a two-way containment test. A centre matches when its normalised name
        // contains the key, or when the key contains the whole name. For example, key "center"
        // matches "Center A", and key "go to store 5 now" matches "Store 5".
        boolean exactly = false;
        key = Utils.removeAccent(key.toLowerCase());


        // A null centre list is treated as empty, so the region fails the test.
        for (MOVICenterInformation information : data.getMoviCenterInformations() != null ? data.getMoviCenterInformations() : new ArrayList<MOVICenterInformation>()) {
            String information_name = information.getFullName();
            String nomalize_information_name = Utils.removeAccent(information_name.toLowerCase());


            if (nomalize_information_name.contains(key) || key.contains(nomalize_information_name)) {
                exactly = true;
            }

            if (exactly) break;
        }
        // Writing the result into the region is what lets onBindItemViewHolder show matched
        // regions expanded and unmatched ones collapsed.
        data.setExpand(exactly);
        return exactly;
    }

    /**
     * Several words narrow the list as one does: a region stays when one of its centres matches
     * every word (the same two-way, case- and accent-free match).
     */
    @Override
    protected boolean compareFilter(MOVICenterRegion data, ArrayList<String> keys) {
        boolean exactly = false;
        for (MOVICenterInformation information : data.getMoviCenterInformations() != null ? data.getMoviCenterInformations() : new ArrayList<MOVICenterInformation>()) {
            String nomalize_information_name = Utils.removeAccent(information.getFullName().toLowerCase());
            boolean all = true;
            for (String key : keys) {
                String word = Utils.removeAccent(key.toLowerCase());
                // Each word is normalised the same way as the name. For example, the words
                // "center" and "a" both occur in "center a", so all stays true.
                all &= nomalize_information_name.contains(word) || word.contains(nomalize_information_name);
            }
            if (all) {
                exactly = true;
                break;
            }
        }
        data.setExpand(exactly);
        return exactly;
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * These field initialisers run after super(itemView) returns, so each lookup happens once
         * per holder, when it is created.
         */
        private final View layoutContainer = findViewById(R.id.layout_container);
        private final TextView tvTitle = findViewById(R.id.tv_title);
        private final ImageView ivDropDown = findViewById(R.id.iv_drop_down);
        private final View layoutMOVICenterInformation = findViewById(R.id.layout_movi_center_information);
        private final RecyclerView rvMOVICenterInformation = findViewById(R.id.rv_movi_center_information);
        private final View viewDivider = findViewById(R.id.view_divider);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
