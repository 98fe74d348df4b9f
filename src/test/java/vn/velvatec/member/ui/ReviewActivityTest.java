/*
 * Robolectric tests of the product review screen for product 1001. signedInWithProfile runs first
 * in each test: it signs a customer in and waits until his profile is loaded, since the review
 * needs his name. write then fills in stars, title and text and taps submit. reviewsOfPhone reads
 * the product's reviews back from the backend to show whether the review was stored.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ReviewList;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    /**
     * A signed-in customer whose profile the app has loaded (his account tab loads it), as the
     * review needs his name.
     */
    public static void signedInWithProfile() {
        // The returned registration carries the form id that the next line approves.
        JsonObject registration = BackendServer.registerCustomer("079090005678", "0907654321", "secret123");
        BackendServer.setFormState(registration.get("formId").getAsString(), "approved", null);
        // ShopOrders.home signs in on LoginActivity and builds the Home screen it opens.
        HomeActivity home = ShopOrders.home("079090005678", "secret123");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_account);
        // Selecting the account tab is what loads the profile, so this waits for it; a review
        // written before then would have no name to go with it.
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getMemberProfile() != null);
    }

    /** The review screen as OrderDetailActivity opens it for Phone A1, filled in. */
    private static ReviewActivity write(int stars, String title, String review) {
        // 1001L is the same product id that reviewsOfPhone queries, so what is written here is
        // what gets read back.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ReviewActivity.class).putExtra("ProductId", 1001L);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ((AppCompatRatingBar) activity.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) activity.findViewById(R.id.edit_title)).setText(title);
        ((EditText) activity.findViewById(R.id.edit_review)).setText(review);
        // The click only starts the submission, which finishes asynchronously, so callers wait on
        // isFinishing or on the button's state.
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    private static ReviewList reviewsOfPhone() {
        // Blocks until the callback reports success and returns its ReviewList; a failure ends the
        // wait without a list.
        return LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().getProductReviews(1001L, callback));
    }

    @Test
    public void rateAndReviewAProduct() {
        signedInWithProfile();
        ReviewActivity activity = write(4, "Good phone", "Fast and the battery lasts two days.");
        // The screen finishes once the backend has accepted the review.
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ReviewList reviews = reviewsOfPhone();
        // The review just written is the only one on the product.
        assertEquals(1, reviews.getCount());
        assertEquals("Good phone", reviews.getReviews().get(0).getTitle());
    }

    @Test
    public void aReviewWithoutStarsIsRefused() {
        signedInWithProfile();
        // Zero stars is the case being refused; the title and text are filled so that only the
        // rating is missing.
        ReviewActivity activity = write(0, "No stars", "Forgot to rate.");
        CircularProgressButton submit = activity.findViewById(R.id.btn_submit);
        // A refused review keeps the screen open, so the test waits for the button to return to
        // IDLE rather than for the screen to finish.
        LocalBackend.waitUntil(() -> submit.getState() == CircularProgressButton.State.IDLE);

        assertFalse(activity.isFinishing());
        // Nothing was stored for the product.
        assertEquals(0, reviewsOfPhone().getCount());
    }
}
