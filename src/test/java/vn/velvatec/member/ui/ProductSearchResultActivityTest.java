/*
 * Drives the product search results screen. The search helper types a keyword into
 * ProductSearchActivity, submits it with the IME search action, replays the started intent into
 * ProductSearchResultActivity and waits for the first results. The tests compare the adapter count
 * with the number the title starts with: "phone" gives 2, an empty keyword gives all 4, the Home
 * appliances category filter narrows those to 2, and "television" gives 0.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchResultActivityTest {

    /** The member searches on the search screen (Home's search box opens it): the results screen it opens. */
    private ProductSearchResultActivity search(String keyword) {
        ProductSearchActivity searchScreen = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        EditText box = searchScreen.findViewById(R.id.et_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = ShopOrders.nextScreen(searchScreen);
        assertEquals(ProductSearchResultActivity.class.getName(), results.getComponent().getClassName());
        ProductSearchResultActivity activity = Robolectric.buildActivity(ProductSearchResultActivity.class, results).setup().get();
        TextView title = activity.findViewById(R.id.tv_search_result_title);
        // The wait ends once the title stops starting with "_", which these tests take to mean the
        // first search has finished; reading the title earlier would not give a count.
        LocalBackend.waitUntil(() -> !title.getText().toString().startsWith("_"));
        return activity;
    }

    @Test
    public void searchingForPhonesListsTheMatchingProducts() {
        ProductSearchResultActivity activity = search("phone");
        RecyclerView list = activity.findViewById(R.id.rv_product_list);
        assertEquals(2, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_search_result_title)).getText().toString().startsWith("2 "));
    }

    @Test
    public void filteringByACategoryNarrowsTheResults() {
        // An empty keyword lists the whole catalog of four products, so any narrowing by the
        // filter shows in the count.
        ProductSearchResultActivity activity = search("");
        assertTrue(((TextView) activity.findViewById(R.id.tv_search_result_title)).getText().toString().startsWith("4 "));
        // The filter opens once the categories have loaded; a tap before that does nothing.
        Intent[] opened = new Intent[1];
        // The click is repeated inside the wait because early taps start nothing. nextStarted
        // stays null until a tap succeeds, and the intent is captured in a one-element array
        // because a lambda cannot assign a local variable.
        LocalBackend.waitUntil(() -> {
            activity.findViewById(R.id.layout_search_result_filter).performClick();
            return (opened[0] = Screens.nextStarted(activity)) != null;
        });
        Intent started = opened[0];
        assertEquals(ProductSearchMoreConditionsActivity.class.getName(), started.getComponent().getClassName());

        // visible() attaches the filter screen to a window so its category list is laid out and
        // the Home appliances row can be found and clicked.
        ProductSearchMoreConditionsActivity filter = Robolectric.buildActivity(ProductSearchMoreConditionsActivity.class, started).setup().visible().get();
        View category = MoviOrderInformationActivityTest.find(filter.findViewById(R.id.rv_product_categories), "Home appliances");
        assertNotNull("the category is offered", category);
        category.performClick();
        filter.findViewById(R.id.bv_apply_filter).findViewById(R.id.layout_button).performClick();
        // Activities built separately do not pass results to each other, so the filter's result
        // code and intent are delivered by hand, together with the intent that started it.
        shadowOf(activity).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The screen searches again a moment after the filter screen returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        TextView title = activity.findViewById(R.id.tv_search_result_title);
        // The title changes asynchronously after the second search; waiting for "2 " keeps the
        // test from reading the earlier "4 ".
        LocalBackend.waitUntil(() -> title.getText().toString().startsWith("2 "));
        RecyclerView list = activity.findViewById(R.id.rv_product_list);
        assertEquals(2, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
    }

    @Test
    public void searchWithoutMatchesShowsNoProducts() {
        ProductSearchResultActivity activity = search("television");
        RecyclerView list = activity.findViewById(R.id.rv_product_list);
        // An empty result still updates the title, which must start with "0 " while the adapter
        // holds nothing.
        assertEquals(0, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_search_result_title)).getText().toString().startsWith("0 "));
    }
}
