/*
 * Draws a row of eKYC step indicators across the screen, each item an equal share of the width and
 * styled by its status. onCreateItemViewHolder fixes each item's width from the step count at that
 * moment. onBindItemViewHolder sets the number, text, connector lines and colours. updateData
 * replaces the list and sends the adapter only the changes DiffUtil finds.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.EKYCStep;

public class ContentEKYCStepAdapter extends ArrayRecyclerAdapter<EKYCStep, ContentEKYCStepAdapter.ViewHolder> {

    public ContentEKYCStepAdapter(Context context, List<EKYCStep> steps) {
        super(context, steps);
    }

    public ContentEKYCStepAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_content_ekyc_step, parent, false);
        // Share the screen width, minus the side margins, equally between the steps
        int viewSize = getData().size();
        int decreaseSize = Utils.convertDpToPixels(16 * 2, getContext());
        view.getLayoutParams().width = (MOVIMemberApp.getInstance().getScreenWidth() - decreaseSize) / viewSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        EKYCStep step = getItem(position);

        holder.tvStep.setText(step.getContent());
        // Step numbers are positions counted from 1, not values taken from the step.
        holder.tvStepNumber.setText(String.valueOf(position + 1));
        // The first step has no line before it and the last has none after it, so connectors only
        // join neighbouring circles.
        holder.imgBeginLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.imgEndLine.setVisibility(position == getData().size() - 1 ? View.GONE : View.VISIBLE);

        // NOT_COMPLETE, ON_PROGRESS and COMPLETED set the step text colour and leave the line
        // drawables as they are. ACTIVE and INACTIVE set the line drawables and leave the text
        // colour as it is.
        switch (step.getStatus()) {
            case NOT_COMPLETE:
                holder.tvStep.setTextColor(getContext().getResources().getColor(R.color.gray));
                holder.layoutStatus.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_light_gray));
                holder.imgStatus.setVisibility(View.GONE);
                holder.tvStepNumber.setVisibility(View.VISIBLE);
                holder.tvStepNumber.setTextColor(getContext().getResources().getColor(R.color.gray));
                break;
            case ON_PROGRESS:
                holder.tvStep.setTextColor(getContext().getResources().getColor(R.color.primary_400));
                holder.layoutStatus.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_primary_400));
                holder.imgStatus.setVisibility(View.GONE);
                holder.tvStepNumber.setVisibility(View.VISIBLE);
                holder.tvStepNumber.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            // A completed step swaps its number for the status image.
            case COMPLETED:
                holder.tvStep.setTextColor(getContext().getResources().getColor(R.color.gray_300));
                holder.layoutStatus.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_green_300));
                holder.imgStatus.setVisibility(View.VISIBLE);
                holder.tvStepNumber.setVisibility(View.GONE);
                break;
            case ACTIVE:
                holder.layoutStatus.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_primary_400));
                holder.imgStatus.setVisibility(View.GONE);
                holder.tvStepNumber.setVisibility(View.VISIBLE);
                holder.tvStepNumber.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.imgBeginLine.setBackground(getContext().getDrawable(R.drawable.line_primary_400));
                holder.imgEndLine.setBackground(getContext().getDrawable(R.drawable.line_primary_400));
                break;
            case INACTIVE:
                holder.layoutStatus.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_light_gray));
                holder.imgStatus.setVisibility(View.GONE);
                holder.tvStepNumber.setVisibility(View.VISIBLE);
                holder.tvStepNumber.setTextColor(getContext().getResources().getColor(R.color.gray));
                holder.imgBeginLine.setBackground(getContext().getDrawable(R.drawable.line_grey));
                holder.imgEndLine.setBackground(getContext().getDrawable(R.drawable.line_grey));
                break;
        }
    }

    public void updateData(List<EKYCStep> newData) {
        // The diff is computed before the list is cleared. The callback reads getData(), so
        // clearing first would compare the new list with itself.
        EKYCStepDiffCallBack diffCallBack = new EKYCStepDiffCallBack(getData(), newData);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallBack);
        getData().clear();
        getData().addAll(newData);
        // Dispatching after the list is replaced makes the notified positions refer to the new
        // contents.
        result.dispatchUpdatesTo(this);
    }

    public static class ViewHolder extends CoreViewHolder {

        private final TextView tvStep = findViewById(R.id.tv_step);
        private final View imgBeginLine = findViewById(R.id.img_begin_line);
        private final View layoutStatus = findViewById(R.id.layout_status);
        private final ImageView imgStatus = findViewById(R.id.img_status);
        private final TextView tvStepNumber = findViewById(R.id.tv_step_number);
        private final View imgEndLine = findViewById(R.id.img_end_line);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
