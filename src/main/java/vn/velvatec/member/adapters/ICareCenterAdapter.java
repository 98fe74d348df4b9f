/*
 * Lists care centers for the user to pick from, marks the currently selected one with a check, and
 * filters the list by a typed keyword. The adapter never changes the selection itself: a tap goes
 * to the listener, and the caller sets the chosen item back through setSelected. Rows are matched
 * against selected by address id, so a different object with the same address id still shows as
 * checked. Filtering is switched on in the constructor, and compareFilter supplies the per-item
 * match.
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
import vn.velvatec.member.models.ICareCenterModel;

public class ICareCenterAdapter extends ArrayRecyclerAdapter<ICareCenterModel, ICareCenterAdapter.ViewHolder>{

    private OnItemSelectedListener listener;
    /**
     * The chosen center; null means no row shows a check mark.
     */
    ICareCenterModel selected;

    public ICareCenterAdapter(Context context, List<ICareCenterModel> data) {
        super(context, data);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_icare_center));
        setFilter(true);
    }


    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_icare_center, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final ICareCenterModel item = getItem(position);

        // Equality is by address id only; for example, a selected center with id 12 checks every
        // row whose item has address id 12.
        if (selected != null && item.getAddressId() == selected.getAddressId()) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.tvIcareCenter.setText(item.getFullName());
        holder.tvIcareCenterAddress.setText(String.format("%s, %s", item.getAddress(), item.getTelephone()));

        // Only factories without free delivery get icon 58 in the dark tint; every other center,
        // including non-factories, gets icon 57 in the primary color.
        if (item.isIcareFactory() && !item.isFreeFactoryDelivery()) {
            holder.ivFree.setImageResource(R.drawable.ic_m_icon_58);
            holder.ivFree.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
        } else {
            holder.ivFree.setImageResource(R.drawable.ic_m_icon_57);
            holder.ivFree.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
        }

        // The star is never shown under the new flag; otherwise it marks centers in the same
        // organization as the current user.
        if (MOVIMemberApp.getInstance().getIsNewIcm()) {
            holder.ivStar.setVisibility(View.GONE);
        } else {
            if (MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId() == item.getOrganizationId()) {
                holder.ivStar.setVisibility(View.VISIBLE);
            } else {
                holder.ivStar.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped item without changing selected; no row is rechecked until
                // setSelected is called and the rows are rebound.
                if (listener != null) listener.onItemSelected(item);
            }
        });
    }

    public ICareCenterModel getSelected() {
        return selected;
    }

    /**
     * Does not notify the list, so callers must refresh it for the check marks to move.
     */
    public void setSelected(ICareCenterModel selected) {
        this.selected = selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * An item matches if the keyword occurs in the name, in address plus city, or in the phone.
     * The name, address and keyword are lowercased. The phone is compared without accent removal. A null name or
     * phone throws.
     */
    @Override
    protected boolean compareFilter(ICareCenterModel item, String keyword) {
        String fullName = Utils.removeAccent(item.getFullName().toLowerCase());
        String address = Utils.removeAccent(String.format("%s %s", item.getAddress(), item.getCity()).toLowerCase());
        String workPhone = item.getTelephone();

        // Because the three tests are ORed, keyword 0901 matches a center whose phone is
        // 0901234567 even when neither its name nor its address contains it.
        keyword = Utils.removeAccent(keyword.toLowerCase());

        boolean validName = fullName.contains(keyword);
        boolean validAddress = address.contains(keyword);
        boolean validPhone = workPhone.contains(keyword);

        return validName || validAddress || validPhone;
    }

    public class ViewHolder extends CoreViewHolder {

        private ImageView ivFree = findViewById(R.id.iv_free);
        private TextView tvIcareCenter = findViewById(R.id.tv_icare_center);
        private TextView tvIcareCenterAddress = findViewById(R.id.tv_icare_center_address);
        private ImageView ivStar = findViewById(R.id.iv_star);
        private ImageView ivCheck = findViewById(R.id.iv_check);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ICareCenterModel item);
    }
}
