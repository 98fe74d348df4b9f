/*
 * Pages through a list of upload documents full screen, one fragment per document, and builds the
 * small indicator views that mark the current page. The pager asks createFragment for each
 * position within getItemCount, so both read the same list. setUploadDocuments swaps that list and
 * tells the pager to rebuild. getTabView inflates a fresh indicator and setTabView restyles one
 * already inflated, both leaving exactly one of its two images visible.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.FullScreenPreviewPhotoFragment;

public class FullScreenPreviewPhotoViewPagerAdapter extends FragmentStateAdapter {
    /**
     * Used only to inflate indicator views; the activity passed to super hosts the page fragments.
     */
    private final Context context;
    private List<UploadDocument> uploadDocuments;

    public FullScreenPreviewPhotoViewPagerAdapter(@NonNull FragmentActivity fa, Context context, List<UploadDocument> uploadDocuments) {
        super(fa);
        this.context = context;
        this.uploadDocuments = uploadDocuments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // position ranges from 0 to getItemCount() - 1, so it indexes the list currently held.
        return FullScreenPreviewPhotoFragment.newInstance(uploadDocuments.get(position));
    }

    public View getTabView(boolean isSelectedPage) {
        // A null parent with attachToRoot false returns the detached root of item_indicator for
        // the caller to place.
        View view = LayoutInflater.from(context).inflate(R.layout.item_indicator, null,false);
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (isSelectedPage) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        }else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setTabView(Context context, View view, boolean isSelectedPage) {
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (isSelectedPage) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        }else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return uploadDocuments.size();
    }

    /**
     * Replaces the list by reference and notifies the pager, which then rereads getItemCount and
     * asks for fragments from the new list.
     */
    public void setUploadDocuments(List<UploadDocument> uploadDocuments){
        this.uploadDocuments = uploadDocuments;
        notifyDataSetChanged();
    }
}
