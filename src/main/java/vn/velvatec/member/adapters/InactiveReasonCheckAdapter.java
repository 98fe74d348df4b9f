/*
 * Lists reasons as checkboxes and keeps the set of checked reasons so the caller can read them
 * back. Each row shows the localized text for its reason key, while selectList stores the raw
 * keys. Check state lives in selectList rather than in the recycled views, so each bind restores
 * it from the list.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class InactiveReasonCheckAdapter extends ArrayRecyclerAdapter<String, InactiveReasonCheckAdapter.ViewHolder> {
    /**
     * Holds raw reason keys in the order they were checked; a key is added on check and removed on
     * uncheck.
     */
    private List<String> selectList = new ArrayList<String>();
    private List<String> data;

    public InactiveReasonCheckAdapter(Context context, List<String> data) {
        super(context, data);
        this.data = data;
    }

    @Override
    public InactiveReasonCheckAdapter.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_inactive_reason_check, parent, false);
        return new InactiveReasonCheckAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(InactiveReasonCheckAdapter.ViewHolder holder, int position) {
        String reason = getItem(position);
        holder.tvReason.setText(MOVIMemberApp.getInstance().getStringByKey(reason));
        // Detach the old listener first: setChecked on a recycled view would otherwise fire the
        // previous row's listener and add or remove the wrong reason.
        holder.checkReason.setOnCheckedChangeListener(null);
        holder.checkReason.setChecked(selectList.contains(reason));

        holder.checkReason.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.d("Test", "checked");
                    selectList.add(reason);
                } else {
                    Log.d("Test", "unchecked");
                    selectList.remove(reason);
                }
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private CheckBox checkReason = findViewById(R.id.iv_inactive_reason_check);
        private TextView tvReason = findViewById(R.id.inactive_reason);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the live list, so later checks and unchecks also appear in a list obtained earlier.
     */
    public List<String> getSelectList() {
        return this.selectList;
    }
}
