/*
 * Base for the member app's fragments. It registers each fragment with the default EventBus in
 * onCreate and unregisters it in onDestroy, so subclass subscriber methods get events only while
 * the fragment is alive. It also keeps the attached activity for a fallback context, creates a
 * Firebase Analytics instance, and offers optional screen tracking and title hooks that return
 * null by default.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.CoreFragment;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.events.LanguageChangedEvent;

public abstract class BaseFragment extends CoreFragment {

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so getContext can return the activity directly.
        this.activity = activity;
    }

    @Override
    protected int getContentView() {
        return 0;
    }

    /**
     * Tries the attached activity first, then the app's current activity, then the application
     * object.
     */
    @Override
    public Context getContext() {
        if (activity != null) {
            return activity;
        } else if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
            return MOVIMemberApp.getInstance().getCurrentActivity();
        } else {
            return MOVIMemberApp.getInstance();
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * A subclass returns a name to enable screen tracking; with null, sendTrackingScreen sends
     * nothing.
     */
    public String getScreenName() {
        return null;
    }

    public void sendTrackingScreen() {
        if (getScreenName() != null) {
            Tracker t = MOVIMemberApp.getInstance().getTracker();
            t.setScreenName(getScreenName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public String getTitle() {
        return null;
    }

    /**
     * Redeclared abstract so each subclass has to write its own saving logic.
     */
    @Override
    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    /**
     * Empty default; it gives every subclass at least one subscriber method, since EventBus throws
     * on register for a class without any.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(LanguageChangedEvent e) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; both must stay so the bus does not keep a
        // reference to a destroyed fragment.
        EventBus.getDefault().register(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public FirebaseAnalytics getFirebase() {
        return firebaseAnalytics;
    }
}
