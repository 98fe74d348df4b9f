/*
 * Shows recent search keywords, one text row each, and passes a tapped keyword to an optional
 * listener; row storage and lookup come from the ArrayRecyclerAdapter base.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;

public class ProductRecentlySearchAdapter extends ArrayRecyclerAdapter<String, ProductRecentlySearchAdapter.ViewHolder> {
    private ProductRecentlySearchListener productRecentlySearchListener;

    public ProductRecentlySearchAdapter(Context context, List<String> data, ProductRecentlySearchListener productRecentlySearchListener) {
        super(context, data);
        this.productRecentlySearchListener = productRecentlySearchListener;
    }

    /**
     * Leaves the listener null, so taps are ignored.
     */
    public ProductRecentlySearchAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_searched_keyword,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        String item = getItem(position);

        holder.tvSearchedKeyword.setText(item);

        // Captures the keyword bound at this moment, so a tap reports the text shown on the row.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (productRecentlySearchListener != null) {
                    productRecentlySearchListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Holds the single keyword label, looked up once when the holder is created.
     */
    public static class ViewHolder extends CoreViewHolder {
        private TextView tvSearchedKeyword;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvSearchedKeyword = findViewById(R.id.tv_searched_keyword);
        }
    }

    /**
     * Receives the keyword string exactly as it is stored in the data list.
     */
    public interface ProductRecentlySearchListener {
        void onItemClick(String searchedKeyword);
    }
}
