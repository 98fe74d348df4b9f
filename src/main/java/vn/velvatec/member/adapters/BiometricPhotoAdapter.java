/*
 * Lays out biometric photo thumbnails side by side at equal widths and opens a full-screen,
 * view-only preview of the whole set when one is tapped. The preview is started for a result
 * through the app object. Its Bundle carries the field key, the full document list and the tapped
 * index.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.FullScreenPreviewPhotoActivity;
import vn.velvatec.member.utils.AppUtils;

public class BiometricPhotoAdapter extends ArrayRecyclerAdapter<UploadDocument, BiometricPhotoAdapter.ViewHolder> {
    /**
     * Passed unchanged to the preview screen under "FieldKey".
     */
    private String fieldKey;

    public BiometricPhotoAdapter(@NonNull Context context, @NonNull List<UploadDocument> data, String fieldKey) {
        super(context, data);

        this.fieldKey = fieldKey;
    }

    @NonNull
    @Override
    public ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_biometric_photos, parent, false);
        int count = getData().size();
        int padding = Utils.convertDpToPixels(32.0F, getContext());
        final int screenWidth = MOVIMemberApp.getInstance().getScreenWidth();
        // Splits the screen width, minus 32dp of padding, evenly across all items. For example, a
        // 1080px screen with 96px of padding and 3 items gives each cell 328px. The width is fixed
        // when the view is created, so it reflects the item count at that moment.
        int size = (screenWidth - padding) / count;
        view.getLayoutParams().width = size;
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(@NonNull ViewHolder holder, int position) {
        UploadDocument uploadDocument = getItem(position);
        AppUtils.displayImageWithLoading(getContext(), holder.imgBiometric, uploadDocument.getAssetUrl());
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("FieldKey", fieldKey);
            // The cast means the adapter's data list must be a Serializable List implementation,
            // or this line throws.
            bundle.putSerializable("Document Url", (Serializable) getData());
            bundle.putInt("Position", position);
            bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
            MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
        });
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * Initialized right after super(itemView) returns.
         */
        private final ShapeableImageView imgBiometric = findViewById(R.id.img_biometric);
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
