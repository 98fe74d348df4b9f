/*
 * Robolectric tests of the content-of-the-week list and the screens it hands items to. Each test
 * signs in first. tapContent builds the list, lays it out so rows exist, taps one row and returns
 * the intent the list started. Row 0 leads to YoutubePlayerActivity, which passes the media URL to
 * the platform with ACTION_VIEW and finishes. Row 1 opens an article in WebActivity.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContentOfWeekActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    private static Intent tapContent(int position) {
        ContentOfWeekActivity activity = Robolectric.buildActivity(ContentOfWeekActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // At least two items must be loaded, since tests tap positions 0 and 1.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // A RecyclerView creates its row views only during layout; without measuring and laying it
        // out here, findViewByPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(position).performClick();
        return Screens.nextStarted(activity);
    }

    @Test
    public void playVideoOfTheWeekHandsItToThePlatform() {
        Intent player = tapContent(0);
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());

        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, player).setup().get();
        // The player starts the platform viewer while it is being created, so the intent is
        // already recorded.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The media URL is the backend's base URL plus the item's media path.
        assertEquals(BackendServer.url() + "media/rice-cooker.mp4", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openArticleOfTheWeekShowsItInWebView() {
        Intent web = tapContent(1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The screen title is the item's name, not a fixed label.
        assertEquals("Standing fan S1", activity.getTitle().toString());
        assertEquals(BackendServer.url() + "media/fan.html", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void livenessGuidePlaysInThePlatformsVideoPlayer() {
        // Started with no intent, the screen still hands a video to the platform.
        Activity activity = Robolectric.buildActivity(PlayMediaActivity.class).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The screen reports RESULT_OK to its caller after handing the video over.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
