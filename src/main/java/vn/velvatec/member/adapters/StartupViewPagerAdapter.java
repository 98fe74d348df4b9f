/*
 * Supplies one fragment per startup entry to a ViewPager2 and builds the tab views that act as
 * page dots. createFragment passes each page its own startup plus the shared startup listener.
 * getTabView inflates a dot in its active or inactive state, and setTabView flips an existing dot
 * when the selection moves.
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

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.StartupFragment;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.ui.StartupActivity;

public class StartupViewPagerAdapter extends FragmentStateAdapter {
    private final Context context;
    /**
     * Held by reference, so the page count and the fragments follow whatever this list holds when
     * they are asked for.
     */
    private List<Startup> startups;
    private StartupActivity.StartupListener startupListener;
    public StartupViewPagerAdapter(@NonNull FragmentActivity fa, Context context, List<Startup> startups, StartupActivity.StartupListener startupListener) {
        super(fa);
        this.context = context;
        this.startups = startups;
        this.startupListener = startupListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Creates a new fragment each time the pager asks for a position, built from that
        // position's startup and the shared listener.
        return StartupFragment.newInstance(startups.get(position), startupListener);
    }

    /**
     * The dot layout is inflated with no parent, so its root layout params are not applied until
     * the caller attaches the view.
     */
    public View getTabView(boolean isViewSelected) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_indicator, null);
        ImageView imageViewActive = v.findViewById(R.id.img_indicator_active);
        ImageView imageViewInactive = v.findViewById(R.id.img_indicator_inactive);
        if(isViewSelected){
            imageViewActive.setVisibility(View.VISIBLE);
            imageViewInactive.setVisibility(View.GONE);
        } else {
            imageViewActive.setVisibility(View.GONE);
            imageViewInactive.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Changes only the visibility of the two images on a dot view that already exists, so no new
     * view is inflated when the selection moves.
     */
    public void setTabView(Context context, View v, boolean isViewSelected) {
        ImageView imageViewActive = v.findViewById(R.id.img_indicator_active);
        ImageView imageViewInactive = v.findViewById(R.id.img_indicator_inactive);
        if(isViewSelected){
            // Only one of the two images shows at a time; GONE also removes the hidden one from
            // the layout.
            imageViewActive.setVisibility(View.VISIBLE);
            imageViewInactive.setVisibility(View.GONE);
        } else {
            imageViewActive.setVisibility(View.GONE);
            imageViewInactive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The number of pages always equals the current size of the startup list.
        return startups.size();
    }
}
