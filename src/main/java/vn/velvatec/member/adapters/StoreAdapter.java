/*
 * Lists stores for single selection and marks the chosen one with a check image. The selection is
 * held in the adapter. Tapping a row replaces the selection and rebinds every row, so the check
 * moves from the old row to the new one; callers read the result through getSelected.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class StoreAdapter extends ArrayRecyclerAdapter<Store, StoreAdapter.ViewHolder> {

  /**
   * Null until a row is tapped or setSelected is called, and while it is null no row shows the
   * check.
   */
  private Store selected;

  public StoreAdapter(Context context, List<Store> data) {
    super(context, data);
  }

  public void setSelected(Store selected) {
    this.selected = selected;
  }

  public Store getSelected() {
    return selected;
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(getInflater().inflate(R.layout.item_store, parent, false));
  }

  @Override
  public void onBindItemViewHolder(final ViewHolder holder, int position) {
    final Store store = getItem(position);
    // The row text is looked up in the app's strings by the store's code, with the store's name
    // also passed to the lookup.
    holder.tvStore.setText(MOVIMemberApp.getInstance().getStringByKey(store.getCode(), store.getName()));
    // Matching uses equals, so a different Store instance with equal values still shows as
    // selected. INVISIBLE keeps the check's space, so the row width stays the same.
    if (store.equals(selected)) holder.ivCheck.setVisibility(View.VISIBLE);
    else holder.ivCheck.setVisibility(View.INVISIBLE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selected = store;
        // Rebinding every row clears the check from the row that was selected before.
        notifyDataSetChanged();
      }
    });
  }

  public class ViewHolder extends CoreViewHolder {
    private TextView tvStore;
    private ImageView ivCheck;

    public ViewHolder(View itemView) {
      super(itemView);
      tvStore = findViewById(R.id.tv_store);
      ivCheck = findViewById(R.id.iv_check);
    }
  }
}
