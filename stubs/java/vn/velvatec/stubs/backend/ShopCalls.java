// Stand-in for the company's servers: the calls of the app's shop screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.velvatec.stubs.backend.MobileGatewayBackend.Call;
import vn.velvatec.stubs.backend.MobileGatewayBackend.Customer;
import vn.velvatec.stubs.backend.MobileGatewayBackend.Failure;

/**
 * Registers this area's transaction codes and REST routes on the shared backends.
 *
 * The catalogue is ServerConfig's, with options, stock, installments and descriptions added here.
 * Orders are priced from the catalogue (option price times quantity, plus the product's fees,
 * less a discount code's amount; the down payment is paid
 * at once, the rest is split over the tenor), limited by the customer's credit limit (orders
 * that are not canceled use it up) and refused for an option that is out of stock. Placed
 * orders are listed per customer; the Magento cancel call cancels one and gives its credit back.
 */
public final class ShopCalls {
    private static ShopCalls current;
    /** The option's stock is used up. */
    static final String OUT_OF_STOCK = "05";
    /** The financed amount exceeds the customer's available credit. */
    static final String OVER_CREDIT_LIMIT = "06";
    static final double CREDIT_LIMIT = 20000000;
    /** What the customer may pay a month. */
    static final double DUE_LIMIT = 5000000;
    static final int ORDER_TYPE_BNPL = 1;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** Options ({"option", "option_matrix"}) that only the old (Magento) shop offers, by product id. */
    private final Map<Long, JsonObject> magentoOptions = new HashMap<>();
    /** Stock by option-combination sku (or product sku when it has no options). */
    private final Map<String, Integer> stock = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> reviews = new HashMap<>();
    private final Map<Long, List<JsonObject>> addresses = new HashMap<>();
    private final JsonArray provinces = new JsonArray();
    private final Map<String, JsonArray> districts = new HashMap<>();
    private final Map<String, JsonArray> wards = new HashMap<>();
    private final JsonArray centers = new JsonArray();
    private long nextOrderId = 1;
    private long nextIncrementId = 100000001;
    private long nextAddressId = 1;
    private long nextReviewId = 1;
    private long nextCartId = 1;
    private final long promotionsStartedAt = System.currentTimeMillis();

    ShopCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        current = this;
        extendCatalogue();
        addPlaces();

        // The member profile also tells the shop what the customer may buy and how much credit is
        // left: an approved customer buys, one whose form is in review may pre-order; the others are
        // told why not by their group state (1: the form waits for more information, 3: it was
        // rejected, on the grey list when the rejection's detail says "is_grey_list": true).
        MobileGatewayBackend.Code customerInfo = mobileGateway.code("GET_CUSTOMER_INFO");
        mobileGateway.register("GET_CUSTOMER_INFO", call -> {
            JsonObject data = customerInfo.handle(call).getAsJsonObject();
            Customer customer = mobileGateway.signedIn(call);
            boolean approved = isApproved(customer);
            String state = customer.form != null ? customer.form.state : null;
            boolean inReview = MobileGatewayBackend.FORM_PROCESSING.equals(state);
            boolean rejected = MobileGatewayBackend.FORM_REJECTED.equals(state);
            data.addProperty("credit_limit", availableCredit(customer));
            data.addProperty("due_limit", approved || inReview ? DUE_LIMIT : 0);
            data.add("allowedOrderType", Backend.object("Physical", approved || inReview, "Cash", approved, "PreOrder", inReview, "VJA", approved));
            data.addProperty("group_state", MobileGatewayBackend.FORM_REWORK.equals(state) ? 1 : rejected ? 3 : 0);
            data.addProperty("is_grey_list", rejected && "true".equals(Backend.string(customer.form.detail, "is_grey_list")) ? 1 : 0);
            return data;
        });
        mobileGateway.register("GET_CATEGORY", this::getCategory);
        mobileGateway.register("SEARCH_PRODUCTS", this::searchProducts);
        mobileGateway.register("GET_PRODUCT_DETAIL", this::getProductDetail);
        mobileGateway.register("GET_PRODUCT_BEST_SELLER", this::getBestSeller);
        mobileGateway.register("GET_PRODUCT_REVIEW", this::getProductReview);
        mobileGateway.register("REVIEW_PRODUCT", this::reviewProduct);
        mobileGateway.register("REFRESH_CUSTOMER", this::refreshCustomer);
        mobileGateway.register("GET_LIST_COUNTRY", call -> Backend.object("listCountry", provinces.deepCopy()));
        mobileGateway.register("GET_LIST_DISTRICT", call -> Backend.object("list", listOf(districts, call.string("cityId"))));
        mobileGateway.register("GET_LIST_WARD", call -> Backend.object("list", listOf(wards, call.string("districtId"))));
        mobileGateway.register("GET_LIST_ADDRESS_CUSTOMER", this::getListAddressCustomer);
        mobileGateway.register("CREATE_CUSTOMER_ADDRESS", this::createCustomerAddress);
        mobileGateway.register("CHECK_CUSTOMER_ADDRESS", this::checkCustomerAddress);
        mobileGateway.register("GET_LIST_MOVI_CENTER", call -> Backend.object("list", centers.deepCopy()));
        mobileGateway.register("CALCULATE_CD_ORDER", call -> calculate(call, false));
        mobileGateway.register("CREATE_CD_ORDER", call -> calculate(call, true));
        mobileGateway.register("GET_ORDER_LIST", this::getOrderList);
        mobileGateway.register("GET_ORDER_DETAIL", this::getOrderDetail);
        mobileGateway.register("GET_ORDER_STATUS_HISTORY", this::getOrderStatusHistory);
        mobileGateway.register("VERIFY_CUSTOMER_PIN_CODE", this::verifyPinCode);
        // The old iCare catalogue reads the same products from Magento.
        magento.routes.add("GET", "icare/category", (exchange, params) -> Backend.sendJson(exchange, 200,
                magentoCategory(Backend.query(exchange).get("rootCategoryId"))));
        magento.routes.add("POST", "icare/product/bestseller", (exchange, params) -> Backend.sendJson(exchange, 200, magentoProducts(false)));
        magento.routes.add("POST", "icare/product/newlist", (exchange, params) -> Backend.sendJson(exchange, 200, magentoProducts(true)));
        magento.routes.add("POST", "icare/product/search", (exchange, params) -> Backend.sendJson(exchange, 200,
                magentoSearch(Backend.readJsonObject(exchange))));
        magento.routes.add("POST", "icare/center/list", (exchange, params) -> Backend.sendJson(exchange, 200,
                iCareCenters(Backend.string(Backend.readJsonObject(exchange), "website_id"))));
        magento.routes.add("POST", "icare/sale/rule/search", (exchange, params) -> Backend.sendJson(exchange, 200,
                promotions()));
        magento.routes.add("POST", "icare/order/{increment_id}/canceled", (exchange, params) -> {
            String note = Backend.string(Backend.readJsonObject(exchange), "note");
            JsonArray answer = new JsonArray();
            boolean updated;
            // Orders are the gateway's state: they are changed under its lock.
            synchronized (mobileGateway) {
                updated = cancel(params.get("increment_id"), note);
            }
            answer.add(Backend.object("action", "canceled", "is_updated", updated));
            Backend.sendJson(exchange, 200, answer);
        });
        addMagentoOrderCalls();
        addFilterAndDeliveryCalls();
    }

    /** The shop calls of the running server. */
    public static ShopCalls current() {
        BackendServer.url();
        return current;
    }

    /** The back office cancels a pending order, as the Magento cancel call does. */
    public boolean cancelOrder(String incrementId, String note) {
        synchronized (mobileGateway) {
            return cancel(incrementId, note);
        }
    }

    /** The back office moves an order on (confirmed, shipped, delivered, ...), recording it in its history. */
    public void setOrderStatus(String incrementId, String status) {
        synchronized (mobileGateway) {
            JsonObject order = orders.get(incrementId);
            long now = System.currentTimeMillis() / 1000;
            order.addProperty("status", status);
            order.addProperty("updated_at", now);
            JsonArray history = order.getAsJsonArray("history");
            history.add(Backend.object("id", history.size() + 1, "order_id", order.get("entity_id").getAsLong(), "status", status, "date", now));
        }
    }

    /** The status of a placed order, or null. */
    public String orderStatus(String incrementId) {
        synchronized (mobileGateway) {
            JsonObject order = orders.get(incrementId);
            return order == null ? null : order.get("status").getAsString();
        }
    }

    /** Whether a placed order is a pre-order. */
    public boolean isPreOrder(String incrementId) {
        synchronized (mobileGateway) {
            JsonObject order = orders.get(incrementId);
            return order != null && order.has("pre_order");
        }
    }

    /** Copies of all orders (customer_id, sale_items...), oldest first. */
    List<JsonObject> orders() {
        List<JsonObject> all = new ArrayList<>();
        synchronized (mobileGateway) {
            orders.values().forEach(order -> all.add(order.deepCopy()));
        }
        return all;
    }

    /** A customer's pending orders, newest first, as the order calls show them. */
    List<JsonObject> pendingOrders(long customerId) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (mobileGateway) {
            for (JsonObject order : orders.values()) {
                if (order.get("customer_id").getAsLong() == customerId && "pending".equals(order.get("status").getAsString())) {
                    found.add(0, view(order));
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------------------------------
    // catalogue

    private void extendCatalogue() {
        for (JsonElement element : config.products) {
            JsonObject product = element.getAsJsonObject();
            product.addProperty("description", "<p>" + product.get("name").getAsString() + ", with a 12-month warranty.</p>");
            product.addProperty("image", config.baseUrl + "media/" + product.get("sku").getAsString().toLowerCase(Locale.ROOT) + ".png");
            JsonArray categories = new JsonArray();
            categories.add(product.get("category_id").getAsLong());
            product.add("categories", categories);
            JsonArray installments = new JsonArray();
            for (int month : new int[]{6, 9, 12}) {
                installments.add(Backend.object("id", month, "title", month + " months", "month", month, "description", ""));
            }
            product.add("installment", installments);
            product.add("extra_installment_info", new JsonArray());
            product.add("option", new JsonArray());
            product.add("option_matrix", new JsonArray());
            stock.put(product.get("sku").getAsString(), product.get("qty").getAsInt());
        }
        // Phone B2 comes in two colours; the white one is sold out.
        JsonObject phone = product(1002);
        JsonArray values = new JsonArray();
        values.add(Backend.object("option_type_id", 11, "title", "Black"));
        values.add(Backend.object("option_type_id", 12, "title", "White"));
        phone.getAsJsonArray("option").add(Backend.object("option_id", 1, "title", "Colour", "values", values));
        phone.getAsJsonArray("option_matrix").add(matrix(10021, "PHONE-B2-BLACK", "12", "Black", 6490000));
        phone.getAsJsonArray("option_matrix").get(0).getAsJsonObject().getAsJsonObject("option_values").addProperty("1", "11");
        phone.getAsJsonArray("option_matrix").get(0).getAsJsonObject().getAsJsonObject("option_titles").addProperty("Colour", "Black");
        phone.getAsJsonArray("option_matrix").add(matrix(10022, "PHONE-B2-WHITE", "12", "White", 6490000));
        stock.put("PHONE-B2-BLACK", 50);
        stock.put("PHONE-B2-WHITE", 0);
        // It has an admin fee, and 6 more months for a 5% fee.
        phone.addProperty("admin_fee", 100000);
        phone.getAsJsonArray("extra_installment_info").add(Backend.object("month", 6, "additional_fee_percent", 5, "insurance_amount", 0));
        // A product without options is sold as its one variant: a row without option values.
        for (JsonElement element : config.products) {
            JsonObject product = element.getAsJsonObject();
            if (product.getAsJsonArray("option").size() == 0) {
                product.getAsJsonArray("option_matrix").add(Backend.object("id", product.get("id").getAsLong() * 10,
                        "sku", product.get("sku").getAsString(), "price", product.get("price").getAsDouble(),
                        "org_price", product.get("price").getAsDouble(), "option_values", new JsonObject(),
                        "option_titles", new JsonObject(), "insurance_amount", 0, "is_promotion_buy_x_get_y", 0));
            }
        }
        // The old (Magento) shop sells Rice cooker C5 in two sizes, the larger one dearer.
        JsonArray sizes = new JsonArray();
        sizes.add(Backend.object("option_type_id", 21, "title", "1.0 L"));
        sizes.add(Backend.object("option_type_id", 22, "title", "1.8 L"));
        JsonArray riceOptions = new JsonArray();
        riceOptions.add(Backend.object("option_id", 2, "title", "Capacity", "values", sizes));
        JsonArray riceMatrix = new JsonArray();
        riceMatrix.add(sizeMatrix(20021, "RICE-C5-10L", "21", "1.0 L", 1250000));
        riceMatrix.add(sizeMatrix(20022, "RICE-C5-18L", "22", "1.8 L", 1450000));
        magentoOptions.put(2002L, Backend.object("option", riceOptions, "option_matrix", riceMatrix));
        stock.put("RICE-C5-10L", 10);
        stock.put("RICE-C5-18L", 10);
    }

    private static JsonObject sizeMatrix(long id, String sku, String optionValue, String title, double price) {
        return matrix(id, sku, "2", "Capacity", optionValue, title, price);
    }

    private static JsonObject matrix(long id, String sku, String optionValue, String title, double price) {
        return matrix(id, sku, "1", "Colour", optionValue, title, price);
    }

    /** One variant of a product: the value it takes for one option, and its own sku and price. */
    private static JsonObject matrix(long id, String sku, String optionId, String optionName, String optionValue,
                                     String title, double price) {
        JsonObject values = new JsonObject();
        values.addProperty(optionId, optionValue);
        JsonObject titles = new JsonObject();
        titles.addProperty(optionName, title);
        return Backend.object("id", id, "sku", sku, "price", price, "org_price", price, "option_values", values,
                "option_titles", titles, "insurance_amount", 0, "is_promotion_buy_x_get_y", 0);
    }

    private JsonObject product(long id) {
        for (JsonElement element : config.products) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject category(long id) {
        for (JsonElement element : config.categories) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The sale rules that run now (the app asks for those of the coming "days"): buy the phone B2
     * and get the standing fan, for 30 days from the server's start. Dates are in seconds.
     */
    private JsonObject promotions() {
        long now = System.currentTimeMillis() / 1000;
        JsonArray items = new JsonArray();
        long endsAt = promotionsStartedAt / 1000 + 30 * 24 * 3600L;
        if (endsAt >= now) {
            JsonObject productX = magentoProduct(product(1002));
            JsonObject productY = magentoProduct(product(2001));
            items.add(Backend.object("rule_id", 1, "name", "Phone B2 with a free fan",
                    "description", "Buy a Phone B2 128GB and get a Standing fan S1 free.",
                    "to_date", endsAt, "buy_x_get_y", Backend.object("product_x", productX, "product_y", productY)));
        }
        return Backend.object("items", items, "isLastPage", true);
    }

    /** A product as Magento lists it: with Magento's own options instead of the gateway's, with its stock. */
    private JsonObject magentoProduct(JsonObject product) {
        JsonObject copy = product.deepCopy();
        copy.remove("option");
        copy.remove("option_matrix");
        JsonObject own = magentoOptions.get(product.get("id").getAsLong());
        if (own != null) {
            copy.add("option", own.get("option").deepCopy());
            copy.add("option_matrix", own.get("option_matrix").deepCopy());
        }
        int inStock = 0;
        for (Map.Entry<String, Integer> entry : stock.entrySet()) {
            if (entry.getKey().startsWith(product.get("sku").getAsString())) {
                inStock += entry.getValue();
            }
        }
        copy.add("quantity_and_stock_status", Backend.object("is_in_stock", inStock > 0, "qty", inStock));
        copy.add("medias", medias(product));
        return copy;
    }

    /**
     * Magento's product search: "ids:N" finds one product, "_all_" everything, other text matches
     * names; categoryId and priceFrom/priceTo narrow it.
     */
    private JsonArray magentoSearch(JsonObject request) {
        String keyword = Backend.string(request, "keyword");
        String categoryId = Backend.string(request, "categoryId");
        long priceFrom = longOf(request, "priceFrom");
        long priceTo = longOf(request, "priceTo");
        String text = keyword == null || keyword.trim().equals("_all_") ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        synchronized (mobileGateway) {
            for (JsonElement element : config.products) {
                JsonObject product = element.getAsJsonObject();
                double price = product.get("price").getAsDouble();
                boolean matches = text.startsWith("ids:") ? text.substring(4).trim().equals(product.get("id").getAsString())
                        : product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text);
                if (matches && (Backend.isEmpty(categoryId) || categoryId.equals(product.get("category_id").getAsString()))
                        && (priceFrom <= 0 || price >= priceFrom) && (priceTo <= 0 || price <= priceTo)) {
                    JsonObject copy = magentoProduct(product);
                    copy.addProperty("org_price", price);
                    found.add(copy);
                }
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(page(found, "products", longOf(request, "pageNum"), longOf(request, "pageSize")));
        return answer;
    }

    /**
     * The category tree under the root (1, or a category id), as Magento's "icare/category" answers it.
     * Asked for 1, it answers the store's root category (id 2, the one category under 1) with the
     * categories under it (level 2), the shape the app's category cache and product filter expect.
     */
    private JsonObject magentoCategory(String rootCategoryId) {
        long root = Backend.isEmpty(rootCategoryId) ? 1 : Long.parseLong(rootCategoryId.trim());
        JsonArray children = new JsonArray();
        for (JsonElement element : config.categories) {
            JsonObject category = element.getAsJsonObject();
            if (root == 1) {
                children.add(Backend.object("id", category.get("id").getAsLong(), "parent_id", 2, "name", category.get("name").getAsString(),
                        "level", category.get("level").getAsInt() + 1, "image_url", "", "children_data", new JsonArray()));
            }
        }
        JsonObject category = root == 1 ? null : category(root);
        return Backend.object("id", root == 1 ? 2 : root, "parent_id", root == 1 ? 1 : 0, "name", category != null ? category.get("name").getAsString() : "All products",
                "level", category != null ? category.get("level").getAsInt() : 1, "image_url", "", "children_data", children);
    }

    // filter and delivery

    /** The product filter's price bounds for Vietnam, in the client params the app loads. */
    private void addFilterAndDeliveryCalls() {
        JsonArray bounds = new JsonArray();
        bounds.add(500000L);
        bounds.add(10000000L);
        JsonArray prices = new JsonArray();
        prices.add(Backend.object("country", "vn", "value", bounds));
        config.clientParams.add("product_value_min_to_max", prices);
        magento.putVariable("mobile_client_params", Backend.GSON.toJson(config.clientParams));
    }

    /** The customer saves an address in his Magento address book (on the website); its address id. */
    public long saveAddress(long customerId, String firstName, String lastName, String telephone, String street, String district, String city) {
        synchronized (mobileGateway) {
            JsonObject address = Backend.object("address_id", String.valueOf(nextAddressId++), "firstname", firstName, "lastname", lastName,
                    "telephone", telephone, "street", street, "district", district, "city", city, "default_shipping", false);
            addresses.computeIfAbsent(customerId, id -> new ArrayList<>()).add(address);
            return address.get("address_id").getAsLong();
        }
    }

    /** One page of products as Magento lists them: best sellers (most reviewed first) or the newest (highest id first). */
    private JsonArray magentoProducts(boolean newest) {
        synchronized (mobileGateway) {
            return magentoProductsLocked(newest);
        }
    }

    private JsonArray magentoProductsLocked(boolean newest) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : config.products) {
            JsonObject product = magentoProduct(element.getAsJsonObject());
            product.addProperty("org_price", product.get("price").getAsDouble());
            items.add(product);
        }
        items.sort((a, b) -> newest ? Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong())
                : Integer.compare(reviews.getOrDefault(b.get("id").getAsLong(), new ArrayList<>()).size(),
                reviews.getOrDefault(a.get("id").getAsLong(), new ArrayList<>()).size()));
        JsonArray answer = new JsonArray();
        answer.add(page(items, "products", 1, 20));
        return answer;
    }

    private JsonElement getCategory(Call call) {
        JsonArray children = new JsonArray();
        for (JsonElement element : config.categories) {
            JsonObject category = element.getAsJsonObject();
            children.add(Backend.object("id", category.get("id").getAsLong(), "name", category.get("name").getAsString(),
                    "image_url", "", "children_data", new JsonArray()));
        }
        return Backend.object("id", 1, "name", "All products", "image_url", "", "children_data", children);
    }

    private JsonObject listItem(JsonObject product) {
        long id = product.get("id").getAsLong();
        List<JsonObject> productReviews = reviews.getOrDefault(id, new ArrayList<>());
        return Backend.object("id", id, "name", product.get("name").getAsString(), "sku", product.get("sku").getAsString(),
                "price", product.get("price").getAsDouble(), "org_price", product.get("price").getAsDouble(), "image", product.get("image").getAsString(),
                "min_installment", Math.ceil(product.get("price").getAsDouble() / 12), "total_review", productReviews.size(),
                "avg_rating", averageRating(productReviews), "new_product", false, "is_promotion_buy_x_get_y", false);
    }

    private static double averageRating(List<JsonObject> productReviews) {
        if (productReviews.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (JsonObject review : productReviews) {
            sum += review.getAsJsonArray("rating_votes").get(0).getAsJsonObject().get("value").getAsInt();
        }
        return Math.round(sum / productReviews.size() * 10) / 10.0;
    }

    private JsonElement searchProducts(Call call) {
        JsonObject param = call.body.has("searchParam") ? call.body.getAsJsonObject("searchParam") : new JsonObject();
        String keyword = Backend.string(param, "keyword");
        String categoryId = Backend.string(param, "categoryId");
        long priceFrom = longOf(param, "priceFrom");
        long priceTo = longOf(param, "priceTo");
        String text = keyword == null || keyword.trim().equals("_all_") ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : config.products) {
            JsonObject product = element.getAsJsonObject();
            double price = product.get("price").getAsDouble();
            if (!text.isEmpty() && !product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            if (!Backend.isEmpty(categoryId) && !categoryId.equals(product.get("category_id").getAsString())) {
                continue;
            }
            if ((priceFrom > 0 && price < priceFrom) || (priceTo > 0 && price > priceTo)) {
                continue;
            }
            found.add(listItem(product));
        }
        return page(found, "products", longOf(param, "pageNum"), longOf(param, "pageSize"));
    }

    private static JsonObject page(List<JsonObject> items, String name, long pageNum, long pageSize) {
        long size = pageSize > 0 ? pageSize : 20;
        long from = (Math.max(pageNum, 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (long i = from; i < Math.min(items.size(), from + size); i++) {
            page.add(items.get((int) i));
        }
        return Backend.object(name, page, "isLastPage", from + size >= items.size(), "total", items.size());
    }

    private static long longOf(JsonObject object, String name) {
        String value = Backend.string(object, name);
        try {
            return Backend.isEmpty(value) ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonElement getProductDetail(Call call) {
        JsonObject product = product(longOf(call.body, "productId"));
        if (product == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The product was not found");
        }
        JsonObject detail = product.deepCopy();
        detail.addProperty("org_price", product.get("price").getAsDouble());
        detail.addProperty("avg_rating", averageRating(reviews.getOrDefault(product.get("id").getAsLong(), new ArrayList<>())));
        int inStock = 0;
        for (Map.Entry<String, Integer> entry : stock.entrySet()) {
            if (entry.getKey().startsWith(product.get("sku").getAsString())) {
                inStock += entry.getValue();
            }
        }
        detail.add("quantity_and_stock_status", Backend.object("is_in_stock", inStock > 0, "qty", inStock));
        detail.add("medias", medias(product));
        return detail;
    }

    /** Every product, the most reviewed first. */
    private JsonElement getBestSeller(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : config.products) {
            items.add(listItem(element.getAsJsonObject()));
        }
        items.sort((a, b) -> Double.compare(b.get("total_review").getAsDouble(), a.get("total_review").getAsDouble()));
        return page(items, "products", 1, 20);
    }

    private JsonElement getProductReview(Call call) {
        long productId = longOf(call.body, "productId");
        long orderId = longOf(call.body, "orderId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject review : reviews.getOrDefault(productId, new ArrayList<>())) {
            if (orderId <= 0 || orderId == review.get("order_id").getAsLong()) {
                found.add(review);
            }
        }
        long pageNum = Math.max(longOf(call.body, "pageNum"), 1);
        long pageSize = longOf(call.body, "pageSize") > 0 ? longOf(call.body, "pageSize") : 5;
        JsonObject page = page(found, "reviews", pageNum, pageSize);
        JsonObject counts = new JsonObject();
        for (int star = 1; star <= 5; star++) {
            int count = 0;
            for (JsonObject review : found) {
                count += review.getAsJsonArray("rating_votes").get(0).getAsJsonObject().get("value").getAsInt() == star ? 1 : 0;
            }
            counts.addProperty(String.valueOf(star), count);
        }
        return Backend.object("count", found.size(), "avg_rating_percent", averageRating(found) * 20,
                "reviews", page.get("reviews"), "rating_count", counts,
                "pagination", Backend.object("totalItem", found.size(), "limitSize", pageSize, "currentPage", pageNum));
    }

    private JsonElement reviewProduct(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        long productId = longOf(call.body, "productId");
        if (product(productId) == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The product was not found");
        }
        int rating = (int) longOf(call.body, "ratingValue");
        if (rating < 1 || rating > 5) {
            throw MobileGatewayBackend.invalid("ratingValue", "Rating must be from 1 to 5 stars");
        }
        long orderId = longOf(call.body, "order_id");
        if (orderId > 0) {
            JsonObject order = null;
            for (JsonObject candidate : orders.values()) {
                if (candidate.get("entity_id").getAsLong() == orderId && candidate.get("customer_id").getAsLong() == customer.id) {
                    order = candidate;
                }
            }
            if (order == null) {
                throw new Failure(MobileGatewayBackend.NOT_FOUND, "The order was not found");
            }
            if (!"delivered".equals(order.get("status").getAsString()) && !"complete".equals(order.get("status").getAsString())) {
                throw new Failure(MobileGatewayBackend.VALIDATION_ERROR, "An order can be reviewed once it is delivered");
            }
        }
        String reviewId = String.valueOf(nextReviewId++);
        JsonArray votes = new JsonArray();
        votes.add(Backend.object("vote_id", reviewId, "review_id", reviewId, "value", rating, "percent", String.valueOf(rating * 20),
                "rating_code", "Quality", "entity_pk_value", String.valueOf(productId)));
        JsonObject review = Backend.object("review_id", reviewId, "created_at", System.currentTimeMillis(),
                "title", call.string("title"), "detail", call.string("detail"), "nickname", customer.fullName,
                "customer_id", customer.id, "order_id", orderId,
                "entity_pk_value", String.valueOf(productId), "status_id", "1", "rating_votes", votes);
        reviews.computeIfAbsent(productId, id -> new ArrayList<>()).add(0, review);
        return null;
    }

    private JsonElement refreshCustomer(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        boolean approved = isApproved(customer);
        boolean inReview = isInReview(customer);
        JsonArray shipping = new JsonArray();
        for (JsonObject address : addresses.getOrDefault(customer.id, new ArrayList<>())) {
            if (address.get("default_shipping").getAsBoolean()) {
                shipping.add(address.deepCopy());
            }
        }
        return Backend.object("customer", Backend.object("full_name", customer.fullName, "telephone", customer.phone,
                "email", customer.email, "social_id", customer.socialId, "is_active", approved ? 1 : 0,
                "store_id", customer.storeId, "country_code", "vn", "currency_code", "VND",
                "credit_limit", String.valueOf((long) availableCredit(customer)), "due_limit", String.valueOf((long) (approved || inReview ? DUE_LIMIT : 0)),
                "defaultShippingAddress", shipping));
    }

    // ---------------------------------------------------------------------------------------
    // places, addresses and centres

    private void addPlaces() {
        // The app shows a place as its type followed by its name ("District 1", "Ward Ben Nghe").
        provinces.add(Backend.object("id", 79, "name", "Ho Chi Minh City", "value", "79", "typeName", "", "status", 1));
        provinces.add(Backend.object("id", 1, "name", "Ha Noi", "value", "1", "typeName", "", "status", 1));
        JsonArray hcm = new JsonArray();
        hcm.add(Backend.object("id", 760, "name", "1", "value", "760", "typeName", "District", "status", 1, "cityId", "79"));
        hcm.add(Backend.object("id", 769, "name", "Thu Duc", "value", "769", "typeName", "City", "status", 1, "cityId", "79"));
        districts.put("79", hcm);
        JsonArray hn = new JsonArray();
        hn.add(Backend.object("id", 1, "name", "Ba Dinh", "value", "1", "typeName", "District", "status", 1, "cityId", "1"));
        districts.put("1", hn);
        JsonArray d1 = new JsonArray();
        d1.add(Backend.object("id", 26734, "name", "Ben Nghe", "value", "26734", "typeName", "Ward", "status", 1));
        d1.add(Backend.object("id", 26737, "name", "Ben Thanh", "value", "26737", "typeName", "Ward", "status", 1));
        wards.put("760", d1);
        JsonArray td = new JsonArray();
        td.add(Backend.object("id", 26800, "name", "Linh Trung", "value", "26800", "typeName", "Ward", "status", 1));
        wards.put("769", td);
        JsonArray bd = new JsonArray();
        bd.add(Backend.object("id", 1, "name", "Phuc Xa", "value", "1", "typeName", "Ward", "status", 1));
        wards.put("1", bd);

        centers.add(center("501", "MOVI Center District 1", "12 Le Loi", "District 1", "Ho Chi Minh City", "10.7769", "106.7009"));
        centers.add(center("502", "MOVI Center Thu Duc", "5 Vo Van Ngan", "Thu Duc", "Ho Chi Minh City", "10.8494", "106.7537"));
        centers.add(center("503", "MOVI Center Ba Dinh", "8 Doi Can", "Ba Dinh", "Ha Noi", "21.0341", "105.8372"));
    }

    private static JsonObject center(String id, String name, String street, String district, String city, String lat, String lng) {
        return Backend.object("icare_id", id, "icare_center_type", "center", "store_id", city.equals("Ha Noi") ? "3" : "2", "website_id", "1",
                "address_id", id, "street", street, "telephone", "1900 0000", "company", name, "district", district,
                "district_id", "", "city", city, "postcode", "", "full_name", name, "country", "Vietnam", "country_code", "vn",
                "is_icare_factory", "0", "organization_id", "", "gmap_lat", lat, "gmap_lng", lng, "is_free_factory_delivery", 0);
    }

    /** The centres of a country (website), as Magento's "icare/center/list" answers. */
    private JsonArray iCareCenters(String websiteId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : centers) {
            JsonObject center = element.getAsJsonObject();
            if (websiteId == null || websiteId.equals(center.get("website_id").getAsString())) {
                list.add(Backend.object("address_id", center.get("address_id").getAsLong(), "full_name", center.get("full_name").getAsString(),
                        "street", center.get("street").getAsString(), "city", center.get("city").getAsString(),
                        "telephone", center.get("telephone").getAsString(), "organization_id", 0,
                        "gmap_lat", Double.parseDouble(center.get("gmap_lat").getAsString()),
                        "gmap_lng", Double.parseDouble(center.get("gmap_lng").getAsString()),
                        "is_icare_factory", false, "is_free_factory_delivery", 0));
            }
        }
        return list;
    }

    private static JsonArray listOf(Map<String, JsonArray> lists, String id) {
        JsonArray list = id != null ? lists.get(id.trim()) : null;
        return list != null ? list.deepCopy() : new JsonArray();
    }

    private JsonElement getListAddressCustomer(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        JsonArray list = new JsonArray();
        for (JsonObject address : addresses.getOrDefault(customer.id, new ArrayList<>())) {
            list.add(address.deepCopy());
        }
        return Backend.object("list", list);
    }

    private JsonElement createCustomerAddress(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        JsonObject value = call.body.has("addressValue") ? call.body.getAsJsonObject("addressValue") : new JsonObject();
        for (String[] field : new String[][]{{"firstname", "Name"}, {"telephone", "Phone number"}, {"city", "Province"},
                {"district", "District"}, {"street", "Street"}}) {
            if (Backend.isEmpty(Backend.string(value, field[0]))) {
                throw MobileGatewayBackend.invalid(field[0], field[1] + " is required");
            }
        }
        List<JsonObject> book = addresses.computeIfAbsent(customer.id, id -> new ArrayList<>());
        String addressId = Backend.string(value, "address_id");
        JsonObject address = null;
        for (JsonObject existing : book) {
            if (existing.get("address_id").getAsString().equals(addressId)) {
                address = existing;
            }
        }
        if (address == null) {
            if (!Backend.isEmpty(addressId)) {
                throw new Failure(MobileGatewayBackend.NOT_FOUND, "The address was not found");
            }
            address = new JsonObject();
            address.addProperty("address_id", String.valueOf(nextAddressId++));
            book.add(address);
        }
        boolean isDefault = book.size() == 1 || "true".equals(Backend.string(value, "default_shipping"));
        if (isDefault) {
            for (JsonObject other : book) {
                other.addProperty("default_shipping", false);
            }
        }
        for (String field : new String[]{"firstname", "lastname", "telephone", "street", "ward", "district", "city"}) {
            address.addProperty(field, Backend.string(value, field));
        }
        address.addProperty("default_shipping", isDefault);
        return address.deepCopy();
    }

    private JsonObject centerOfCity(String city) {
        for (JsonElement element : centers) {
            if (city != null && element.getAsJsonObject().get("city").getAsString().equalsIgnoreCase(city.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement checkCustomerAddress(Call call) {
        JsonObject center = centerOfCity(MobileGatewayBackend.required(call, "city", "Province"));
        return Backend.object("address_id", center != null ? center.get("address_id").getAsString() : "",
                "is_not_exist_icare_center", center != null ? "0" : "1");
    }

    private JsonObject centerById(String addressId) {
        for (JsonElement element : centers) {
            if (element.getAsJsonObject().get("address_id").getAsString().equals(addressId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // orders

    private static boolean isApproved(Customer customer) {
        return customer.form != null && MobileGatewayBackend.FORM_APPROVED.equals(customer.form.state);
    }

    private static boolean isInReview(Customer customer) {
        return customer.form != null && MobileGatewayBackend.FORM_PROCESSING.equals(customer.form.state);
    }

    /**
     * An approved customer's credit limit minus the orders that are not canceled; a customer whose
     * form is in review pre-orders against the limit approval gives; 0 for the others.
     */
    private double availableCredit(Customer customer) {
        if (!isApproved(customer) && !isInReview(customer)) {
            return 0;
        }
        double used = 0;
        for (JsonObject order : orders.values()) {
            if (order.get("customer_id").getAsLong() == customer.id && !"canceled".equals(order.get("status").getAsString())) {
                used += order.get("financed_amount").getAsDouble();
            }
        }
        return CREDIT_LIMIT - used;
    }

    /**
     * Prices the order of CALCULATE_CD_ORDER with its voucher; CREATE_CD_ORDER also places it and
     * sends the OTP that confirms it (AuthorizeByOTPActivity, type ORDER, the order number as its
     * transaction id). A pre-order was confirmed by its own OTP (type PRE_ORDER, its transaction id
     * sent with it) before it was placed, and is kept as a pre-order.
     */
    private JsonElement calculate(Call call, boolean place) {
        Customer customer = mobileGateway.signedIn(call);
        JsonObject params = call.body.has("orderParamsInfo") ? call.body.getAsJsonObject("orderParamsInfo") : new JsonObject();
        boolean preOrder = place && "true".equals(Backend.string(params, "isPreOrder"));
        if (preOrder) {
            mobileGateway.useConfirmedOtp("PRE_ORDER", Backend.string(params, "transaction_id"), customer);
        }
        String couponCode = Backend.string(params, "couponCode");
        double discount = couponDiscount(couponCode);
        JsonObject priced = withCoupon(priceOrder(customer.id, customer.fullName, customer.phone, availableCredit(customer), params, place, false),
                couponCode, discount, place);
        if (preOrder) {
            orders.get(priced.get("increment_id").getAsString()).addProperty("pre_order", true);
        } else if (place) {
            mobileGateway.openOtp("ORDER", priced.get("increment_id").getAsString(), customer);
        }
        return priced;
    }

    /**
     * Prices an order for a customer and, when place is set, places it. A Magento order (the old
     * iCare order form) lists its items as Magento products and has a delivery date.
     */
    private JsonObject priceOrder(long customerId, String fullName, String phone, double credit, JsonObject params,
                                  boolean place, boolean magentoOrder) {
        JsonObject product = product(longOf(params, "itemId"));
        if (product == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The product was not found");
        }
        JsonObject matrix = selectedMatrix(magentoOrder ? magentoProduct(product) : product, params.getAsJsonArray("optionValues"));
        String sku = matrix != null ? matrix.get("sku").getAsString() : product.get("sku").getAsString();
        int qty = Math.max((int) longOf(params, "qty"), 1);
        if (stock.getOrDefault(sku, 0) < qty) {
            throw new Failure(OUT_OF_STOCK, "This option of " + product.get("name").getAsString() + " is out of stock");
        }
        double price = matrix != null ? matrix.get("price").getAsDouble() : product.get("price").getAsDouble();
        double subtotal = price * qty;
        double downPayment = Math.min(longOf(params, "savingAmount"), subtotal);
        int months = (int) longOf(params, "itemInstallment");
        int tenor = (months > 0 ? months : 12) + (int) longOf(params, "extraMonths");
        double shipping = longOf(params, "shippingMethod") == 2 ? 30000 : 0;
        // Fees: a percentage of the price for extra months, the product's admin fee, and its
        // insurance when asked for.
        double extraFee = 0;
        for (JsonElement extra : product.getAsJsonArray("extra_installment_info")) {
            if (longOf(params, "extraMonths") > 0 && longOf(extra.getAsJsonObject(), "month") == longOf(params, "extraMonths")) {
                extraFee = Math.ceil(subtotal * extra.getAsJsonObject().get("additional_fee_percent").getAsDouble() / 100);
            }
        }
        double adminFee = longOf(product, "admin_fee");
        double insuranceFee = "true".equals(Backend.string(params, "isInsurance")) ? longOf(matrix != null ? matrix : product, "insurance_amount") * qty : 0;
        double fees = extraFee + adminFee + insuranceFee;
        double grandTotal = subtotal + shipping + fees;
        double financed = grandTotal - downPayment;
        if (financed > credit) {
            throw new Failure(OVER_CREDIT_LIMIT, "The order exceeds your available credit limit");
        }
        if (!place) {
            JsonObject summary = Backend.object("cart_id", nextCartId++, "message", "", "estimated_delivery_time", deliveryTime(magentoOrder),
                    "extra_months", (int) longOf(params, "extraMonths"), "extra_fee", extraFee, "debit_service_fee", 0,
                    "insurance_fee", String.valueOf((long) insuranceFee), "admin_fee", (long) adminFee, "subtotal_with_discount", subtotal,
                    "shipping_amount", String.valueOf((long) shipping), "discount_amount", 0, "tax_amount", 0,
                    "grand_total", grandTotal, "original_total", grandTotal, "discount_price", 0, "fee_total", shipping + fees,
                    "coupon_code", "", "base_grand_total", grandTotal);
            String addressId = Backend.string(params, "customerAddressId");
            summary.addProperty("customer_address_id", Backend.isEmpty(addressId) ? 0 : longOf(params, "customerAddressId"));
            return summary;
        }
        stock.put(sku, stock.get(sku) - qty);
        long id = nextOrderId++;
        String incrementId = String.valueOf(nextIncrementId++);
        long now = System.currentTimeMillis() / 1000;
        JsonObject item = magentoOrder ? magentoProduct(product) : product.deepCopy();
        if (matrix != null) {
            item.addProperty("price", price);
            item.addProperty("sku", sku);
            item.add("option_matrix", new JsonArray());
            item.getAsJsonArray("option_matrix").add(matrix.deepCopy());
        }
        if (matrix != null && magentoOrder) {
            // Magento's order item lists each option with just the value bought.
            for (JsonElement option : item.getAsJsonArray("option")) {
                String chosen = matrix.getAsJsonObject("option_values").get(option.getAsJsonObject().get("option_id").getAsString()).getAsString();
                JsonArray values = new JsonArray();
                for (JsonElement value : option.getAsJsonObject().getAsJsonArray("values")) {
                    if (value.getAsJsonObject().get("option_type_id").getAsString().equals(chosen)) {
                        values.add(value);
                    }
                }
                option.getAsJsonObject().add("values", values);
            }
        }
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject order = Backend.object("entity_id", id, "increment_id", incrementId, "status", "pending",
                "created_at", now, "updated_at", now, "customer_id", customerId, "user_id", customerId, "fullname", fullName,
                "firstname", fullName, "lastname", "", "telephone", phone,
                "grand_total", grandTotal, "subtotal", subtotal, "shipping_amount", shipping, "original_price", grandTotal,
                "saving_account_amount", downPayment, "discount_amount", 0, "tax_amount", 0, "tenor", tenor,
                "extra_fee", extraFee, "admin_fee", adminFee, "insurance_fee", insuranceFee,
                "no_of_installment", tenor, "extra_months", String.valueOf(longOf(params, "extraMonths")),
                "order_type", ORDER_TYPE_BNPL, "loan_id", 0, "estimated_delivery_time", deliveryTime(magentoOrder),
                "sale_items", items, "financed_amount", financed);
        String centerId = Backend.string(params, "addressIcareId");
        JsonObject center = centerById(centerId == null ? "" : centerId);
        if (center != null) {
            order.add("icare_info", Backend.object("full_name", center.get("full_name").getAsString(),
                    "telephone", center.get("telephone").getAsString(), "street", center.get("street").getAsString(),
                    "district", center.get("district").getAsString(), "city", center.get("city").getAsString()));
        }
        for (JsonObject address : addresses.getOrDefault(customerId, new ArrayList<>())) {
            if (address.get("address_id").getAsString().equals(Backend.string(params, "customerAddressId"))) {
                order.add("shipping_info", Backend.object("address_id", address.get("address_id").getAsLong(),
                        "first_name", Backend.string(address, "firstname"), "last_name", Backend.string(address, "lastname"),
                        "telephone", Backend.string(address, "telephone"), "street", Backend.string(address, "street"),
                        "district", Backend.string(address, "district"), "region", Backend.string(address, "city"),
                        "country_id", "VN", "customer_id", customerId));
            }
        }
        JsonArray history = new JsonArray();
        history.add(Backend.object("id", 1, "order_id", id, "status", "pending", "date", now));
        order.add("history", history);
        orders.put(incrementId, order);
        return Backend.object("order_id", String.valueOf(id), "increment_id", incrementId);
    }

    /** The option combination whose values are all those chosen; null for a product without options. */
    private static JsonObject selectedMatrix(JsonObject product, JsonArray chosen) {
        JsonArray matrices = product.getAsJsonArray("option_matrix");
        if (matrices == null || matrices.size() == 0) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        if (chosen != null) {
            for (JsonElement element : chosen) {
                values.put(Backend.string(element.getAsJsonObject(), "optionId"), Backend.string(element.getAsJsonObject(), "optionValue"));
            }
        }
        for (JsonElement element : matrices) {
            JsonObject matrix = element.getAsJsonObject();
            boolean all = true;
            for (Map.Entry<String, JsonElement> value : matrix.getAsJsonObject("option_values").entrySet()) {
                all &= value.getValue().getAsString().equals(values.get(value.getKey()));
            }
            if (all) {
                return matrix;
            }
        }
        throw MobileGatewayBackend.invalid("optionValues", "Please choose the options of " + product.get("name").getAsString());
    }

    private static JsonObject view(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("history");
        copy.remove("financed_amount");
        return copy;
    }

    private JsonElement getOrderList(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        long orderType = longOf(call.body, "orderType");
        String status = call.string("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("customer_id").getAsLong() != customer.id
                    || (orderType > 0 && order.get("order_type").getAsLong() != orderType)
                    || (!Backend.isEmpty(status) && !status.equals(order.get("status").getAsString()))) {
                continue;
            }
            found.add(0, view(order));
        }
        return page(found, "orders", longOf(call.body, "pageNum"), longOf(call.body, "pageSize"));
    }

    private JsonObject ownOrder(Customer customer, String incrementId) {
        JsonObject order = incrementId != null ? orders.get(incrementId.trim()) : null;
        if (order == null || order.get("customer_id").getAsLong() != customer.id) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The order was not found");
        }
        return order;
    }

    private JsonElement getOrderDetail(Call call) {
        return view(ownOrder(mobileGateway.signedIn(call), call.string("orderNumber")));
    }

    private JsonElement getOrderStatusHistory(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        long orderId = longOf(call.body, "orderId");
        for (JsonObject order : orders.values()) {
            if (order.get("entity_id").getAsLong() == orderId && order.get("customer_id").getAsLong() == customer.id) {
                return order.getAsJsonArray("history").deepCopy();
            }
        }
        throw new Failure(MobileGatewayBackend.NOT_FOUND, "The order was not found");
    }

    private JsonElement verifyPinCode(Call call) {
        Customer customer = mobileGateway.signedIn(call);
        if (!customer.hasPassword(MobileGatewayBackend.required(call, "pinCode", "Password"))) {
            throw new Failure(MobileGatewayBackend.WRONG_CREDENTIALS, "The password is incorrect");
        }
        return null;
    }

    /** Cancels a pending order: its stock and credit come back. False when it cannot be canceled. */
    private boolean cancel(String incrementId, String note) {
        JsonObject order = orders.get(incrementId);
        if (order == null || !"pending".equals(order.get("status").getAsString())) {
            return false;
        }
        order.addProperty("status", "canceled");
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("updated_at", now);
        JsonObject item = order.getAsJsonArray("sale_items").get(0).getAsJsonObject();
        stock.merge(item.get("sku").getAsString(), 1, Integer::sum);
        JsonArray history = order.getAsJsonArray("history");
        JsonObject entry = Backend.object("id", history.size() + 1, "order_id", order.get("entity_id").getAsLong(),
                "status", "canceled", "date", now);
        if (!Backend.isEmpty(note)) {
            JsonArray reasons = new JsonArray();
            reasons.add(note);
            entry.add("failed_reason", reasons);
        }
        history.add(entry);
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // product page and order views

    /** The back office links a placed order to the loan disbursed for it (FinanceCalls.disburseLoan). */
    public void setOrderLoan(String incrementId, long loanId) {
        synchronized (mobileGateway) {
            orders.get(incrementId).addProperty("loan_id", loanId);
        }
    }

    /** The same, the order then naming the member's core-banking client the loan was disbursed to. */
    public void setOrderLoan(String incrementId, long loanId, long clientId) {
        synchronized (mobileGateway) {
            setOrderLoan(incrementId, loanId);
            orders.get(incrementId).addProperty("client_id", clientId);
        }
    }

    /** A product's photo, and for the phone B2 a video too, on the server's media path. */
    private JsonArray medias(JsonObject product) {
        String sku = product.get("sku").getAsString().toLowerCase(Locale.ROOT);
        JsonArray medias = new JsonArray();
        String picture = product.get("image").getAsString();
        medias.add(Backend.object("value_id", product.get("id").getAsLong() * 10 + 1, "media_type", "image",
                "thumb", picture, "url", picture));
        if (product.get("id").getAsLong() == 1002) {
            medias.add(Backend.object("value_id", product.get("id").getAsLong() * 10 + 2, "media_type", "external-video",
                    "thumb", picture, "url", config.baseUrl + "media/" + sku + ".mp4"));
        }
        return medias;
    }

    /** An order placed the given number of days ago (its creation and last change move back). */
    public void backdateOrder(String incrementId, int days) {
        synchronized (mobileGateway) {
            JsonObject order = orders.get(incrementId);
            order.addProperty("created_at", order.get("created_at").getAsLong() - days * 24 * 3600L);
            order.addProperty("updated_at", order.get("updated_at").getAsLong() - days * 24 * 3600L);
        }
    }

    // ---------------------------------------------------------------------------------------
    // the old Magento order flow (CreateOrderActivity, OrderSummaryActivity, MyOrderFragment, ...)

    /**
     * The Magento order calls. The customer is the Magento customer id the app sends; his credit
     * limit is used up by the orders that are not canceled. Orders are the gateway's state, so
     * they are read and changed under its lock.
     */
    private void addMagentoOrderCalls() {
        magento.routes.add("POST", "icare/order/calculate", (exchange, params) ->
                magentoPrice(exchange, Backend.readJsonObject(exchange), false));
        magento.routes.add("POST", "icare/order/add", (exchange, params) ->
                magentoPrice(exchange, Backend.readJsonObject(exchange), true));
        magento.routes.add("GET", "icare/order/detail/{increment_id}", (exchange, params) -> {
            JsonArray answer = new JsonArray();
            synchronized (mobileGateway) {
                JsonObject order = orders.get(params.get("increment_id"));
                if (order != null) {
                    answer.add(view(order));
                }
            }
            Backend.sendJson(exchange, answer.size() > 0 ? 200 : 404,
                    answer.size() > 0 ? answer : Backend.object("message", "The order does not exist"));
        });
        magento.routes.add("POST", "icare/order/customer/list", (exchange, params) -> {
            JsonObject request = Backend.readJsonObject(exchange);
            long customerId = longOf(request, "customerId");
            List<JsonObject> found = new ArrayList<>();
            synchronized (mobileGateway) {
                for (JsonObject order : orders.values()) {
                    if (order.get("customer_id").getAsLong() == customerId) {
                        found.add(0, view(order));
                    }
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(page(found, "orders", longOf(request, "pageNum"), longOf(request, "pageSize")));
            Backend.sendJson(exchange, 200, answer);
        });
        magento.routes.add("GET", "icare/order/history/{order_id}", (exchange, params) -> {
            JsonArray history = new JsonArray();
            synchronized (mobileGateway) {
                for (JsonObject order : orders.values()) {
                    if (order.get("entity_id").getAsString().equals(params.get("order_id"))) {
                        history = order.getAsJsonArray("history").deepCopy();
                    }
                }
            }
            Backend.sendJson(exchange, 200, history);
        });
        magento.routes.add("GET", "icare/customer/order/check/{customer_id}", (exchange, params) -> {
            int pending = 0;
            synchronized (mobileGateway) {
                for (JsonObject order : orders.values()) {
                    pending += order.get("customer_id").getAsString().equals(params.get("customer_id"))
                            && "pending".equals(order.get("status").getAsString()) ? 1 : 0;
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(Backend.object("has_records", pending > 0, "pending", pending));
            Backend.sendJson(exchange, 200, answer);
        });
        magento.routes.add("GET", "V1/icare/customer/id/{customer_id}/addressbook", (exchange, params) -> {
            JsonArray book = new JsonArray();
            long customerId = Long.parseLong(params.get("customer_id"));
            synchronized (mobileGateway) {
                Customer customer = mobileGateway.customer(customerId);
                for (JsonObject address : addresses.getOrDefault(customerId, new ArrayList<>())) {
                    book.add(Backend.object("address_id", address.get("address_id").getAsLong(),
                            "firstname", Backend.string(address, "firstname"), "lastname", Backend.string(address, "lastname"),
                            "telephone", Backend.string(address, "telephone"), "street", Backend.string(address, "street"),
                            "district", Backend.string(address, "district"), "city", Backend.string(address, "city"),
                            "social_id", customer.socialId,
                            "country_id", "VN", "customer_id", customerId));
                }
            }
            Backend.sendJson(exchange, 200, book);
        });
        magento.routes.add("POST", "icare/icarecenter", (exchange, params) -> {
            JsonObject center = centerOfCity(Backend.string(Backend.readJsonObject(exchange), "city"));
            JsonArray answer = new JsonArray();
            // Magento's address id is a number: 0 when no centre serves the city.
            answer.add(Backend.object("address_id", center != null ? center.get("address_id").getAsLong() : 0,
                    "is_not_exist_icare_center", center != null ? "0" : "1"));
            Backend.sendJson(exchange, 200, answer);
        });
        magento.routes.add("POST", "review/reviews/product", (exchange, params) -> {
            long productId = longOf(Backend.readJsonObject(exchange), "productId");
            List<JsonObject> found = new ArrayList<>();
            synchronized (mobileGateway) {
                // Reviews are kept with their date in milliseconds (the gateway's); Magento answers seconds.
                for (JsonObject review : reviews.getOrDefault(productId, new ArrayList<>())) {
                    JsonObject copy = review.deepCopy();
                    copy.addProperty("created_at", review.get("created_at").getAsLong() / 1000);
                    found.add(copy);
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(Backend.object("count", found.size(), "avg_rating_percent", (int) (averageRating(found) * 20),
                    "reviews", page(found, "reviews", 1, 20).get("reviews"),
                    "pagination", Backend.object("totalItem", found.size(), "limitSize", 20, "currentPage", 1)));
            Backend.sendJson(exchange, 200, answer);
        });
        magento.routes.add("POST", "review/post", (exchange, params) -> {
            JsonObject request = Backend.readJsonObject(exchange);
            long productId = longOf(request, "productId");
            int rating = (int) longOf(request, "ratingValue");
            String refusal = product(productId) == null ? "The product does not exist"
                    : rating < 1 || rating > 5 ? "Rating must be from 1 to 5 stars"
                    : Backend.isEmpty(Backend.string(request, "detail")) ? "The review is required" : null;
            if (refusal != null) {
                Backend.sendJson(exchange, 400, Backend.object("message", refusal));
                return;
            }
            synchronized (mobileGateway) {
                String reviewId = String.valueOf(nextReviewId++);
                JsonArray votes = new JsonArray();
                votes.add(Backend.object("vote_id", reviewId, "review_id", reviewId, "value", rating, "percent", String.valueOf(rating * 20),
                        "rating_code", "Quality", "entity_pk_value", String.valueOf(productId)));
                reviews.computeIfAbsent(productId, id -> new ArrayList<>()).add(0, Backend.object("review_id", reviewId,
                        "created_at", System.currentTimeMillis(), "title", Backend.string(request, "title"),
                        "detail", Backend.string(request, "detail"), "nickname", Backend.string(request, "nickname"),
                        "customer_id", longOf(request, "customer_id"), "order_id", longOf(request, "order_id"),
                        "entity_pk_value", String.valueOf(productId), "status_id", "1", "rating_votes", votes));
            }
            Backend.sendJson(exchange, 200, new JsonArray());
        });
        // FinanceCalls confirms its own orders on the same route; the shop's orders are confirmed here.
        Backend.Route financeConfirm = magento.routes.replace("POST", "icare/order/0/confirm", null);
        magento.routes.replace("POST", "icare/order/0/confirm", (exchange, params) -> {
            JsonArray answer = new JsonArray();
            synchronized (mobileGateway) {
                JsonObject order = orders.get(params.get("increment_id"));
                if (order != null) {
                    String pin = exchange.getRequestHeaders().getFirst("iCare-Pin");
                    if (pin == null || !pin.matches("\\d{4,6}")) {
                        Backend.sendJson(exchange, 400, Backend.object("message", "The PIN is invalid"));
                        return;
                    }
                    boolean pending = "pending".equals(order.get("status").getAsString());
                    if (pending) {
                        long now = System.currentTimeMillis() / 1000;
                        order.addProperty("status", "processing");
                        order.addProperty("updated_at", now);
                        JsonArray history = order.getAsJsonArray("history");
                        history.add(Backend.object("id", history.size() + 1, "order_id", order.get("entity_id").getAsLong(),
                                "status", "processing", "date", now));
                    }
                    answer.add(Backend.object("action", "confirm", "is_updated", pending,
                            "note", pending ? "" : "The order is " + order.get("status").getAsString()));
                }
            }
            if (answer.size() > 0) {
                Backend.sendJson(exchange, 200, answer);
            } else if (financeConfirm != null) {
                financeConfirm.handle(exchange, params);
            } else {
                Backend.sendJson(exchange, 404, Backend.object("message", "The order does not exist"));
            }
        });
    }

    /** "icare/order/calculate" and "icare/order/add": [order summary] or [{order_id, increment_id}]. */
    private void magentoPrice(com.sun.net.httpserver.HttpExchange exchange, JsonObject body, boolean place) throws java.io.IOException {
        JsonObject params = body != null && body.has("orderParamsInfo") ? body.getAsJsonObject("orderParamsInfo").deepCopy() : new JsonObject();
        // Magento sends the chosen options as {id, value}; the gateway's pricing reads {optionId, optionValue}.
        if (params.has("optionValues") && params.get("optionValues").isJsonArray()) {
            JsonArray chosen = new JsonArray();
            for (JsonElement element : params.getAsJsonArray("optionValues")) {
                chosen.add(Backend.object("optionId", Backend.string(element.getAsJsonObject(), "id"),
                        "optionValue", Backend.string(element.getAsJsonObject(), "value")));
            }
            params.add("optionValues", chosen);
        }
        if (longOf(params, "itemInstallment") > 0) {
            // The installment id is its month count.
            params.addProperty("itemInstallment", longOf(params, "itemInstallment"));
        }
        long customerId = longOf(params, "customerId");
        JsonElement answer;
        synchronized (mobileGateway) {
            try {
                if (customerId <= 0) {
                    throw new Failure(MobileGatewayBackend.NOT_FOUND, "The customer does not exist");
                }
                double discount = couponDiscount(Backend.string(params, "couponCode"));
                answer = withCoupon(priceOrder(customerId, "", "", magentoCredit(customerId), params, place, true),
                        Backend.string(params, "couponCode"), discount, place);
            } catch (Failure failure) {
                Backend.sendJson(exchange, 400, Backend.object("message", failure.getMessage()));
                return;
            }
        }
        JsonArray list = new JsonArray();
        list.add(answer);
        Backend.sendJson(exchange, 200, list);
    }

    /** The discount codes of both shops (Magento's and the gateway's) and what each takes off an order. */
    private static final Map<String, Double> COUPONS = Map.of("ICARE100K", 100000d, "MOVI200K", 200000d);

    /** What a discount code takes off an order: 0 without a code; an unknown code is refused. */
    private static double couponDiscount(String couponCode) {
        if (Backend.isEmpty(couponCode)) {
            return 0;
        }
        Double discount = COUPONS.get(couponCode.trim().toUpperCase(Locale.ROOT));
        if (discount == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The discount code " + couponCode + " is not valid");
        }
        return discount;
    }

    /** Takes a discount off a priced summary, or off the order just placed (its total and what it finances). */
    private JsonObject withCoupon(JsonObject priced, String couponCode, double discount, boolean place) {
        if (discount <= 0) {
            return priced;
        }
        JsonObject target = place ? orders.get(Backend.string(priced, "increment_id")) : priced;
        double grandTotal = target.get("grand_total").getAsDouble();
        discount = Math.min(discount, grandTotal);
        target.addProperty("grand_total", grandTotal - discount);
        target.addProperty("discount_amount", discount);
        String code = couponCode.trim().toUpperCase(Locale.ROOT);
        target.addProperty("coupon_code", code);
        if (place) {
            target.addProperty("financed_amount", target.get("financed_amount").getAsDouble() - discount);
        } else {
            target.addProperty("base_grand_total", grandTotal - discount);
            JsonArray discounts = new JsonArray();
            discounts.add(Backend.object("applied_code", code, "name", "Discount code " + code, "discount_amount", discount));
            target.add("discount_info", discounts);
        }
        return priced;
    }

    /** A Magento customer's credit limit minus his orders that are not canceled. */
    private double magentoCredit(long customerId) {
        double used = 0;
        for (JsonObject order : orders.values()) {
            if (order.get("customer_id").getAsLong() == customerId && !"canceled".equals(order.get("status").getAsString())) {
                used += order.get("financed_amount").getAsDouble();
            }
        }
        return CREDIT_LIMIT - used;
    }

    /** A MOVI order is delivered in 3 to 5 days: it is estimated at the latest of them. */
    private static String deliveryTime(boolean magentoOrder) {
        return java.time.LocalDate.now().plusDays(magentoOrder ? 3 : 5) + " 00:00:00";
    }

    /** Makes a customer an approved, active iCare member of an organization, as the B2B server answers him. */
    public void approveICareMember(long organizationId, long customerId, long icmId) {
        b2b.saveICareMember(organizationId, customerId, Backend.object("id", icmId, "organization_id", organizationId,
                "is_i_care_form_approved", 2, "is_active", 1));
    }

    /** Makes a customer an iCare member whose registration form is not yet approved. */
    public void registerICareMember(long organizationId, long customerId, long icmId) {
        b2b.saveICareMember(organizationId, customerId, Backend.object("id", icmId, "organization_id", organizationId,
                "is_i_care_form_approved", 0, "is_active", 1));
    }
}
