/*
 * Sizes each RegisterProductItem cell to an equal share of the screen width, so all items fit side
 * by side, then fills each cell with an image and text.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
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
import vn.velvatec.member.models.RegisterProductItem;
import vn.velvatec.member.utils.AppUtils;

public class RegisterProductAdapter extends ArrayRecyclerAdapter<RegisterProductItem, RegisterProductAdapter.ViewHolder> {

    public RegisterProductAdapter(Context context, List<RegisterProductItem> data) {
        super(context, data);
    }

    /**
     * Creates the adapter without data; items must be supplied before any cell is created, because
     * cell width is divided by the data size.
     */
    public RegisterProductAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_register_product, parent, false);

        // adjust width: share the screen width minus 32dp between all items
        int size = getData().size();
        int padding = Utils.convertDpToPixels(32.0F, getContext());
        // The layout params exist because the view was inflated with its parent. For example, a
        // 1080 px screen with 96 px of padding (32dp at 3x density) and 3 items gives (1080 - 96)
        // / 3 = 328 px, and integer division drops any remainder. The size is read when each cell
        // is created, so existing cells keep their width if the data changes.
        convertView.getLayoutParams().width = (MOVIMemberApp.getInstance().getScreenWidth() - padding) / size;

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        RegisterProductItem item = getItem(position);

        // Set image
        AppUtils.displayImage(getContext(), holder.imgRegisterProduct, item.getImageResource());

        // Set content
        holder.tvRegisterProductContent.setText(item.getContent());
    }

    public class ViewHolder extends CoreViewHolder {

        private ImageView imgRegisterProduct;
        private TextView tvRegisterProductContent;

        public ViewHolder(View itemView) {
            super(itemView);

            imgRegisterProduct = findViewById(R.id.img_register_product);
            tvRegisterProductContent = findViewById(R.id.tv_register_product_content);
        }
    }
}
