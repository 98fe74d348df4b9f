/*
 * Shows a front and back photo pair as RecyclerView tiles. Each UploadBody carries its slot number
 * through getPosition, and binding, deleting, moving and updating all look items up by that slot
 * rather than by list index. An empty slot 0 or 1 shows an add tile. Unless the limit time stored
 * in PreferenceService is still in the future, tapping it records the slot in the position field
 * and opens the camera or media picker. addPhoto then places the returned photo in the recorded
 * slot. isEmptyData and isMissingPhoto let callers check which sides are filled.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class UploadSocialPhotoAdapter extends RecyclerView.Adapter<UploadSocialPhotoAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    private List<UploadBody> data;
    private int requestCode;
    private UploadPhotoAdapter.OnItemRemovedListener onItemRemovedListener;

    /**
     * Return values of isMissingPhoto.
     */
    public static final int MISSING_BOTH = 0;
    public static final int MISSING_FRONT = 1;
    public static final int MISSING_BACK = 2;
    public static final int NO_MISSING = 3;

    private boolean isAddNew = true;
    /**
     * Hint text per slot index; slots at or beyond its length show status_unknown instead.
     */
    private String[] photosHint;
    private OnItemSwapListener onItemSwapListener;
    /**
     * The slot chosen by the last add-tile tap, or -1 when none is pending. addPhoto(List) with
     * one photo consumes it, and addPhoto(UploadBody) reads it for photos without a slot.
     */
    private int position;

    private boolean isOnlyCapture = false;
    /**
     * Refreshed from PreferenceService on every tile tap; hasLimitTime records whether that time
     * is still ahead of now.
     */
    private long limitTime;
    private boolean hasLimitTime = false;

    public UploadSocialPhotoAdapter(Context context, int requestCode) {
        this.context = context;
        this.data = new ArrayList<>();
        this.requestCode = requestCode;
        this.position = -1;

        photosHint = new String[]{
                context.getString(R.string.front),
                context.getString(R.string.back)
        };
    }

    public UploadSocialPhotoAdapter(Context context, int requestCode, List<UploadBody> data) {
        this.context = context;
        // Copies the given list, so later changes on either side are not shared.
        this.data = new ArrayList<>(data);
        this.requestCode = requestCode;
        this.position = -1;
        photosHint = new String[]{
                context.getString(R.string.front),
                context.getString(R.string.back)
        };
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(photoView);
    }

    /**
     * Linear search by slot number, returning the first match or null when the slot is empty.
     */
    private UploadBody getItem(int position) {
        for (UploadBody item : data) {
            if (item.getPosition() == position) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        final UploadBody item = getItem(position);

        // Visibility is reset because a recycled holder may have been hidden by the
        // empty-high-slot branch below.
        vh.itemView.setVisibility(View.VISIBLE);
        vh.tvPhotoHint.setVisibility(View.VISIBLE);
        String hint = position >= photosHint.length
                ? context.getString(R.string.status_unknown)
                : photosHint[position];

        vh.tvPhotoHint.setText(hint);

        if (item != null) {

            if (isAddNew) {
                vh.ivDelete.setVisibility(View.VISIBLE);
            } else {
                vh.ivDelete.setVisibility(View.GONE);
            }
            vh.ivPhoto.setColorFilter(null);
            vh.ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);

            AppUtils.displayImageWithLoading(context, vh.ivPhoto, item.getAssetUrl());

            // Removes the photo in this slot and moves later slots down by one, except when slot 0
            // was removed. Example: removing slot 1 turns slot 2 into slot 1, while removing slot
            // 0 leaves slot 1 as it is.
            vh.ivDelete.setOnClickListener(view -> {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getPosition() == position) {
                        UploadBody result = data.remove(i);
                        int currentPos = result.getPosition();
                        for (UploadBody model : data) {
                            if (model.getPosition() > currentPos && currentPos != 0) {
                                model.setPosition(model.getPosition() - 1);
                            }
                        }
                        notifyDataSetChanged();
                        if (onItemRemovedListener != null) {
                            onItemRemovedListener.onItemRemoved(result);
                        }
                        break;
                    }
                }
            });
            vh.itemView.setOnClickListener(view -> {
                // A limit time later than the current clock blocks the tap with a snackbar, and
                // the viewer is not opened.
                limitTime = PreferenceService.getInstance(view.getContext()).getExtractDataLimitTime();
                long now = System.currentTimeMillis();
                hasLimitTime = limitTime - now > 0;
                if (hasLimitTime) {
                    MOVIMemberApp.getInstance().getCurrentActivity().showTopSnackBar(context.getResources().getString(R.string.please_try_again_later));
                    return;
                }
                List<String> listUrl = new ArrayList<>();
                for (UploadBody up : getData()) {
                    if (up != null) {
                        listUrl.add(up.getAssetUrl());
                    }
                }
                // The viewer opens at the first URL equal to this item's, counted over the
                // non-null entries in list order.
                PhotoViewerDialog.newInstance(listUrl, listUrl.indexOf(item.getAssetUrl()))
                        .show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
            });
        } else {
            // Only slots 0 and 1 offer an add tile. An empty higher slot, which can occur when the
            // list is longer than 2 and has gaps, is hidden.
            if (position < 2) {
                vh.ivPhoto.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                vh.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
                vh.ivPhoto.setImageResource(R.drawable.ic_add_black_36dp);
                vh.ivDelete.setVisibility(View.GONE);
                vh.itemView.setOnClickListener(v -> {
                    limitTime = PreferenceService.getInstance(v.getContext()).getExtractDataLimitTime();
                    long now = System.currentTimeMillis();
                    hasLimitTime = limitTime - now > 0;
                    if (hasLimitTime) {
                        MOVIMemberApp.getInstance().getCurrentActivity().showTopSnackBar(context.getResources().getString(R.string.please_try_again_later));
                        return;
                    }
                    if (isOnlyCapture) {
                        // The slot is stored before the picker opens so the result can later be
                        // placed in it through addPhoto.
                        this.position = position;
                        if (data.size() == 0) {
                            AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, 2);
                        } else {
                            AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, position);
                        }
                    } else {
                        this.position = position;
                        if (data.size() == 0) {
                            AppUtils.showDialogMedia(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, false, 2);
                        } else {
                            AppUtils.showDialogMedia(MOVIMemberApp.getInstance().getCurrentActivity(), requestCode, false, position);
                        }
                    }
                });
            } else {
                vh.itemView.setVisibility(View.GONE);
            }
        }
    }

    public void setAddNew(boolean addNew) {
        isAddNew = addNew;
        notifyDataSetChanged();
    }

    public List<UploadBody> getData() {
        return data;
    }

    /**
     * Counts entries whose slot is 0 or 1 and returns true when there are fewer than two, so one
     * photo in slot 0 alone gives true.
     */
    public boolean isEmptyData() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPosition() == 0 || data.get(i).getPosition() == 1) {
                count++;
            }
        }
        return count < 2;
    }

    /**
     * Front is checked before back. For example, photos only in slot 1 give MISSING_FRONT, and an
     * empty list gives MISSING_BOTH.
     */
    public int isMissingPhoto() {
        boolean isHaveBack = false;
        boolean isHaveFront = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPosition() == 0) {
                isHaveFront = true;
            }
            if (data.get(i).getPosition() == 1) {
                isHaveBack = true;
            }
        }
        if (!isHaveFront && !isHaveBack) {
            return MISSING_BOTH;
        }
        if (!isHaveFront) {
            return MISSING_FRONT;
        }
        if (!isHaveBack) {
            return MISSING_BACK;
        }
        return NO_MISSING;
    }

    /**
     * A single photo takes the pending slot, if any, and clears it; otherwise it keeps its own
     * slot. Several photos are numbered 0, 1, 2 and so on in list order. Both cases change the
     * passed objects.
     */
    public void addPhoto(List<UploadBody> data) {
        if (data.isEmpty())
            return;
        if (data.size() == 1) {
            UploadBody newPhoto = data.get(data.size() - 1);
            if (this.position != -1) {
                newPhoto.setPosition(this.position);
                this.position = -1;
            } this.data.add(newPhoto);
        } else {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setPosition(i);
            }
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the slot the photo ends up in. A negative slot is replaced by the pending position
     * field, which may be -1 and is not cleared here.
     */
    public int addPhoto(UploadBody model) {
        if (model.getPosition() >= 0) {
            data.add(model);
            notifyDataSetChanged();
            return model.getPosition();
        } else {
            model.setPosition(position);
            data.add(model);
            notifyDataSetChanged();
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // At least two items are always reported, so both the front and back tiles appear even
        // with no photos.
        return Math.max(data.size(), 2);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Positions are treated as slot numbers: swap renumbers the photos and leaves the list
        // order unchanged.
        if (toPosition > data.size()) {
            return false;
        }

        try {
            if (fromPosition >= toPosition) {
                for (int i = fromPosition; i > toPosition; i--) {
                    swap(i, i - 1);
                }
            } else {
                for (int i = fromPosition; i < toPosition; ++i) {
                    swap(i, i + 1);
                }
            }

        } catch (Exception e) {
            return false;
        }

        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
        // A full refresh follows, because binding reads slots through getItem and every tile may
        // now show a different photo.
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public void setOnItemRemovedListener(UploadPhotoAdapter.OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    public UploadPhotoAdapter.OnItemRemovedListener getOnItemRemovedListener() {
        return onItemRemovedListener;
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

    public interface OnItemSwapListener {
        void onSwapped(UploadBody result);
    }

    /**
     * Replaces the first entry in the given slot without changing newItem's own slot, and
     * refreshes whether or not a match was found.
     */
    public void update(int position, UploadBody newItem) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPosition() == position) {
                data.set(i, newItem);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnlyCapture(boolean onlyCapture) {
        isOnlyCapture = onlyCapture;
    }

    /**
     * Exchanges the slot numbers of the photos in the two slots. The photo leaving position is
     * reported to the swap listener when either slot is 0. Example: swap(1, 0) moves the slot-1
     * photo to 0 and reports it, and the former slot-0 photo becomes 1.
     */
    private void swap(int position, int newPosition) {
        for (UploadBody model : data) {
            if (model.getPosition() == position) {
                model.setPosition(newPosition);
                if (newPosition == 0 || position == 0) {
                    if (onItemSwapListener != null) {
                        onItemSwapListener.onSwapped(model);
                    }
                }
            } else if (model.getPosition() == newPosition) {
                model.setPosition(position);
            }
        }
    }

    public void setOnItemSwapListener(OnItemSwapListener onItemSwapListener) {
        this.onItemSwapListener = onItemSwapListener;
    }
}
