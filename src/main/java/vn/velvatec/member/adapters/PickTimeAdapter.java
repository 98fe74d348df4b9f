/*
 * Shows fixed one-hour time slots and lets the user toggle them in and out of a selection list.
 * The list passed to the constructor is kept and changed in place, so the caller's list reflects
 * each tap. If that list is null, a new one is made on the first tap and getSelected returns the
 * new list. Each tap rebinds only the tapped slot to update its colour.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.CoreRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.PickTime;

public class PickTimeAdapter extends CoreRecyclerAdapter<PickTimeAdapter.ViewHolder> {
    private List<PickTime> data;
    private List<PickTime> selected;

    public PickTimeAdapter(Context context, List<PickTime> selected) {
        super(context);
        data = new ArrayList<>();
        this.selected = selected;
        initData();
    }

    private void initData() {
        // Fourteen slots, from 8 to 9 up to 21 to 22.
        for (int i = 8; i < 22; i++) {
            data.add(new PickTime(i, i + 1));
        }
    }

    public List<PickTime> getSelected() {
        return selected;
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = findViewById(R.id.tv_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_pick_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PickTime item = data.get(position);
        holder.tvTime.setText(item.toString());
        // Colours are applied on every bind. Membership uses contains, so
        // PickTime equality decides which slot counts as selected.
        CardView cardView = (CardView) holder.itemView;
        if (Utils.isNotEmpty(selected) && selected.contains(item)) {
            cardView.setCardBackgroundColor(Color.LTGRAY);
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by equality: a tapped slot equal to one already selected is removed,
                // otherwise it is added.
                if (selected == null) selected = new ArrayList<>();
                if (selected.contains(item)) {
                    selected.remove(item);
                } else selected.add(item);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
