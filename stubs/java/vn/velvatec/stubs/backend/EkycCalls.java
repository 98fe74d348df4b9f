// Stand-in for the company's servers: the calls of the app's ekyc screens, added to the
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
import java.util.UUID;

import vn.velvatec.stubs.backend.MobileGatewayBackend.Call;
import vn.velvatec.stubs.backend.MobileGatewayBackend.Customer;
import vn.velvatec.stubs.backend.MobileGatewayBackend.Failure;

/**
 * Registers this area's transaction codes on the mobile gateway.
 *
 * Self onboarding runs as steps, in the order RegisterAccountActivity walks them: the register
 * pack's code (ONBOARD_CHECK_STATUS lists the packs) opens a draft for the social id and answers
 * the ID-card step (or, when the app resumes with "is_skip_ocr_ekyc" a draft that got past its ID
 * card and face, which ONBOARD_CHECK_STATUS reports as "is_ocr_ekyc_success", the pack's
 * information step); the ID-card submit checks the uploaded sides and the card the vendor read and
 * answers the face step; the face submit checks the portrait, the liveness photos and the face
 * match and answers the pack's information step; its submit checks the fields and sends an OTP to
 * the draft's phone, answering the OTP step; the OTP submit code checks that OTP and registers the
 * customer (MobileGatewayBackend.register), whose form is then "processing", with the portrait of
 * the face step on file.
 *
 * Documents (UPLOAD_DOCUMENT) are kept with their Base64 content under an asset URL. The eKYC
 * vendor is not rebuilt: a face match (FACE_RECOGNITION) compares the content of the uploaded
 * selfie with the customer's portrait on file, and an ID card is read (EKYC_OCR) from what the
 * test holds in front of the camera ({@link #holdIdCard}); with none held the card is unreadable,
 * and the third unreadable card of an eKYC transaction locks it ("03").
 *
 * The flexible (air-ticket) onboarding's form asks for the ID card and a face check (and, of a
 * traveller with a booking awaiting payment, the terms and the OTP sent to his phone); its register
 * keeps the face check's portrait on file and the member's marital status as the app's number, or
 * refuses an applicant under 18 by the ID card the vendor read.
 * A member's confirmation of the terms and conditions is kept for the member reload.
 */
public final class EkycCalls {
    static final String STEP1_SUBMIT = "ONBOARD_BASIC_STEP1_SUBMIT";
    static final String ID_CARD_SUBMIT = "ONBOARD_OCR_SUBMIT";
    static final String FACE_SUBMIT = "ONBOARD_EKYC_SUBMIT";
    static final String OTP_SUBMIT = "ONBOARD_BASIC_OTP_SUBMIT";
    static final String OTP_RESEND = "ONBOARD_BASIC_OTP_RESEND";
    /** The personal-information step of a form sent back for rework, and its check. */
    public static final String REWORK_PERSONAL_INFO = "REWORK_PERSONAL_INFO";
    static final String REWORK_PERSONAL_INFO_VALIDATE = "REWORK_PERSONAL_INFO_VALIDATE";

    private static EkycCalls current;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** An onboarding in progress, by social id. */
    static final class Draft {
        final String socialId;
        final String phone;
        final String organizationId;
        final JsonObject values = new JsonObject();
        /** The pack chosen; its information step follows the face step. */
        String packageCode;
        /** The ID card read in the ID-card step, and the portrait (Base64) of the face step. */
        JsonObject card;
        String portrait;
        MobileGatewayBackend.Transaction otp;

        Draft(String socialId, String phone, String organizationId) {
            this.socialId = socialId;
            this.phone = phone;
            this.organizationId = organizationId;
        }
    }

    private final Map<String, Draft> drafts = new HashMap<>();
    private final Map<String, String> documents = new LinkedHashMap<>();
    private final Map<String, String> documentTypes = new HashMap<>();
    private final Map<Long, String> portraits = new HashMap<>();
    private final Map<String, String> ekycTransactions = new HashMap<>();
    /** The ID card read (EKYC_OCR) in each eKYC transaction. */
    private final Map<String, JsonObject> cardsRead = new HashMap<>();
    /** The unreadable cards (EKYC_OCR) of each eKYC transaction. */
    private final Map<String, Integer> failedReadings = new HashMap<>();
    private JsonObject heldIdCard;
    private long nextDocumentId = 87001;

    EkycCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        for (int i = 0; i < config.onboardPacks.size(); i++) {
            mobileGateway.register(config.onboardPacks.get(i).getAsJsonObject().get("packageCode").getAsString(), this::submitPackage);
        }
        // The payout pack is offered next to the basic one (ONBOARD_CHECK_STATUS lists config.onboardPacks).
        JsonArray payoutRequired = new JsonArray();
        payoutRequired.add(Backend.object("label", "Salary account", "description", "The bank account your salary is paid into"));
        payoutRequired.add(Backend.object("label", "Labour contract", "description", "A photo of your labour contract"));
        JsonArray payoutServices = new JsonArray();
        payoutServices.add("CASH");
        config.onboardPacks.add(Backend.object("packageCode", PAYOUT_PACK, "packageName", "MOVI salary",
                "processTAT", "2 working days", "services", payoutServices, "requiredInfo", payoutRequired));
        mobileGateway.register(STEP1_SUBMIT, this::submitPersonalInformation);
        mobileGateway.register(ID_CARD_SUBMIT, this::submitIdCard);
        mobileGateway.register(FACE_SUBMIT, this::submitFace);
        mobileGateway.register(PAYOUT_PACK, this::submitPackage);
        mobileGateway.register(PAYOUT_SUBMIT, this::submitPayoutInformation);
        mobileGateway.register(OTP_RESEND, this::resendOtp);
        mobileGateway.register(OTP_SUBMIT, this::submitOtp);
        mobileGateway.register(REWORK_PERSONAL_INFO, this::reworkPersonalInformation);
        mobileGateway.register(REWORK_PERSONAL_INFO_VALIDATE, this::validateReworkPersonalInformation);
        mobileGateway.register("UPLOAD_DOCUMENT", this::uploadDocument);
        mobileGateway.register("GET_EKYC_TRANSACTION", this::getEkycTransaction);
        mobileGateway.register("EKYC_OCR", this::ocr);
        mobileGateway.register("FACE_RECOGNITION", this::faceRecognition);
        mobileGateway.register("GET_EKYC_ACTION", this::getEkycAction);
        mobileGateway.register("EKYC_COMPARE_IMAGE", this::compareImage);
        mobileGateway.register("EKYC_BIOMETRIC", this::biometric);
        mobileGateway.register("GET_LIST_BANK", call -> banks(false));
        mobileGateway.register("GET_LIST_BANK_CASH", call -> banks(true));
        mobileGateway.register("GET_ONLY_PROVINCES", call -> MobileGatewayBackend.object("result", provinces()));
        mobileGateway.register("SEARCH_MASTER_DATA", this::searchMasterData);
        b2b.routes.add("PATCH", "api/v3/customers/{org_id}/icare-member/{icm_id}", this::updateDemographic);
        magento.routes.add("POST", "movi/integration", this::integration);
        magento.routes.add("GET", "movi/customer/ekyc/transaction", this::magentoTransaction);
        magento.routes.add("POST", "movi/customer/ekyc/compare_image", this::magentoCompareImage);
        magento.routes.add("POST", "movi/customer/ekyc/biometrics", this::magentoBiometrics);
        magento.routes.add("POST", "movi/customer/ekyc/action_list", this::magentoActionList);
        magento.routes.add("POST", "movi/customer/ekyc/ocr", this::magentoOcr);
        magento.routes.add("POST", "movi/customer/confirmtemrsandconditions", this::confirmTermsAndConditions);
        mobileGateway.portraitOnFile = portraits::containsKey;
        mobileGateway.ekycPassed = socialId -> drafts.containsKey(socialId) && drafts.get(socialId).portrait != null;
        current = this;
    }

    // ---------------------------------------------------------------------------------------
    // flexible (air-ticket) onboarding: Magento "movi/integration", system "b2b", api "process-trans"

    static final String FLEX_CHECK = "VJA_PRE_ONBOARD_CHECKING";
    static final String FLEX_SUBMIT = "VJA_ONBOARD_SUBMIT";
    /** The credit limit a member onboarded this way starts with. */
    static final double FLEX_CREDIT_LIMIT = 5000000;

    /** Flexible onboardings in progress: social id to phone number. */
    private final Map<String, String> flexDrafts = new HashMap<>();
    private long nextICareMemberId = 66001;

    private void integration(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject integration = body != null && body.has("integration") && body.get("integration").isJsonObject()
                ? body.getAsJsonObject("integration") : null;
        if (integration == null || !"b2b".equals(Backend.string(integration, "system"))
                || !"process-trans".equals(Backend.string(integration, "api"))
                || !integration.has("bodyRequest") || !integration.get("bodyRequest").isJsonObject()) {
            FinanceCalls.current().airTicketIntegration(exchange, body);
            return;
        }
        JsonObject request = integration.getAsJsonObject("bodyRequest");
        JsonObject answer;
        synchronized (mobileGateway) {
            answer = processTrans(request);
        }
        JsonArray list = new JsonArray();
        list.add(answer);
        Backend.sendJson(exchange, 200, list);
    }

    private static JsonObject flexAnswer(String code, String desc, JsonElement data) {
        return Backend.object("errorCode", code, "errorDesc", desc, "data", data);
    }

    private JsonObject processTrans(JsonObject request) {
        String tranCode = Backend.string(request, "tranCode");
        String socialId = Backend.string(request, "socialId");
        String phone = Backend.string(request, "phoneNumber");
        if (Backend.isEmpty(socialId) || Backend.isEmpty(phone)) {
            return flexAnswer("02", "Social ID and phone number are required", com.google.gson.JsonNull.INSTANCE);
        }
        socialId = socialId.trim();
        phone = phone.trim();
        if (FLEX_CHECK.equals(tranCode)) {
            if (mobileGateway.findBySocialId(socialId) != null) {
                return flexAnswer("01", "This social ID is already registered", com.google.gson.JsonNull.INSTANCE);
            }
            if (mobileGateway.findByPhone(phone) != null) {
                return flexAnswer("02", "This phone number is already used by another account", com.google.gson.JsonNull.INSTANCE);
            }
            flexDrafts.put(socialId, phone);
            // A traveller with a booking awaiting payment accepts the terms and confirms his phone by OTP before the register.
            boolean otp = FinanceCalls.current().airTicketBookingList(socialId, null).size() > 0;
            return flexAnswer("00", "Success", FinanceCalls.current().withAirTicketBookings(flexPersonalInformationStep(otp), socialId));
        }
        if (FLEX_SUBMIT.equals(tranCode)) {
            if (!phone.equals(flexDrafts.get(socialId))) {
                return flexAnswer("02", "No registration was started for this social ID", com.google.gson.JsonNull.INSTANCE);
            }
            String fullName = Backend.string(request, "fullName");
            if (Backend.isEmpty(fullName) || fullName.trim().split("\\s+").length < 2) {
                return flexAnswer("02", "Please enter your family name and given name", com.google.gson.JsonNull.INSTANCE);
            }
            String email = Backend.string(request, "email");
            if (!Backend.isEmpty(email) && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return flexAnswer("02", "Email is not valid", com.google.gson.JsonNull.INSTANCE);
            }
            String invalid = flexDetailsError(request, phone);
            if (invalid != null) {
                return flexAnswer("02", invalid, com.google.gson.JsonNull.INSTANCE);
            }
            JsonObject face = request.has("biometrics") && request.get("biometrics").isJsonObject() ? request.getAsJsonObject("biometrics") : new JsonObject();
            JsonObject portraitDocument = face.has("portraitDocument") && face.get("portraitDocument").isJsonObject() ? face.getAsJsonObject("portraitDocument") : null;
            String portrait = ICareMemberCalls.assetContent(Backend.string(portraitDocument, "assetUrl"));
            if (portrait == null || !face.has("faceExtraction")) {
                return flexAnswer("02", "Please take the face check", com.google.gson.JsonNull.INSTANCE);
            }
            // The OTP step's code (NewAuthenticateActivity makes it, the B2B SMS carries it) went to the phone.
            String sms = b2b.lastSms(phone);
            if (FinanceCalls.current().airTicketBookingList(socialId, null).size() > 0
                    && (sms == null || !sms.startsWith(CoreCalls.SMS_TEMPLATES.get("VJA_ONBOARD_OTP").replace("{OTP}", "")))) {
                return flexAnswer("02", "Please confirm your phone number with the code sent to it", com.google.gson.JsonNull.INSTANCE);
            }
            // An applicant under 18 (by the ID card the vendor read) is refused: no account is made.
            if (isMinor(socialId)) {
                flexDrafts.remove(socialId);
                JsonObject applicant = Backend.object("social_id", socialId, "phone", phone, "full_name", fullName.trim());
                return flexAnswer(FinanceCalls.current().airTicketOnboardCode(null, socialId), "Your application was not approved",
                        FinanceCalls.current().withAirTicketBookings(applicant, socialId));
            }
            // Air-ticket members join the partner company the onboarding runs for.
            String organizationId = "7001";
            // The member is born on the day the ID card read shows.
            java.time.LocalDate born = cardBirthDate(socialId);
            mobileGateway.register(socialId, phone, fullName.trim(), born != null ? born.toString() : null, organizationId);
            Customer customer = mobileGateway.findBySocialId(socialId);
            customer.email = email;
            portraits.put(customer.id, portrait);
            flexDrafts.remove(socialId);
            JsonObject member = new JsonObject();
            member.addProperty("id", nextICareMemberId++);
            member.addProperty("customer_id", customer.id);
            member.addProperty("organization_id", Long.parseLong(organizationId));
            member.addProperty("social_id", socialId);
            member.addProperty("phone", phone);
            member.addProperty("full_name", fullName.trim());
            member.addProperty("credit_limit", FLEX_CREDIT_LIMIT);
            member.addProperty("is_i_care_form_approved", 1);
            for (String key : new String[]{"job", "currentAddress", "reference"}) {
                if (request.has(key) && !request.get(key).isJsonNull()) {
                    member.add(key, request.get(key).deepCopy());
                }
            }
            // The member keeps the marital status as the app's number (1 married, 2 single, 4 widowed).
            String marital = Backend.string(request, "maritalStatus");
            if (!Backend.isEmpty(marital)) {
                member.addProperty("marital_status", FLEX_MARITAL_NUMBERS.get(marital));
            }
            b2b.saveICareMember(Long.parseLong(organizationId), customer.id, member);
            return flexAnswer(FinanceCalls.current().airTicketOnboardCode(member, socialId), "Your account has been created",
                    FinanceCalls.current().withAirTicketBookings(member.deepCopy(), socialId));
        }
        return flexAnswer("02", "Unknown transaction " + tranCode, com.google.gson.JsonNull.INSTANCE);
    }

    private static final JsonArray FLEX_MARITAL_STATUSES = choices("M1", "Single", "M2", "Married", "M3", "Widowed");
    private static final Map<String, Integer> FLEX_MARITAL_NUMBERS = Map.of("M1", 2, "M2", 1, "M3", 4);
    private static final JsonArray FLEX_JOBS = choices("J0", "Worker", "J1", "Teacher", "J2", "Driver", "J3", "Farmer",
            "J4", "Nurse", "J5", "Engineer", "J6", "Trader");

    private static boolean isChoice(JsonArray choices, String value) {
        for (JsonElement choice : choices) {
            if (choice.getAsJsonObject().get("value").getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** What is wrong with the details the user added to the flexible step (each may be left out), or null. */
    private static String flexDetailsError(JsonObject request, String phone) {
        String marital = Backend.string(request, "maritalStatus");
        if (!Backend.isEmpty(marital) && !isChoice(FLEX_MARITAL_STATUSES, marital)) {
            return "Please choose your marital status from the list";
        }
        String job = Backend.string(request, "job");
        if (!Backend.isEmpty(job) && !isChoice(FLEX_JOBS, job)) {
            return "Please choose your occupation from the list";
        }
        JsonElement address = request.get("currentAddress");
        if (address != null && !address.isJsonNull()) {
            JsonObject fields = address.isJsonObject() ? address.getAsJsonObject() : new JsonObject();
            String city = Backend.string(fields, "city");
            boolean known = false;
            for (JsonElement province : provinces()) {
                known |= province.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(city);
            }
            if (!known || Backend.isEmpty(Backend.string(fields, "district")) || Backend.isEmpty(Backend.string(fields, "ward"))
                    || Backend.isEmpty(Backend.string(fields, "street"))) {
                return "The current address is not valid";
            }
        }
        JsonElement reference = request.get("reference");
        if (reference != null && !reference.isJsonNull()) {
            JsonObject person = reference.isJsonObject() ? reference.getAsJsonObject() : new JsonObject();
            String mobile = Backend.string(person, "mobilePhone");
            if (Backend.isEmpty(Backend.string(person, "fullName")) || mobile == null || !mobile.trim().matches("0\\d{9}")
                    || mobile.trim().equals(phone) || !isChoice(relationships(), Backend.string(person, "relationshipId"))) {
                return "The reference person is not valid";
            }
        }
        return null;
    }

    /** Whether an ID card of this number the vendor read shows a holder under 18. */
    private boolean isMinor(String socialId) {
        java.time.LocalDate born = cardBirthDate(socialId);
        return born != null && born.plusYears(18).isAfter(java.time.LocalDate.now());
    }

    /** The birth date on an ID card of this number the vendor read, or null. */
    private java.time.LocalDate cardBirthDate(String socialId) {
        for (JsonObject card : cardsRead.values()) {
            String born = socialId.equals(Backend.string(card, "soCmt")) ? Backend.string(card, "namSinh") : null;
            if (born != null) {
                return java.time.LocalDate.parse(born, java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            }
        }
        return null;
    }

    /** The flexible form's step; with otp, its Register has the terms and the OTP confirmed first. */
    private static JsonObject flexPersonalInformationStep(boolean otp) {
        JsonArray fields = new JsonArray();
        JsonArray required = new JsonArray();
        required.add(Backend.object("required", true, "errorMessage", "Full name is required"));
        fields.add(Backend.object("fieldKey", "fullName", "displayName", "Full name", "fieldType", "INPUT_TEXT",
                "validation", required));
        // The ID card read by the vendor (the app looks its row up among the rows above it).
        fields.add(Backend.object("fieldKey", "socialDoc", "displayName", "ID card", "fieldType", "SOCIAL_DOC_OCR"));
        // The face check: liveness photos matched with the card's portrait (needs the card's front).
        JsonArray faceRequired = new JsonArray();
        faceRequired.add(Backend.object("required", true, "errorMessage", "Please take the face check"));
        fields.add(Backend.object("fieldKey", "biometrics", "displayName", "Face check", "fieldType", "EKYC",
                "validation", faceRequired));
        JsonArray email = new JsonArray();
        email.add(Backend.object("email", true, "errorMessage", "Email is not valid"));
        fields.add(Backend.object("fieldKey", "email", "displayName", "Email", "fieldType", "INPUT_TEXT",
                "validation", email));
        // What the user may add: picked from a short list, from a long list (its own screen), an
        // address, a reference person.
        JsonArray details = new JsonArray();
        details.add(Backend.object("fieldKey", "maritalStatus", "displayName", "Marital status", "fieldType", "SELECT",
                "attribute", Backend.object("listData", FLEX_MARITAL_STATUSES.deepCopy())));
        details.add(Backend.object("fieldKey", "job", "displayName", "Occupation", "fieldType", "SELECT",
                "attribute", Backend.object("listData", FLEX_JOBS.deepCopy())));
        details.add(Backend.object("fieldKey", "currentAddress", "displayName", "Current address", "fieldType", "ADDRESS"));
        details.add(Backend.object("fieldKey", "reference", "displayName", "Reference person", "fieldType", "CONTACT_INFO"));
        JsonArray actions = new JsonArray();
        if (otp) {
            actions.add(Backend.object("otp", true));
        }
        actions.add(Backend.object("tranCode", FLEX_SUBMIT, "otp", false));
        JsonArray buttons = new JsonArray();
        buttons.add(Backend.object("fieldKey", "submit", "displayName", "Register", "fieldType", "BUTTON", "action", actions));
        JsonArray groups = new JsonArray();
        groups.add(Backend.object("groupName", "Personal information", "fields", fields));
        groups.add(Backend.object("groupName", "More about you", "fields", details));
        groups.add(Backend.object("groupName", "", "fields", buttons));
        return Backend.object("flowCode", "VJA_ONBOARD", "totalStep", 2, "currentStep", 1,
                "stepName", "Personal information", "group", groups, "draft_data", com.google.gson.JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------------------------------
    // terms and conditions

    /** Customers (by id) who confirmed the terms and conditions. */
    private final java.util.Set<Long> termsConfirmed = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** {"customerId"}: the customer confirms the terms and conditions (IcmKycInformationActivity). */
    private void confirmTermsAndConditions(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        String id = Backend.string(Backend.readJsonObject(exchange), "customerId");
        Customer customer = id != null && id.matches("\\d+") ? mobileGateway.customer(Long.parseLong(id)) : null;
        if (customer == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "Customer not found."));
            return;
        }
        termsConfirmed.add(customer.id);
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("status", 200, "message", "Success"));
        Backend.sendJson(exchange, 200, answer);
    }

    /** Whether the customer confirmed the terms and conditions (what the member reload answers). */
    public boolean hasConfirmedTerms(long customerId) {
        return termsConfirmed.contains(customerId);
    }

    // ---------------------------------------------------------------------------------------
    // demographic survey

    /** Keeps an iCare member of a Magento customer (what getICareMember answers). */
    public void saveICareMember(long organizationId, long customerId, JsonObject member) {
        b2b.saveICareMember(organizationId, customerId, member);
    }

    /** The iCare member of a Magento customer as the B2B API holds it, or null. */
    public JsonObject iCareMember(long organizationId, long customerId) {
        return b2b.findICareMember(organizationId, customerId);
    }

    /**
     * {"data": ICareMemberBody}: the household size and marital status of the survey (the other
     * answers go as a ticket); the member must be of the organization.
     */
    private void updateDemographic(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonElement data = body.get("data");
        long icmId;
        long organizationId;
        try {
            icmId = Long.parseLong(params.get("icm_id"));
            organizationId = Long.parseLong(params.get("org_id"));
        } catch (NumberFormatException e) {
            B2BBackend.sendError(exchange, 400, "Invalid member");
            return;
        }
        String key = b2b.keyOfICareMemberId(organizationId, icmId);
        if (key == null) {
            B2BBackend.sendError(exchange, 404, "iCare member not found");
            return;
        }
        if (data == null || !data.isJsonObject()) {
            B2BBackend.sendError(exchange, 400, "The member's data is required");
            return;
        }
        JsonObject changes = data.getAsJsonObject();
        JsonElement people = changes.get("numberPeopleInHouse");
        JsonElement marital = changes.get("maritalStatus");
        if (people != null && !people.isJsonNull() && (people.getAsInt() < 1 || people.getAsInt() > 20)) {
            B2BBackend.sendError(exchange, 400, "The number of people in the household is not valid");
            return;
        }
        if (marital != null && !marital.isJsonNull() && (marital.getAsInt() < 1 || marital.getAsInt() > 4)) {
            B2BBackend.sendError(exchange, 400, "The marital status is not valid");
            return;
        }
        JsonObject member;
        synchronized (b2b) {
            String[] parts = key.split("/");
            member = b2b.findICareMember(organizationId, Long.parseLong(parts[1]));
            if (people != null && !people.isJsonNull()) {
                member.addProperty("number_people_in_house", people.getAsInt());
            }
            if (marital != null && !marital.isJsonNull()) {
                member.addProperty("marital_status", marital.getAsInt());
            }
            member.addProperty("updated_by", Backend.string(changes, "createdBy"));
            b2b.putICareMember(key, member);
        }
        B2BBackend.sendData(exchange, member.deepCopy());
    }

    /**
     * The FPT eKYC vendor's calls (under "api/public/all/"): a transaction code, then the OCR of an
     * ID card's two sides, read from the card held in front of the camera.
     */
    /** Whether the FPT vendor handed out this transaction code ("ma-giao-dich"). */
    boolean isFptTransaction(String code) {
        synchronized (mobileGateway) {
            return code != null && "FPT".equals(ekycTransactions.get(code));
        }
    }

    EkycCalls addVendorCalls(VendorBackend vendor) {
        vendor.fptRoutes.add("GET", "ma-giao-dich", (exchange, params) -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            synchronized (mobileGateway) {
                ekycTransactions.put(code, "FPT");
            }
            Backend.sendJson(exchange, 200, Backend.object("status", 200, "message", "Success", "data", code));
        });
        vendor.fptRoutes.add("POST", "doc-noi-dung-ocr", (exchange, params) -> {
            JsonObject body = Backend.readJsonObject(exchange);
            String code = exchange.getRequestHeaders().getFirst("code_transaction");
            JsonObject answer;
            synchronized (mobileGateway) {
                String front = Backend.string(body, "anhMatTruoc");
                String back = Backend.string(body, "anhMatSau");
                if (code == null || !ekycTransactions.containsKey(code)) {
                    answer = Backend.object("status", 401, "message", "Unknown transaction code");
                } else if (Backend.isEmpty(front) || Backend.isEmpty(back)) {
                    answer = Backend.object("status", 400, "message", "Both sides of the ID card are required");
                } else if (heldIdCard == null || front.equals(back)) {
                    answer = Backend.object("status", 400, "message", "The ID card cannot be read.");
                } else {
                    // Any two different, non-empty sides give the card the test holds, whatever
                    // the photos show. A real OCR service reads the fields from the pictures
                    // themselves.
                    answer = Backend.object("status", 200, "message", "Success", "data", heldIdCard.deepCopy());
                }
            }
            Backend.sendJson(exchange, 200, answer);
        });
        vendor.fptRoutes.add("GET", "danh-sach-hanh-dong", (exchange, params) -> {
            boolean known = isKnownTransaction(exchange.getRequestHeaders().getFirst("code_transaction"));
            Backend.sendJson(exchange, 200, known ? Backend.object("status", 200, "message", "Success", "data", livenessActions())
                    : Backend.object("status", 401, "message", "Unknown transaction code"));
        });
        vendor.fptRoutes.add("POST", "so-sanh-anh", this::fptFaceMatch);
        vendor.fptRoutes.add("POST", "xac-thuc-khuon-mat", this::fptLiveness);
        return this;
    }

    private boolean isKnownTransaction(String code) {
        synchronized (mobileGateway) {
            return code != null && ekycTransactions.containsKey(code);
        }
    }

    /** The customer's face ("anhKhachHang") against the portrait on the ID card held in front of the camera. */
    private void fptFaceMatch(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String face = Backend.string(body, "anhKhachHang");
        String portrait;
        synchronized (mobileGateway) {
            portrait = heldIdCard == null ? null : Backend.string(heldIdCard, "anhChanDung");
        }
        JsonObject answer;
        if (!isKnownTransaction(exchange.getRequestHeaders().getFirst("code_transaction"))) {
            answer = Backend.object("status", 401, "message", "Unknown transaction code");
        } else if (Backend.isEmpty(face) || Backend.isEmpty(Backend.string(body, "anhMatTruoc"))) {
            answer = Backend.object("status", 400, "message", "The portrait and the front of the ID card are required");
        } else if (!face.equals(portrait) && !looksAlike(face, portrait)) {
            answer = Backend.object("status", 400, "message", "Your face does not match the photo on the ID card");
        } else {
            // A match always scores the fixed value 0.98 here. A real face-matching service
            // computes the score from the two pictures.
            answer = Backend.object("status", 200, "message", "Success", "data", 0.98);
        }
        Backend.sendJson(exchange, 200, answer);
    }

    /** Liveness: one frame ("anhVideo") per action of the list, not all one still picture. */
    private void fptLiveness(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonArray frames = body != null && body.has("anhVideo") && body.get("anhVideo").isJsonArray() ? body.getAsJsonArray("anhVideo") : new JsonArray();
        JsonObject action = body != null && body.has("hanhDong") && body.get("hanhDong").isJsonObject() ? body.getAsJsonObject("hanhDong") : null;
        JsonObject answer;
        if (!isKnownTransaction(exchange.getRequestHeaders().getFirst("code_transaction"))) {
            answer = Backend.object("status", 401, "message", "Unknown transaction code");
        } else if (action == null || !action.has("noiDungHanhDongs") || Backend.isEmpty(Backend.string(body, "anhMatTruoc"))) {
            answer = Backend.object("status", 400, "message", "The actions and the front of the ID card are required");
        } else if (frames.size() < action.getAsJsonArray("noiDungHanhDongs").size()) {
            answer = Backend.object("status", 400, "message", "The photos of the actions are missing");
        } else {
            String first = Backend.string(frames.get(0).getAsJsonObject(), "anh");
            boolean moved = false;
            for (JsonElement frame : frames) {
                String content = Backend.string(frame.getAsJsonObject(), "anh");
                // Liveness here only needs one frame that is neither equal to the first frame nor
                // close to it in mean colour. A real liveness check looks at the face's movement
                // across the frames.
                moved |= content != null && !content.equals(first) && !looksAlike(content, first);
            }
            answer = moved ? Backend.object("status", 200, "message", "Live face detected")
                    : Backend.object("status", 400, "message", "No live face was detected, please follow the actions");
        }
        Backend.sendJson(exchange, 200, answer);
    }

    /**
     * Answers an uploaded document's photo on the link that its upload gave ("ekyc/documents/<id>.jpg",
     * or for a B2B asset "b2b/assets/<id>/<name>").
     */
    void serveDocument(com.sun.net.httpserver.HttpExchange exchange, String path) throws java.io.IOException {
        String content;
        synchronized (mobileGateway) {
            content = documents.get(config.baseUrl + path);
        }
        if (content == null) {
            content = ICareMemberCalls.assetContent(config.baseUrl + path);
        }
        if (content == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No document " + path));
            return;
        }
        Backend.send(exchange, 200, "image/jpeg", decoded(content));
    }

    /** The calls of the server started last (each test starts a fresh one). */
    public static synchronized EkycCalls current() {
        return current;
    }

    /**
     * The ID card held in front of the camera: what OCR reads from the next photos (fields of the
     * vendor's NID: "soCmt", "hoVaTen", "namSinh", ...). Null takes it away, so photos are unreadable.
     */
    public void holdIdCard(JsonObject nid) {
        synchronized (mobileGateway) {
            heldIdCard = nid;
        }
    }

    /** Keeps a portrait for a registered customer (the Base64 content of the photo). */
    public void setPortrait(String socialId, String base64) {
        synchronized (mobileGateway) {
            Customer customer = mobileGateway.findBySocialId(socialId);
            portraits.put(customer.id, base64);
        }
    }

    /** The document types uploaded, oldest first. */
    public List<String> uploadedDocumentTypes() {
        synchronized (mobileGateway) {
            List<String> list = new ArrayList<>();
            for (String url : documents.keySet()) {
                list.add(documentTypes.get(url));
            }
            return list;
        }
    }

    // ---------------------------------------------------------------------------------------
    // onboarding steps

    private JsonElement submitPackage(Call call) {
        String socialId = MobileGatewayBackend.required(call, "social_id", "Social ID");
        String phone = MobileGatewayBackend.required(call, "phone", "Phone number");
        String organizationId = call.string("organization_id");
        if (mobileGateway.findBySocialId(socialId) != null) {
            throw new Failure("3", "This social ID is already registered");
        }
        if (mobileGateway.findByPhone(phone) != null) {
            throw MobileGatewayBackend.invalid("phone", "This phone number is already used by another account");
        }
        if (!Backend.isEmpty(organizationId) && config.company(organizationId) == null) {
            throw MobileGatewayBackend.invalid("organization_id", "Unknown company");
        }
        // A resumed draft ("is_skip_ocr_ekyc") that got past its ID card and face keeps them; otherwise the
        // registration starts over.
        JsonElement skip = call.body.get("is_skip_ocr_ekyc");
        Draft draft = drafts.get(socialId);
        boolean resume = skip != null && skip.isJsonPrimitive() && skip.getAsBoolean()
                && draft != null && draft.phone.equals(phone) && draft.portrait != null;
        if (!resume) {
            draft = new Draft(socialId, phone, organizationId);
            drafts.put(socialId, draft);
        }
        draft.packageCode = call.tranCode;
        return resume ? informationStep(draft) : idCardStep();
    }

    /** The pack's own information step, after the ID card and the face. */
    private JsonObject informationStep(Draft draft) {
        return PAYOUT_PACK.equals(draft.packageCode) ? payoutStep(draft) : personalInformationStep(draft);
    }

    private static JsonObject idCardStep() {
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "next_button", "tran_code", ID_CARD_SUBMIT, "displayName", "Continue"));
        return Backend.object("stepName", "ID card", "currentStep", "1", "fields", new JsonArray(),
                "actions", actions, "dataValue", new JsonObject());
    }

    private static JsonObject faceStep() {
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "next_button", "tran_code", FACE_SUBMIT, "displayName", "Continue"));
        return Backend.object("stepName", "Face check", "currentStep", "2", "fields", new JsonArray(),
                "actions", actions, "dataValue", new JsonObject());
    }

    /** An uploaded document (UploadDocument as JSON) of the request, or the reason it is not one. */
    private String uploaded(JsonElement document, String field, String label) {
        String url = document != null && document.isJsonObject() ? Backend.string(document.getAsJsonObject(), "assetUrl") : null;
        String content = url == null ? null : documents.get(url);
        if (content == null) {
            throw MobileGatewayBackend.invalid(field, label + " was not uploaded");
        }
        return content;
    }

    /**
     * The ID-card step ("socialDocOcr": the uploaded sides and the vendor's reading, "FPT"): both
     * sides uploaded, and the card read is one the vendor read (EKYC_OCR) with the draft's number.
     */
    private JsonElement submitIdCard(Call call) {
        Draft draft = draftOf(call);
        JsonElement ocr = call.body.get("socialDocOcr");
        JsonObject socialDocOcr = ocr != null && ocr.isJsonObject() ? ocr.getAsJsonObject() : new JsonObject();
        JsonArray sides = socialDocOcr.has("socialDocument") && socialDocOcr.get("socialDocument").isJsonArray()
                ? socialDocOcr.getAsJsonArray("socialDocument") : new JsonArray();
        if (sides.size() < 2) {
            throw new Failure("21", "Please take the photos of both sides of your ID card");
        }
        for (JsonElement side : sides) {
            uploaded(side, "socialDocument", "A side of the ID card");
        }
        // "FPT" is the vendor's answer as the app got it, the card under "data".
        JsonElement reading = socialDocOcr.get("FPT");
        JsonElement card = reading != null && reading.isJsonObject() ? reading.getAsJsonObject().get("data") : null;
        if (card == null || !card.isJsonObject() || !cardsRead.containsValue(card.getAsJsonObject())) {
            throw new Failure("21", "The ID card was not read, please take the photos again");
        }
        String number = Backend.string(card.getAsJsonObject(), "soCmt");
        if (!draft.socialId.equals(number)) {
            throw new Failure("01", "The ID card number " + number + " does not match the social ID " + draft.socialId);
        }
        draft.card = card.getAsJsonObject();
        draft.values.addProperty("fullName", call.string("fullName"));
        draft.values.addProperty("birthDate", call.string("birthDate"));
        return faceStep();
    }

    /**
     * The face step ("ekyc"): the portrait and the liveness photos uploaded, and the portrait
     * matched with the ID card of the draft ("faceExtraction", from EKYC_COMPARE_IMAGE).
     */
    private JsonElement submitFace(Call call) {
        Draft draft = draftOf(call);
        if (draft.card == null) {
            throw new Failure("21", "Please take the photos of your ID card first");
        }
        JsonElement ekyc = call.body.get("ekyc");
        JsonObject data = ekyc != null && ekyc.isJsonObject() ? ekyc.getAsJsonObject() : new JsonObject();
        String portrait = uploaded(data.get("portraitDocument"), "portraitDocument", "The portrait");
        JsonArray photos = data.has("biometricDocument") && data.get("biometricDocument").isJsonArray()
                ? data.getAsJsonArray("biometricDocument") : new JsonArray();
        if (photos.size() == 0) {
            throw new Failure("02", "No live face was detected, please follow the actions");
        }
        for (JsonElement photo : photos) {
            uploaded(photo, "biometricDocument", "A photo of the actions");
        }
        JsonElement match = data.get("faceExtraction");
        if (match == null || !match.isJsonObject() || !portrait.equals(Backend.string(draft.card, "anhChanDung"))) {
            throw new Failure("01", "Your face does not match the photo on the ID card");
        }
        draft.portrait = portrait;
        return informationStep(draft);
    }

    /**
     * A pack whose first step asks where the salary is paid (bank or cash), the home address, the
     * contact time and a labour contract; its submit checks them against the master data, keeps
     * them on the draft and answers the OTP step.
     */
    static final String PAYOUT_PACK = "ONBOARD_PAYOUT_STEP1";
    static final String PAYOUT_SUBMIT = "ONBOARD_PAYOUT_STEP1_SUBMIT";

    private static JsonObject payoutStep(Draft draft) {
        JsonArray fields = new JsonArray();
        fields.add(field("1", "salaryBank", "BANK_INPUT", "Salary account", "Select your bank",
                validation("Required", "Please choose how your salary is paid", "")));
        fields.add(field("2", "homeAddress", "ADDRESS", "Home address", "Select your address",
                validation("Required", "Home address is required", "")));
        JsonObject person = field("3", "contactPerson", "CONTACT_INFO", "Contact person", "Add a contact person",
                validation("Required", "A contact person is required", ""));
        person.add("option_value", relationships());
        fields.add(person);
        JsonObject time = field("4", "contactTime", "CONTACT_TIME", "Contact time", "Select a time",
                validation("Required", "Contact time is required", ""));
        time.add("option_value", contactTimeSlots());
        fields.add(time);
        JsonObject contract = field("5", "laborContract", "DOCUMENT", "Labour contract", "Take a photo",
                validation("Required", "The labour contract is required", ""));
        contract.add("attribute", Backend.object("maxFiles", 1, "documentType", "LABOR_CONTRACT"));
        fields.add(contract);
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "next_button", "tran_code", PAYOUT_SUBMIT, "displayName", "Continue"));
        return Backend.object("stepName", "Salary and contact", "currentStep", "3", "fields", fields,
                "actions", actions, "dataValue", draft.values.deepCopy());
    }

    private JsonElement submitPayoutInformation(Call call) {
        Draft draft = draftOf(call);
        JsonObject bank = objectOf(call, "salaryBank", "Salary account");
        String method = Backend.string(bank, "method");
        if ("1".equals(method)) {
            boolean known = false;
            for (JsonElement item : banks(false).getAsJsonObject().getAsJsonArray("banks")) {
                known |= item.getAsJsonObject().get("tcb_bank_code").getAsString().equals(Backend.string(bank, "bankCode"));
            }
            if (!known) {
                throw MobileGatewayBackend.invalid("salaryBank", "Unknown bank");
            }
            String number = Backend.string(bank, "bankNumber");
            if (number == null || !number.matches("\\d{6,19}")) {
                throw MobileGatewayBackend.invalid("salaryBank", "The account number is not valid");
            }
        } else if (!"2".equals(method)) {
            throw MobileGatewayBackend.invalid("salaryBank", "Please choose how your salary is paid");
        }
        JsonObject address = objectOf(call, "homeAddress", "Home address");
        boolean province = false;
        for (JsonElement item : provinces()) {
            province |= item.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(Backend.string(address, "province"));
        }
        if (!province || Backend.isEmpty(Backend.string(address, "district")) || Backend.isEmpty(Backend.string(address, "ward"))
                || Backend.isEmpty(Backend.string(address, "street"))) {
            throw MobileGatewayBackend.invalid("homeAddress", "The address is not valid");
        }
        JsonObject person = objectOf(call, "contactPerson", "Contact person");
        String personPhone = Backend.string(person, "mobilePhone");
        if (Backend.isEmpty(Backend.string(person, "fullName")) || personPhone == null || !personPhone.matches("0\\d{9}")
                || personPhone.equals(draft.phone) || !relationships().toString().contains("\"value\":\"" + Backend.string(person, "relationshipId") + "\"")) {
            throw MobileGatewayBackend.invalid("contactPerson", "The contact person is not valid");
        }
        JsonObject time = objectOf(call, "contactTime", "Contact time");
        JsonArray slots = time.has("contactTimeRepeat") && time.get("contactTimeRepeat").isJsonArray() ? time.getAsJsonArray("contactTimeRepeat") : new JsonArray();
        JsonArray days = time.has("contactDayRepeat") && time.get("contactDayRepeat").isJsonArray() ? time.getAsJsonArray("contactDayRepeat") : new JsonArray();
        boolean validTime = slots.size() > 0 && days.size() > 0;
        for (JsonElement slot : slots) {
            validTime &= contactTimeSlots().toString().contains("\"value\":\"" + slot.getAsString() + "\"");
        }
        for (JsonElement day : days) {
            validTime &= day.getAsString().matches("[0-6]");
        }
        if (!validTime) {
            throw MobileGatewayBackend.invalid("contactTime", "Please choose a time and a day to be called");
        }
        JsonArray contract;
        try {
            contract = com.google.gson.JsonParser.parseString(MobileGatewayBackend.required(call, "laborContract", "Labour contract")).getAsJsonArray();
        } catch (Failure e) {
            throw e;
        } catch (RuntimeException e) {
            throw MobileGatewayBackend.invalid("laborContract", "The labour contract is not valid");
        }
        if (contract.size() == 0) {
            throw MobileGatewayBackend.invalid("laborContract", "The labour contract is required");
        }
        for (JsonElement page : contract) {
            String url = page.isJsonObject() ? firstUrl(page.getAsJsonObject()) : page.getAsString();
            if (url == null || !documents.containsKey(url)) {
                throw MobileGatewayBackend.invalid("laborContract", "A page of the labour contract was not uploaded");
            }
        }
        draft.values.add("salaryBank", bank);
        draft.values.add("homeAddress", address);
        draft.values.add("contactPerson", person);
        draft.values.add("contactTime", time);
        draft.values.add("laborContract", contract);
        return otpStep(draft);
    }

    private static JsonArray relationships() {
        return choices("1", "Parent", "2", "Spouse", "3", "Sibling", "99", "Other");
    }

    private static JsonArray contactTimeSlots() {
        return choices("1", "8:00 - 12:00", "2", "13:00 - 17:00", "3", "18:00 - 21:00");
    }

    /** {"value", "text"} choices, from values each followed by its text. */
    private static JsonArray choices(String... valuesAndTexts) {
        JsonArray list = new JsonArray();
        for (int i = 0; i + 1 < valuesAndTexts.length; i += 2) {
            list.add(Backend.object("value", valuesAndTexts[i], "text", valuesAndTexts[i + 1]));
        }
        return list;
    }

    /** A field sent as a JSON object (or its text). */
    private static JsonObject objectOf(Call call, String key, String label) {
        try {
            return com.google.gson.JsonParser.parseString(MobileGatewayBackend.required(call, key, label)).getAsJsonObject();
        } catch (Failure e) {
            throw e;
        } catch (RuntimeException e) {
            throw MobileGatewayBackend.invalid(key, label + " is not valid");
        }
    }

    /**
     * An onboarding the customer left after its ID card (this card, read by the vendor) and face
     * (this portrait, Base64) were taken: CreateAccountActivity offers to continue it.
     */
    public void keepDraft(String socialId, String phone, String organizationId, JsonObject card, String portrait) {
        synchronized (mobileGateway) {
            Draft draft = new Draft(socialId, phone, organizationId);
            draft.card = card.deepCopy();
            draft.portrait = portrait;
            draft.values.addProperty("fullName", Backend.string(card, "hoVaTen"));
            String[] born = Backend.string(card, "namSinh").split("/");
            draft.values.addProperty("birthDate", born[2] + "-" + born[1] + "-" + born[0]);
            drafts.put(socialId, draft);
        }
    }

    /** The values kept on the onboarding of a social id, or null. */
    public JsonObject draftValues(String socialId) {
        synchronized (mobileGateway) {
            Draft draft = drafts.get(socialId);
            return draft == null ? null : draft.values.deepCopy();
        }
    }

    private static JsonObject personalInformationStep(Draft draft) {
        JsonArray fields = new JsonArray();
        fields.add(field("1", "fullName", "INPUT_TEXT", "Full name", "Enter your full name",
                validation("Required", "Full name is required", "")));
        fields.add(field("2", "email", "INPUT_TEXT", "Email", "Enter your email",
                validation("Email", "Email is not valid", "")));
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "next_button", "tran_code", STEP1_SUBMIT, "displayName", "Continue"));
        return Backend.object("stepName", "Personal information", "currentStep", "3", "fields", fields,
                "actions", actions, "dataValue", draft.values.deepCopy());
    }

    private static JsonObject field(String id, String key, String type, String name, String placeHolder, JsonObject validation) {
        JsonArray validations = new JsonArray();
        validations.add(validation);
        return Backend.object("id", id, "fieldKey", key, "fieldType", type, "displayName", name,
                "placeHolder", placeHolder, "order", id, "validation", validations);
    }

    private static JsonObject validation(String name, String message, String params) {
        return Backend.object("id", "1", "name", name, "function_name", name.toLowerCase(Locale.ROOT), "error_msg", message, "params", params);
    }

    private Draft draftOf(Call call) {
        String socialId = MobileGatewayBackend.required(call, "social_id", "Social ID");
        Draft draft = drafts.get(socialId);
        if (draft == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "No registration was started for this social ID");
        }
        return draft;
    }

    private JsonElement submitPersonalInformation(Call call) {
        Draft draft = draftOf(call);
        String fullName = MobileGatewayBackend.required(call, "fullName", "Full name");
        // What the back office needs to open a contract: a family and a given name.
        if (fullName.split("\\s+").length < 2) {
            throw MobileGatewayBackend.invalid("fullName", "Please enter your family name and given name");
        }
        String email = call.string("email");
        if (!Backend.isEmpty(email) && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw MobileGatewayBackend.invalid("email", "Email is not valid");
        }
        draft.values.addProperty("fullName", fullName);
        draft.values.addProperty("email", email);
        return otpStep(draft);
    }

    private JsonObject otpStep(Draft draft) {
        draft.otp = mobileGateway.openOtp("ONBOARD", draft.phone);
        JsonArray fields = new JsonArray();
        fields.add(Backend.object("id", "1", "fieldKey", "otp", "fieldType", "OTP", "displayName", "OTP", "order", "1"));
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "otp_submit", "tran_code", OTP_SUBMIT, "displayName", "Confirm"));
        actions.add(Backend.object("id", "2", "type", "otp_resend", "tran_code", OTP_RESEND, "displayName", "Resend"));
        return Backend.object("stepName", "Verify OTP", "currentStep", "4", "fields", fields, "actions", actions,
                "dataValue", new JsonObject());
    }

    private JsonElement resendOtp(Call call) {
        Draft draft = draftOf(call);
        if (draft.otp == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "Please complete your information first");
        }
        draft.otp = mobileGateway.openOtp("ONBOARD", draft.phone);
        return null;
    }

    private JsonElement submitOtp(Call call) {
        Draft draft = draftOf(call);
        String otp = MobileGatewayBackend.required(call, "otp", "OTP");
        MobileGatewayBackend.Transaction transaction = draft.otp;
        if (transaction == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "Please complete your information first");
        }
        if (transaction.otp == null || System.currentTimeMillis() - transaction.otpSentAt > MobileGatewayBackend.OTP_LIFETIME_MS) {
            throw new Failure(MobileGatewayBackend.OTP_INVALID, "The OTP has expired, please request a new one");
        }
        if (transaction.attempts >= MobileGatewayBackend.OTP_MAX_ATTEMPTS) {
            throw new Failure(MobileGatewayBackend.OTP_INVALID, "Too many wrong attempts, please request a new OTP");
        }
        if (!transaction.otp.equals(otp.trim())) {
            transaction.attempts++;
            throw new Failure(MobileGatewayBackend.OTP_INVALID, "The OTP is incorrect");
        }
        JsonObject data = mobileGateway.register(draft.socialId, draft.phone, Backend.string(draft.values, "fullName"),
                Backend.string(draft.values, "birthDate"), draft.organizationId);
        Customer customer = mobileGateway.findBySocialId(draft.socialId);
        customer.email = Backend.string(draft.values, "email");
        if (draft.portrait != null) {
            portraits.put(customer.id, draft.portrait);
        }
        drafts.remove(draft.socialId);
        return data;
    }

    // ---------------------------------------------------------------------------------------
    // rework of a form the back office sent back

    private Customer reworkCustomer(Call call) {
        Customer customer = mobileGateway.findBySocialId(MobileGatewayBackend.required(call, "social_id", "Social ID"));
        String formId = call.string("formReworkId");
        if (customer == null || customer.form == null || !customer.form.id.equals(formId)
                || !MobileGatewayBackend.FORM_REWORK.equals(customer.form.state)) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "There is no form waiting for more information");
        }
        return customer;
    }

    private JsonElement reworkPersonalInformation(Call call) {
        Customer customer = reworkCustomer(call);
        JsonArray fields = new JsonArray();
        fields.add(field("1", "fullName", "INPUT_TEXT", "Full name", "Enter your full name",
                validation("Required", "Full name is required", "")));
        JsonArray actions = new JsonArray();
        actions.add(Backend.object("id", "1", "type", "next_button", "tran_code", REWORK_PERSONAL_INFO_VALIDATE, "displayName", "Continue"));
        return Backend.object("stepName", "Personal information", "currentStep", "1", "fields", fields,
                "actions", actions, "dataValue", Backend.object("fullName", customer.fullName));
    }

    private JsonElement validateReworkPersonalInformation(Call call) {
        reworkCustomer(call);
        String fullName = MobileGatewayBackend.required(call, "fullName", "Full name");
        if (fullName.split("\\s+").length < 2) {
            throw MobileGatewayBackend.invalid("fullName", "Please enter your family name and given name");
        }
        return reworkPersonalInformation(call);
    }

    // ---------------------------------------------------------------------------------------
    // documents and the eKYC vendor

    private JsonElement uploadDocument(Call call) {
        String content = MobileGatewayBackend.required(call, "assetFile", "File");
        String documentType = null;
        JsonElement extra = call.body.get("extraData");
        if (extra != null && extra.isJsonArray() && extra.getAsJsonArray().size() > 0) {
            documentType = Backend.string(extra.getAsJsonArray().get(0).getAsJsonObject(), "documentType");
        }
        long id = nextDocumentId++;
        String url = config.baseUrl + "ekyc/documents/" + id + ".jpg";
        documents.put(url, content);
        documentTypes.put(url, documentType);
        return Backend.object("id", id, "assetUrl", url, "assetName", id + ".jpg", "assetMimeType", "image/jpeg",
                "assetSize", content.length() * 3L / 4, "type", call.string("type"), "position", -1);
    }

    private String document(Call call, String field, String label) {
        String content = documents.get(MobileGatewayBackend.required(call, field, label));
        if (content == null) {
            throw MobileGatewayBackend.invalid(field, label + " was not uploaded");
        }
        return content;
    }

    private JsonElement getEkycTransaction(Call call) {
        String code = UUID.randomUUID().toString().replace("-", "");
        ekycTransactions.put(code, call.string("DeviceId"));
        return Backend.object("transactionCode", code);
    }

    private JsonElement ocr(Call call) {
        String code = MobileGatewayBackend.required(call, "transactionCode", "Transaction");
        if (!ekycTransactions.containsKey(code)) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The eKYC transaction was not found");
        }
        String front = document(call, "frontImage", "Front image");
        String back = document(call, "backImage", "Back image");
        // Whether the card can be read depends only on a card being held and the two sides
        // differing, not on what the photos show. A real OCR service reads the pictures
        // themselves.
        if (heldIdCard == null || front.equals(back)) {
            // The third unreadable card of a transaction locks it.
            int failed = failedReadings.merge(code, 1, Integer::sum);
            if (failed >= 3) {
                throw new Failure("03", "The ID card could not be read three times, the eKYC check is locked");
            }
            throw new Failure("21", "The ID card cannot be read.");
        }
        String socialId = call.string("socialId");
        String number = Backend.string(heldIdCard, "soCmt");
        if (!Backend.isEmpty(socialId) && !socialId.trim().equals(number)) {
            throw new Failure("01", "The ID card number " + number + " does not match the social ID " + socialId.trim());
        }
        cardsRead.put(code, heldIdCard.deepCopy());
        return heldIdCard.deepCopy();
    }

    private String ekycTransaction(Call call) {
        String code = MobileGatewayBackend.required(call, "transactionCode", "Transaction");
        if (!ekycTransactions.containsKey(code)) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The eKYC transaction was not found");
        }
        return code;
    }

    /** The liveness actions: look straight, turn left, look straight, turn right, one second each. */
    private JsonElement getEkycAction(Call call) {
        ekycTransaction(call);
        return livenessActions();
    }

    private static JsonObject livenessActions() {
        JsonArray actions = new JsonArray();
        String[][] steps = {{"1", "Look straight"}, {"2", "Turn left"}, {"1", "Look straight"}, {"3", "Turn right"}};
        for (String[] step : steps) {
            actions.add(Backend.object("maHanhDong", step[0], "tenHanhDong", step[1], "thoiGianHanhDong", "1"));
        }
        return Backend.object("hanhDong", Backend.object("thoiGianQuayVideo", "4", "soAnhGuiLenTrong1s", "1",
                "noiDungHanhDongs", actions));
    }

    /**
     * The selfie ("faceImage") against the portrait printed on the ID card read in the
     * transaction (the card's "anhChanDung"): the same picture is a match.
     */
    private JsonElement compareImage(Call call) {
        String code = ekycTransaction(call);
        String face = document(call, "faceImage", "Portrait");
        document(call, "frontImage", "Front image");
        JsonObject card = cardsRead.get(code);
        if (card == null) {
            throw new Failure("01", "Please take the photos of your ID card first");
        }
        // Only the very same picture passes: the Base64 text of the selfie must equal the card's
        // portrait. A real face match compares the faces, not the encoded bytes.
        if (!face.equals(Backend.string(card, "anhChanDung"))) {
            throw new Failure("01", "Your face does not match the photo on the ID card");
        }
        // The similarity returned is always the fixed value 0.98. A real face-matching service
        // computes it from the pictures.
        return Backend.object("result", 0.98);
    }

    /** Liveness: the photos of the actions are of a moving face, not all one still picture. */
    private JsonElement biometric(Call call) {
        ekycTransaction(call);
        String front = document(call, "frontImage", "Portrait");
        JsonArray images;
        try {
            images = com.google.gson.JsonParser.parseString(MobileGatewayBackend.required(call, "imageList", "Images")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw MobileGatewayBackend.invalid("imageList", "Images are not valid");
        }
        boolean moved = false;
        for (JsonElement image : images) {
            String url = image.isJsonObject() ? firstUrl(image.getAsJsonObject()) : image.getAsString();
            String content = documents.get(url);
            if (content == null) {
                throw MobileGatewayBackend.invalid("imageList", "An image was not uploaded");
            }
            // Any image whose content differs from the front image counts as movement. A real
            // liveness check judges the face's motion in the images.
            moved |= !content.equals(front);
        }
        if (!moved) {
            throw new Failure("02", "No live face was detected, please follow the actions");
        }
        return Backend.object("result", true, "isLive", true);
    }

    private static String firstUrl(JsonObject image) {
        for (Map.Entry<String, JsonElement> entry : image.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("http")) {
                return entry.getValue().getAsString();
            }
        }
        return null;
    }

    private JsonElement faceRecognition(Call call) {
        String transactionId = MobileGatewayBackend.required(call, "transaction_id", "Transaction");
        String selfie = document(call, "targetImage", "Selfie");
        Customer customer = mobileGateway.customerOfTransaction(transactionId);
        if (customer == null) {
            throw new Failure(MobileGatewayBackend.NOT_FOUND, "The request has expired, please start again");
        }
        String portrait = portraits.get(customer.id);
        // The selfie must be the same Base64 text as the portrait on file. A real face recognition
        // compares the faces in the two photos.
        if (portrait == null || !portrait.equals(selfie)) {
            throw new Failure("05", "The face does not match the registered portrait, please try again");
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // the eKYC vendor through Magento ("movi/customer/ekyc/*"): photos are B2B assets (by URL),
    // answers are lists of one {"status", "message", "data"}

    private static void sendVendorAnswer(com.sun.net.httpserver.HttpExchange exchange, int status, String message, JsonElement data) throws java.io.IOException {
        JsonObject answer = Backend.object("status", status, "message", message);
        if (data != null && !data.isJsonNull()) {
            answer.add("data", data);
        }
        JsonArray list = new JsonArray();
        list.add(answer);
        Backend.sendJson(exchange, 200, list);
    }

    /** The bytes of a Base64 photo, with or without its "data:...;base64," prefix. */
    private static byte[] decoded(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64);
    }

    /** The mean colour (red, green, blue) of a Base64 JPEG or PNG, or null if it is not a picture. */
    private static int[] meanColour(String base64) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(decoded(base64)));
            long[] sum = new long[3];
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    sum[0] += (rgb >> 16) & 0xff;
                    sum[1] += (rgb >> 8) & 0xff;
                    sum[2] += rgb & 0xff;
                }
            }
            long pixels = (long) image.getWidth() * image.getHeight();
            return new int[]{(int) (sum[0] / pixels), (int) (sum[1] / pixels), (int) (sum[2] / pixels)};
        } catch (Exception e) {
            return null;
        }
    }

    /** What the vendor's face match does here: two pictures look alike when their mean colours are within 6 a channel. */
    private static boolean looksAlike(String base64, String otherBase64) {
        int[] one = base64 == null ? null : meanColour(base64);
        int[] other = otherBase64 == null ? null : meanColour(otherBase64);
        if (one == null || other == null) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (Math.abs(one[i] - other[i]) > 6) {
                return false;
            }
        }
        return true;
    }

    private void magentoActionList(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        String code = Backend.string(Backend.readJsonObject(exchange), "transactionCode");
        boolean known;
        synchronized (mobileGateway) {
            known = code != null && ekycTransactions.containsKey(code);
        }
        if (known) {
            sendVendorAnswer(exchange, 200, "Success", livenessActions());
        } else {
            sendVendorAnswer(exchange, 401, "Unknown transaction code", com.google.gson.JsonNull.INSTANCE);
        }
    }

    /** Reads the ID card held in front of the camera from the two uploaded sides ("frontImage", "backImage"). */
    private void magentoOcr(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String code = Backend.string(body, "transactionCode");
        String front = ICareMemberCalls.assetContent(Backend.string(body, "frontImage"));
        String back = ICareMemberCalls.assetContent(Backend.string(body, "backImage"));
        JsonObject card;
        boolean known;
        synchronized (mobileGateway) {
            known = code != null && ekycTransactions.containsKey(code);
            card = heldIdCard == null ? null : heldIdCard.deepCopy();
        }
        if (!known) {
            sendVendorAnswer(exchange, 401, "Unknown transaction code", com.google.gson.JsonNull.INSTANCE);
        } else if (front == null || back == null) {
            sendVendorAnswer(exchange, 400, "Both sides of the ID card must be uploaded first", com.google.gson.JsonNull.INSTANCE);
        } else if (card == null || looksAlike(front, back)) {
            // The reading fails when no card is held or when the two sides look alike by mean
            // colour. When it succeeds, it returns the held card rather than fields read from the
            // uploaded sides, as a real OCR service would.
            sendVendorAnswer(exchange, 400, "The ID card cannot be read.", com.google.gson.JsonNull.INSTANCE);
        } else {
            synchronized (mobileGateway) {
                cardsRead.put(code, card.deepCopy());
            }
            sendVendorAnswer(exchange, 200, "Success", card);
        }
    }

    private void magentoTransaction(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (mobileGateway) {
            ekycTransactions.put(code, "MAGENTO");
        }
        sendVendorAnswer(exchange, 200, "Success", new com.google.gson.JsonPrimitive(code));
    }

    /**
     * The selfie ("faceImage") against the portrait printed on the ID card held in front of the
     * camera ({@link #holdIdCard}, its "anhChanDung"); both photos must have been uploaded.
     */
    private void magentoCompareImage(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String face = ICareMemberCalls.assetContent(Backend.string(body, "faceImage"));
        String front = ICareMemberCalls.assetContent(Backend.string(body, "frontImage"));
        String code = Backend.string(body, "transactionCode");
        String portrait;
        boolean known;
        synchronized (mobileGateway) {
            known = code != null && ekycTransactions.containsKey(code);
            portrait = heldIdCard == null ? null : Backend.string(heldIdCard, "anhChanDung");
        }
        if (!known) {
            sendVendorAnswer(exchange, 401, "Unknown transaction code", com.google.gson.JsonNull.INSTANCE);
        } else if (face == null || front == null) {
            sendVendorAnswer(exchange, 400, "The portrait and the front of the ID card must be uploaded first", com.google.gson.JsonNull.INSTANCE);
        } else if (!looksAlike(face, portrait)) {
            sendVendorAnswer(exchange, 400, "Your face does not match the photo on the ID card", com.google.gson.JsonNull.INSTANCE);
        } else {
            // On success the score is always the fixed value 0.98. A real face-matching service
            // computes it from the selfie and the card's portrait.
            sendVendorAnswer(exchange, 200, "Success", new com.google.gson.JsonPrimitive(0.98));
        }
    }

    /** Liveness: every photo of the actions was uploaded, and they are of a moving face, not all the portrait. */
    private void magentoBiometrics(com.sun.net.httpserver.HttpExchange exchange, Map<String, String> params) throws java.io.IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String code = Backend.string(body, "transactionCode");
        boolean known;
        synchronized (mobileGateway) {
            known = code != null && ekycTransactions.containsKey(code);
        }
        JsonArray images;
        try {
            images = com.google.gson.JsonParser.parseString(Backend.string(body, "imageList")).getAsJsonArray();
        } catch (RuntimeException e) {
            images = null;
        }
        if (!known) {
            sendVendorAnswer(exchange, 401, "Unknown transaction code", com.google.gson.JsonNull.INSTANCE);
            return;
        }
        if (images == null || images.size() < 2 || ICareMemberCalls.assetContent(Backend.string(body, "frontImage")) == null) {
            sendVendorAnswer(exchange, 400, "The photos of the actions are missing", com.google.gson.JsonNull.INSTANCE);
            return;
        }
        String first = null;
        boolean moved = false;
        for (JsonElement image : images) {
            String content = image.isJsonObject() ? ICareMemberCalls.assetContent(Backend.string(image.getAsJsonObject(), "image")) : null;
            if (content == null) {
                sendVendorAnswer(exchange, 400, "An image was not uploaded", com.google.gson.JsonNull.INSTANCE);
                return;
            }
            moved |= first != null && !looksAlike(content, first);
            first = first == null ? content : first;
        }
        if (!moved) {
            sendVendorAnswer(exchange, 400, "No live face was detected, please follow the actions", com.google.gson.JsonNull.INSTANCE);
            return;
        }
        sendVendorAnswer(exchange, 200, "Live face detected", com.google.gson.JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------------------------------
    // master data

    private static JsonElement banks(boolean cash) {
        JsonArray banks = new JsonArray();
        banks.add(Backend.object("id", "1", "bank_name", "Vietcombank", "tcb_bank_code", "VCB"));
        banks.add(Backend.object("id", "2", "bank_name", "Techcombank", "tcb_bank_code", "TCB"));
        if (!cash) {
            banks.add(Backend.object("id", "3", "bank_name", "BIDV", "tcb_bank_code", "BIDV"));
        }
        return Backend.object("banks", banks);
    }

    private static JsonArray provinces() {
        JsonArray list = new JsonArray();
        list.add(Backend.object("value", "79", "text", "Ho Chi Minh City", "store_id", "2"));
        list.add(Backend.object("value", "01", "text", "Ha Noi", "store_id", "3"));
        list.add(Backend.object("value", "48", "text", "Da Nang", "store_id", "2"));
        return list;
    }

    /** Districts of a province ("provinceName"), or wards of a district ("provinceName", "cityName"). */
    private JsonElement searchMasterData(Call call) {
        String provinceName = MobileGatewayBackend.required(call, "provinceName", "Province");
        String cityName = call.string("cityName");
        boolean known = false;
        for (JsonElement province : provinces()) {
            known |= province.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(provinceName);
        }
        if (!known) {
            throw MobileGatewayBackend.invalid("provinceName", "Unknown province");
        }
        JsonArray result = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            String name = Backend.isEmpty(cityName) ? "District " + i : "Ward " + i;
            result.add(Backend.object("value", (Backend.isEmpty(cityName) ? provinceName : cityName) + "/" + name, "text", name));
        }
        return Backend.object("result", result);
    }
}
