/*
 * Holds configuration read by Gson: service domains and tokens, app version info, top-up and
 * cash-advance entries, decision tables, legal documents and a store list. Lists with entries per
 * country are searched by the getCurrent methods. Each does a linear scan and returns the first
 * entry whose code matches ignoring case, or null when none does. The credit-limit config,
 * happy-milestone days and maximum deposit all come from the table that getCurrentDecisionTable
 * finds, with null or 0 when there is none.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.AppVersionInfo;
import vn.velvatec.core.models.magento.B2BToken;
import vn.velvatec.core.models.magento.B2bGandalf;
import vn.velvatec.core.models.magento.CreditLimitProductConfig;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.models.magento.Relationship;
import vn.velvatec.core.models.magento.Topup;
import vn.velvatec.core.models.magento.http.LegalDocument;

public class MoviClientParams {
    /**
     * Credentials under mifos_api_token_android, held in the inner class MifosAccount.
     */
    @Expose
    @SerializedName("mifos_api_token_android")
    private MoviClientParams.MifosAccount mifosAccount;

    @Expose
    @SerializedName("mifos_api_domain")
    private String mifosDomain;

    @Expose
    @SerializedName("mifos_token")
    private String mifosToken;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Although named as a domain, this list is typed as DecisionTable entries.
     */
    @Expose
    @SerializedName("b2b_api_domain_new")
    private List<DecisionTable> b2bDomainNew;

    @Expose
    @SerializedName("product_value_min_to_max")
    private List<ProductFilterPrice> productFilterPrice;

    @Expose
    @SerializedName("topup")
    private List<Topup> topups;

    @Expose
    @SerializedName("cash_advance")
    private List<Topup> cashAdvances;

    @Expose
    @SerializedName("skus_ignore_so_rating")
    private List<String> ignoreSkus;

    @Expose
    @SerializedName("b2b_iCareMember_relationships")
    private List<Relationship> relationships;

    @Expose
    @SerializedName("gps_update")
    private long gpsTrackingTime;

    @Expose
    @SerializedName("android_fieldsale_lastest_version")
    private AppVersionInfo fieldSaleAppVersion;

    @Expose
    @SerializedName("android_icaremember_lastest_version")
    private AppVersionInfo iCareAppVersion;

    @Expose
    @SerializedName("decision_table")
    private List<DecisionTable> decisionTables;

    /**
     * Tokens for the key b2b_api_token_mobile, searched by getCurrentB2bToken. The member-app list
     * below is searched by getCurrentB2BToken instead.
     */
    @Expose
    @SerializedName("b2b_api_token_mobile")
    private List<B2BToken> b2BTokens;

    @Expose
    @SerializedName("b2b_api_token_movi_member_app")
    private List<B2BToken> b2bApiTokenMOVIMemberApp;

    @Expose
    @SerializedName("b2b_api_gandalf")
    private B2bGandalf b2bGandalfDomain;

    @Expose
    @SerializedName("legal_documents")
    private List<LegalDocument> legalDocuments;

    @Expose
    @SerializedName("store_list")
    private List<MoviStore> storeList;

    /**
     * Read from a camelCase key, unlike the snake_case keys above, and 0 when absent.
     */
    @Expose
    @SerializedName("cyclingInterval")
    private int cyclingInterval;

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
     * Unlike the lookups below, no check guards countryCode here. Because equalsIgnoreCase returns
     * false for null, a null code matches no entry and the method returns null.
     */
    public Topup getCurrentCashAdvance(String countryCode){
        if(Utils.isNotEmpty(cashAdvances)){
            for (Topup item:cashAdvances
                 ) {
                if(item.getCountry().equalsIgnoreCase(countryCode)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Searches the mobile token list. Its name differs from getCurrentB2BToken only in letter
     * case, so pick the one for the intended list.
     */
    public B2BToken getCurrentB2bToken(String countryCode){
        if(Utils.isNotEmpty(b2BTokens)&& countryCode!=null){
            for (B2BToken item:b2BTokens
            ) {
                if(item.getCode().equalsIgnoreCase(countryCode)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Searches the member-app token list, not the mobile list used by getCurrentB2bToken.
     */
    public B2BToken getCurrentB2BToken(String countryCode){
        if(Utils.isNotEmpty(b2bApiTokenMOVIMemberApp)&& countryCode!=null){
            for (B2BToken item:b2bApiTokenMOVIMemberApp
            ) {
                if(item.getCode().equalsIgnoreCase(countryCode)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches the country ignoring case, so vn finds an entry whose country is VN. When entries
     * are duplicated, the first in list order wins.
     */
    public DecisionTable getCurrentDecisionTable(String countryCode){
        if(Utils.isNotEmpty(decisionTables)&& countryCode!=null){
            for (DecisionTable item:decisionTables
            ) {
                if(item.getCountry().equalsIgnoreCase(countryCode)){
                    return item;
                }
            }
        }
        return null;
    }

    public CreditLimitProductConfig getCreditLimitProductConfig(String countryCode){
        DecisionTable decisionTable = getCurrentDecisionTable(countryCode);
        if(decisionTable!=null){
            return decisionTable.getCreditLimitProductConfig();
        }
        return null;
    }

    public B2bGandalf getB2BGandalf(){
        return b2bGandalfDomain;
    }

    /**
     * Returns 0 when no decision table matches, which callers cannot tell apart from a configured
     * 0.
     */
    public int getHappyMilestoneAddDay(String countryCode) {
        DecisionTable decisionTable = getCurrentDecisionTable(countryCode);
        if(decisionTable!=null){
            return decisionTable.getHappyMessageAddDays();
        }
        return 0;
    }
    /**
     * Same fallback as above: 0 when no table matches the country code.
     */
    public double getMaxDeposit(String countryCode) {
        DecisionTable decisionTable = getCurrentDecisionTable(countryCode);
        if(decisionTable!=null){
            return decisionTable.getMaxDeposit();
        }
        return 0;
    }

    /**
     * A country code with a list of long values from the key value. No method in this class looks
     * these entries up by country.
     */
    public class ProductFilterPrice {
        @Expose
        @SerializedName("value")
        private List<Long> value;

        @Expose
        @SerializedName("country")
        private String country;

        public String getCountry() {
            return country;
        }

        public List<Long> getValue() {
            return value;
        }
    }

    /**
     * Username and password pair read from the mifos_api_token_android object.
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

    public List<LegalDocument> getLegalDocuments() {
        return legalDocuments;
    }

    public void setLegalDocuments(List<LegalDocument> legalDocuments) {
        this.legalDocuments = legalDocuments;
    }

    public List<MoviStore> getStoreList() {
        return storeList;
    }

    public int getCyclingInterval() {
        return cyclingInterval;
    }
}
