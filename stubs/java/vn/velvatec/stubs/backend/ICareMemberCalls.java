// Stand-in for the company's servers: the calls of the app's icaremember screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registers this area's transaction codes and REST routes on the shared backends: the B2B company
 * search, bank master list, uploaded documents (assets), request tickets (address changes and
 * information updates) and the comment threads of iCare members and their registration forms;
 * Magento's bank lists, cash-advance account check, countries and provinces, and the placeholder
 * ("fake") order a registering member's pre-order becomes.
 */
public final class ICareMemberCalls {
    /** Comment type of comments on a registration form (the app sends it with the form id). */
    static final int REGISTRATION_FORM_COMMENT = 2;
    /** The back-office user who writes the comments of its decisions. */
    static final long BACK_OFFICE_USER_ID = 90001;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** The banks members can be paid into; the first ones also take cash advances. */
    private final JsonArray banks = new JsonArray();
    /** Uploaded documents by id. */
    private final Map<Long, JsonObject> assets = new LinkedHashMap<>();
    /** The Base64 content of each uploaded document, by its URL (what the eKYC checks compare). */
    private final Map<String, String> assetContents = new LinkedHashMap<>();
    private static ICareMemberCalls current;
    /** Comments of each iCare member, oldest first. */
    private final Map<Long, List<JsonObject>> comments = new LinkedHashMap<>();
    /** Update-information forms by id. */
    private final Map<Long, JsonObject> informationForms = new LinkedHashMap<>();
    /** Comments on the update-information forms of each iCare member, oldest first. */
    private final Map<Long, List<JsonObject>> informationFormComments = new LinkedHashMap<>();
    /** Request tickets (address changes, information updates) by id. */
    private final Map<Long, JsonObject> tickets = new LinkedHashMap<>();
    private long nextAssetId = 9001;
    private long nextTicketId = 301;
    private long nextCommentId = 501;
    /** Administrative units: province name -> district name -> ward names (ids are list positions). */
    private final Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<>();

    ICareMemberCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        current = this;

        // The code is the bank's card BIN: its cards start with it (its account numbers need not).
        banks.add(bank(1, "Vietcombank", "970436", true));
        banks.add(bank(2, "Techcombank", "970407", true));
        banks.add(bank(3, "Agribank", "970405", false));
        banks.add(bank(4, "BIDV", "970418", false));

        Map<String, List<String>> hcm = new LinkedHashMap<>();
        hcm.put("District 1", List.of("Ben Nghe", "Ben Thanh", "Da Kao"));
        hcm.put("District 3", List.of("Vo Thi Sau", "Ward 9"));
        provinces.put("Ho Chi Minh", hcm);
        Map<String, List<String>> hanoi = new LinkedHashMap<>();
        hanoi.put("Ba Dinh", List.of("Phuc Xa", "Truc Bach"));
        hanoi.put("Hoan Kiem", List.of("Hang Bac", "Hang Dao"));
        provinces.put("Ha Noi", hanoi);

        b2b.routes.add("GET", "api/v3/customers/search", this::searchCompanies);
        b2b.routes.add("GET", "api/v3/bank-list", (exchange, params) -> B2BBackend.sendData(exchange, b2bBanks()));
        b2b.routes.add("POST", "api/v3/assets", this::upload);
        b2b.routes.add("POST", "api/v3/assets/extra-data/update", this::updateAssetPositions);
        magento.routes.add("POST", "V1/icare/order/fake", this::createFakeOrder);
        b2b.routes.add("GET", "api/v3/registration/icare-member/{icm_id}/comments", this::listComments);
        b2b.routes.add("POST", "api/v3/registration/icare-member/{icm_id}/comment", this::comment);
        b2b.routes.add("POST", "api/v3/request-ticket/create", this::createTicket);
        b2b.routes.add("POST", "api/v3/request-ticket/search", this::searchTickets);
        b2b.routes.add("PATCH", "api/v3/request-ticket/update/{request_id}", this::updateTicket);
        b2b.routes.add("GET", "api/v3/icare-information-form/list", this::listInformationForms);
        b2b.routes.add("POST", "api/v3/icare-member/validate", this::validateMember);
        b2b.routes.add("POST", "api/v3/icare-information-form/create", this::createInformationForm);
        b2b.routes.add("PATCH", "api/v3/icare-information-form/update/{form_id}", this::updateInformationForm);
        b2b.routes.add("GET", "api/v3/icare-information-form/detail/{form_id}", this::informationFormDetail);
        b2b.routes.add("GET", "api/v3/information/icare-member/{icm_id}/comments", this::listInformationFormComments);
        b2b.routes.add("POST", "api/v3/information/icare-member/{icm_id}/comment", this::commentInformationForm);
        b2b.routes.add("POST", "api/v3/request-ticket/comment/create", this::commentTicket);
        b2b.routes.add("GET", "api/v3/province/{source}/list", this::listProvinces);
        b2b.routes.add("POST", "api/v3/search-administrative-units/name", this::searchAdministrativeUnits);
        magento.routes.add("GET", "V1/icare/banks/{store_id}", this::magentoBanks);
        magento.routes.add("POST", "icare/cashadvance/card/validate", this::validateCard);
        magento.routes.add("POST", "icare/country/cities", this::cities);
        magento.routes.add("POST", "icare/country/list", (exchange, params) -> Backend.sendJson(exchange, 200, countries()));
        b2b.routes.add("POST", "api/v3/optimization-registration/icare-member", this::createMember);
        b2b.routes.add("POST", "api/v3/registration/icare-member", this::createMember);
        b2b.routes.add("GET", "api/v3/loan-application-form/icare-member/{icm_id}/comments", this::listLoanFormComments);
        b2b.routes.add("POST", "api/v3/loan-application-form/icare-member/{icm_id}/comment", this::commentLoanForm);
        b2b.routes.add("POST", "api/v3/request-ticket/comment/search", this::searchTicketComments);
        b2b.routes.add("GET", "api/v3/customers/netsuite/{org_id}", this::companyByOrganization);
        b2b.routes.add("POST", "api/v3/icare-registration-form/create", this::createRegistrationForm);
        b2b.routes.add("POST", "api/v3/optimization-icare-registration-form/create", this::createRegistrationForm);
        b2b.routes.add("GET", "api/v3/icare-registration-form/icare-member/{icm_id}", this::latestRegistrationForm);
        b2b.routes.add("GET", "api/v3/city/{source}/list/{city_id}", this::listDistricts);
        b2b.routes.add("GET", "api/v3/ward/{source}/list/{district_id}", this::listWards);
    }

    /** The districts of a province (its "value", the name), ids from 1 in list order. */
    private void listDistricts(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, List<String>> districts = provinces.get(params.get("city_id"));
        if (districts == null) {
            B2BBackend.sendError(exchange, 404, "Unknown province: " + params.get("city_id"));
            return;
        }
        JsonArray list = new JsonArray();
        long id = 1;
        for (String name : districts.keySet()) {
            list.add(Backend.object("id", id++, "name", name, "value", name, "provinceId", params.get("city_id")));
        }
        B2BBackend.sendData(exchange, list);
    }

    /** The wards of a district (its "value", the name), ids from 1 in list order. */
    private void listWards(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (Map<String, List<String>> districts : provinces.values()) {
            List<String> wards = districts.get(params.get("district_id"));
            if (wards != null) {
                JsonArray list = new JsonArray();
                for (int i = 0; i < wards.size(); i++) {
                    list.add(Backend.object("id", i + 1, "name", wards.get(i), "value", wards.get(i), "cityId", params.get("district_id")));
                }
                B2BBackend.sendData(exchange, list);
                return;
            }
        }
        B2BBackend.sendError(exchange, 404, "Unknown district: " + params.get("district_id"));
    }

    /** The newest registration form of the member; with "rejected=1", its newest rejected one. */
    private void latestRegistrationForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean rejected = "1".equals(Backend.query(exchange).get("rejected"));
        JsonObject latest = null;
        for (JsonObject form : registrationForms.values()) {
            if (params.get("icm_id").equals(Backend.string(form, "icareMemberId")) && (!rejected || "rejected".equals(Backend.string(form, "state")))) {
                latest = form;
            }
        }
        if (latest == null) {
            B2BBackend.sendError(exchange, 404, "Registration form not found");
            return;
        }
        B2BBackend.sendData(exchange, latest.deepCopy());
    }

    /** The documents a body names by id ("documents"), as stored (a document the B2B API did not upload keeps only its id). */
    private JsonArray documentsOf(JsonObject body) {
        JsonArray documents = new JsonArray();
        if (body.has("documents") && body.get("documents").isJsonArray()) {
            for (JsonElement document : body.getAsJsonArray("documents")) {
                JsonObject asset = assets.get(document.getAsLong());
                documents.add(asset != null ? asset.deepCopy() : Backend.object("id", document.getAsLong()));
            }
        }
        return documents;
    }

    /** The calls of the server started last. */
    private static synchronized ICareMemberCalls current() {
        return current;
    }

    /** A copy of the registration form a member record names ("i_care_registration_form_id"), or null. */
    static JsonObject registrationForm(JsonObject member) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            JsonObject form = member.has("i_care_registration_form_id") ? calls.registrationForms.get(member.get("i_care_registration_form_id").getAsLong()) : null;
            return form != null ? form.deepCopy() : null;
        }
    }

    /**
     * The back office rejects a member's registration form (of the server started last): the
     * member may send a new one ("is_i_care_form_approved" 0).
     */
    public static void rejectRegistrationForm(long formId) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            JsonObject form = calls.registrationForms.get(formId);
            form.addProperty("state", "rejected");
            for (JsonObject member : calls.b2b.allICareMembers()) {
                if (member.has("id") && member.get("id").getAsString().equals(Backend.string(form, "icareMemberId"))) {
                    member.addProperty("is_i_care_form_approved", 0);
                    calls.b2b.putICareMember(calls.b2b.keyOfICareMemberId(member.get("organization_id").getAsLong(), member.get("id").getAsLong()), member);
                }
            }
        }
    }

    /** Registration forms by id. */
    private final Map<Long, JsonObject> registrationForms = new LinkedHashMap<>();

    /**
     * {"customer": company} of the partner company whose NetSuite id is the organization id, or
     * whose own id is (the members the sign-in lists under their company's id).
     */
    private void companyByOrganization(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (JsonElement element : config.companies) {
            JsonObject company = element.getAsJsonObject();
            if (company.get("netSuiteCustomerId").getAsString().equals(params.get("org_id")) || company.get("id").getAsString().equals(params.get("org_id"))) {
                JsonObject customer = Backend.object("id", company.get("id").getAsLong(), "company_name", company.get("companyName").getAsString(),
                        "net_suite_customer_id", company.get("netSuiteCustomerId").getAsLong(), "operation_status", 1,
                        "business_units", businessUnits(company));
                Backend.sendJson(exchange, 200, Backend.object("customer", customer));
                return;
            }
        }
        B2BBackend.sendError(exchange, 404, "Company not found");
    }

    /**
     * A member's registration form ("icareMemberId", a member the B2B API keeps): it waits for the
     * back office ("pending") and the member is marked as having a form under review.
     */
    private void createRegistrationForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String icmId = body == null ? null : Backend.string(body, "icareMemberId");
        JsonObject member = null;
        String key = null;
        for (JsonObject candidate : b2b.allICareMembers()) {
            if (icmId != null && icmId.equals(Backend.string(candidate, "id"))) {
                member = candidate;
                key = b2b.keyOfICareMemberId(candidate.get("organization_id").getAsLong(), Long.parseLong(icmId));
            }
        }
        if (member == null) {
            B2BBackend.sendError(exchange, 404, "iCare member not found");
            return;
        }
        if (Backend.isEmpty(Backend.string(body, "fullName")) || Backend.isEmpty(Backend.string(body, "socialId"))) {
            B2BBackend.sendError(exchange, 400, "fullName and socialId are required");
            return;
        }
        JsonObject form = body.deepCopy();
        form.add("documents", documentsOf(body));
        long id = nextTicketId++;
        form.addProperty("id", id);
        form.addProperty("state", "pending");
        form.addProperty("createdAt", now());
        registrationForms.put(id, form);
        member.addProperty("i_care_registration_form_id", id);
        member.addProperty("is_i_care_form_approved", 1);
        b2b.putICareMember(key, member);
        B2BBackend.sendData(exchange, form.deepCopy());
    }

    // ---------------------------------------------------------------------------------------
    // new members and the remaining comment threads

    /** Comments on the loan application forms of each iCare member, oldest first. */
    private final Map<Long, List<JsonObject>> loanFormComments = new LinkedHashMap<>();
    private long nextMemberId = 67001;

    /**
     * A new iCare member from either wizard: name, social id and phone are required and may not be
     * another member's; it is kept, with its gender, contacts, addresses and store, under its
     * organization and its creator (the signed-in customer), where getICareMember finds it.
     */
    private void createMember(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String socialId = body == null ? null : Backend.string(body, "socialId");
        String phone = body == null ? null : Backend.string(body, "phone");
        if (body == null || Backend.isEmpty(Backend.string(body, "fullName")) || Backend.isEmpty(socialId) || Backend.isEmpty(phone)) {
            B2BBackend.sendError(exchange, 400, "fullName, socialId and phone are required");
            return;
        }
        for (JsonObject member : b2b.allICareMembers()) {
            if (socialId.trim().equals(Backend.string(member, "social_id")) || phone.trim().equals(Backend.string(member, "phone"))) {
                B2BBackend.sendError(exchange, 400, socialId.trim().equals(Backend.string(member, "social_id")) ? "social_id_existed" : "phone_existed");
                return;
            }
        }
        long id = nextMemberId++;
        String createdBy = Backend.string(body, "createdBy");
        String organizationId = Backend.string(body, "organizationId");
        long customerId = createdBy != null ? Long.parseLong(createdBy) : id;
        long organization = organizationId != null ? Long.parseLong(organizationId) : 0;
        JsonObject member = Backend.object("id", id, "customer_id", customerId, "organization_id", organization,
                "full_name", Backend.string(body, "fullName"), "social_id", socialId.trim(), "phone", phone.trim(), "gender", body.get("gender"), "is_active", 0);
        member.add("documents", documentsOf(body));
        member.add("contacts", body.has("contacts") ? body.get("contacts").deepCopy() : new JsonArray());
        member.add("addresses", body.has("addresses") ? body.get("addresses").deepCopy() : new JsonArray());
        if (body.has("storeId")) {
            member.add("store_id", body.get("storeId").deepCopy());
        }
        b2b.saveICareMember(organization, customerId, member);
        B2BBackend.sendData(exchange, member.deepCopy());
    }

    /** The member's comments on one loan application form ("loanApplicationFormId"). */
    private void listLoanFormComments(HttpExchange exchange, Map<String, String> params) throws IOException {
        String formId = Backend.query(exchange).get("loanApplicationFormId");
        sendFormComments(exchange, loanFormComments.getOrDefault(Long.parseLong(params.get("icm_id")), new ArrayList<>()), "loanApplicationFormId", formId);
    }

    /** Adds a comment on one of the member's loan application forms and answers it with its id. */
    private void commentLoanForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (body == null || Backend.isEmpty(Backend.string(body, "message")) || Backend.isEmpty(Backend.string(body, "loanApplicationFormId"))) {
            B2BBackend.sendError(exchange, 400, "The comment message and loan application form are required");
            return;
        }
        JsonObject comment = body.deepCopy();
        comment.addProperty("id", nextCommentId++);
        keepComment(exchange, loanFormComments.computeIfAbsent(Long.parseLong(params.get("icm_id")), id -> new ArrayList<>()), comment);
    }

    /** {"filter": {"ticketId"}}: the comments of that request ticket, oldest first. */
    private void searchTicketComments(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject filter = body != null && body.has("filter") ? body.getAsJsonObject("filter") : new JsonObject();
        String ticketId = Backend.string(filter, "ticketId");
        JsonObject ticket = ticketId == null ? null : tickets.get(Long.parseLong(ticketId));
        if (ticket == null) {
            B2BBackend.sendError(exchange, 404, "Request not found");
            return;
        }
        JsonArray items = ticket.has("comments") ? ticket.getAsJsonArray("comments").deepCopy() : new JsonArray();
        B2BBackend.sendData(exchange, Backend.object("total", items.size(), "items", items));
    }

    private static JsonObject bank(long id, String name, String code, boolean cashAdvance) {
        return Backend.object("id", id, "bank_name", name, "tcb_bank_code", code, "cash_advance", cashAdvance);
    }

    // ---------------------------------------------------------------------------------------
    // companies

    /** Partner companies whose name contains the query, ignoring case. */
    private void searchCompanies(HttpExchange exchange, Map<String, String> params) throws IOException {
        String q = Backend.query(exchange).get("q");
        if (Backend.isEmpty(q)) {
            B2BBackend.sendError(exchange, 400, "The search text is required");
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : config.companies) {
            JsonObject company = element.getAsJsonObject();
            String name = company.get("companyName").getAsString();
            if (name.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT))) {
                found.add(Backend.object("id", company.get("id").getAsLong(), "company_name", name,
                        "net_suite_customer_id", company.get("netSuiteCustomerId").getAsLong(), "operation_status", 1,
                        "business_units", businessUnits(company)));
            }
        }
        B2BBackend.sendData(exchange, found);
    }

    /**
     * The business units a member of the company works in: its head office (salary deduction,
     * the member's face matched on registering) and its branches (paid by bank transfer).
     */
    private static JsonArray businessUnits(JsonObject company) {
        long id = company.get("id").getAsLong();
        long netSuiteId = company.get("netSuiteCustomerId").getAsLong();
        String name = company.get("companyName").getAsString();
        JsonArray units = new JsonArray();
        units.add(Backend.object("id", id * 100 + 1, "name", "Head office", "customer_business_unit_alias", name + " - Head office",
                "net_suite_customer_id", netSuiteId, "repayment_method", 1, "face_matching_required", 1, "status", 1));
        units.add(Backend.object("id", id * 100 + 2, "name", "Branches", "customer_business_unit_alias", name + " - Branches",
                "net_suite_customer_id", netSuiteId, "repayment_method", 2, "face_matching_required", 0, "status", 1));
        return units;
    }

    // ---------------------------------------------------------------------------------------
    // members

    /**
     * A wizard step's check before it moves on: the social id and phone it sends may not belong
     * to another iCare member (one whose id is not the sent "id").
     */
    private void validateMember(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String id = Backend.string(body, "id");
        String socialId = Backend.string(body, "socialId");
        String phone = Backend.string(body, "phone");
        for (JsonObject member : b2b.allICareMembers()) {
            if (id != null && id.equals(Backend.string(member, "id"))) {
                continue;
            }
            if (!Backend.isEmpty(socialId) && socialId.trim().equals(Backend.string(member, "social_id"))) {
                B2BBackend.sendError(exchange, 400, "social_id_existed");
                return;
            }
            if (!Backend.isEmpty(phone) && phone.trim().equals(Backend.string(member, "phone"))) {
                B2BBackend.sendError(exchange, 400, "phone_existed");
                return;
            }
        }
        B2BBackend.sendData(exchange, Backend.object("valid", true));
    }

    // ---------------------------------------------------------------------------------------
    // banks

    private JsonArray b2bBanks() {
        JsonArray list = new JsonArray();
        for (JsonElement element : banks) {
            JsonObject bank = element.getAsJsonObject();
            list.add(Backend.object("id", bank.get("id").getAsString(), "bank_name", bank.get("bank_name").getAsString()));
        }
        return list;
    }

    /** [{"banks": [...]}]: with cashAdvanceApi=true only the banks that take cash advances. */
    private void magentoBanks(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean cashAdvance = "true".equals(Backend.query(exchange).get("cashAdvanceApi"));
        JsonArray list = new JsonArray();
        for (JsonElement element : banks) {
            JsonObject bank = element.getAsJsonObject();
            if (!cashAdvance || bank.get("cash_advance").getAsBoolean()) {
                list.add(Backend.object("id", bank.get("id").getAsLong(), "bank_name", bank.get("bank_name").getAsString(),
                        "tcb_bank_code", bank.get("tcb_bank_code").getAsString()));
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("store_id", params.get("store_id"), "banks", list));
        Backend.sendJson(exchange, 200, answer);
    }

    /**
     * The bank's check of a cash-advance beneficiary: [{"ownerName"}] when the number is one of the
     * bank's (an ACCOUNT has 10 to 19 digits at a bank that pays out cash advances, whatever its
     * first digits; a CARD is a 16- or 19-digit 9704 card); [] otherwise. The holder of record is
     * the name the request declares, as the bank has it upper-cased without accents.
     */
    private void validateCard(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String number = Backend.string(body, "number");
        String type = Backend.string(body, "type");
        String code = Backend.string(body, "tcbCode");
        String owner = Backend.string(body, "ownerName");
        JsonArray answer = new JsonArray();
        boolean known = false;
        for (JsonElement element : banks) {
            JsonObject bank = element.getAsJsonObject();
            known |= bank.get("tcb_bank_code").getAsString().equals(code) && bank.get("cash_advance").getAsBoolean();
        }
        boolean valid = number != null && number.matches("\\d+") && !Backend.isEmpty(owner) && ("CARD".equals(type)
                ? number.startsWith("9704") && (number.length() == 16 || number.length() == 19)
                : known && number.length() >= 10 && number.length() <= 19);
        if (valid) {
            answer.add(Backend.object("number", number, "ownerName", owner.trim().toUpperCase(Locale.ROOT)));
        }
        Backend.sendJson(exchange, 200, answer);
    }

    // ---------------------------------------------------------------------------------------
    // countries and provinces

    /** The nationalities a member can declare; Magento lists an empty "please select" first. */
    private static JsonArray countries() {
        JsonArray list = new JsonArray();
        list.add(Backend.object("label", " ", "value", ""));
        list.add(Backend.object("label", "Vietnam", "value", "VN"));
        list.add(Backend.object("label", "Cambodia", "value", "KH"));
        list.add(Backend.object("label", "Laos", "value", "LA"));
        list.add(Backend.object("label", "Thailand", "value", "TH"));
        return list;
    }

    /** [[city, ...]]: the provinces of the country named by "countryCode". */
    private void cities(HttpExchange exchange, Map<String, String> params) throws IOException {
        String country = Backend.string(Backend.readJsonObject(exchange), "countryCode");
        List<String> names = new ArrayList<>();
        if ("vn".equalsIgnoreCase(country)) {
            names.addAll(List.of("Ha Noi", "Ho Chi Minh", "Da Nang", "Hai Phong", "Can Tho", "Binh Duong", "Dong Nai"));
        } else if ("kh".equalsIgnoreCase(country)) {
            names.addAll(List.of("Phnom Penh", "Siem Reap", "Battambang"));
        } else if ("la".equalsIgnoreCase(country)) {
            names.addAll(List.of("Vientiane", "Luang Prabang", "Savannakhet"));
        } else {
            Backend.sendJson(exchange, 400, Backend.object("message", "Unknown country code: " + country));
            return;
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.GSON.toJsonTree(names));
        Backend.sendJson(exchange, 200, answer);
    }

    // ---------------------------------------------------------------------------------------
    // documents

    /**
     * Stores a document sent as base64 ("assetFile", a decodable, non-empty file; "assetName" is
     * optional) and answers the asset with its id and URL.
     */
    private void upload(HttpExchange exchange, Map<String, String> params) throws IOException {
        try {
            B2BBackend.sendData(exchange, storeAsset(Backend.readJsonObject(exchange)).deepCopy());
        } catch (IllegalArgumentException e) {
            B2BBackend.sendError(exchange, 400, e.getMessage());
        }
    }

    /** Keeps an uploaded document and returns it without its content; refuses an unreadable one. */
    private JsonObject storeAsset(JsonObject body) {
        String name = Backend.string(body, "assetName");
        String file = Backend.string(body, "assetFile");
        if (Backend.isEmpty(file)) {
            throw new IllegalArgumentException("The document has no content");
        }
        byte[] bytes;
        try {
            String data = file.contains(",") ? file.substring(file.indexOf(',') + 1) : file;
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw new IllegalArgumentException("The document content is not a valid file");
        }
        long id = nextAssetId++;
        if (Backend.isEmpty(name)) {
            name = "document-" + id + ".jpg";
        }
        JsonObject asset = body.deepCopy();
        asset.remove("assetFile");
        asset.addProperty("id", id);
        asset.addProperty("assetName", name);
        asset.addProperty("assetSize", bytes.length);
        asset.addProperty("assetUrl", config.baseUrl + "b2b/assets/" + id + "/" + name);
        assets.put(id, asset);
        assetContents.put(asset.get("assetUrl").getAsString(), file);
        return asset;
    }

    /**
     * {"assets": [{"documentId", "position"}]}: the order of a member's documents (the ID card's
     * front 0, back 1); every document must have been uploaded.
     */
    private void updateAssetPositions(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonArray sent = body != null && body.has("assets") && body.get("assets").isJsonArray() ? body.getAsJsonArray("assets") : null;
        if (sent == null) {
            B2BBackend.sendError(exchange, 400, "The assets are required");
            return;
        }
        for (JsonElement element : sent) {
            String id = Backend.string(element.getAsJsonObject(), "documentId");
            if (id == null || !assets.containsKey(Long.parseLong(id))) {
                B2BBackend.sendError(exchange, 404, "Document " + id + " does not exist");
                return;
            }
        }
        JsonArray updated = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject asset = assets.get(element.getAsJsonObject().get("documentId").getAsLong());
            asset.add("position", element.getAsJsonObject().get("position"));
            updated.add(asset.deepCopy());
        }
        B2BBackend.sendData(exchange, updated);
    }

    /** The position of an uploaded document (of the server started last), or null when none was set. */
    public static Integer documentPosition(long documentId) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            JsonObject asset = calls.assets.get(documentId);
            return asset == null || !asset.has("position") || asset.get("position").isJsonNull() ? null : asset.get("position").getAsInt();
        }
    }

    /** Placeholder orders by customer id, oldest first. */
    private final Map<Long, List<JsonObject>> fakeOrders = new LinkedHashMap<>();
    private long nextFakeOrderId = 5001;

    /**
     * {"fakeOrderRequest": {"customerId", "city", "addressIcareId"}}: a pending placeholder order
     * of the customer, delivered to the city or picked up at the iCare centre, until the member's
     * registration is decided.
     */
    private void createFakeOrder(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject request = body != null && body.has("fakeOrderRequest") && body.get("fakeOrderRequest").isJsonObject()
                ? body.getAsJsonObject("fakeOrderRequest") : null;
        String customerId = request == null ? null : Backend.string(request, "customerId");
        if (customerId == null || Long.parseLong(customerId) <= 0) {
            Backend.sendJson(exchange, 400, Backend.object("message", "customerId is required"));
            return;
        }
        JsonObject order = Backend.object("id", nextFakeOrderId++, "customer_id", Long.parseLong(customerId), "city", Backend.string(request, "city"),
                "address_icare_id", Backend.string(request, "addressIcareId"), "status", "pending", "created_at", now());
        fakeOrders.computeIfAbsent(Long.parseLong(customerId), id -> new ArrayList<>()).add(order);
        JsonArray answer = new JsonArray();
        answer.add(order.deepCopy());
        Backend.sendJson(exchange, 200, answer);
    }

    /** The placeholder orders of a customer (of the server started last), oldest first. */
    public static List<JsonObject> fakeOrders(long customerId) {
        ICareMemberCalls calls = current();
        synchronized (calls.magento) {
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : calls.fakeOrders.getOrDefault(customerId, new ArrayList<>())) {
                orders.add(order.deepCopy());
            }
            return orders;
        }
    }

    /** The Base64 content of the document uploaded under this URL (of the server started last), or null. */
    static String assetContent(String url) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            return url == null ? null : calls.assetContents.get(url);
        }
    }

    /** A document uploaded to the B2B API (of the server started last), without its content, or null. */
    static JsonObject asset(long id) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            JsonObject asset = calls.assets.get(id);
            return asset == null ? null : asset.deepCopy();
        }
    }

    // ---------------------------------------------------------------------------------------
    // request tickets

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Resolves a ticket's attachments: new documents (with "assetFile") are stored, ids name
     * documents stored before.
     */
    private JsonArray attachments(JsonElement sent) {
        JsonArray resolved = new JsonArray();
        if (sent == null || !sent.isJsonArray()) {
            return resolved;
        }
        for (JsonElement element : sent.getAsJsonArray()) {
            if (element.isJsonObject() && element.getAsJsonObject().has("assetFile")) {
                resolved.add(storeAsset(element.getAsJsonObject()).deepCopy());
            } else {
                long id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsLong() : element.getAsLong();
                JsonObject asset = assets.get(id);
                if (asset == null) {
                    throw new IllegalArgumentException("Document " + id + " does not exist");
                }
                resolved.add(asset.deepCopy());
            }
        }
        return resolved;
    }

    /**
     * A member's request to the back office: it needs the member ("associateId"), a type, a name
     * and the requester; it starts "pending".
     */
    private void createTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (body == null || Backend.isEmpty(Backend.string(body, "associateId")) || Backend.isEmpty(Backend.string(body, "type"))
                || Backend.isEmpty(Backend.string(body, "name")) || Backend.isEmpty(Backend.string(body, "requesterId"))) {
            B2BBackend.sendError(exchange, 400, "associateId, type, name and requesterId are required");
            return;
        }
        JsonObject ticket = body.deepCopy();
        try {
            ticket.add("attachments", attachments(body.get("attachments")));
        } catch (IllegalArgumentException e) {
            B2BBackend.sendError(exchange, 400, e.getMessage());
            return;
        }
        long id = nextTicketId++;
        ticket.addProperty("id", id);
        ticket.addProperty("state", "pending");
        ticket.addProperty("createdAt", now());
        ticket.addProperty("updatedAt", now());
        tickets.put(id, ticket);
        B2BBackend.sendData(exchange, ticket.deepCopy());
    }

    /**
     * {"filter": {"associateId", "type"}, "pageNumber", "pageSize"}: the member's tickets of that
     * type, newest first.
     */
    private void searchTickets(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject filter = body != null && body.has("filter") ? body.getAsJsonObject("filter") : new JsonObject();
        String associateId = Backend.string(filter, "associateId");
        String type = Backend.string(filter, "type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ticket : tickets.values()) {
            if ((associateId == null || associateId.equals(Backend.string(ticket, "associateId")))
                    && (type == null || type.equals(Backend.string(ticket, "type")))) {
                found.add(0, ticket);
            }
        }
        int page = body != null && body.has("pageNumber") ? body.get("pageNumber").getAsInt() : 1;
        int size = body != null && body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
            items.add(found.get(i).deepCopy());
        }
        B2BBackend.sendData(exchange, Backend.object("total", found.size(), "items", items));
    }

    /**
     * Changes a ticket the back office has not taken up yet ("pending") or has sent back
     * ("awaiting_more_info"), which then waits for the back office again.
     */
    private void updateTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject ticket = tickets.get(Long.parseLong(params.get("request_id")));
        if (ticket == null) {
            B2BBackend.sendError(exchange, 404, "Request not found");
            return;
        }
        String state = Backend.string(ticket, "state");
        if (!"pending".equals(state) && !"awaiting_more_info".equals(state)) {
            B2BBackend.sendError(exchange, 400, "The request is " + state + " and can no longer be changed");
            return;
        }
        JsonObject body = Backend.readJsonObject(exchange);
        JsonArray attachments;
        try {
            attachments = body != null && body.has("attachments") ? attachments(body.get("attachments")) : ticket.getAsJsonArray("attachments");
        } catch (IllegalArgumentException e) {
            B2BBackend.sendError(exchange, 400, e.getMessage());
            return;
        }
        if (body != null) {
            for (String name : body.keySet()) {
                if (!name.equals("id") && !name.equals("state") && !name.equals("createdAt")) {
                    ticket.add(name, body.get(name).deepCopy());
                }
            }
        }
        ticket.add("attachments", attachments);
        ticket.addProperty("state", "pending");
        ticket.addProperty("updatedAt", now());
        B2BBackend.sendData(exchange, Backend.object("total", 0, "items", new JsonArray()));
    }

    // ---------------------------------------------------------------------------------------
    // update-information forms

    /**
     * {"total", "items"}: the forms of a member ("icareMemberId") or by their creator
     * ("createdBy") whose state is one of "state" (comma separated), newest first, 20 a page.
     */
    private void listInformationForms(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, String> query = Backend.query(exchange);
        List<String> states = query.get("state") != null ? List.of(query.get("state").split(",")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject form : informationForms.values()) {
            if ((query.get("icareMemberId") == null || query.get("icareMemberId").equals(Backend.string(form, "icareMemberId")))
                    && (query.get("createdBy") == null || query.get("createdBy").equals(Backend.string(form, "createdBy")))
                    && (states == null || states.contains(Backend.string(form, "state")))) {
                found.add(0, form);
            }
        }
        int page = query.get("page") != null ? Integer.parseInt(query.get("page")) : 1;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 20; i >= 0 && i < found.size() && i < page * 20; i++) {
            JsonObject item = found.get(i).deepCopy();
            item.add("iCareInformationFormId", item.get("id"));
            // Each form names its member's customer and company, as the member has them.
            for (JsonObject member : b2b.allICareMembers()) {
                if (member.has("id") && member.get("id").getAsString().equals(Backend.string(item, "icareMemberId"))) {
                    item.add("customerId", member.get("customer_id"));
                    item.add("organizationId", member.get("organization_id"));
                }
            }
            items.add(item);
        }
        B2BBackend.sendData(exchange, Backend.object("total", found.size(), "items", items));
    }

    /**
     * Keeps a member's new update-information form ("icareMemberId" and its creator "createdBy"
     * are required) as "pending"; its "documents" (ids of uploaded documents) are kept as the
     * documents themselves.
     */
    private void createInformationForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (body == null || Backend.isEmpty(Backend.string(body, "icareMemberId")) || Backend.isEmpty(Backend.string(body, "createdBy"))) {
            B2BBackend.sendError(exchange, 400, "icareMemberId and createdBy are required");
            return;
        }
        JsonObject form = Backend.object("id", nextTicketId++);
        if (!fillInformationForm(exchange, form, body)) {
            return;
        }
        form.addProperty("createdAt", now());
        informationForms.put(form.get("id").getAsLong(), form);
        B2BBackend.sendData(exchange, form.deepCopy());
    }

    /** Changes a form the back office has not closed ("pending" or "awaiting_more_info"): it waits again ("pending"). */
    private void updateInformationForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject form = informationForms.get(Long.parseLong(params.get("form_id")));
        if (form == null) {
            B2BBackend.sendError(exchange, 404, "Information form not found");
            return;
        }
        if (!"pending".equals(Backend.string(form, "state")) && !"awaiting_more_info".equals(Backend.string(form, "state"))) {
            B2BBackend.sendError(exchange, 400, "The form is " + Backend.string(form, "state") + " and can not be changed");
            return;
        }
        if (fillInformationForm(exchange, form, Backend.readJsonObject(exchange))) {
            B2BBackend.sendData(exchange, form.deepCopy());
        }
    }

    /** Copies the sent fields onto the form, resolving its documents; answers 400 for an unknown document. */
    private boolean fillInformationForm(HttpExchange exchange, JsonObject form, JsonObject body) throws IOException {
        JsonArray documents;
        try {
            documents = attachments(body != null ? body.get("documents") : null);
        } catch (IllegalArgumentException e) {
            B2BBackend.sendError(exchange, 400, e.getMessage());
            return false;
        }
        if (body != null) {
            for (String name : body.keySet()) {
                if (!name.equals("id") && !name.equals("state") && !name.equals("createdAt") && !name.equals("images")) {
                    form.add(name, body.get(name).deepCopy());
                }
            }
        }
        form.add("documents", documents);
        form.addProperty("state", "pending");
        form.addProperty("updatedAt", now());
        return true;
    }

    /**
     * The back office's decision on an update-information form of the server started last
     * ("in_progress", "awaiting_more_info", "approved", "rejected"), with its comment to the member
     * (or none).
     */
    public static void decideInformationForm(long formId, String state, String message) {
        ICareMemberCalls calls = current();
        synchronized (calls.b2b) {
            JsonObject form = calls.informationForms.get(formId);
            form.addProperty("state", state);
            if (message != null) {
                long icmId = form.get("icareMemberId").getAsLong();
                JsonObject comment = Backend.object("id", calls.nextCommentId++, "message", message, "requestorId", BACK_OFFICE_USER_ID, "requestorUserName", "iCare back office",
                        "requestorRole", "B2B", "icareInformationFormId", formId, "i_care_member_id", icmId, "created_at", now());
                calls.informationFormComments.computeIfAbsent(icmId, id -> new ArrayList<>()).add(comment);
            }
        }
    }

    private void informationFormDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject form = informationForms.get(Long.parseLong(params.get("form_id")));
        if (form == null) {
            B2BBackend.sendError(exchange, 404, "Information form not found");
            return;
        }
        B2BBackend.sendData(exchange, form.deepCopy());
    }

    // ---------------------------------------------------------------------------------------
    // comments

    /** {"total", "items"}: the comments on the member's information forms, of one form with "informationFormId". */
    private void listInformationFormComments(HttpExchange exchange, Map<String, String> params) throws IOException {
        String formId = Backend.query(exchange).get("informationFormId");
        sendFormComments(exchange, informationFormComments.getOrDefault(Long.parseLong(params.get("icm_id")), new ArrayList<>()), "icareInformationFormId", formId);
    }

    /** Answers {"total", "items"} with the comments whose form field holds the form id, or all of them without one. */
    private static void sendFormComments(HttpExchange exchange, List<JsonObject> thread, String formField, String formId) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonObject comment : thread) {
            if (formId == null || formId.equals(Backend.string(comment, formField))) {
                items.add(comment.deepCopy());
            }
        }
        Backend.sendJson(exchange, 200, Backend.object("total", items.size(), "items", items));
    }

    /** Adds a comment on one of the member's information forms ("icareInformationFormId"). */
    private void commentInformationForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        long icmId = Long.parseLong(params.get("icm_id"));
        JsonObject body = Backend.readJsonObject(exchange);
        String formId = Backend.string(body, "icareInformationFormId");
        JsonObject form = formId == null ? null : informationForms.get(Long.parseLong(formId));
        if (form == null || !String.valueOf(icmId).equals(Backend.string(form, "icareMemberId"))) {
            B2BBackend.sendError(exchange, 404, "Information form not found");
            return;
        }
        JsonObject comment = newComment(exchange, body);
        if (comment == null) {
            return;
        }
        comment.addProperty("i_care_member_id", icmId);
        keepComment(exchange, informationFormComments.computeIfAbsent(icmId, id -> new ArrayList<>()), comment);
    }

    /**
     * {"total", "items"}: the member's comments; when the request names a registration form
     * (commentType=2 and registrationFormId), that form's comments and the member's general ones.
     */
    private void listComments(HttpExchange exchange, Map<String, String> params) throws IOException {
        long icmId = Long.parseLong(params.get("icm_id"));
        String formId = Backend.query(exchange).get("registrationFormId");
        JsonArray items = new JsonArray();
        for (JsonObject comment : comments.getOrDefault(icmId, new ArrayList<>())) {
            String commentForm = Backend.string(comment, "registrationFormId");
            if (formId == null || commentForm == null || formId.equals(commentForm)) {
                items.add(comment.deepCopy());
            }
        }
        Backend.sendJson(exchange, 200, Backend.object("total", items.size(), "items", items));
    }

    /** Adds a comment to the member's thread and answers it with its id and time. */
    private void comment(HttpExchange exchange, Map<String, String> params) throws IOException {
        long icmId = Long.parseLong(params.get("icm_id"));
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject comment = newComment(exchange, body);
        if (comment == null) {
            return;
        }
        comment.addProperty("i_care_member_id", icmId);
        keepComment(exchange, comments.computeIfAbsent(icmId, id -> new ArrayList<>()), comment);
    }

    /** A copy of the body as a new comment with its id; null, answered with the refusal, when it has no message. */
    private JsonObject newComment(HttpExchange exchange, JsonObject body) throws IOException {
        if (Backend.isEmpty(Backend.string(body, "message"))) {
            B2BBackend.sendError(exchange, 400, "The comment message is required");
            return null;
        }
        JsonObject comment = body.deepCopy();
        comment.addProperty("id", nextCommentId++);
        return comment;
    }

    /** Stamps a new comment with the time, adds it to its thread and answers it. */
    private static void keepComment(HttpExchange exchange, List<JsonObject> thread, JsonObject comment) throws IOException {
        comment.addProperty("created_at", now());
        thread.add(comment);
        Backend.sendJson(exchange, 200, comment.deepCopy());
    }

    /** Adds a comment to an existing request ticket ("ticket_id") and answers it with its id. */
    private void commentTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String ticketId = Backend.string(body, "ticket_id");
        JsonObject ticket = ticketId == null ? null : tickets.get(Long.parseLong(ticketId));
        if (ticket == null) {
            B2BBackend.sendError(exchange, 404, "Request not found");
            return;
        }
        JsonObject comment = newComment(exchange, body);
        if (comment == null) {
            return;
        }
        comment.addProperty("created_at", now());
        if (!ticket.has("comments")) {
            ticket.add("comments", new JsonArray());
        }
        ticket.getAsJsonArray("comments").add(comment);
        B2BBackend.sendData(exchange, comment.deepCopy());
    }

    // ---------------------------------------------------------------------------------------
    // administrative units

    /** The provinces, ids from 1 in list order. */
    private void listProvinces(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonArray list = new JsonArray();
        long id = 1;
        for (String name : provinces.keySet()) {
            list.add(Backend.object("id", id++, "name", name, "value", name));
        }
        B2BBackend.sendData(exchange, list);
    }

    /**
     * {"provinceName"}: that province's districts; with "cityName" (a district of it): the
     * district's wards. Ids number the units from 1 within their parent.
     */
    private void searchAdministrativeUnits(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        Map<String, List<String>> districts = provinces.get(Backend.string(body, "provinceName"));
        if (districts == null) {
            B2BBackend.sendError(exchange, 404, "Unknown province: " + Backend.string(body, "provinceName"));
            return;
        }
        String district = Backend.string(body, "cityName");
        List<String> names = new ArrayList<>(districts.keySet());
        if (district != null) {
            if (!districts.containsKey(district)) {
                B2BBackend.sendError(exchange, 404, "Unknown district: " + district);
                return;
            }
            names = districts.get(district);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            list.add(Backend.object("id", i + 1, "name", names.get(i), "value", names.get(i)));
        }
        B2BBackend.sendData(exchange, list);
    }
}
