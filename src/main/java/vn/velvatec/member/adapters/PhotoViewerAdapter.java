/*
 * Pages through a list of photo strings and creates a new PhotoViewerFragment for a position when
 * the pager asks for it. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches
 * the resumed state.
 */
package vn.velvatec.member.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import vn.velvatec.member.fragments.PhotoViewerFragment;

/**
 * One PhotoViewerFragment page per photo path or URL.
 */
public class PhotoViewerAdapter extends FragmentStatePagerAdapter {
    private final List<String> data;

    public PhotoViewerAdapter(FragmentManager fm, List<String> data) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PhotoViewerFragment.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return data == null ? 0 : data.size();
    }
}
