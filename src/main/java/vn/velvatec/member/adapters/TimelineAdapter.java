/*
 * Draws a horizontal progress timeline with one equal-width cell per string state. The view type
 * passed to each holder comes from TimelineView and depends on the position and the item count;
 * each holder draws its line from that type. Binding sets the marker drawable from the state
 * string. Cell width is the screen width less a margin, split by the item count.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;

public class TimelineAdapter extends ArrayRecyclerAdapter<String, TimelineAdapter.ViewHolder> {

  /**
   * Cached cell width in pixels; 0 means not computed yet.
   */
  int itemWidth;
  /**
   * In dp, subtracted once from the screen width before it is split.
   */
  private static final float MARGIN = 40f;

  public TimelineAdapter(Context context, List<String> data) {
    super(context, data);
    // Computed here from the initial data; the context-only constructor leaves it 0 until the
    // first holder is made.
    itemWidth = getItemWidth();
  }

  public TimelineAdapter(Context context) {
    super(context);
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the library's type for the position within the item count, so the first and last
    // items can draw their lines differently from the middle ones.
    return TimelineView.getTimeLineViewType(position, getItemCount());
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = getInflater().inflate(R.layout.item_row_timeline_view, parent, false);
    // Computed lazily so adapters built without data get a width from the item count at the time
    // the first view is created.
    if (itemWidth == 0) {
      itemWidth = getItemWidth();
    }
    itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new ViewHolder(itemView, viewType);
  }

  @Override
  public void onBindItemViewHolder(ViewHolder holder, int position) {
    // Only "Inactive", "Active" and "Complete" set a marker; any other string leaves the holder's
    // marker as it was.
    switch (getItem(position)) {
      case "Inactive":
        holder.timelineView.setMarker(getContext().getResources().getDrawable(R.drawable.circle_with_primary_stroke_white_background));
        break;
      case "Active":
        holder.timelineView.setMarker(getContext().getResources().getDrawable(R.drawable.circle_with_primary_stroke_light_primary_background));
        break;
      case "Complete":
        holder.timelineView.setMarker(getContext().getResources().getDrawable(R.drawable.ic_m_icon_38_colored));
        break;
    }

  }


  // Splits the screen width, less the side margin, evenly between the items
  public int getItemWidth() {
    // The context must be an Activity, because it is cast to one to read the display metrics.
    DisplayMetrics displaymetrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int width = displaymetrics.widthPixels;
    int availableWidth = width - Utils.convertDpToPixels(MARGIN, getContext());
    float weight = (float) getCount();
    // With a 1080 px screen, a margin of 110 px and 5 items, this gives 970 / 5 = 194 px per cell.
    return Math.round((float) availableWidth / weight);
  }

  public static class ViewHolder extends CoreViewHolder {
    TimelineView timelineView;

    public ViewHolder(View itemView, int viewType) {
      super(itemView);
      timelineView = itemView.findViewById(R.id.timeline_view);
      // Line style is fixed once, from the view type the holder was created for.
      timelineView.initLine(viewType);
    }
  }
}
