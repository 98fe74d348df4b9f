/*
 * Shows a filterable list of countries with a check mark on the one currently chosen, and hands
 * the tapped country back to whichever activity is in front. The host calls setSelected before the
 * list is bound so the check can be placed. Tapping a row puts the Country into a result intent
 * and closes that activity, so picking a country also ends the screen.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class CountryAdapter extends ArrayRecyclerAdapter<Country, CountryAdapter.ViewHolder> {

    private String selected;

    public CountryAdapter(Context context, List<Country> items) {
        super(context, items);
        setLoadMoreEnable(false);
    }

    @Override
    protected boolean compareFilter(Country item, String query) {
        // Matching strips accents and lowercases both sides, then tests for a substring, so a
        // query of "viet" matches a label "Việt Nam".
        return Utils.removeAccent(item.getLabel()).toLowerCase().contains(Utils.removeAccent(query).toLowerCase());
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.item_province, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Country item = getItem(position);
        holder.tvProvince.setText(item.getLabel());

        // Matching ignores case and compares against the label, not a code; while selected is
        // null, equalsIgnoreCase returns false and no row is checked.
        if (item.getLabel().equalsIgnoreCase(selected)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result carries the whole Country under the key "Country", and the activity
                // is looked up at click time rather than captured, so the result goes to whatever
                // activity the app reports as current.
                Intent data = new Intent();
                data.putExtra("Country", item);

                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvProvince;
        private ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProvince = findViewById(R.id.tv_province);
            ivCheck = findViewById(R.id.iv_check);
        }
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
