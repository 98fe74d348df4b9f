// Part of the stand-in for the company's servers (see BackendServer): their own configuration.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the servers hold before any user does anything: the settings they hand to the app (the
 * client params, with the addresses of B2B, Mifos and Gandalf on this same server), the
 * integration accounts, countries (websites) and stores, partner companies, the start-up
 * carousel, CMS pages, the onboarding packs and the product catalogue. Customers, members, orders
 * and the like are not here: they exist only once created through the servers' calls.
 */
final class ServerConfig {
    /** Base URL of the server, ending in "/". */
    final String baseUrl;

    /** Magento integration accounts: user name to password. */
    final Map<String, String> magentoAdmins = new LinkedHashMap<>();

    final JsonArray websites = new JsonArray();
    final JsonArray stores = new JsonArray();
    final JsonArray companies = new JsonArray();
    final JsonArray startupScreens = new JsonArray();
    /** Seconds between the carousel pages. */
    final int cyclingInterval = 5;
    /** CMS pages by category id. */
    final Map<Integer, JsonArray> cmsPages = new LinkedHashMap<>();
    final JsonArray onboardPacks = new JsonArray();
    final JsonArray categories = new JsonArray();
    final JsonArray products = new JsonArray();

    /** B2B OAuth clients, one per tenant (country code). */
    final List<JsonObject> b2bClients = new ArrayList<>();
    final String mifosUsername = "mobile_client";
    final String mifosPassword = "mifos-local-password";
    final String gandalfApplication = "movi-member";
    final String gandalfAuthorization = "Token gandalf-local-key";

    /** The params the app reads as ClientParams (Magento) and MoviClientParams (gateway). */
    final JsonObject clientParams;

    ServerConfig(String baseUrl) {
        this.baseUrl = baseUrl;

        magentoAdmins.put("api_user", "YOUR_TEST_PASSWORD");
        magentoAdmins.put("mobile_api", "YOUR_PRODUCTION_PASSWORD");

        // Magento lists its admin website and store first; the app drops them.
        websites.add(Backend.object("id", 0, "code", "admin", "name", "Admin", "default_group_id", 0));
        websites.add(Backend.object("id", 1, "code", "vn", "name", "Vietnam", "default_group_id", 2));
        websites.add(Backend.object("id", 2, "code", "kh", "name", "Cambodia", "default_group_id", 3));
        websites.add(Backend.object("id", 3, "code", "la", "name", "Laos", "default_group_id", 4));
        stores.add(store(0, "admin", "Admin", 0, "VND"));
        stores.add(store(1, "default", "Default Store View", 1, "VND"));
        stores.add(store(2, "vn_vi", "Ho Chi Minh City", 1, "VND"));
        stores.add(store(3, "vn_hn", "Ha Noi", 1, "VND"));
        stores.add(store(4, "kh_km", "Phnom Penh", 2, "KHR"));
        stores.add(store(5, "la_lo", "Vientiane", 3, "LAK"));

        companies.add(company(1, "Velvatec Garment Co.", "7001", 0, "Ha Noi", "hds"));
        companies.add(company(2, "Saigon Electronics Ltd.", "7002", 2, "Ho Chi Minh City", "hds"));
        // Its members' cash is lent by the bank "ocb", as term loans.
        companies.add(company(3, "Mekong Footwear JSC", "7003", 0, "Ho Chi Minh City", "ocb"));
        // The ride-hailing partner whose drivers also send a labour contract and a payslip.
        companies.add(company(4, "Grab Vietnam Co.", "7154689", 0, "Ho Chi Minh City", "hds"));

        startupScreens.add(startup("Shop now, pay later", "Buy what you need and pay in monthly installments.", 1));
        startupScreens.add(startup("Register in minutes", "Take a photo of your ID card and a selfie to open your account.", 2));
        startupScreens.add(startup("Track everything", "Follow your orders, installments and support tickets in one place.", 3));

        JsonArray legal = new JsonArray();
        legal.add(cmsPage("Terms and conditions", "terms_and_conditions_ecommerce",
                "<p>These terms govern the use of the MOVI member app and its installment purchases.</p>"));
        legal.add(cmsPage("Privacy policy", "privacy_policy_ecommerce",
                "<p>We keep your personal data to run your account and never sell it.</p>"));
        legal.add(cmsPage("Payment methods", "movi_payment_method",
                "<p>Installments are deducted from your salary or paid at a partner counter.</p>"));
        legal.add(cmsPage("Insurance fee", "insurance_fee_product_information_ecommerce",
                "<p>The insurance fee covers the product against breakdown during the installment period.</p>"));
        cmsPages.put(10, legal);

        JsonArray required = new JsonArray();
        required.add(Backend.object("label", "ID card", "description", "Front and back of your national ID card"));
        required.add(Backend.object("label", "Selfie", "description", "A photo of your face"));
        onboardPacks.add(Backend.object("packageCode", "ONBOARD_BASIC_STEP1", "packageName", "MOVI basic",
                "processTAT", "1 working day", "services", list("BNBL"), "requiredInfo", required));

        categories.add(Backend.object("id", 10, "name", "Phones", "level", 1));
        categories.add(Backend.object("id", 20, "name", "Home appliances", "level", 1));
        products.add(product(1001, "PHONE-A1", "Phone A1 64GB", 10, 3990000));
        products.add(product(1002, "PHONE-B2", "Phone B2 128GB", 10, 6490000));
        products.add(product(2001, "FAN-S1", "Standing fan S1", 20, 890000));
        products.add(product(2002, "RICE-C5", "Rice cooker C5", 20, 1250000));

        for (String tenant : new String[]{"vn", "kh", "la"}) {
            b2bClients.add(Backend.object("code", tenant, "username", "movi_" + tenant, "password", "b2b-" + tenant + "-password",
                    "clientId", "movi-member-" + tenant, "client_secret", "secret-" + tenant,
                    "api_domain", baseUrl + "b2b", "max_salary", 50000000));
        }

        clientParams = buildClientParams();
    }

    private JsonObject buildClientParams() {
        JsonArray b2bTokens = new JsonArray();
        for (JsonObject client : b2bClients) {
            b2bTokens.add(client.deepCopy());
        }
        JsonArray decisionTables = new JsonArray();
        decisionTables.add(Backend.object("country", "vn", "value", "credit_limit_vn", "happy_message_add_days", 3, "max_deposit", 20000000, "phone_prefix", "+84"));
        decisionTables.add(Backend.object("country", "kh", "value", "credit_limit_kh", "happy_message_add_days", 3, "max_deposit", 5000, "phone_prefix", "+855"));
        decisionTables.add(Backend.object("country", "la", "value", "credit_limit_la", "happy_message_add_days", 3, "max_deposit", 5000, "phone_prefix", "+856"));
        // Each legal document under the type and title that its caller in the app looks for (the
        // terms first: some callers search only the first entry of that type).
        String[][] documents = {
                {"terms_and_conditions", "Terms and conditions", "terms_and_conditions.pdf"},
                {"terms_and_conditions", "Chính sách bảo hành sản phẩm", "warranty_policy.pdf"},
                {"terms_and_conditions", "Chính sách giao nhận hàng hoá", "delivery_policy.pdf"},
                {"technology_contract", "Disbursement contract", "disbursement_contract.pdf"},
                {"vietjet_air_terms_and_conditions", "Điều Khoản và Điều Kiện mua Vé máy bay tại MOVI", "air_ticket_terms.pdf"},
                {"movi_payment_method", "Hình thức thanh toán qua Chương trình Phúc lợi MOVI", "movi_payment_method.pdf"}};
        Map<String, JsonArray> documentsByType = new LinkedHashMap<>();
        for (String[] document : documents) {
            documentsByType.computeIfAbsent(document[0], type -> new JsonArray()).add(Backend.object("title", document[1],
                    "download_url", baseUrl + "documents/" + document[2], "document_name", document[2], "md5_checksum", ""));
        }
        JsonArray legalDocuments = new JsonArray();
        documentsByType.forEach((type, data) -> legalDocuments.add(Backend.object("type", type, "data", data)));
        JsonArray storeList = new JsonArray();
        for (int i = 0; i < stores.size(); i++) {
            storeList.add(stores.get(i).deepCopy());
        }

        JsonObject params = new JsonObject();
        params.addProperty("title", "mobile_client_params");
        params.addProperty("gps_update", 300);
        params.add("decision_table", decisionTables);
        params.add("legal_documents", legalDocuments);
        params.addProperty("mifos_api_domain", baseUrl + "mifos/");
        params.add("mifos_api_token_android", Backend.object("username", mifosUsername, "password", mifosPassword));
        params.add("b2b_api_token_mobile", b2bTokens);
        params.add("b2b_api_token_movi_member_app", b2bTokens.deepCopy());
        params.add("b2b_api_gandalf", Backend.object("domain", baseUrl + "gandalf/",
                "x_application", gandalfApplication, "authorization", gandalfAuthorization));
        params.add("store_list", storeList);
        // Prepaid top-up for Vietnam: the amounts the member can pick, for every organization.
        JsonArray topups = new JsonArray();
        JsonArray topupValues = new JsonArray();
        for (double value : new double[]{10000, 20000, 50000, 100000, 200000, 500000}) {
            topupValues.add(value);
        }
        topups.add(Backend.object("skus", list("TOPUP-VN"), "country", "vn", "value", topupValues, "limit_org", new JsonArray()));
        params.add("topup", topups);
        params.add("cash_advance", new JsonArray());
        params.add("skus_ignore_so_rating", new JsonArray());
        params.addProperty("cyclingInterval", cyclingInterval);
        // No build newer than an installed one has been published.
        params.add("android_icaremember_lastest_version", Backend.object("build", 0, "link", "", "force", 0));
        params.add("android_fieldsale_lastest_version", Backend.object("build", 0, "link", "", "force", 0));
        return params;
    }

    JsonObject company(String netSuiteCustomerId) {
        for (int i = 0; i < companies.size(); i++) {
            JsonObject company = companies.get(i).getAsJsonObject();
            if (company.get("netSuiteCustomerId").getAsString().equals(netSuiteCustomerId)) {
                return company;
            }
        }
        return null;
    }

    JsonObject b2bClient(String tenant) {
        for (JsonObject client : b2bClients) {
            if (client.get("code").getAsString().equalsIgnoreCase(tenant)) {
                return client;
            }
        }
        return null;
    }

    private static JsonObject store(long id, String code, String name, long websiteId, String currency) {
        return Backend.object("id", id, "code", code, "name", name, "website_id", websiteId, "currency_code", currency);
    }

    /**
     * A partner company; percentOrderFee is what it adds to its members' product prices; city is where it is;
     * fundingSource is the lender of its members' cash advances.
     */
    private static JsonObject company(long id, String name, String netSuiteCustomerId, int percentOrderFee, String city, String fundingSource) {
        return Backend.object("id", id, "companyName", name, "netSuiteCustomerId", netSuiteCustomerId,
                "percentOrderFee", percentOrderFee, "city", city, "fundingSource", fundingSource);
    }

    private static JsonObject startup(String title, String content, int step) {
        return Backend.object("title", title, "titleIcon", "", "content", content, "content2", "", "image", "",
                "totalStep", 3, "currentStep", step);
    }

    private static JsonObject cmsPage(String title, String type, String content) {
        return Backend.object("title", title, "type", type, "content", content);
    }

    private static JsonObject product(long id, String sku, String name, long categoryId, double price) {
        return Backend.object("id", id, "sku", sku, "name", name, "category_id", categoryId, "price", price, "qty", 100);
    }

    private static List<String> list(String... values) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }
}
