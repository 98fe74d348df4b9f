/*
 * Lists terms-and-conditions entries by title. Tapping a row opens a detail screen for that entry
 * through the app singleton. The whole entry is passed in a bundle and the screen is started for a
 * result.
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
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;

public class TermAndConditionAdapter extends ArrayRecyclerAdapter<IssueModel, TermAndConditionAdapter.ViewHolder> {
  public TermAndConditionAdapter(Context context, List<IssueModel> data) {
    super(context, data);
    // Turns on the base adapter's filter mode for this list.
    setFilter(true);
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = getInflater().inflate(R.layout.item_term_and_condition, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindItemViewHolder(ViewHolder holder, int position) {
    final IssueModel issueModel = getItem(position);
    holder.tvTitle.setText(issueModel.getTitle());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The whole entry goes into the bundle under the key "ECommerce", so IssueModel must be
        // Serializable; the detail screen reads it back under that same key.
        bundle.putSerializable("ECommerce", issueModel);
        // The detail screen is started for a result with request code 12, and that result is
        // delivered to whatever the app singleton starts it from.
        MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 12);
      }
    });

  }

  public class ViewHolder extends CoreViewHolder {
    private TextView tvTitle;

    public ViewHolder(View itemView) {
      super(itemView);
      tvTitle = findViewById(R.id.tv_title);
    }
  }
}
