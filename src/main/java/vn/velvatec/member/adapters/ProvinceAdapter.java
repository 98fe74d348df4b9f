/*
 * Shows province names as a searchable picker in which the current choice has a check mark.
 * Tapping a name returns it to the current activity as the "Selected" extra with RESULT_OK and
 * finishes that activity. The match for the check mark ignores case, and search ignores accents
 * and case.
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
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class ProvinceAdapter extends ArrayRecyclerAdapter<String, ProvinceAdapter.ViewHolder> {

    /**
     * Compared with equalsIgnoreCase. When it is null, no row gets the check mark, because
     * equalsIgnoreCase(null) returns false.
     */
    private String selected;

    public ProvinceAdapter(Context context, List<String> data) {
        super(context, data);

        setLoadMoreEnable(false);
        setFilter(true);
    }

    @Override
    protected boolean compareFilter(String item, String filter) {
        // Here accents are removed before lowercasing, the reverse of the order in
        // PropertyAdapter. Both text and filter get the same treatment.
        return Utils.removeAccent(item).toLowerCase().contains(Utils.removeAccent(filter).toLowerCase());
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_province, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final String item = getItem(position);

        holder.tvProvince.setText(item);

        // Set checked
        if (item.equalsIgnoreCase(selected)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Selected", item);

                // The result goes to whichever activity the app reports as current at tap time,
                // not to the adapter's context. The picker must be on top when a row is tapped.
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * Does not refresh the rows; the new choice shows on the next bind, for example after a data
     * change is notified.
     */
    public void setSelected(String selected) {
        this.selected = selected;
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
}
