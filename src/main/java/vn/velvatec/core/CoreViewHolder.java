/*
 * RecyclerView view holder that adds a generic findViewById which searches only this item's view.
 */
package vn.velvatec.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CoreViewHolder extends RecyclerView.ViewHolder {
    public CoreViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }
}
