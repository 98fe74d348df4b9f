/*
 * Shows the seven weekday labels as toggles and keeps the chosen positions 0 to 6 in a list the
 * caller passes in. The list is kept by reference, so taps change the caller's list directly and
 * getSelected returns that same list.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.velvatec.member.R;

public class ContactTimeAdapter extends RecyclerView.Adapter<ContactTimeAdapter.ViewHolder> {
    private String[] data;
    private Context context;

    private ArrayList<Integer> selected;

    public ContactTimeAdapter(Context context, ArrayList<Integer> selected) {
        this.context = context;
        this.selected = selected;
        // The array must hold at least seven entries, since getItemCount is fixed at 7 and each
        // position indexes into it.
        data = context.getResources().getStringArray(R.array.date_of_week);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvDate.setText(data[position]);
        // If the list holds 0 and 2, the first and third labels show as selected.
        holder.tvDate.setSelected(selected.contains(position));
        holder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the day in the selection
                if (selected.contains(position)) {
                    // Boxing calls remove(Object). remove(int) would instead remove the element at
                    // that index, such as the third entry for position 2.
                    selected.remove(Integer.valueOf(position));
                    holder.tvDate.setSelected(false);
                } else {
                    selected.add(position);
                    holder.tvDate.setSelected(true);
                }
            }
        });
    }

    public ArrayList<Integer> getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return 7;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
