// Stand-in for the company's servers: the calls of the app's start screens (the MOVI home feed:
// banners, new and exclusive products, the pop-up banner, the province picker; the old dashboard's
// banner, deals and best sellers of the member's company; the old app's push registration), added
// to the in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    /** The old shop's discount: the rice cooker at 10% off, for 30 days from the server's start. */
    static final long DISCOUNT_PRODUCT_ID = 2002;
    static final double DISCOUNT_PERCENT = 10;
    private final long startedAt = System.currentTimeMillis() / 1000;
    /** The old app's push registrations (Magento): device token by registration id. */
    private final Map<String, String> pushRegistrations = new LinkedHashMap<>();
    private long nextRegistrationId = 1;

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
        magento.routes.add("GET", "V1/icare/popup/lastactive/{store}", (exchange, params) -> Backend.sendJson(exchange, 200,
                magentoPopUp(params.get("store"))));
        magento.routes.add("GET", "icare/discount/products", (exchange, params) -> Backend.sendJson(exchange, 200, discountProducts()));
        magento.routes.add("POST", "V1/icare/product/bestseller_by_org", (exchange, params) -> Backend.sendJson(exchange, 200,
                bestSellersOf(Backend.readJsonObject(exchange))));
        magento.routes.add("POST", "icare/customer/m/push/register", (exchange, params) -> {
            String token = Backend.string(Backend.readJsonObject(exchange), "deviceToken");
            if (Backend.isEmpty(token)) {
                Backend.sendJson(exchange, 400, Backend.object("message", "Device token is required"));
                return;
            }
            Backend.sendJson(exchange, 200, new JsonPrimitive(registerPush(token)));
        });
        magento.routes.add("POST", "icare/customer/m/push/unregister", (exchange, params) -> {
            String id = Backend.string(Backend.readJsonObject(exchange), "registrationId");
            boolean removed;
            synchronized (this) {
                removed = id != null && pushRegistrations.remove(id) != null;
            }
            Backend.sendJson(exchange, removed ? 200 : 404, removed ? Backend.object("success", true)
                    : Backend.object("message", "The device is not registered"));
        });
    }

    /** The store's active pop-up (the newest product's, as GET_POPUP); none for an unknown store. */
    private JsonArray magentoPopUp(String storeId) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : config.stores) {
            if (element.getAsJsonObject().get("id").getAsString().equals(storeId)) {
                answer.add(getPopUp(null));
            }
        }
        return answer;
    }

    private JsonObject discountProducts() {
        JsonArray products = new JsonArray();
        long endsAt = startedAt + 30 * 24 * 3600L;
        for (JsonElement element : config.products) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            if (product.get("id").getAsLong() == DISCOUNT_PRODUCT_ID && System.currentTimeMillis() / 1000 <= endsAt) {
                double price = product.get("price").getAsDouble();
                product.addProperty("org_price", price);
                product.addProperty("price", price * (100 - DISCOUNT_PERCENT) / 100);
                JsonArray discount = new JsonArray();
                discount.add(Backend.object("rule_product_id", 1, "rule_id", 1, "from_time", startedAt, "to_time", endsAt,
                        "product_id", DISCOUNT_PRODUCT_ID, "action_operator", "by_percent", "action_amount", DISCOUNT_PERCENT));
                product.add("discount", discount);
                products.add(product);
            }
        }
        return Backend.object("products", products, "isLastPage", true, "total", products.size());
    }

    /**
     * {"bestSellerParam": {"storeId", "orgId"}}: the products the organization's members ordered,
     * most ordered first, in one list.
     */
    private JsonArray bestSellersOf(JsonObject body) {
        JsonObject param = body != null && body.has("bestSellerParam") ? body.getAsJsonObject("bestSellerParam") : null;
        String orgId = Backend.string(param, "orgId");
        Map<Long, Integer> ordered = new HashMap<>();
        for (JsonObject order : ShopCalls.current().orders()) {
            MobileGatewayBackend.Customer customer = mobileGateway.customer(order.get("customer_id").getAsLong());
            JsonObject company = customer != null && customer.organizationId != null ? config.company(customer.organizationId) : null;
            if (company != null && company.get("id").getAsString().equals(orgId)) {
                for (JsonElement item : order.getAsJsonArray("sale_items")) {
                    ordered.merge(item.getAsJsonObject().get("id").getAsLong(), 1, Integer::sum);
                }
            }
        }
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement element : config.products) {
            if (ordered.containsKey(element.getAsJsonObject().get("id").getAsLong())) {
                products.add(element.getAsJsonObject());
            }
        }
        products.sort((a, b) -> ordered.get(b.get("id").getAsLong()) - ordered.get(a.get("id").getAsLong()));
        JsonArray answer = new JsonArray();
        answer.add(list(products, false));
        return answer;
    }

    /** {"platform", "deviceToken"}: the registration id (the same one again for a known token). */
    private synchronized String registerPush(String token) {
        for (Map.Entry<String, String> entry : pushRegistrations.entrySet()) {
            if (entry.getValue().equals(token)) {
                return entry.getKey();
            }
        }
        String id = String.valueOf(nextRegistrationId++);
        pushRegistrations.put(id, token);
        return id;
    }

    /** One banner per top-level category, opening that category's products. */
    private JsonElement getSlider(MobileGatewayBackend.Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement element : config.categories) {
            JsonObject category = element.getAsJsonObject();
            result.add(Backend.object("image_vi", config.baseUrl + "media/category-" + category.get("id").getAsLong() + ".png",
                    "url", config.baseUrl + "category/" + category.get("id").getAsLong()));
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
        return Backend.object("image_url", newest.get("image").getAsString(), "action_url", config.baseUrl + "product/" + newest.get("id").getAsLong());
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
                    "sku", product.get("sku").getAsString(), "price", price, "org_price", price, "image", product.get("image").getAsString(),
                    "min_installment", Math.ceil(price / 12), "total_review", 0, "avg_rating", 0,
                    "new_product", isNew, "is_promotion_buy_x_get_y", false));
        }
        return Backend.object("products", items, "isLastPage", true, "total", items.size());
    }
}
