/*
 * Backs a horizontal strip of document photos, with an optional trailing "add" cell that opens the
 * camera or a media picker. The adapter keeps its own list, or the caller's list when one is
 * passed in, and changes it in place when photos are added, deleted, replaced or dragged. Where
 * the add cell appears depends on three things together: the photo count, limit and isAddNew.
 * getItemCount adds the extra slot, and getItemViewType marks every position past the last photo
 * as the add cell. Deleting a photo updates the list, fires removal and range notifications, then
 * tells the listener. Drag moves come through onItemMove from an ItemTouchHelper.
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

import vn.velvatec.core.models.b2b.DocumentDescription;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;

public class UploadDocumentPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The limit caps only whether the add cell is shown. It does not notify, so a change shows up
     * on the next layout pass.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(UploadBody item);
    }

    /**
     * With the default of 10 photos, the add cell disappears once 10 are present.
     */
    private int limit = 10;

    private static final int TYPE_ADD = 1;

    private static final int TYPE_ITEM = 2;

    /**
     * Passed to AppUtils capture and picker calls. Constructors without a requestCode argument
     * leave it at 0, and only the context-only constructor sets 2.
     */
    private int requestCode;

    private Context context;

    private List<UploadBody> data;

    /**
     * True while the user may add and delete photos. It controls the add cell and the delete
     * icons.
     */
    private boolean isAddNew = true;

    private DocumentDescription documentDescription;

    private String photoHintFormat = null;

    private boolean isOnlyCapture = false;

    /**
     * A value of 1 makes each photo cell a quarter of the screen wide. Any other value uses the
     * narrower factor in ViewHolder.
     */
    private int direction = 0;

    private boolean isVerified = false;

    @Nullable
    private OnItemRemovedListener onItemRemovedListener;

    public UploadDocumentPhotoAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = 2;
    }

    public UploadDocumentPhotoAdapter(Context context, int requestCode) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = requestCode;
    }

    /**
     * The caller's list is kept as is, so later adds, deletes and moves change that same list.
     */
    public UploadDocumentPhotoAdapter(Context context, int requestCode, List<UploadBody> data) {
        this.context = context;
        this.data = data;
        this.requestCode = requestCode;
    }

    public UploadDocumentPhotoAdapter(Context context, int requestCode, DocumentDescription documentDescription) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = requestCode;
        this.documentDescription = documentDescription;
    }

    public UploadDocumentPhotoAdapter(Context context, int requestCode, DocumentDescription documentDescription, int direction) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = requestCode;
        this.documentDescription = documentDescription;
        this.direction = direction;
    }

    public UploadDocumentPhotoAdapter(Context context, int requestCode, DocumentDescription documentDescription, List<UploadBody> data) {
        this.context = context;
        this.data = data;
        this.requestCode = requestCode;
        this.documentDescription = documentDescription;
    }

    public UploadDocumentPhotoAdapter(Context context, int requestCode, DocumentDescription documentDescription, List<UploadBody> data, int direction) {
        this.context = context;
        this.data = data;
        this.requestCode = requestCode;
        this.documentDescription = documentDescription;
        this.direction = direction;
    }

    /**
     * No requestCode is set here, so picker results use 0.
     */
    public UploadDocumentPhotoAdapter(Context context, DocumentDescription documentDescription) {
        this.context = context;
        this.data = new ArrayList<>();
        this.documentDescription = documentDescription;
    }

    public UploadDocumentPhotoAdapter(Context context, DocumentDescription documentDescription, List<UploadBody> data) {
        this.context = context;
        this.data = data;
        this.documentDescription = documentDescription;
    }


    @Override
    public int getItemViewType(int position) {
        // Any position at or beyond the photo count is the add cell. This includes position 0 when
        // the list is empty.
        if (position >= data.size()) {
            return TYPE_ADD;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                View newView = LayoutInflater.from(context).inflate(
                        R.layout.item_new_document_photo, parent, false);
                return new NewPhotoHolder(newView);
            case TYPE_ITEM:
                View normalView = LayoutInflater.from(context).inflate(
                        R.layout.item_document_photo, parent, false);
                return new ViewHolder(normalView);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        if (holder instanceof NewPhotoHolder) {
            // The add cell's position equals the photo count, and it is passed along as the index
            // where new photos should go.
            holder.itemView.setOnClickListener(view -> {
                if (documentDescription != null) {
                    if (isOnlyCapture) {
                        AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), documentDescription, position, documentDescription.isMultiCapture(), requestCode);
                    } else {
                        AppUtils.showDialogMedia(context, documentDescription, true, position, documentDescription.isMultiCapture(), requestCode);
                    }
                } else {
                    if (isOnlyCapture) {
                        AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, position);
                    } else {
                        AppUtils.showDialogMedia(context, requestCode, true, position);
                    }
                }
            });
        } else {
            final UploadBody uploadBody = data.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Bind must set every toggle both ways, because holders are recycled between rows.
            if (isAddNew) {
                viewHolder.ivDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDelete.setVisibility(View.GONE);
            }

            if (isVerified) {
                viewHolder.imgVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgVerified.setVisibility(View.GONE);
            }

            viewHolder.ivPhoto.setColorFilter(null);
            AppUtils.displayImage(viewHolder.ivPhoto, uploadBody.getAssetUrl());

            if (photoHintFormat != null) {
                viewHolder.tvPhotoHint.setVisibility(View.VISIBLE);
                // The hint is numbered from 1. With a format such as "%d", position 0 shows "1".
                viewHolder.tvPhotoHint.setText(String.format(photoHintFormat, position + 1));
            } else {
                viewHolder.tvPhotoHint.setVisibility(View.GONE);
            }

            viewHolder.ivDelete.setOnClickListener(view -> {
                // The position captured at bind time selects which photo to remove.
                UploadBody item = data.remove(position);
                notifyItemRemoved(position);
                // At the limit there was no add cell; one photo fewer brings it back at the end.
                if (isAddNew && data.size() == limit - 1) {
                    notifyItemInserted(data.size());
                }
                // The rows after the removed one are rebound so their hint numbers and captured
                // positions move down by one.
                notifyItemRangeChanged(position, getItemCount());
                if (onItemRemovedListener != null) {
                    onItemRemovedListener.onItemRemoved(item);
                }
            });

            viewHolder.ivPhoto.setOnClickListener(view -> {
                // The viewer gets every photo's URL and opens at the tapped index, so the user can
                // swipe through the whole set.
                List<String> listUrlString = new ArrayList<>();
                for (UploadBody item : getData()) {
                    listUrlString.add(item.getAssetUrl());
                }

                PhotoViewerDialog photoViewerDialog = PhotoViewerDialog.newInstance(listUrlString, position);
                photoViewerDialog.show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
            });
        }
    }

    public void setPhotoHintFormat(String photoHintFormat) {
        this.photoHintFormat = photoHintFormat;
    }

    /**
     * This refreshes all rows, because the item count and the visibility of every delete icon both
     * depend on this flag.
     */
    public void setAddNew(boolean addNew) {
        isAddNew = addNew;
        notifyDataSetChanged();
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
        notifyDataSetChanged();
    }

    public List<UploadBody> getData() {
        return data;
    }

    /**
     * Photos are added without any check against limit. Once the count reaches limit, the add cell
     * is simply no longer counted.
     */
    public void addPhoto(UploadBody photo) {
        this.data.add(photo);
        notifyDataSetChanged();
    }

    public void addPhoto(List<UploadBody> photos) {
        this.data.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example with limit 10: 3 photos and adding on gives 4 rows, the last being the add cell;
        // 10 photos gives 10 rows and no add cell; 0 photos with adding off still gives 1 row,
        // which getItemViewType treats as the add cell.
        int count = data.size();
        if (count == 0 && !isAddNew) {
            return 1;
        }
        if (count < limit && isAddNew) {
            count++;
        }
        return count;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.d("tag", "onItemMove from: " + fromPosition + " to: " + toPosition);
        // Dropping onto the add cell's slot (position == size) passes this check. Any position
        // past it is refused.
        if (toPosition > data.size()) {
            return false;
        }
        try {
            // The item moves by adjacent swaps, so the ones in between shift one step. For
            // example, moving from 1 to 3 swaps (1,2) then (2,3), and the old items 2 and 3 end up
            // at 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }
        } catch (Exception e) {
            return false;
        }
        notifyItemMoved(fromPosition, toPosition);
        // Every row between the two ends is rebound so the hint numbers and the positions captured
        // in the click handlers match the new order. For example, moving from 1 to 3 refreshes 3
        // rows starting at 1.
        int off = Math.min(fromPosition, toPosition);
        int count = Math.abs(fromPosition - toPosition) + 1;
        notifyItemRangeChanged(off, count);
        return true;
    }


    public static class NewPhotoHolder extends RecyclerView.ViewHolder {

        public NewPhotoHolder(View itemView) {
            super(itemView);
        }

    }


    public void setOnItemRemovedListener(@Nullable UploadDocumentPhotoAdapter.OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    /**
     * The holder is an inner class so that its constructor can read the adapter's direction when
     * it sizes the cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto;
        ImageView ivDelete;
        TextView tvPhotoHint;
        ImageView imgVerified;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvPhotoHint = itemView.findViewById(R.id.tv_photo_hint);
            imgVerified = itemView.findViewById(R.id.img_verified);
            int width;
            if (direction == 1) {
                width = (MOVIMemberApp.getInstance().getScreenWidth() / 4);
            } else {
                // The product is truncated to an int pixel width.
                width = (int) (MOVIMemberApp.getInstance().getScreenWidth() * 0.22222222222222222222222222222222);
            }
            // The width is set on the inflated layout params before the view is attached, which
            // fixes each cell's width to a share of the screen.
            itemView.getLayoutParams().width = width;
        }

    }

    /**
     * Matches by reference, not by equals, and replaces only the first match. If current is not in
     * the list, nothing changes and nothing is notified.
     */
    public void update(UploadBody current, UploadBody newItem) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == current) {
                data.set(i, newItem);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Nothing is notified here. The flag is read when the add cell is tapped, so it takes effect
     * right away.
     */
    public void setOnlyCapture(boolean onlyCapture) {
        isOnlyCapture = onlyCapture;
    }
}
