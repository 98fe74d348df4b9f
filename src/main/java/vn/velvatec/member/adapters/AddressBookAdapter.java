/*
 * Shows saved shipping addresses as a searchable picker. Each row prints the name, phone, social
 * ID and full address, and the entry equal to the one passed to setSelected is marked with a
 * check. A tap returns that entry to whichever activity is current: it sets an OK result carrying
 * the entry under the "Address" extra and finishes the activity. Search matches the keyword
 * against the name and the address.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import vn.velvatec.member.models.ShippingInfo;

public class AddressBookAdapter extends ArrayRecyclerAdapter<ShippingInfo, AddressBookAdapter.ViewHolder> {

    public AddressBookAdapter(Context context, List<ShippingInfo> data) {
        super(context, data);

        // Turns on the base class filtering, so compareFilter below decides which entries match a
        // search.
        setFilter(true);
    }

    @Override
    protected boolean compareFilter(ShippingInfo item, String keyword) {
        // Both sides are accent-stripped and lower-cased before comparing. The address searched
        // here is getAddress, not the getFullAddress text shown on the row.
        String fullName = Utils.removeAccent(item.getFullName()).toLowerCase();
        String address = Utils.removeAccent(item.getAddress()).toLowerCase();
        keyword = Utils.removeAccent(keyword).toLowerCase();

        return fullName.contains(keyword) || address.contains(keyword);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_address_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ShippingInfo item = getItem(position);

        holder.tvName.setText(getContext().getString(R.string.format_full_name, item.getFullName()));
        holder.tvPhone.setText(getContext().getString(R.string.format_phone, item.getTelephone()));
        holder.tvSocialId.setText(getContext().getString(R.string.format_social_id, item.getSocialId()));
        holder.tvAddress.setText(item.getFullAddress());

        // Compared with ShippingInfo.equals, so while selected is null no row shows the check.
        // Setting GONE in the else branch matters because a recycled holder may still show the
        // check from an earlier row.
        if (item.equals(selected)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();

                Intent data = new Intent();
                data.putExtra("Address", item);

                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {

        private TextView tvName, tvPhone, tvSocialId, tvAddress;
        private ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = findViewById(R.id.tv_name);
            tvPhone = findViewById(R.id.tv_phone);
            tvSocialId = findViewById(R.id.tv_social_id);
            tvAddress = findViewById(R.id.tv_address);

            ivCheck = findViewById(R.id.iv_check);
        }
    }

    /**
     * Changing this through setSelected does not notify the adapter, so rows already bound keep
     * their check state until they are rebound.
     */
    private ShippingInfo selected;

    public void setSelected(ShippingInfo item) {
        selected = item;
    }
}
