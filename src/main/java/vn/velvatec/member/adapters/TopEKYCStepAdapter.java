/*
 * Shows the eKYC steps as a row of images that share the screen width evenly. Item width is set
 * when each view is created, from the current item count. updateData swaps in a new step list and
 * dispatches only the changes that DiffUtil finds.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.EKYCStep;
import vn.velvatec.member.utils.AppUtils;

public class TopEKYCStepAdapter extends ArrayRecyclerAdapter<EKYCStep, TopEKYCStepAdapter.ViewHolder> {

  public TopEKYCStepAdapter(Context context, List<EKYCStep> data) {
    super(context, data);
  }

  public TopEKYCStepAdapter(Context context) {
    super(context);
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = getInflater().inflate(R.layout.item_top_ekyc_step, parent, false);
    int itemCount = getData().size();
    int padding = Utils.convertDpToPixels(32, getContext());
    // Integer width per item: with a 1080 px screen, 88 px of padding and 4 steps, each gets (1080
    // - 88) / 4 = 248 px. The width is set only here, so a holder reused after the count changes
    // keeps its old width.
    itemView.getLayoutParams().width =(MOVIMemberApp.getInstance().getScreenWidth() - padding) / itemCount;
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindItemViewHolder(ViewHolder holder, int position) {
    EKYCStep ekycStep = getItem(position);
    AppUtils.displayImage(getContext(), holder.imgStep, ekycStep.getImageUrl());
  }

  public static class ViewHolder extends CoreViewHolder {
    private final ImageView imgStep;

    public ViewHolder(View itemView) {
      super(itemView);
      imgStep = findViewById(R.id.img_step);
    }
  }

  public void updateData(List<EKYCStep> data) {
    // The diff runs against the old list before it is cleared, because the callback is given that
    // same list object.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new EKYCStepDiffCallBack(getData(), data));
    getData().clear();
    getData().addAll(data);
    // Dispatching after the data swap lets RecyclerView animate only the inserted, removed or
    // changed rows.
    diffResult.dispatchUpdatesTo(this);
  }
}
