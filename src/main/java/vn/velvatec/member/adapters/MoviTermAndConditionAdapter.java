/*
 * Lists terms-and-conditions entries by title. Tapping a row starts
 * MoviTermAndConditionDetailActivity through the app singleton, passing the tapped model in a
 * Bundle, so the detail screen receives the whole entry instead of an id.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MoviIssueModel;
import vn.velvatec.member.ui.MoviTermAndConditionDetailActivity;

public class MoviTermAndConditionAdapter extends ArrayRecyclerAdapter<MoviIssueModel, MoviTermAndConditionAdapter.ViewHolder> {
    public MoviTermAndConditionAdapter(Context context, List<MoviIssueModel> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_term_and_condition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final MoviIssueModel moviIssueModel = getItem(position);
        holder.tvTitle.setText(moviIssueModel.getTitle());

        // The lambda captures the model bound at this time, so a recycled row opens the entry it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The detail activity must read the model back under the same "ECommerce" key;
            // putSerializable requires MoviIssueModel to be Serializable.
            bundle.putSerializable("ECommerce", moviIssueModel);
            // Request code 12 is what the result callback will receive for this launch.
            MOVIMemberApp.getInstance().startActivityForResult(MoviTermAndConditionDetailActivity.class, bundle, 12);
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvTitle = findViewById(R.id.tv_title);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
