/*
 * Shows each onboarding startup entry as a card with a title icon, title, two HTML-formatted text
 * blocks and an image. Each card also carries its own row of page dots, built from the item count
 * with the bound position marked active. Any touch on a card is reported to the listener passed to
 * the constructor.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Indicator;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.utils.AppUtils;

public class StartupAdapter extends ArrayRecyclerAdapter<Startup, StartupAdapter.ViewHolder> {
  /**
   * Called once for every touch event on any card, so a single gesture reports several times.
   */
  StartupAdapterListener listener;
  public StartupAdapter(Context context, List<Startup> data, StartupAdapterListener listener) {
    super(context, data);
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = getInflater().inflate(R.layout.item_startup, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindItemViewHolder(StartupAdapter.ViewHolder holder, int position) {
    Startup startup = getItem(position);
    AppUtils.displayImageWithLoading(getContext(), holder.ivTitle, startup.getTitleIcon());
    holder.tvTitle.setText(startup.getTitle());
    holder.tvContent.setText(Html.fromHtml(startup.getContent()));
    AppUtils.displayImageWithLoading(getContext(), holder.ivPlaceHolder, startup.getImage());
    // A null second content is shown as empty text instead of being passed to Html.fromHtml.
    holder.tvContent2.setText(Html.fromHtml(startup.getContent2() != null ? startup.getContent2() : ""));

    // Each bind sets a fresh horizontal layout manager on the dot row, so a recycled holder never
    // reuses the old one.
    holder.rvIndicator.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    // One dot per item, only the bound position marked active: with 3 items bound at position 1
    // the list is Inactive, Active, Inactive.
    int lengIndicator = getCount();
    if (lengIndicator > 0) {
      List<Indicator> indicators = new ArrayList<>();
      for (int i = 0; i < lengIndicator; i++) {
        if (i == position) indicators.add(new Indicator("ActiveStatus"));
        else indicators.add(new Indicator("InactiveStatus"));
      }
      // Taps on a dot do nothing; the adapter only needs a listener instance.
      IndicatorAdapter.IndicatorAdapterListener indicatorAdapterListener = (dotPosition, indicator) -> {
      };
      IndicatorAdapter indicatorAdapter = new IndicatorAdapter(getContext(), indicators, indicatorAdapterListener);
      holder.rvIndicator.setAdapter(indicatorAdapter);
    }else {
      // With no items there are no dots to show, so the dot row is hidden.
      holder.rvIndicator.setVisibility(View.GONE);
    }
    holder.itemView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        listener.onItemTouch();
        // Returning false leaves the event unconsumed, so the card and its parents still get the
        // touch after the listener is told.
        return false;
      }
    });


  }

  public static class ViewHolder extends CoreViewHolder {
    private TextView tvTitle;
    private ImageView ivTitle;
    private TextView tvContent;
    private TextView tvContent2;
    private ImageView ivPlaceHolder;
    private RecyclerView rvIndicator;

    public ViewHolder(View itemView) {
      super(itemView);
      tvTitle = findViewById(R.id.tv_title);
      ivTitle = findViewById(R.id.iv_title);
      tvContent = findViewById(R.id.tv_content);
      tvContent2 = findViewById(R.id.tv_content_2);
      ivPlaceHolder = findViewById(R.id.iv_place_holder);
      rvIndicator = findViewById(R.id.rv_indicator);
    }
  }
  public interface StartupAdapterListener {
    void onItemTouch();
  }
}
