/*
 * Keeps the app's per-device state in one SharedPreferences file behind a process-wide singleton:
 * tokens, the signed-in account, cached lists, histories, counters and flags. Scalars go straight
 * through the Android editor. Objects and lists are turned into JSON strings with Gson and parsed
 * back on read, and each getter supplies its own default when its key is missing. The first
 * getInstance call fixes the backing file: the Context overload tries an encrypted store and falls
 * back to a plain private file if setup throws, while the no-argument overload, when it runs
 * first, opens the plain file. signOut and logout each clear a different set of keys.
 */
package vn.velvatec.member.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.MoviStore;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.MobileGatewayBuildVersion;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.utils.Constants;

/**
 * Keys are short numeric strings, each declared as a constant next to its accessors. Every
 * constant must stay unique, because two accessors sharing one would overwrite each other's data.
 * Changing a key's value leaves whatever was already stored under the old value unread.
 */
public class PreferenceService {

    /**
     * Set once by a constructor, to either the plain or the encrypted store; every accessor below
     * reads and writes through it.
     */
    private SharedPreferences preferences;
    /**
     * Used only by the generic write/read helpers; the list and map methods further down serialize
     * with Constants.GSON instead.
     */
    protected final Gson GSON = new Gson();

    /**
     * Holds whichever variant was created first; neither getInstance overload replaces it once it
     * is set.
     */
    private static PreferenceService instance;
    /**
     * The plain store uses this file name, which differs from MOVI_PREFERENCE, so plain and
     * encrypted data sit in separate files and values written in one mode are not seen in the
     * other.
     */
    private static final String PREFS_NAME = "prefs_icare_member";

    private PreferenceService() {
        // Opened through the application singleton rather than a caller's context, so this path
        // needs no Context argument.
        this.preferences = MOVIMemberApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private PreferenceService(Context context) throws GeneralSecurityException, IOException {
        // If this throws, the static instance is never assigned, which lets getInstance(Context)
        // fall back to the plain variant.
        this.preferences = EncryptedSharedPreferencesInstance(context);
    }

    public static PreferenceService getInstance() {
        // Creates the plain variant only when nothing exists yet; if the encrypted one was made
        // first, that one is returned instead.
        if (instance == null) {
            instance = new PreferenceService();
        }
        return instance;
    }

    /**
     * Returns the encrypted preferences instance, falling back to plain preferences if encryption setup fails.
     */
    public static PreferenceService getInstance(Context context) {
        try {
            // The context matters only on the first successful creation; later calls ignore it and
            // return the existing instance.
            if (instance == null) {
                instance = new PreferenceService(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After this fallback the static field holds the plain instance, so later calls with a
            // context keep getting it rather than retrying encryption.
            return getInstance();
        }
        return instance;
    }

    private static final String MOVI_PREFERENCE = "movi-preference";

    /**
     * Returns the field when it is already set. When called from the constructor the field is
     * still null, so it builds the master key and opens the encrypted file. Either step can throw
     * GeneralSecurityException or IOException, and the constructor passes these up.
     */
    public SharedPreferences EncryptedSharedPreferencesInstance(Context context) throws GeneralSecurityException, IOException {
        if (this.preferences != null) {
            return this.preferences;
        }
        // Key spec for the master key.
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
                MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build();

        // Creates the master key with that spec.
        MasterKey mainKey = new MasterKey.Builder(context)
                .setKeyGenParameterSpec(keySpec)
                .build();

        // Key names use the deterministic AES256_SIV scheme, so the same name always maps to the
        // same stored entry and lookups by key keep working; values use AES256_GCM.
        return EncryptedSharedPreferences.create(
                context,
                MOVI_PREFERENCE,
                mainKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * apply queues the disk write asynchronously, but the new value is visible to reads in this
     * process right away.
     */
    protected final void write(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    private final String read(String key) {
        // A missing key reads as an empty string, never null, and the JSON helpers treat that as
        // "nothing stored".
        return this.preferences.getString(key, "");
    }

    protected final boolean remove(String key) {
        // commit writes synchronously and returns whether the change was persisted, unlike the
        // apply used by every other write here.
        return this.preferences.edit().remove(key).commit();
    }

    /**
     * A String argument binds to the String overload above at compile time, so plain strings are
     * stored raw rather than as quoted JSON; any other object is serialized with GSON.
     */
    protected final void write(String key, Object jsonObject) {
        write(key, this.GSON.toJson(jsonObject));
    }

    /**
     * Returns null when the key is absent, when an empty string is stored, or when the stored JSON
     * fails to parse; a parse failure is logged but not rethrown.
     */
    protected final <T> T read(String key, Class<T> classOfT) {
        String jsonString = read(key);

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return this.GSON.fromJson(jsonString, classOfT);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same as the Class overload, but takes a Type so that generic targets built with TypeToken
     * can be parsed.
     */
    protected final <T> T read(String key, Type type) {
        String jsonString = read(key);

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return this.GSON.fromJson(jsonString, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private final static String KEY_PHONE_NUMBER = "1";

    /**
     * Goes through read(), so an unset phone number comes back as "".
     */
    public String getPhoneNumber() {
        return read(KEY_PHONE_NUMBER);
    }

    public void setPhoneNumber(String phoneNumber) {
        write(KEY_PHONE_NUMBER, phoneNumber);
    }

    private final static String KEY_SOCIAL_ID = "7";

    public String getSocialId() {
        return read(KEY_SOCIAL_ID);
    }

    public void setSocialId(String socialId) {
        write(KEY_SOCIAL_ID, socialId);
    }

    private final static String KEY_LANGUAGE = "2";

    /**
     * Returns "" when no language has been stored.
     */
    public String getLanguageCode() {
        return this.preferences.getString(KEY_LANGUAGE, "");
    }

    public void setLanguageCode(String languageCode) {
        this.preferences.edit().putString(KEY_LANGUAGE, languageCode).apply();
    }

    private static final String KEY_MAGENTO_TOKEN = "8";

    /**
     * Returns null when unset, unlike the "" default of the ICare and Mifos token getters, so
     * callers must check for null here.
     */
    public String getMagentoToken() {
        return this.preferences.getString(KEY_MAGENTO_TOKEN, null);
    }

    public void setMagentoToken(String magentoToken) {
        this.preferences.edit().putString(KEY_MAGENTO_TOKEN, magentoToken).apply();
    }

    private static final String KEY_MOBILE_GATEWAY_TOKEN = "107";

    public String getMobileGatewayToken() {
        return this.preferences.getString(KEY_MOBILE_GATEWAY_TOKEN, null);
    }

    /**
     * Passing null removes the key, since the Android editor treats putString with null as remove;
     * logout relies on this.
     */
    public void setKeyMobileGatewayToken(String mobileGatewayToken) {
        this.preferences.edit().putString(KEY_MOBILE_GATEWAY_TOKEN, mobileGatewayToken).apply();
    }

    private static final String KEY_MIFOS_TOKEN = "30";

    public String getMifosToken() {
        // After signOut passes null the key is gone, so this returns "" rather than null.
        return this.preferences.getString(KEY_MIFOS_TOKEN, "");
    }

    public void setMifosToken(String mifosToken) {
        this.preferences.edit().putString(KEY_MIFOS_TOKEN, mifosToken).apply();
    }

    private final static String KEY_COUNTRY_CODE = "3";

    public String getCountryCode() {
        return read(KEY_COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        // Stored lowercased, so "AB" becomes "ab", and a null argument throws. getCountryByCode
        // compares case-insensitively, so either form still matches.
        write(KEY_COUNTRY_CODE, countryCode.toLowerCase());
    }

    private final static String KEY_USER = "4";

    public void setUser(UserModel user) {
        // Serialized to JSON by write(String, Object).
        write(KEY_USER, user);
    }

    public UserModel getUser() {
        // Returns null when no user is stored or the stored JSON does not parse.
        return read(KEY_USER, UserModel.class);
    }

    public void removeUser() {
        // Removed with a synchronous commit through the remove helper.
        remove(KEY_USER);
    }

    private final static String KEY_WEBSITE_ID = "6";

    public long getWebsiteId() {
        // Returns -1 when no website id has been stored.
        return this.preferences.getLong(KEY_WEBSITE_ID, -1);
    }

    public void setWebsiteId(Long value) {
        // The Long is unboxed for putLong, so a null argument throws.
        this.preferences.edit().putLong(KEY_WEBSITE_ID, value).apply();
    }

    private final static String KEY_LOGIN_TYPE = "9";

    public boolean isLoginByPhone() {
        return this.preferences.getBoolean(KEY_LOGIN_TYPE, false);
    }

    public void setLoginByPhone(boolean isByPhone) {
        this.preferences.edit().putBoolean(KEY_LOGIN_TYPE, isByPhone).apply();
    }

    private static final String KEY_DEVICE_ID = "10";

    public void setDeviceId(String deviceId) {
        this.preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getDeviceId() {
        return this.preferences.getString(KEY_DEVICE_ID, "");
    }

    private static final String KEY_ICARE_TOKEN = "11";

    public void setICareToken(String iCareToken) {
        this.preferences.edit().putString(KEY_ICARE_TOKEN, iCareToken).apply();
    }

    public String getICareToken() {
        return this.preferences.getString(KEY_ICARE_TOKEN, "");
    }

    private static final String KEY_CLIENT_PARAMS = "12";

    public ClientParams getClientParams() {
        return read(KEY_CLIENT_PARAMS, ClientParams.class);
    }

    public void setClientParams(ClientParams clientParams) {
        write(KEY_CLIENT_PARAMS, clientParams);
    }

    private static final String KEY_FCM_TOKEN = "13";

    public String getFCMToken() {
        return this.preferences.getString(KEY_FCM_TOKEN, "");
    }

    public void setFCMToken(String token) {
        this.preferences.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    private static final String KEY_REGISTRATION_ID = "14";

    public void setRegistrationId(String registrationId) {
        this.preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    public String getRegistrationId() {
        return this.preferences.getString(KEY_REGISTRATION_ID, null);
    }

    public void removeRegistrationId() {
        this.preferences.edit().remove(KEY_REGISTRATION_ID).apply();
    }

    private static final String KEY_NOTIFICATION_COUNT = "15";

    public int getNotificationCount() {
        return this.preferences.getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    public void increaseNotificationCount() {
        // A read-modify-write: a stored 4 becomes 5. Back-to-back calls still count correctly,
        // because apply updates the in-memory value before the disk write.
        setNotificationCount(getNotificationCount() + 1);
    }

    public void setNotificationCount(int number) {
        this.preferences.edit().putInt(KEY_NOTIFICATION_COUNT, number).apply();
    }

    private final static String KEY_REPAYMENT_CALENDAR_ID = "18";

    public void setRepaymentCalendarId(long id) {
        this.preferences.edit().putLong(KEY_REPAYMENT_CALENDAR_ID, id).apply();
    }

    public long getRepaymentCalendarId() {
        // Returns 0 when no calendar id has been stored.
        return this.preferences.getLong(KEY_REPAYMENT_CALENDAR_ID, 0);
    }

    private static final String KEY_PRODUCT_RECENT = "16";
    private static final String KEY_SEARCH_RECENT = "17";

    /**
     * Each step opens its own editor, so the removals land as separate queued writes, except
     * removeUser, which commits synchronously. Setting the tokens, top-up phone and B2B token to
     * null removes those keys. Prepaid top-up is reset to true, which matches its unset default.
     * The device id, GUID, login histories and account keys are left in place.
     */
    public void signOut() {
        removeUser();
        setMagentoToken(null);
        setICareToken(null);

        this.preferences.edit().remove(KEY_SEARCH_RECENT).apply();
        this.preferences.edit().remove(KEY_PRODUCT_RECENT).apply();
        this.preferences.edit().remove(KEY_PRODUCT_RECENTLY_SEARCH).apply();
        this.preferences.edit().remove(KEY_LIST_STORE).apply();
        setNotificationCount(0);
        setTopupPrePaid(true);
        setTopupPhone(null);
        setMifosToken(null);
        this.preferences.edit().remove(KEY_RATING_ORDER).apply();
        setB2BAuthorization(null);
    }

    private final static String KEY_FIRST_LAUNCHER = "19";

    public void setFirstLauncher(boolean isFirstLauncher) {
        this.preferences.edit().putBoolean(KEY_FIRST_LAUNCHER, isFirstLauncher).apply();
    }

    public boolean isFirstLauncher() {
        // Returns true until something stores false.
        return this.preferences.getBoolean(KEY_FIRST_LAUNCHER, true);
    }

    private final static String KEY_FILTER_MY_ORDER = "20";

    public void setFilterMyOrder(int id) {
        this.preferences.edit().putInt(KEY_FILTER_MY_ORDER, id).apply();
    }

    public int getFilterMyOrder() {
        // Returns 1 when no filter has been stored.
        return this.preferences.getInt(KEY_FILTER_MY_ORDER, 1);
    }

    private final static String KEY_REDUCE_INSTALLMENT = "21";

    /**
     * Adds each id at most once; for example [5,9] plus 9 stays unchanged, and [5,9] plus 12
     * becomes [5,9,12].
     */
    public void addReduceInstallmentOrderId(long orderId) {
        List<Long> orderIds = getReduceInstallmentOrderIds();
        if (!orderIds.contains(orderId)) {
            orderIds.add(orderId);
            String jsonOrderIds = Constants.GSON.toJson(orderIds);
            this.preferences.edit().putString(KEY_REDUCE_INSTALLMENT, jsonOrderIds).apply();
        }
    }

    public boolean isReduceInstallmentOrder(long orderId) {
        // contains matches because parsing with the TypeToken yields Long elements, which equal
        // the autoboxed argument.
        return getReduceInstallmentOrderIds().contains(orderId);
    }

    /**
     * A missing or empty value yields a new mutable list that callers may add to. Malformed JSON
     * here is not caught, so Gson's exception reaches the caller.
     */
    private List<Long> getReduceInstallmentOrderIds() {
        String jsonOrderIds = this.preferences.getString(KEY_REDUCE_INSTALLMENT, null);
        if (TextUtils.isEmpty(jsonOrderIds)) {
            return new ArrayList<Long>();
        }
        return Constants.GSON.fromJson(jsonOrderIds, new TypeToken<List<Long>>() {
        }.getType());
    }

    private final static String KEY_LIST_WEBSITE = "22";

    /**
     * Overwrites the whole cached list. Unlike the province, country and store setters there is no
     * emptiness check, so an empty list is stored as "[]".
     */
    public void setListWebsite(List<Website> listWebsite) {
        String jsonWebsites = Constants.GSON.toJson(listWebsite);
        this.preferences.edit().putString(KEY_LIST_WEBSITE, jsonWebsites).apply();
    }

    public List<Website> getListWebsite() {
        String jsonWebsite = this.preferences.getString(KEY_LIST_WEBSITE, null);
        List<Website> listWebsite = new ArrayList<>();
        // Starts from an empty list, so callers never get null when nothing is cached.
        if (Utils.isNotEmpty(jsonWebsite)) {
            listWebsite = Constants.GSON.fromJson(jsonWebsite, new TypeToken<List<Website>>() {
            }.getType());
        }
        return listWebsite;
    }

    private final static String KEY_SUPPORT_IDS = "23";

    /**
     * Same add-once pattern as the reduce-installment ids, kept under its own key.
     */
    public void addSupportICareId(long supportICareId) {
        List<Long> iCareIds = getSupportedIds();
        if (!iCareIds.contains(supportICareId)) {
            iCareIds.add(supportICareId);
            String jsonIds = Constants.GSON.toJson(iCareIds);
            this.preferences.edit().putString(KEY_SUPPORT_IDS, jsonIds).apply();
        }
    }

    public boolean isSupported(long activeId) {
        return getSupportedIds().contains(activeId);
    }

    private List<Long> getSupportedIds() {
        // Defaults to "" here rather than null; TextUtils.isEmpty treats both the same.
        String jsonIds = this.preferences.getString(KEY_SUPPORT_IDS, "");
        if (TextUtils.isEmpty(jsonIds)) {
            return new ArrayList<Long>();
        }
        return Constants.GSON.fromJson(jsonIds, new TypeToken<List<Long>>() {
        }.getType());
    }

    private static final String KEY_ENVIRONMENT = "24";

    /**
     * Stores a raw int that getEnvironment reads as a BuildVersion ordinal, so callers pass
     * ordinals. Reordering the BuildVersion constants changes what an already stored value means.
     */
    public void setEnvironment(int which) {
        this.preferences.edit().putInt(KEY_ENVIRONMENT, which).apply();
    }

    public BuildVersion getEnvironment() {
        int which = this.preferences.getInt(KEY_ENVIRONMENT, BuildVersion.PRODUCTION.ordinal());
        // Falls back to PRODUCTION when the stored index is out of range, for example -1. When
        // nothing is stored, the default is PRODUCTION's own ordinal.
        return which >= 0 && which < BuildVersion.values().length ? BuildVersion.values()[which] : BuildVersion.PRODUCTION;
    }

    public MobileGatewayBuildVersion getMobileGatewayEnvironment() {
        BuildVersion environment = getEnvironment();
        // STAGE and TEST both map to the gateway's STAGE; every other build version maps to
        // PRODUCTION.
        return environment == BuildVersion.STAGE || environment == BuildVersion.TEST ? MobileGatewayBuildVersion.STAGE : MobileGatewayBuildVersion.PRODUCTION;
    }

    private static final String KEY_RECEIVER_HISTORY = "25";

    /**
     * Keeps one entry per social id, most recent first: it drops the first entry whose social id
     * matches ignoring case, then inserts at index 0. Example: [A, B] plus a new b becomes [b, A].
     * If the new entry's social id is null, equalsIgnoreCase(null) is false, so nothing is
     * dropped. The list has no size limit.
     */
    public void addReceiverHistory(ShippingInfo shippingInfo) {
        List<ShippingInfo> shippingInfos = getReceiverHistory();
        for (int i = 0; i < shippingInfos.size(); i++) {
            if (shippingInfos.get(i).getSocialId() != null && shippingInfos.get(i).getSocialId().equalsIgnoreCase(shippingInfo.getSocialId())) {
                shippingInfos.remove(i);
                break;
            }
        }
        shippingInfos.add(0, shippingInfo);

        this.preferences.edit().putString(KEY_RECEIVER_HISTORY, Constants.GSON.toJson(shippingInfos)).apply();
    }

    private List<ShippingInfo> getReceiverHistory() {
        // Parsing is not guarded, so malformed stored JSON throws to the caller.
        String history = this.preferences.getString(KEY_RECEIVER_HISTORY, null);
        if (TextUtils.isEmpty(history)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(history, new TypeToken<List<ShippingInfo>>() {
        }.getType());
    }

    /**
     * Returns the first stored entry whose non-empty social id equals the argument ignoring case,
     * or null when none matches.
     */
    public ShippingInfo getReceiverHistory(String socialId) {
        List<ShippingInfo> shippingInfos = getReceiverHistory();
        if (Utils.isNotEmpty(shippingInfos)) {
            for (ShippingInfo shippingInfo : shippingInfos) {
                if (Utils.isNotEmpty(shippingInfo.getSocialId()) && shippingInfo.getSocialId().equalsIgnoreCase(socialId)) {
                    return shippingInfo;
                }
            }
        }
        return null;
    }

    private static final String KEY_LIST_PROVINCE = "26";

    /**
     * Returns an empty list when no provinces are cached.
     */
    public List<String> getListProvince() {
        String province = this.preferences.getString(KEY_LIST_PROVINCE, null);
        if (TextUtils.isEmpty(province)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(province, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * A null or empty list is ignored, so the previously cached provinces stay in place.
     */
    public void addListProvince(List<String> provinces) {
        if (Utils.isNotEmpty(provinces)) {
            this.preferences.edit().putString(KEY_LIST_PROVINCE, Constants.GSON.toJson(provinces)).apply();
        }
    }

    private static final String KEY_CLOSEST_PAYMENT_DATE = "27";

    public boolean isTopupPrepaid() {
        // Defaults to true, the same value that signOut writes back.
        return this.preferences.getBoolean(KEY_TOPUP_PRE_PAID, true);
    }

    public void setTopupPrePaid(boolean isPrepaid) {
        this.preferences.edit().putBoolean(KEY_TOPUP_PRE_PAID, isPrepaid).apply();
    }

    private static final String KEY_TOPUP_PRE_PAID = "28";

    public String getTopupPhone() {
        // Returns "" when unset; after signOut's null write the key is gone, so this also returns
        // "".
        return this.preferences.getString(KEY_TOPUP_PHONE, "");
    }

    public void setTopupPhone(String phone) {
        this.preferences.edit().putString(KEY_TOPUP_PHONE, phone).apply();
    }

    private static final String KEY_TOPUP_PHONE = "29";

    public boolean isRatingOrder(long orderId) {
        // Membership test on the parsed Long list.
        List<Long> orderIds = getListRatingOrder();
        return orderIds.contains(orderId);
    }

    private List<Long> getListRatingOrder() {
        String orders = this.preferences.getString(KEY_RATING_ORDER, null);
        if (TextUtils.isEmpty(orders)) {
            return new ArrayList<Long>();
        }
        return Constants.GSON.fromJson(orders, new TypeToken<List<Long>>() {
        }.getType());
    }

    /**
     * The loop compares unboxed values and returns without writing when the id is already present,
     * so each order id is stored once.
     */
    public void addRatingOrder(long orderId) {
        List<Long> orderIds = getListRatingOrder();
        for (Long id : orderIds) {
            if (id == orderId) {
                return;
            }
        }
        orderIds.add(orderId);
        this.preferences.edit().putString(KEY_RATING_ORDER, Constants.GSON.toJson(orderIds)).apply();
    }

    private static final String KEY_RATING_ORDER = "31";

    /**
     * Returns an empty list when no countries are cached.
     */
    public List<Country> getListCountry() {
        String jsonCountry = this.preferences.getString(KEY_LIST_COUNTRY, null);
        if (TextUtils.isEmpty(jsonCountry)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonCountry, new TypeToken<List<Country>>() {
        }.getType());
    }

    /**
     * A null or empty list is ignored; removeListCountry is the way to clear the cache.
     */
    public void addListCountry(List<Country> countries) {
        if (Utils.isNotEmpty(countries)) {
            this.preferences.edit().putString(KEY_LIST_COUNTRY, Constants.GSON.toJson(countries)).apply();
        }
    }

    /**
     * Checks only that a stored string exists and is non-empty, without parsing it.
     */
    public boolean hasCountry() {
        String jsonCountry = this.preferences.getString(KEY_LIST_COUNTRY, null);
        return Utils.isNotEmpty(jsonCountry);
    }

    /**
     * Linear scan that returns the first country whose value matches the code ignoring case, or
     * null.
     */
    public Country getCountryByCode(String countryCode) {
        List<Country> countries = getListCountry();
        if (Utils.isNotEmpty(countries)) {
            for (Country country : countries) {
                if (country.getValue().equalsIgnoreCase(countryCode)) {
                    return country;
                }
            }
        }
        return null;
    }

    private static final String KEY_LIST_COUNTRY = "32";

    public String getB2BAuthorization() {
        // Returns null when unset; signOut passes null to the setter, which removes the key.
        return this.preferences.getString(KEY_B2B_AUTHORIZATION, null);
    }

    public void setB2BAuthorization(String token) {
        this.preferences.edit().putString(KEY_B2B_AUTHORIZATION, token).apply();
    }

    private static final String KEY_B2B_AUTHORIZATION = "33";

    /**
     * Passing null deletes the stored member; otherwise the body is serialized to JSON.
     */
    public void setNewICareMember(ICareMemberBody iCareMemberBody) {
        if (iCareMemberBody == null) {
            this.preferences.edit().remove(KEY_NEW_ICARE_MEMBER).apply();
        } else {
            String jsonIcareMember = Constants.GSON.toJson(iCareMemberBody);
            this.preferences.edit().putString(KEY_NEW_ICARE_MEMBER, jsonIcareMember).apply();
        }
    }

    private static final String KEY_NEW_ICARE_MEMBER = "34";

    /**
     * Returns null when nothing is stored.
     */
    public ICareMemberBody getNewICareMember() {
        String jsonIcareMember = this.preferences.getString(KEY_NEW_ICARE_MEMBER, null);
        if (Utils.isNotEmpty(jsonIcareMember)) {
            return Constants.GSON.fromJson(jsonIcareMember, ICareMemberBody.class);
        }
        return null;
    }

    public List<Store> getListStore() {
        String jsonStore = this.preferences.getString(KEY_LIST_STORE, null);
        if (TextUtils.isEmpty(jsonStore)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonStore, new TypeToken<List<Store>>() {
        }.getType());
    }

    /**
     * A null or empty list is ignored; signOut removes this key.
     */
    public void addListStore(List<Store> stores) {
        if (Utils.isNotEmpty(stores)) {
            this.preferences.edit().putString(KEY_LIST_STORE, Constants.GSON.toJson(stores)).apply();
        }
    }

    private static final String KEY_LIST_STORE = "35";

    /**
     * Returns null when unset; the TypeToken here resolves to plain Store.
     */
    public Store getSelectedStore() {
        String jsonStore = this.preferences.getString(KEY_SELECTED_STORE, null);
        if (TextUtils.isEmpty(jsonStore)) {
            return null;
        }
        return Constants.GSON.fromJson(jsonStore, new TypeToken<Store>() {
        }.getType());
    }

    /**
     * A null store is ignored, so the previous selection stays; no method here ever clears this
     * key.
     */
    public void setSelectedStore(Store store) {
        if (store != null) {
            this.preferences.edit().putString(KEY_SELECTED_STORE, Constants.GSON.toJson(store)).apply();
        }
    }

    private static final String KEY_SELECTED_STORE = "104";

    public void setLastTimeAlarmNotification() {
        // Stamps the current wall-clock time in milliseconds.
        this.preferences.edit().putLong(KEY_LAST_TIME_ALARM_NOTIFICATION, System.currentTimeMillis()).apply();
    }

    public long getLastTimeAlarmNotification() {
        // Defaults to the current time when unset, so an elapsed time computed from it comes out
        // near zero rather than very large.
        return this.preferences.getLong(KEY_LAST_TIME_ALARM_NOTIFICATION, System.currentTimeMillis());
    }

    public boolean isRegisterAlarmNotification() {
        return this.preferences.getBoolean(KEY_ALARM_NOTIFICATION, false);
    }

    /**
     * Registering stamps the current time. Unregistering deletes the stamp, so the next read falls
     * back to "now".
     */
    public void setRegisterAlarmNotification(boolean isRegister) {
        this.preferences.edit().putBoolean(KEY_ALARM_NOTIFICATION, isRegister).apply();
        if (isRegister) {
            setLastTimeAlarmNotification();
        } else {
            this.preferences.edit().remove(KEY_LAST_TIME_ALARM_NOTIFICATION).apply();
        }
    }

    private static final String KEY_LAST_TIME_ALARM_NOTIFICATION = "36";

    public void setTimeAnswerQuestion() {
        this.preferences.edit().putLong(KEY_TIME_ANSWER_QUESTION, System.currentTimeMillis()).apply();
        // Answering resets the ask-me-later time to 0, so an earlier postponement no longer
        // counts.
        this.preferences.edit().putLong(KEY_TIME_ASK_ME_LATER, 0).apply();
    }

    public long getTimeAnswerQuestion() {
        // Returns 0 when the question has never been answered.
        return this.preferences.getLong(KEY_TIME_ANSWER_QUESTION, 0L);
    }

    private static final String KEY_ALARM_NOTIFICATION = "37";

    public void setAskMeLater() {
        // Stamps the current wall-clock time in milliseconds.
        this.preferences.edit().putLong(KEY_TIME_ASK_ME_LATER, System.currentTimeMillis()).apply();
    }

    public long getAskMeLater() {
        // Returns 0 when no postponement is stored or after an answer resets it.
        return this.preferences.getLong(KEY_TIME_ASK_ME_LATER, 0L);
    }

    private static final String KEY_TIME_ANSWER_QUESTION = "38";
    private static final String KEY_TIME_ASK_ME_LATER = "39";

    /**
     * Linear scan of the cached websites; returns null when the cache is empty or no id matches.
     */
    public Website getWebsiteById(long websiteId) {
        List<Website> websites = getListWebsite();
        if (Utils.isNotEmpty(websites)) {
            for (Website website : websites) {
                if (website.getId() == websiteId) return website;
            }
        }
        return null;
    }

    /**
     * Linear scan of the cached stores; returns null when the cache is empty or no id matches.
     */
    public Store getStoreById(long idStore) {
        List<Store> listStore = getListStore();
        if (Utils.isNotEmpty(listStore)) {
            for (Store store : listStore) {
                if (store.getId() == idStore) {
                    return store;
                }
            }
        }
        return null;
    }

    public String getQuestionByUserId(long userId) {
        // Returns null when this user has no saved question.
        return getQuestions().get(userId);
    }

    /**
     * Rewrites the whole map, replacing any earlier question for the same user. Gson writes the
     * Long keys as JSON member names, for example {"42":"text"}, and the TypeToken parses them
     * back to Long.
     */
    public void saveQuestion(long userId, String question) {
        HashMap<Long, String> map = getQuestions();
        map.put(userId, question);
        this.preferences.edit().putString(KEY_QUESTION, Constants.GSON.toJson(map)).apply();
    }

    private HashMap<Long, String> getQuestions() {
        String jsonQuestion = this.preferences.getString(KEY_QUESTION, null);
        if (TextUtils.isEmpty(jsonQuestion)) {
            return new HashMap<Long, String>();
        }
        return Constants.GSON.fromJson(jsonQuestion, new TypeToken<HashMap<Long, String>>() {
        }.getType());
    }

    private static final String KEY_QUESTION = "40";

    /**
     * Returns an empty list when no login has been recorded.
     */
    public List<String> getLoginHistory() {
        String jsonLoginHistory = this.preferences.getString(KEY_LOGIN_HISTORY, null);
        if (TextUtils.isEmpty(jsonLoginHistory)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonLoginHistory, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Appends without checking for duplicates, so the same id can appear many times; isFirstLogin
     * only tests for presence.
     */
    public void setLoginHistory(String idSocial) {
        List<String> saveHistory = getLoginHistory();
        saveHistory.add(idSocial);
        this.preferences.edit().putString(KEY_LOGIN_HISTORY,
                Constants.GSON.toJson(saveHistory)).apply();
    }

    private static final String KEY_LOGIN_HISTORY = "41";

    /**
     * Returns true when the history is empty or holds no entry equal to idSocial ignoring case.
     * Example: with history ["abc"], "ABC" gives false and "xyz" gives true.
     */
    public boolean isFirstLogin(String idSocial) {
        boolean isFirstLogin = false;
        List<String> idSocialHistories = getLoginHistory();
        if (idSocialHistories.size() > 0) {
            isFirstLogin = true;
            for (int i = 0; i < idSocialHistories.size(); i++) {
                if (idSocial.equalsIgnoreCase(idSocialHistories.get(i))) {
                    isFirstLogin = false;
                    break;
                }
            }
        } else {
            isFirstLogin = true;
        }
        return isFirstLogin;
    }

    public boolean isFirstLoginApp(Context context) {
        // The lookup goes through the singleton; the result is true only while setLoginHistory has
        // never recorded any id.
        List<String> idSocialHistories = PreferenceService.getInstance(context).getLoginHistory();
        if (idSocialHistories != null && idSocialHistories.size() > 0) {
            return false;
        }
        return true;
    }

    public void removeListCountry() {
        this.preferences.edit().remove(KEY_LIST_COUNTRY).apply();
    }

    private static final String KEY_OTP_LIMIT_TIME = "42";

    // Entries are stored as "phone,time".
    public void setOtpLimitTime(String phoneNumber, String countDownTime) {
        // Example: ["0901,120"] with ("0901","60") becomes ["0901,60"], and ("0902","30") is then
        // appended as "0902,30". Only the first matching entry is replaced.
        List<String> _phoneNumbers = getOtpLimitTime();
        for (int i = 0; i < _phoneNumbers.size(); i++) {
            if (_phoneNumbers.get(i).split(",")[0].equalsIgnoreCase(phoneNumber)) {
                _phoneNumbers.set(i, phoneNumber + "," + countDownTime);
                this.preferences.edit().putString(KEY_OTP_LIMIT_TIME,
                        Constants.GSON.toJson(_phoneNumbers)).apply();
                return;
            }
        }
        _phoneNumbers.add(phoneNumber + "," + countDownTime);
        this.preferences.edit().putString(KEY_OTP_LIMIT_TIME,
                Constants.GSON.toJson(_phoneNumbers)).apply();
    }

    /**
     * Returns the raw "phone,time" strings, or an empty list when none are stored.
     */
    public List<String> getOtpLimitTime() {
        String jsonLimitTime = this.preferences.getString(KEY_OTP_LIMIT_TIME, null);
        if (TextUtils.isEmpty(jsonLimitTime)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonLimitTime, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * For the first entry whose phone part matches ignoring case, returns the text after the first
     * comma, so "0901,60" gives "60". Returns "" when there is no match.
     */
    public String getOtpLimitTimeOfPhone(String phoneNumber) {
        List<String> _phoneNumbers = getOtpLimitTime();
        if (_phoneNumbers.size() > 0) {
            for (int i = 0; i < _phoneNumbers.size(); i++) {
                String[] numberSplits = _phoneNumbers.get(i).split(",");
                if (numberSplits[0].equalsIgnoreCase(phoneNumber)) {
                    return numberSplits[1];
                }
            }
        }
        return "";
    }

    /**
     * Removes only the first matching entry, and writes back only when a match was found.
     */
    public void removeOtpLimitTimeOfPhone(String phoneNumber) {
        List<String> _phoneNumbers = getOtpLimitTime();
        if (_phoneNumbers.size() > 0) {
            for (int i = 0; i < _phoneNumbers.size(); i++) {
                String[] numberSplits = _phoneNumbers.get(i).split(",");
                if (numberSplits[0].equalsIgnoreCase(phoneNumber)) {
                    _phoneNumbers.remove(i);
                    this.preferences.edit().putString(KEY_OTP_LIMIT_TIME,
                            Constants.GSON.toJson(_phoneNumbers)).apply();
                    break;
                }
            }
        }
    }

    private static final String KEY_EXTRA_DATA_LIMIT_TIME = "43";

    // Stores the given time plus 30 minutes.
    public void setExtractDataLimitTime(String limitTime) {
        // Example: "1000" becomes 1801000, stored as the string "1801000". Input that is not
        // numeric throws NumberFormatException.
        long millisLimitTime = Long.parseLong(limitTime) + 1800000L;
        this.preferences.edit()
                .putString(KEY_EXTRA_DATA_LIMIT_TIME, String.valueOf(millisLimitTime)).apply();
    }

    public long getExtractDataLimitTime() {
        // An unset or cleared value reads as 0.
        String jsonLimitTime = this.preferences.getString(KEY_EXTRA_DATA_LIMIT_TIME, "");
        if (TextUtils.isEmpty(jsonLimitTime)) {
            return 0;
        }
        return Long.parseLong(jsonLimitTime);
    }

    private static final String KEY_EXTRA_DATA_COUNT = "44";

    /**
     * If either counter reaches 3, a limit window of now plus 30 minutes begins. If both are 0,
     * the limit is cleared, so getExtractDataLimitTime returns 0. Any other pair leaves an
     * existing limit untouched. Example: (3,1) sets the window, (1,2) keeps it and (0,0) clears
     * it.
     */
    public void setExtractDataCallTime(int front, int back) {
        if (front >= 3 || back >= 3) {
            this.setExtractDataLimitTime(String.valueOf(System.currentTimeMillis()));
        }
        if (front == 0 && back == 0) {
            this.preferences.edit().putString(KEY_EXTRA_DATA_LIMIT_TIME, "").apply();
        }
        // Counts are stored as decimal strings and read back with Integer.parseInt by the two
        // getters below.
        this.preferences.edit().putString(KEY_EXTRA_DATA_FRONT_COUNT, String.valueOf(front)).apply();
        this.preferences.edit().putString(KEY_EXTRA_DATA_BACK_COUNT, String.valueOf(back)).apply();
    }

    public int getExtractDataFrontTime() {
        // Returns 0 when no front count is stored.
        String frontCount = this.preferences.getString(KEY_EXTRA_DATA_FRONT_COUNT, "");
        if (TextUtils.isEmpty(frontCount)) {
            return 0;
        }
        return Integer.parseInt(frontCount);
    }

    public int getExtractDataBackTime() {
        // Returns 0 when no back count is stored.
        String backCount = this.preferences.getString(KEY_EXTRA_DATA_BACK_COUNT, "");
        if (TextUtils.isEmpty(backCount)) {
            return 0;
        }
        return Integer.parseInt(backCount);
    }

    private static final String KEY_EXTRA_DATA_FRONT_COUNT = "46";

    public String getTransactionCode() {
        // Returns "" when no transaction code is stored.
        return this.preferences.getString(KEY_TRANSACTION_CODE, "");
    }

    public void setTransactionCode(String transactionCode) {
        this.preferences.edit().putString(KEY_TRANSACTION_CODE, transactionCode).apply();
    }

    private final static String KEY_LIST_CITY = "45";

    private static final String KEY_EXTRA_DATA_BACK_COUNT = "47";

    public Boolean getRenewFCMToken() {
        // Defaults to true when unset. The setter takes a Boolean that is unboxed, so passing null
        // throws.
        return this.preferences.getBoolean(KEY_RENEW_FCM_TOKEN, true);
    }

    public void setRenewFCMToken(Boolean renewFCMToken) {
        this.preferences.edit().putBoolean(KEY_RENEW_FCM_TOKEN, renewFCMToken).apply();
    }
    private static final String KEY_RENEW_FCM_TOKEN = "102";

    /**
     * On the first call it creates a random UUID and stores it under the literal key "KEY_GUID",
     * so later calls return the same value. Because plain and encrypted modes use separate files,
     * each mode keeps its own GUID.
     */
    public String getGUID() {
        String guid = "";

        if (this.preferences != null) {
            guid = this.preferences.getString("KEY_GUID", "");
            if (guid == null || guid.isEmpty()) {
                guid = UUID.randomUUID().toString();
                this.preferences.edit().putString("KEY_GUID", guid).apply();
            }

        }
        return guid;
    }


    private static final String KEY_TRANSACTION_CODE = "101";

    /**
     * Returns an empty list when no checksums are stored.
     */
    public List<String> getMD5ChecksumDocumentHistory() {
        String jsonMD5ChecksumDocuments = this.preferences.getString(KEY_MD5_CHECK_SUM_DOCUMENT, null);
        if (TextUtils.isEmpty(jsonMD5ChecksumDocuments)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonMD5ChecksumDocuments, new TypeToken<List<String>>() {
        }.getType());
    }


    /**
     * Appends without checking for duplicates; isMd5CheckSumDocumentExist tests for presence.
     */
    public void setKeyMd5CheckSumDocument(String md5ChecksumDocument) {
        List<String> saveHistory = getMD5ChecksumDocumentHistory();
        saveHistory.add(md5ChecksumDocument);
        String jsonMD5ChecksumDocuments = Constants.GSON.toJson(saveHistory);
        this.preferences.edit().putString(KEY_MD5_CHECK_SUM_DOCUMENT, jsonMD5ChecksumDocuments).apply();
    }

    /**
     * Compares ignoring case, so an upper-case hex string matches its lower-case form.
     */
    public boolean isMd5CheckSumDocumentExist(String md5CheckSumDocument) {
        List<String> md5ChecksumDocuments = getMD5ChecksumDocumentHistory();

        for (String md5ChecksumDocument : md5ChecksumDocuments) {
            if (md5CheckSumDocument.equalsIgnoreCase(md5ChecksumDocument)) {
                return true;
            }
        }
        return false;
    }

    private static final String KEY_MD5_CHECK_SUM_DOCUMENT = "103";

    public boolean isAcceptedTermAndConditionOnBoard() {
        // Returns false until acceptance is stored.
        return this.preferences.getBoolean(KEY_ACCEPT_TERM_CONDITION_ON_BOARD, false);
    }

    public void setAcceptedTermAndConditionOnBoard(boolean isAccepted) {
        this.preferences.edit().putBoolean(KEY_ACCEPT_TERM_CONDITION_ON_BOARD, isAccepted).apply();
    }

    private static final String KEY_ACCEPT_TERM_CONDITION_ON_BOARD = "106";

    /**
     * Clears the account, member profile and notification flag, then the gateway token and the
     * product search history. Of the keys that signOut clears, only that history is touched here.
     */
    public void logout() {
        removeAccount();
        setKeyMobileGatewayToken(null);
        this.preferences.edit().remove(KEY_PRODUCT_RECENTLY_SEARCH).apply();
    }

    /**
     * Returns an empty list when no screens are cached.
     */
    public List<Startup> getScreenList() {
        String screenList = this.preferences.getString(KEY_SCREEN_LIST, null);
        if (TextUtils.isEmpty(screenList)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(screenList, new TypeToken<List<Startup>>() {
        }.getType());
    }
    /**
     * A null or empty list is ignored, so the previous screens stay cached.
     */
    public void setScreenList(List<Startup> startups) {
        if (Utils.isNotEmpty(startups)) {
            this.preferences.edit().putString(KEY_SCREEN_LIST, Constants.GSON.toJson(startups)).apply();
        }
    }
    private static final String KEY_SCREEN_LIST = "108";

    public long getCyclingInterval() {
        // Returns 5000 when no interval has been stored.
        return this.preferences.getLong(KEY_CYCLING_INTERVAL, 5000);
    }

    public void setCyclingInterval(long cyclingInterval) {
        this.preferences.edit().putLong(KEY_CYCLING_INTERVAL, cyclingInterval).apply();
    }

    private static final String KEY_CYCLING_INTERVAL = "109";

    public boolean isFirstTimeOpenApp() {
        // Returns true until something stores false.
        return this.preferences.getBoolean(KEY_FIRST_TIME_OPEN_APP, true);
    }

    public void setFirstTimeOpenApp(boolean isFirstTimeOpenApp) {
        this.preferences.edit().putBoolean(KEY_FIRST_TIME_OPEN_APP, isFirstTimeOpenApp).apply();
    }

    private static final String KEY_FIRST_TIME_OPEN_APP = "110";

    /**
     * Returns an empty list when no history is stored.
     */
    public List<RegisterHistory> getRegisterHistory() {
        String history = this.preferences.getString(KEY_REGISTER_HISTORY, null);
        if (TextUtils.isEmpty(history)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(history, new TypeToken<List<RegisterHistory>>() {
        }.getType());
    }

    /**
     * Moves an entry to the front in the same way as addReceiverHistory, but it also steps past
     * null entries and entries whose social id is null.
     */
    public void addRegisterHistory(RegisterHistory registerHistory) {
        List<RegisterHistory> registerHistories = getRegisterHistory();
        for (int i = 0; i < registerHistories.size(); i++) {
            if (registerHistories.get(i) != null && registerHistories.get(i).getSocialId() != null && registerHistories.get(i).getSocialId().equalsIgnoreCase(registerHistory.getSocialId())) {
                registerHistories.remove(i);
                break;
            }
        }
        registerHistories.add(0, registerHistory);
        this.preferences.edit().putString(KEY_REGISTER_HISTORY, Constants.GSON.toJson(registerHistories)).apply();
    }

    /**
     * Removes the first entry whose social id matches ignoring case, and writes back only when
     * such an entry exists.
     */
    public void removeRegisterHistory(RegisterHistory registerHistory) {
        List<RegisterHistory> registerHistories = getRegisterHistory();
        for (int i = 0; i < registerHistories.size(); i++) {
            if (registerHistories.get(i) != null && registerHistories.get(i).getSocialId() != null && registerHistories.get(i).getSocialId().equalsIgnoreCase(registerHistory.getSocialId())) {
                registerHistories.remove(i);
                this.preferences.edit().putString(KEY_REGISTER_HISTORY, Constants.GSON.toJson(registerHistories)).apply();
                break;
            }
        }
    }

    /**
     * Overwrites the whole list as given, without the de-duplication done by addRegisterHistory.
     */
    public void setRegisterHistories(List<RegisterHistory> registerHistories) {
        this.preferences.edit().putString(KEY_REGISTER_HISTORY, Constants.GSON.toJson(registerHistories)).apply();
    }

    private static final String KEY_REGISTER_HISTORY = "111";

    public void setAccount(CustomerLoginResponse user) {
        // Serialized to JSON by write(String, Object).
        write(KEY_ACCOUNT, user);
    }

    public CustomerLoginResponse getAccount() {
        // Returns null when no account is stored or its JSON does not parse.
        return read(KEY_ACCOUNT, CustomerLoginResponse.class);
    }

    public void setCmsPageList(ListCMSPageResponse cmsPageResponse) {
        write(KEY_CMS_PAGE_LIST, cmsPageResponse);
    }
    public ListCMSPageResponse getCmsPageList() {
        // Neither logout nor signOut removes this key, so the cached pages survive both.
        return read(KEY_CMS_PAGE_LIST, ListCMSPageResponse.class);
    }

    /**
     * Makes three separate synchronous commits, one per key.
     */
    public void removeAccount() {
        remove(KEY_ACCOUNT);
        remove(KEY_MEMBER_PROFILE);
        remove(KEY_IS_HAVE_NOTIFICATION);
    }

    private static final String KEY_ACCOUNT = "112";
    private static final String KEY_CMS_PAGE_LIST = "120";

    private static final String KEY_CUSTOMER_ID = "113";

    public void setMemberProfile(MemberProfile memberProfile) {
        write(KEY_MEMBER_PROFILE, memberProfile);
    }

    public MemberProfile getMemberProfile() {
        // Returns null when no profile is stored or its JSON does not parse.
        return read(KEY_MEMBER_PROFILE, MemberProfile.class);
    }

    private static final String KEY_MEMBER_PROFILE = "114";

    public void setSelectedShoppingLocation(SelectItem selectedShoppingLocation) {
        write(KEY_SELECTED_SHOPPING_LOCATION, selectedShoppingLocation);
    }

    public SelectItem getSelectedShoppingLocation() {
        // Returns null when no shopping location is stored or its JSON does not parse.
        return read(KEY_SELECTED_SHOPPING_LOCATION, SelectItem.class);
    }

    private static final String KEY_SELECTED_SHOPPING_LOCATION = "115";

    private static final String KEY_RECENT_PRODUCT = "116";

    public MoviClientParams getMoviClientParams() {
        // Returns null when no parameters are stored or their JSON does not parse.
        return read(KEY_MOVI_CLIENT_PARAMS, MoviClientParams.class);
    }

    public void setMoviClientParams(MoviClientParams moviClientParams) {
        write(KEY_MOVI_CLIENT_PARAMS, moviClientParams);
    }

    private static final String KEY_MOVI_CLIENT_PARAMS = "117";

    public List<MoviStore> getMoviListStore() {
        // Returns an empty list when no stores are cached.
        String jsonStore = this.preferences.getString(KEY_MOVI_LIST_STORE, null);
        if (TextUtils.isEmpty(jsonStore)) {
            return new ArrayList<>();
        }
        return Constants.GSON.fromJson(jsonStore, new TypeToken<List<MoviStore>>() {
        }.getType());
    }

    /**
     * A null or empty list is ignored, so the previously cached stores stay.
     */
    public void addMoviListStore(List<MoviStore> stores) {
        if (Utils.isNotEmpty(stores)) {
            this.preferences.edit().putString(KEY_MOVI_LIST_STORE, Constants.GSON.toJson(stores)).apply();
        }
    }

    private static final String KEY_MOVI_LIST_STORE = "118";

    /**
     * Reads the full history with size 0, then moves the value to the front, matching case
     * exactly. Example: ["a","b"] plus "b" gives ["b","a"], and plus "c" then gives ["c","b","a"].
     * The stored list has no size limit; trimming happens only on read.
     */
    public void addProductRecentlySearch(String value) {
        List<String> products = getProductRecentlySearch(0);
        if (!products.contains(value)) {
            products.add(0, value);
            String jsonProduct = Constants.GSON.toJson(products);
            this.preferences.edit().putString(KEY_PRODUCT_RECENTLY_SEARCH, jsonProduct).apply();
        } else {
            products.remove(value);
            products.add(0, value);
            this.preferences.edit().putString(KEY_PRODUCT_RECENTLY_SEARCH, Constants.GSON.toJson(products)).apply();
        }
    }

    // A size of 0 or less returns the whole history.
    public List<String> getProductRecentlySearch(int size) {
        String history = this.preferences.getString(KEY_PRODUCT_RECENTLY_SEARCH, null);
        if (TextUtils.isEmpty(history)) {
            return new ArrayList<>();
        }
        List<String> result = Constants.GSON.fromJson(history, new TypeToken<List<String>>() {
        }.getType());
        // Example: with 5 entries stored, a size of 3 returns the 3 most recent. The sublist is a
        // view of the freshly parsed list.
        if (size > 0 && result.size() > size) {
            return result.subList(0, size);
        }
        return result;
    }

    private static final String KEY_PRODUCT_RECENTLY_SEARCH = "119";

    public boolean isHaveNotification() {
        // Returns false unless set; removeAccount deletes this flag.
        return this.preferences.getBoolean(KEY_IS_HAVE_NOTIFICATION, false);
    }

    public void setIsHaveNotification(boolean isHaveNotification) {
        this.preferences.edit().putBoolean(KEY_IS_HAVE_NOTIFICATION, isHaveNotification).apply();
    }

    private static final String KEY_IS_HAVE_NOTIFICATION = "121";
}
