/*
 * Sends screen-view, ecommerce and event hits to Google Analytics through the app's shared
 * Tracker. Product methods turn an app Product into an analytics Product with getTrackingProduct
 * and attach a ProductAction (detail, add, checkout or purchase). They then set the screen name
 * from the current activity and send a screen-view hit. The remaining methods send events built
 * from the current user, survey answers or onboarding ids. Screen name and currency set on the
 * tracker stay in place and apply to later hits too.
 */
package vn.velvatec.member.services;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Set;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.UserModel;

public class GoogleAnalyticsService {
    private static GoogleAnalyticsService instance;
    /**
     * Taken from MOVIMemberApp once, in the constructor, and kept for the life of the singleton.
     */
    private Tracker tracker;

    public static GoogleAnalyticsService getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsService();
        }

        return instance;
    }

    private GoogleAnalyticsService() {
        this.tracker = MOVIMemberApp.getInstance().getTracker();
    }

    /**
     * When there is no current activity, the screen name is left as it was last set.
     */
    public void trackingViewProduct(Product prod) {
        com.google.android.gms.analytics.ecommerce.Product product = getTrackingProduct(prod);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Log.d("GA Logger", productAction.toString());
        Log.d("GA Logger", product.toString());

        if(MOVIMemberApp.getInstance().getCurrentActivity() != null) {
            tracker.setScreenName(MOVIMemberApp.getInstance().getCurrentActivity().getScreenName());
        }
        tracker.send(builder.build());
    }

    public void trackingAddToOrder(Product prod) {
        com.google.android.gms.analytics.ecommerce.Product product = getTrackingProduct(prod);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Log.d("GA Logger", productAction.toString());
        Log.d("GA Logger", product.toString());

        tracker.setScreenName(MOVIMemberApp.getInstance().getCurrentActivity().getScreenName());
        tracker.send(builder.build());
    }

    /**
     * The category name comes from the first category id, looked up through DatabaseService; it is
     * empty when the product has no categories or the lookup returns null. Selected option values
     * are joined with commas in the option map's key iteration order and added to the name. For
     * example, values Red and M on a product named Shirt give variant Red,M and name Shirt
     * (Red,M). With no selected options, the variant is empty and the name is unchanged. Quantity
     * is always 1.
     */
    private com.google.android.gms.analytics.ecommerce.Product getTrackingProduct(Product prod) {
        ProductCategory category = null;
        if (Utils.isNotEmpty(prod.getCategories())) {
            category = DatabaseService.getInstance().getProductCategory(prod.getCategories().get(0));
        }

        StringBuilder variant = new StringBuilder();
        String productName;

        if (Utils.isNotEmpty(prod.getOptionSelected())) {
            Set<Option> options = prod.getOptionSelected().keySet();
            for (Option option : options) {
                Option.Value values = prod.getOptionSelected().get(option);
                // Puts a comma before every value except the first, so there is no leading or
                // trailing separator.
                variant.append((variant.length() == 0) ? "" : ",");
                variant.append(values.getValue());
            }
            productName = String.format("%s (%s)", prod.getName(), variant.toString());
        } else {
            productName = prod.getName();
        }

        return new com.google.android.gms.analytics.ecommerce.Product()
                .setId(prod.getSku())
                .setName(productName)
                .setPrice(prod.getPrice())
                .setCategory((category != null ? category.getName() : ""))
                .setVariant(variant.toString())
                .setQuantity(1);
    }

    /**
     * An order with no sale items sends nothing. Otherwise only the first sale item is attached as
     * the product, and the purchase action carries the order's increment id, totals, tax, shipping
     * and coupon.
     */
    public void trackingConfirmOrder(Order order) {
        if (Utils.isEmpty(order.getSaleItems())){
            return;
        }
        Product prod = order.getSaleItems().get(0);
        com.google.android.gms.analytics.ecommerce.Product product = getTrackingProduct(prod);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(order.getIncrementId())
                .setTransactionRevenue(order.getGrandTotal())
                .setTransactionTax(order.getTaxAmount())
                .setTransactionShipping(order.getShippingAmount())
                .setTransactionCouponCode(order.getCouponCode());

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Log.d("GA Logger", productAction.toString());
        Log.d("GA Logger", product.toString());


        // Sets the screen name, then the currency code under &cu, which is an empty string when no
        // user is logged in. Both stay on the tracker for later hits.
        tracker.setScreenName(MOVIMemberApp.getInstance().getCurrentActivity().getScreenName());
        // Currency
        tracker.set("&cu", MOVIMemberApp.getInstance().getCurrentUser() != null ? MOVIMemberApp.getInstance().getCurrentUser().getCurrency() : "");
        tracker.send(builder.build());
    }

    /**
     * Checkout step, built like trackingConfirmOrder except that the product is passed in, no
     * transaction id is set, and the totals come from the OrderSummary.
     */
    public void trackingPlaceOrder(Product prod, OrderSummary order) {
        com.google.android.gms.analytics.ecommerce.Product product = getTrackingProduct(prod);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                .setTransactionRevenue(order.getGrandTotal())
                .setTransactionTax(order.getTaxAmount())
                .setTransactionShipping(order.getShippingAmount())
                .setTransactionCouponCode(order.getCouponCode());

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Log.d("GA Logger", productAction.toString());
        Log.d("GA Logger", product.toString());

        tracker.setScreenName(MOVIMemberApp.getInstance().getCurrentActivity().getScreenName());
        // Currency
        tracker.set("&cu", MOVIMemberApp.getInstance().getCurrentUser().getCurrency());
        tracker.send(builder.build());
    }

    /**
     * The category itself is sent as an impression in the list Product category. It is a
     * pseudo-product whose id is the category id and whose name and category are both the category
     * name.
     */
    public void trackingProductCategory(ProductCategory category) {
        com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
                .setId(String.valueOf(category.getId()))
                .setName(category.getName())
                .setCategory(category.getName());

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addImpression(product, "Product category");

        tracker.setScreenName(MOVIMemberApp.getInstance().getCurrentActivity().getScreenName());
        tracker.send(builder.build());
    }

    /**
     * Event with value 1 whose label names the user's company and organization id. For example,
     * company Sales with id 42 gives the label Company : Sales, ID = 42.
     */
    public void trackingCashAdvance() {
        String company = MOVIMemberApp.getInstance().getCurrentUser().getCompany();
        long companyId = MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId();

        Log.d("GA Logger", String.format("Company : %s, ID = %s", company, companyId));

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setValue(1)
                .setAction("Click " + "Cash-Advance")
                .setCategory("SmartShopping")
                .setLabel(String.format("Company : %s, ID = %s", company, companyId))
                .build());
    }

    /**
     * Same event as trackingCashAdvance, but with the action Cash-Advance Disable instead of Click
     * Cash-Advance.
     */
    public void trackingCashAdvanceDisable() {
        String company = MOVIMemberApp.getInstance().getCurrentUser().getCompany();
        long companyId = MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId();

        Log.d("GA Logger", String.format("Company : %s, ID = %s", company, companyId));

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setValue(1)
                .setAction("Cash-Advance" + " Disable")
                .setCategory("SmartShopping")
                .setLabel(String.format("Company : %s, ID = %s", company, companyId))
                .build());
    }

    /**
     * Needs a logged-in user. The question is first saved for that user through MOVIMemberApp. The
     * event then uses the question as its action and, with a prefix, as its category, with the
     * label FullName[id]: answer.
     */
    public void trackingAnswerICM(String question,String answer) {
        Log.d("GA Logger", String.format("trackingAnswerICM. answer: %s", answer));

        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();

        //put question from UserInput
        MOVIMemberApp.getInstance().saveQuestionFromPreferenceService(currentUser.getId(),question);

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(question)
                .setCategory("Question to iCM - " + question)
                .setLabel(String.format("%s[%s]: %s", currentUser.getFullName(), currentUser.getId(), answer))
                .build());
    }

    /**
     * The action is the localized question_cash_advance string resource, and the label has the
     * same FullName[id]: answer form as trackingAnswerICM.
     */
    public void trackingAnswerCashAdvance(String answer) {
        Log.d("GA Logger", String.format("trackingAnswerCashAdvance. answer: %s", answer));

        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(MOVIMemberApp.getInstance().getString(R.string.question_cash_advance))
                .setCategory("Question Cash Advance")
                .setLabel(String.format("%s[%s]: %s", currentUser.getFullName(), currentUser.getId(), answer))
                .build());
    }

    /**
     * Differs from trackingOnboardSuccess only in its action text. Both use category Onboard,
     * value 1, and the socialId in the label.
     */
    public void trackingVietjetAirOnboardSuccess(String socialId){
        Log.d("GA Logger", String.format("Social Id : %s", socialId));

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setValue(1)
                .setAction("Onboard Vietjet Air success")
                .setCategory("Onboard")
                .setLabel(String.format("Social Id : %s", socialId))
                .build());
    }

    public void trackingOnboardSuccess(String socialId) {
        Log.d("GA Logger", String.format("Social Id : %s", socialId));

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setValue(1)
                .setAction("Onboard success")
                .setCategory("Onboard")
                .setLabel(String.format("Social Id : %s", socialId))
                .build());
    }
}
