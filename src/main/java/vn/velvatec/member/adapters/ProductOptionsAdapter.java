/*
 * Lists the values of one product option under a title row and records which value the user picks
 * for each option. setData switches the adapter to another option, while the itemSelected map
 * survives those switches, keyed by Option, so it can collect one choice per option. Each click
 * stores the choice, hands the whole map to the listener and redraws the rows. Value prices are
 * shown with the current user's service fee percent added, plus a struck-through original price
 * when it differs.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.AppUtils;

public class ProductOptionsAdapter extends RecyclerView.Adapter {

    private final static int TYPE_TITLE = 1;
    private final static int TYPE_VALUE = 2;

    private List<Object> data = new ArrayList<>();
    /**
     * Holds at most one value per option key; a later click on the same option replaces the
     * earlier value.
     */
    private HashMap<Option, Option.Value> itemSelected = new HashMap<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Option whose values are currently in data; clicks record their value under this key.
     */
    private Option option;
    private List<OptionMatrix> optionMatrices;
    private OnItemsSelectedListener listener;
    private Product product;

    public ProductOptionsAdapter(Context context, Product product) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.product = product;
    }

    /**
     * Rebuilds the rows as the option title followed by its values, so the title is at position 0.
     */
    public void setData(Option option, List<Option.Value> valueList) {
        this.option = option;
        data.clear();
        data.add(option.getTitle());
        data.addAll(valueList);
        notifyDataSetChanged();
    }

    public void setOptionMatrices(List<OptionMatrix> optionMatrices) {
        this.optionMatrices = optionMatrices;
    }

    /**
     * Null is ignored so the map is never null; a non-null map is kept by reference, so later
     * clicks also change the caller's map.
     */
    public void setItemSelected(HashMap<Option, Option.Value> itemSelected) {
        if (itemSelected != null) {
            this.itemSelected = itemSelected;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof String) {
            return TYPE_TITLE;
        } else {
            return TYPE_VALUE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                View titleView = inflater.inflate(R.layout.item_product_option_title, parent, false);
                return new TitleViewHolder(titleView);
            case TYPE_VALUE:
                View valueView = inflater.inflate(R.layout.item_product_option_value, parent, false);
                return new ValueViewHolder(valueView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = data.get(position);
        // Dispatches on holder type rather than item type; the two agree because getItemViewType
        // maps each String to the title holder.
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.tvTitle.setText(context.getString(R.string.format_choose_product_option, object.toString()));
        } else if (holder instanceof ValueViewHolder) {
            ValueViewHolder valueViewHolder = (ValueViewHolder) holder;
            final Option.Value value = (Option.Value) object;
            if (itemSelected.containsKey(option)) {
                // Selection is matched by optionTypeId rather than by object identity, so a value
                // rebuilt in a new list still shows as selected.
                if (itemSelected.get(option).getOptionTypeId() == value.getOptionTypeId()) {
                    valueViewHolder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    valueViewHolder.ivSelected.setVisibility(View.INVISIBLE);
                }
            } else {
                valueViewHolder.ivSelected.setVisibility(View.INVISIBLE);
            }

            valueViewHolder.tvValue.setText(value.getValue());

            // A price of zero or below hides both price labels.
            if (value.getPrice() > 0) {
                valueViewHolder.tvPrice.setVisibility(View.VISIBLE);
                UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
                double price = value.getPrice();
                double originPrice = value.getOrgPrice();
                // The fee is added to both prices: with price 100000 and a 10 percent fee the
                // label shows 110000.
                if (user != null && user.getServiceFeePercent() > 0) {
                    originPrice += originPrice * user.getServiceFeePercent() / 100;
                    price += price * user.getServiceFeePercent() / 100;
                }

                valueViewHolder.tvPrice.setText(AppUtils.formatCurrency(price, context));
                // The comparison uses the raw prices before the fee, so the original price appears
                // only when it is set and differs from the sale price.
                if (value.getOrgPrice() > 0 && value.getOrgPrice() != value.getPrice()) {
                    valueViewHolder.tvOrgPrice.setVisibility(View.VISIBLE);
                    valueViewHolder.tvOrgPrice.setText(AppUtils.formatCurrency(originPrice, context));
                } else {
                    valueViewHolder.tvOrgPrice.setVisibility(View.GONE);
                }
            } else {
                valueViewHolder.tvPrice.setVisibility(View.GONE);
                valueViewHolder.tvOrgPrice.setVisibility(View.GONE);
            }

            valueViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces any earlier value for this option, then passes the complete map,
                    // covering every option chosen so far, to the listener.
                    itemSelected.put(option, value);
                    if (listener != null) {
                        listener.onItemsSelected(itemSelected);
                    }
                    // The full redraw moves the check mark off the previously selected row.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnItemsSelectedListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    public HashMap<Option, Option.Value> getItemSelected() {
        return itemSelected;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    class ValueViewHolder extends RecyclerView.ViewHolder {

        TextView tvValue, tvPrice, tvOrgPrice;
        ImageView ivSelected;

        public ValueViewHolder(View itemView) {
            super(itemView);
            tvValue = itemView.findViewById(R.id.tv_value);
            tvPrice = itemView.findViewById(R.id.tv_price);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            tvOrgPrice = itemView.findViewById(R.id.tv_org_price);
            // The strike-through is added once when the holder is built and stays on recycled
            // rows.
            tvOrgPrice.setPaintFlags(tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Receives the adapter's own selection map, the same object getItemSelected returns.
     */
    public interface OnItemsSelectedListener {
        void onItemsSelected(HashMap<Option, Option.Value> itemsSelected);
    }
}
