// Stand-in for the company's servers: the calls of the app's start screens (the MOVI home feed:
// banners, new and exclusive products, the pop-up banner, the province picker), added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this area's transaction codes on the shared backends. The feed is made from the
 * catalogue of ServerConfig: one banner per category, the newest products (highest id first), the
 * store's exclusive products. Sessions, push registrations, notifications, categories, best
 * sellers and search are served by MobileGatewayBackend and ShopCalls.
 */
final class StartCalls {
    /** Products sold only in the app. */
    static final long[] EXCLUSIVE_PRODUCT_IDS = {1002, 2002};
    static final int NEW_PRODUCT_COUNT = 3;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    StartCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        mobileGateway.register("GET_SLIDER_MOBILE", this::getSlider);
        mobileGateway.register("GET_PRODUCT_NEW_LIST", this::getNewProducts);
        mobileGateway.register("GET_EXCLUSIVE_PRODUCT", this::getExclusiveProducts);
        mobileGateway.register("GET_POPUP", this::getPopUp);
        mobileGateway.register("GET_PROVINCE_STORE_ID", this::getProvinceStoreId);
        magento.routes.add("GET", "icare/member/{customer_id}/last_pending_order", (exchange, params) -> {
            // The member's newest order still waiting for confirmation; none gives an empty list.
            JsonArray answer = new JsonArray();
            List<JsonObject> pending = ShopCalls.current().pendingOrders(Long.parseLong(params.get("customer_id")));
            if (!pending.isEmpty()) {
                answer.add(pending.get(0));
            }
            Backend.sendJson(exchange, 200, answer);
        });
    }

    /** One banner per top-level category, opening that category's products. */
    private JsonElement getSlider(MobileGatewayBackend.Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement element : config.categories) {
            JsonObject category = element.getAsJsonObject();
            result.add(Backend.object("image_vi", "", "url", config.baseUrl + "category/" + category.get("id").getAsLong()));
        }
        return Backend.object("result", result);
    }

    private JsonElement getNewProducts(MobileGatewayBackend.Call call) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement element : config.products) {
            products.add(element.getAsJsonObject());
        }
        products.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return list(products.subList(0, Math.min(NEW_PRODUCT_COUNT, products.size())), true);
    }

    private JsonElement getExclusiveProducts(MobileGatewayBackend.Call call) {
        List<JsonObject> products = new ArrayList<>();
        for (long id : EXCLUSIVE_PRODUCT_IDS) {
            for (JsonElement element : config.products) {
                if (element.getAsJsonObject().get("id").getAsLong() == id) {
                    products.add(element.getAsJsonObject());
                }
            }
        }
        return list(products, false);
    }

    /** The pop-up banner advertises the newest product; an empty catalogue has none. */
    private JsonElement getPopUp(MobileGatewayBackend.Call call) {
        JsonObject newest = null;
        for (JsonElement element : config.products) {
            JsonObject product = element.getAsJsonObject();
            if (newest == null || product.get("id").getAsLong() > newest.get("id").getAsLong()) {
                newest = product;
            }
        }
        if (newest == null) {
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.NOT_FOUND, "There is no pop-up banner");
        }
        return Backend.object("image_url", "", "action_url", config.baseUrl + "product/" + newest.get("id").getAsLong());
    }

    /** The provinces the shop delivers to, each with the store that serves it. */
    private JsonElement getProvinceStoreId(MobileGatewayBackend.Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement element : config.stores) {
            JsonObject store = element.getAsJsonObject();
            if (store.get("website_id").getAsLong() == 1 && store.get("code").getAsString().startsWith("vn_")) {
                String id = String.valueOf(store.get("id").getAsLong());
                result.add(Backend.object("value", id, "text", store.get("name").getAsString(), "store_id", id));
            }
        }
        return Backend.object("result", result);
    }

    private static JsonObject list(List<JsonObject> products, boolean isNew) {
        JsonArray items = new JsonArray();
        for (JsonObject product : products) {
            double price = product.get("price").getAsDouble();
            items.add(Backend.object("id", product.get("id").getAsLong(), "name", product.get("name").getAsString(),
                    "sku", product.get("sku").getAsString(), "price", price, "org_price", price, "image", "",
                    "min_installment", Math.ceil(price / 12), "total_review", 0, "avg_rating", 0,
                    "new_product", isNew, "is_promotion_buy_x_get_y", false));
        }
        return Backend.object("products", items, "isLastPage", true, "total", items.size());
    }
}
