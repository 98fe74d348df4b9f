/*
 * Holds the remote app configuration parsed by Gson and answers per-country queries over it. Each
 * of the four lookups walks its list and returns the first entry whose country or code equals the
 * argument, ignoring case, or null when none matches. getCreditLimitProductConfig,
 * getHappyMilestoneAddDay and getMaxDeposit go through getCurrentDecisionTable and turn a missing
 * table into null or 0. Apart from setLegalDocuments, nothing here changes the parsed values.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.http.LegalDocument;

public class ClientParams {
    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("gps_update")
    private long gpsTrackingTime;

    /**
     * Read with the same DecisionTable shape as decision_table, but returned only by
     * getB2bDomainNew and not searched by the country lookups.
     */
    @Expose
    @SerializedName("b2b_api_domain_new")
    private List<DecisionTable> b2bDomainNew;

    @Expose
    @SerializedName("decision_table")
    private List<DecisionTable> decisionTables;

    @Expose
    @SerializedName("legal_documents")
    private List<LegalDocument> legalDocuments;

    /**
     * cash_advance and topup both parse into Topup lists; getCurrentCashAdvance searches only this
     * one.
     */
    @Expose
    @SerializedName("cash_advance")
    private List<Topup> cashAdvances;

    @Expose
    @SerializedName("mifos_token")
    private String mifosToken;

    @Expose
    @SerializedName("mifos_api_domain")
    private String mifosDomain;

    @Expose
    @SerializedName("mifos_api_token_android")
    private MifosAccount mifosAccount;

    /**
     * Two token lists from different keys: getCurrentB2bToken searches this one and
     * getCurrentB2BToken searches the next, so the two method names differ only in letter case.
     */
    @Expose
    @SerializedName("b2b_api_token_mobile")
    private List<B2BToken> b2BTokens;

    @Expose
    @SerializedName("b2b_api_token_movi_member_app")
    private List<B2BToken> b2bApiTokenMOVIMemberApp;

    @Expose
    @SerializedName("product_value_min_to_max")
    private List<ProductFilterPrice> productFilterPrice;

    @Expose
    @SerializedName("topup")
    private List<Topup> topups;

    @Expose
    @SerializedName("skus_ignore_so_rating")
    private List<String> ignoreSkus;

    @Expose
    @SerializedName("b2b_iCareMember_relationships")
    private List<Relationship> relationships;

    @Expose
    @SerializedName("android_fieldsale_lastest_version")
    private AppVersionInfo fieldSaleAppVersion;

    @Expose
    @SerializedName("android_icaremember_lastest_version")
    private AppVersionInfo iCareAppVersion;

    @Expose
    @SerializedName("b2b_api_gandalf")
    private B2bGandalf b2bGandalfDomain;

    @Expose
    @SerializedName("store_list")
    private List<Store> storeList;

    /**
     * This JSON key is camel case, unlike the snake-case keys around it, so any rename must keep
     * cyclingInterval.
     */
    @Expose
    @SerializedName("cyclingInterval")
    private int cyclingInterval;

    public ClientParams() {

    }

    public String getTitle() {
        return title;
    }

    public long getGpsTrackingTime() {
        return gpsTrackingTime;
    }

    public AppVersionInfo getFieldSaleAppVersion() {
        return fieldSaleAppVersion;
    }

    public String getMifosDomain() {
        return mifosDomain;
    }

    public String getMifosToken() {
        return mifosToken;
    }

    public List<DecisionTable> getDecisionTables() {
        return decisionTables;
    }

    public List<DecisionTable> getB2bDomainNew() {
        return b2bDomainNew;
    }

    public List<ProductFilterPrice> getProductFilterPrice() {
        return productFilterPrice;
    }

    public List<Topup> getTopups() {
        return topups;
    }

    public MifosAccount getMifosAccount() {
        return mifosAccount;
    }

    public List<String> getIgnoreSkus() {
        return ignoreSkus;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public AppVersionInfo getICareAppVersion() {
        return iCareAppVersion;
    }

    /**
     * Unlike the other lookups, this one has no null check on country. The loop runs only when
     * Utils.isNotEmpty accepts cashAdvances, and with duplicate countries the earlier entry wins.
     */
    public Topup getCurrentCashAdvance(String country) {
        if (Utils.isNotEmpty(cashAdvances)) {
            for (Topup cashAdvance : cashAdvances) {
                if (cashAdvance.getCountry().equalsIgnoreCase(country)) {
                    return cashAdvance;
                }
            }
        }
        return null;
    }


    /**
     * Searches b2BTokens, parsed from b2b_api_token_mobile, by code; a null country returns null
     * without scanning. Example: with codes VN and TH, "th" returns the TH entry and "LA" returns
     * null.
     */
    public B2BToken getCurrentB2bToken(String country) {
        if (Utils.isNotEmpty(b2BTokens) && country != null) {
            for (B2BToken b2bToken : b2BTokens) {
                if (b2bToken.getCode().equalsIgnoreCase(country)) {
                    return b2bToken;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same match as getCurrentB2bToken but over b2bApiTokenMOVIMemberApp, so calling the
     * wrong one of these two similar names returns a different credential set with no error.
     */
    public B2BToken getCurrentB2BToken(String country) {
        if (Utils.isNotEmpty(b2bApiTokenMOVIMemberApp) && country != null) {
            for (B2BToken b2bToken : b2bApiTokenMOVIMemberApp) {
                if (b2bToken.getCode().equalsIgnoreCase(country)) {
                    return b2bToken;
                }
            }
        }
        return null;
    }

    /**
     * The three helpers below all call this, so changing the matching here changes all of them.
     */
    public DecisionTable getCurrentDecisionTable(String country) {
        if (Utils.isNotEmpty(decisionTables) && country != null) {
            for (DecisionTable decisionTable : decisionTables) {
                if (decisionTable.getCountry().equalsIgnoreCase(country)) {
                    return decisionTable;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when no table matches and when the matched table has no
     * credit_limit_product.
     */
    public CreditLimitProductConfig getCreditLimitProductConfig(String country) {
        DecisionTable decisionTable = getCurrentDecisionTable(country);
        if (decisionTable != null) {
            return decisionTable.getCreditLimitProductConfig();
        } else {
            return null;
        }
    }

    public B2bGandalf getB2BGandalf() {
        return b2bGandalfDomain;
    }

    /**
     * Falls back to 0 when no table matches, which callers cannot tell apart from a table that
     * sets happy_message_add_days to 0.
     */
    public int getHappyMilestoneAddDay(String country) {
        DecisionTable decisionTable = getCurrentDecisionTable(country);
        if (decisionTable != null) {
            return decisionTable.getHappyMessageAddDays();
        } else {
            return 0;
        }
    }

    /**
     * Example: with tables [{country VN, max_deposit 5000000}], "vn" gives 5000000.0 and "TH" or
     * null gives 0.0.
     */
    public double getMaxDeposit(String country) {
        double maxDeposit = 0;
        DecisionTable decisionTable = getCurrentDecisionTable(country);
        if (decisionTable != null) {
            maxDeposit = decisionTable.getMaxDeposit();
        }
        return maxDeposit;
    }

    public List<LegalDocument> getLegalDocuments() {
        return legalDocuments;
    }

    public void setLegalDocuments(List<LegalDocument> legalDocuments) {
        this.legalDocuments = legalDocuments;
    }

    /**
     * Non-static inner class pairing a country with a list of Long values; no method here filters
     * it by country, and getProductFilterPrice returns the whole list.
     */
    public class ProductFilterPrice {
        @Expose
        @SerializedName("country")
        private String country;

        @Expose
        @SerializedName("value")
        private List<Long> value;

        public String getCountry() {
            return country;
        }

        public List<Long> getValue() {
            return value;
        }
    }

    /**
     * Non-static inner class for the username and password parsed from mifos_api_token_android.
     */
    public class MifosAccount {

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("password")
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

    }

    public List<Store> getStoreList() {
        return storeList;
    }

    public int getCyclingInterval() {
        return cyclingInterval;
    }
}
