/*
 * Shows a list of photo strings followed by an optional add cell. The add cell appears only while
 * adding is on and fewer photos than the limit are held; tapping it opens the media picker with
 * this adapter's request code. Each photo cell can be opened in a viewer or deleted. A deletion
 * updates the list in place, brings the add cell back when the count drops below the limit, and
 * tells the removal listener. getData returns the live list, so callers see the same list and any
 * change they make to it.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.utils.AppUtils;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int TYPE_ADD = 1, TYPE_ITEM = 2;
    private Context context;
    private List<String> data;
    private OnItemRemovedListener listener;
    /**
     * The photo count at which the add cell disappears. addPhoto(List) also trims to it, but
     * addPhoto(String) does not check it.
     */
    private int limit = 10;
    /**
     * Passed to the media dialog when the add cell is tapped; the one-argument constructor uses 2.
     */
    private int requestCode;
    /**
     * When false, photos whose string contains http have their delete control hidden.
     */
    private boolean removeLink = true;

    private boolean isAddNew = true;

    public PhotoAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        requestCode = 2;
    }

    public PhotoAdapter(Context context, int requestCode) {
        this.context = context;
        data = new ArrayList<>();
        this.requestCode = requestCode;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setRemoveLink(boolean removeLink) {
        this.removeLink = removeLink;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the photo count is the add cell. Example: 3 photos plus the add
        // cell give a count of 4, and position 3 is TYPE_ADD.
        if (position >= data.size()) return TYPE_ADD;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                View view = LayoutInflater.from(context).inflate(R.layout.item_new_photo, parent, false);
                return new NewPhotoHolder(view);
            case TYPE_ITEM:
                View photoView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
                return new ViewHolder(photoView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NewPhotoHolder) {
            holder.itemView.setOnClickListener(view -> {
                // On the add cell the position equals the photo count, and it is passed on to the
                // dialog.
                AppUtils.showDialogMedia(context, requestCode, true, position);
            });
        } else {
            final String photo = data.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            if (photo.contains("http") && !removeLink) {
                viewHolder.ivDelete.setVisibility(View.GONE);
            } else {
                viewHolder.ivDelete.setVisibility(View.VISIBLE);
            }

            // Clears any tint left on a recycled image view.
            viewHolder.ivPhoto.setColorFilter(null);
            AppUtils.displayImage(context, viewHolder.ivPhoto, photo);
            viewHolder.ivDelete.setOnClickListener(view -> {
                // Uses the position captured at bind time. The range-changed call below rebinds
                // the later cells so their captured positions match the shortened list.
                data.remove(position);
                notifyItemRemoved(position);
                // At the limit there was no add cell; one photo fewer brings it back at the end.
                if (isAddNew && data.size() == limit - 1) notifyItemInserted(data.size());
                notifyItemRangeChanged(position, getItemCount());
                if (listener != null) listener.onItemRemoved(photo);
            });
            viewHolder.ivPhoto.setOnClickListener(view -> {
                PhotoViewerDialog.newInstance(data, position)
                        .show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
            });
        }
    }

    public void setAddNew(boolean addNew) {
        isAddNew = addNew;
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return this.data;
    }

    public void addPhoto(String photo) {
        data.add(photo);
        notifyDataSetChanged();
    }

    /**
     * Example: with a limit of 10, 8 photos held and 5 offered, only the first 2 are added. If
     * more than the limit is already held, max keeps the count at 0 and nothing is added.
     */
    public void addPhoto(List<String> photoList) {
        // Up to the limit; photos past it are left out.
        data.addAll(photoList.subList(0, Math.max(0, Math.min(photoList.size(), limit - data.size()))));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = data.size();
        // Example: with a limit of 10, 10 photos give 10 items and no add cell, while 9 photos
        // give 10 items with the add cell last.
        if (size < limit && isAddNew) size++;
        return size;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }

    public static class NewPhotoHolder extends RecyclerView.ViewHolder {
        public NewPhotoHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;
        public View ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }


    public interface OnItemRemovedListener {
        void onItemRemoved(String photo);
    }
}
