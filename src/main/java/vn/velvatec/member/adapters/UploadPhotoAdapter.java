/*
 * Shows a list of upload photos as RecyclerView tiles, followed by one add tile while adding is
 * enabled and the photo count is below the limit. View types come from comparing the adapter
 * position with the list size. Tapping the add tile opens the camera or media picker through
 * AppUtils with the request code and the tile's position. Tapping a photo opens a viewer over
 * every URL. Delete, drag reordering through onItemMove, addPhoto and update all change the list
 * in place and send matching notifications.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.utils.AppUtils;

public class UploadPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    /**
     * The three-argument constructor stores the caller's list itself, so changes made through the
     * adapter and through that list are shared.
     */
    private List<UploadBody> data;
    /**
     * Passed unchanged to AppUtils when the add tile is tapped; the one-argument constructor uses
     * 2.
     */
    private int requestCode;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_ITEM = 2;
    @Nullable
    private OnItemRemovedListener onItemRemovedListener;
    /**
     * Once the list holds this many photos, getItemCount stops adding the add tile. addPhoto does
     * not check this limit.
     */
    private int limit = 10;
    /**
     * Controls both whether the add tile exists and whether photo tiles show their delete button.
     */
    private boolean isAddNew = true;
    /**
     * When set, it is formatted with the 1-based tile number, so position 0 shows its hint with 1.
     */
    private String photoHintFormat = null;
    private boolean isOnlyCapture = false;

    public UploadPhotoAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = 2;
    }

    public UploadPhotoAdapter(Context context, int requestCode) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = requestCode;
    }

    public UploadPhotoAdapter(Context context, int requestCode, List<UploadBody> data) {
        this.context = context;
        this.data = data;
        this.requestCode = requestCode;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 photos, positions 0 to 2 are photos and position 3, if counted, is the add tile.
        if (position >= data.size())
            return TYPE_ADD;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                View addView = LayoutInflater.from(context).inflate(R.layout.item_new_photo, parent, false);
                return new NewPhotoHolder(addView);
            case TYPE_ITEM:
                View photoView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
                return new ViewHolder(photoView);
            default:
                // getItemViewType only produces the two types above, so this branch is not reached
                // by this adapter's own types.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NewPhotoHolder) {
            // Here position equals data.size() at bind time, which is the index the new photo will
            // take.
            holder.itemView.setOnClickListener(v -> {
                // Request code 1001 always goes straight to the camera
                if (requestCode == 1001) {
                    AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, position);
                } else if (isOnlyCapture) {
                    AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, position);
                } else {
                    AppUtils.showDialogMedia(context, requestCode, true, position);
                }
            });
        } else {
            final UploadBody item = data.get(position);
            ViewHolder vh = (ViewHolder) holder;
            if (isAddNew) {
                vh.ivDelete.setVisibility(View.VISIBLE);
            } else {
                vh.ivDelete.setVisibility(View.GONE);
            }
            // Clears any tint a recycled view may still carry before the image loads.
            vh.ivPhoto.setColorFilter(null);

            AppUtils.displayImageWithLoading(context, vh.ivPhoto, item.getAssetUrl());
            if (photoHintFormat != null) {
                vh.tvPhotoHint.setVisibility(View.VISIBLE);
                vh.tvPhotoHint.setText(String.format(photoHintFormat, position + 1));
            } else {
                vh.tvPhotoHint.setVisibility(View.GONE);
            }
            // Removes by the position captured at bind time and notifies the removal before the
            // listener hears of it.
            vh.ivDelete.setOnClickListener(view -> {
                UploadBody result = data.remove(position);
                notifyItemRemoved(position);
                // At the limit there was no add tile; one photo fewer brings it back at the end.
                if (isAddNew && data.size() == limit - 1) {
                    notifyItemInserted(data.size());
                }
                // Rebinds every tile from the removed index on, so their captured positions and
                // hint numbers match their new indexes.
                notifyItemRangeChanged(position, getItemCount());

                if (onItemRemovedListener != null)
                    onItemRemovedListener.onItemRemoved(result);

            });
            vh.ivPhoto.setOnClickListener(view -> {
                List<String> listUrl = new ArrayList<>();
                // The viewer receives every photo URL in list order and opens at the tapped index.
                for (UploadBody up : getData()) {
                    listUrl.add(up.getAssetUrl());
                }
                PhotoViewerDialog.newInstance(listUrl, position)
                        .show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
            });
        }
    }

    public void setPhotoHintFormat(String photoHintFormat) {
        this.photoHintFormat = photoHintFormat;
    }

    public void setAddNew(boolean addNew) {
        isAddNew = addNew;
        // A full refresh is needed because both the add tile and every delete button depend on
        // this flag.
        notifyDataSetChanged();
    }

    public List<UploadBody> getData() {
        return data;
    }

    public void addPhoto(UploadBody model) {
        this.data.add(model);
        notifyDataSetChanged();
    }

    public void addPhoto(List<UploadBody> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = this.data.size();
        // Example with limit 10 and adding enabled: 4 photos give 5 items, while 10 photos give 10
        // items and no add tile.
        return size + (size < limit && isAddNew ? 1 : 0);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.d("tag", "onItemMove from: " + fromPosition + " to: " + toPosition);
        // Targets at or past the add tile are refused. Any exception thrown while swapping makes the
        // method return false.
        if (toPosition >= data.size()) {
            return false;
        }

        try {
            // Moves the item by adjacent swaps. For example, moving from 3 to 1 swaps (3,2) and
            // then (2,1), so the item lands at 1 and the items in between shift down by one.
            if (fromPosition >= toPosition) {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(data, i, i - 1);
                }
            } else {
                for (int i = fromPosition; i < toPosition; ++i) {
                    Collections.swap(data, i, i + 1);
                }
            }

        } catch (Exception e) {
            return false;
        }

        notifyItemMoved(fromPosition, toPosition);
        // Rebinds the affected span so each tile's hint number and captured position follow the
        // new order.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public void setOnItemRemovedListener(@Nullable OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        View ivDelete;
        TextView tvPhotoHint;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvPhotoHint = itemView.findViewById(R.id.tv_photo_hint);
        }
    }

    public class NewPhotoHolder extends RecyclerView.ViewHolder {
        public NewPhotoHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(UploadBody result);
    }

    public void update(UploadBody oldItem, UploadBody newItem) {
        for (int i = 0; i < data.size(); i++) {
            // Matches by reference rather than equals. If oldItem is absent, nothing changes and
            // no notification is sent.
            if (data.get(i) == oldItem) {
                data.set(i, newItem);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setOnlyCapture(boolean onlyCapture) {
        // Bound click listeners read this flag when tapped, so a change applies to the next tap
        // without rebinding.
        isOnlyCapture = onlyCapture;
    }

}
