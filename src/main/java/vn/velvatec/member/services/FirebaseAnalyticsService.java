/*
 * Logs app events to Firebase Analytics. A lazily created singleton stores the FirebaseAnalytics
 * handle in a static field, and each tracking method fills a Bundle and logs one event. Product
 * events look up the product's first category through DatabaseService and build a display name
 * that includes the selected option values.
 */
package vn.velvatec.member.services;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.UserModel;

public class FirebaseAnalyticsService {
    private static final String TAG = FirebaseAnalyticsService.class.getSimpleName();

    private static FirebaseAnalyticsService instance;
    /**
     * Set only by the private constructor, which runs just once because getInstance creates the
     * instance only while it is null.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * The context only matters on the first call; contexts passed later are ignored.
     */
    public static FirebaseAnalyticsService getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyticsService(context);
        }

        return instance;
    }

    private FirebaseAnalyticsService(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackingLogin(UserModel userModel) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, "");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    public void trackingProduct(Product product, String eventName) {
        // Only the first category ID is looked up. The category stays null when the list is empty
        // or the lookup returns none.
        ProductCategory productCategory = null;
        if (Utils.isNotEmpty(product.getCategories())) {
            productCategory = DatabaseService.getInstance().getProductCategory(product.getCategories().get(0));
        }

        final StringBuilder stringBuilder = new StringBuilder();
        String productName = "";

        if (Utils.isNotEmpty(product.getOptionSelected())) {
            final Set<Option> keys = product.getOptionSelected().keySet();

            for (Option key : keys) {
                Option.Value value = product.getOptionSelected().get(key);

                // Adds a comma before every value except when nothing has been written yet; a null
                // value still leaves its comma. For example, Red, null, L gives "Red,,L", while
                // null followed by Red gives just "Red". Order follows the key set's iteration.
                stringBuilder.append(stringBuilder.length() == 0 ? "" : ",");
                if (value != null) {
                    stringBuilder.append(value.getValue());
                }
            }

            // For example, name "Shirt" with options "Red,L" gives "Shirt (Red,L)". With no
            // options the plain name is used, and the variant below is empty.
            productName = String.format("%s (%s)", product.getName(), stringBuilder.toString());
        } else {
            productName = product.getName();
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSku());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        params.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, productCategory != null ? productCategory.getName() : "");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, stringBuilder.toString());
        // Every event counts a single unit, sent as the number 1.
        params.putLong(FirebaseAnalytics.Param.QUANTITY, 1L);

        firebaseAnalytics.logEvent(eventName, params);
    }

    public void trackingCategory(ProductCategory category, String eventName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(category.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(category.getName()));
        // The level is sent as text, not as a number.
        params.putString("level", String.valueOf(category.getLevel()));
        firebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Same payload as the overload above, but always logged under the fixed search_category event.
     */
    public void trackingCategory(ProductCategory category) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(category.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(category.getName()));
        params.putString("level", String.valueOf(category.getLevel()));
        firebaseAnalytics.logEvent("search_category", params);
    }

    public void trackingClick() {
        Bundle params = new Bundle();
        params.putString("item_name", "Smart shopping");
        // Reads the current user twice and needs one to be present; a null user throws
        // NullPointerException before anything is logged.
        params.putString("company", MOVIMemberApp.getInstance().getCurrentUser().getCompany());
        params.putString("org_id", String.valueOf(MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId()));

        firebaseAnalytics.logEvent("click_event", params);
    }

    public void trackingVietjetAirOnBoardSuccess(String onboardID) {
        Bundle params = new Bundle();
        // A null ID is sent as the text "null".
        params.putString("onboard_id", String.valueOf(onboardID));

        // Differs from trackingOnBoardSuccess only in its event name.
        firebaseAnalytics.logEvent("successful_onboard_vietjet_android", params);
    }

    public void trackingOnBoardSuccess(String onboardID) {
        Bundle params = new Bundle();
        params.putString("onboard_id", String.valueOf(onboardID));

        firebaseAnalytics.logEvent("successful_onboard_movi_android", params);
    }
}
