/*
 * Keeps one user's saved lists (recent products, recent searches, favorite products and banks) in
 * two forms at once: a JSON string and a parsed list, converted with Constants.GSON. Each list
 * setter rewrites its JSON at once, while each JSON setter stores the string and parses it only
 * into a list that Utils.isEmpty reports as empty. The getters fill in whichever form is missing
 * on first use. The remaining fields are plain flags and epoch times stored as given.
 */
package vn.velvatec.member.models;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.utils.Constants;

public class UserHistory {
    private long userId;
    /**
     * Cached JSON form of productRecent; once non-null, getProductsRecentJson returns it as is and
     * does not serialize the list again, so items added to the list returned by getProductsRecent
     * only reach this string through setProductRecent.
     */
    private String productsRecentJson;
    private String banksJson;
    private String searchRecentJson;
    private String favoritesProductJson;
    /**
     * The lists start empty rather than null, so the JSON setters called from the full constructor
     * find an empty list and parse their strings.
     */
    private List<Product> productRecent = new ArrayList<>();
    private List<SearchRecent> searchRecent = new ArrayList<>();
    private List<Product> favoritesProduct = new ArrayList<>();
    private List<BankModel> banks = new ArrayList<>();
    private boolean updateDemoGraphic;
    private long birthdayTime;
    private long workAnniversaryTime;

    /**
     * Takes the id from the application's current user, so a current user must exist before this
     * constructor runs.
     */
    public UserHistory() {
        userId = MOVIMemberApp.getInstance().getCurrentUser().getId();
    }

    /**
     * Each JSON argument goes through its setter, so a non-null string is parsed into its list
     * here; a null string leaves that list empty.
     */
    public UserHistory(Long userId, String productsRecentJson, String searchRecentJson, String favoritesProductJson, String banksJson, boolean updateDemoGraphic, long birthdayTime, long workAnniversaryTime) {
        this.userId = userId;
        setProductsRecentJson(productsRecentJson);
        setSearchRecentJson(searchRecentJson);
        setFavoritesProductJson(favoritesProductJson);
        setBanksJson(banksJson);
        this.updateDemoGraphic = updateDemoGraphic;
        this.birthdayTime = birthdayTime;
        this.workAnniversaryTime = workAnniversaryTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getProductsRecentJson() {
        if (productsRecentJson == null && productRecent != null)
            productsRecentJson = Constants.GSON.toJson(productRecent);
        return productsRecentJson;
    }

    /**
     * If productRecent already holds items, the list is kept unchanged and only the string is
     * replaced.
     */
    public void setProductsRecentJson(String productsRecentJson) {
        this.productsRecentJson = productsRecentJson;
        if (productsRecentJson != null && Utils.isEmpty(productRecent))
            this.productRecent = Constants.GSON.fromJson(productsRecentJson, new TypeToken<List<Product>>() {}.getType());
    }

    /**
     * Parses lazily: an empty list with a saved string is filled from the string on first read.
     * The anonymous TypeToken subclass carries List<Product>, so Gson creates Product objects
     * rather than maps.
     */
    public List<Product> getProductsRecent() {
        if (productsRecentJson != null && Utils.isEmpty(productRecent))
            productRecent = Constants.GSON.fromJson(productsRecentJson, new TypeToken<List<Product>>() {}.getType());
        return productRecent;
    }

    /**
     * Replaces both forms together and builds the JSON from the new list straight away, which is
     * the way to carry in-place edits of the list into the string.
     */
    public void setProductRecent(List<Product> productRecent) {
        this.productRecent = productRecent;
        this.productsRecentJson = Constants.GSON.toJson(productRecent);
    }

    public String getSearchRecentJson() {
        if (searchRecentJson == null && searchRecent != null)
            searchRecentJson = Constants.GSON.toJson(searchRecent);
        return searchRecentJson;
    }

    /**
     * Same rule as setProductsRecentJson: a non-empty searchRecent is left as is and only the
     * string changes.
     */
    public void setSearchRecentJson(String searchRecentJson) {
        this.searchRecentJson = searchRecentJson;
        if (searchRecentJson != null && Utils.isEmpty(searchRecent))
            this.searchRecent = Constants.GSON.fromJson(searchRecentJson, new TypeToken<List<SearchRecent>>() {}.getType());
    }

    public List<SearchRecent> getSearchRecent() {
        if (searchRecentJson != null && Utils.isEmpty(searchRecent))
            searchRecent = Constants.GSON.fromJson(searchRecentJson, new TypeToken<List<SearchRecent>>() {}.getType());
        return searchRecent;
    }

    public void setSearchRecent(List<SearchRecent> searchRecent) {
        this.searchRecent = searchRecent;
        this.searchRecentJson = Constants.GSON.toJson(searchRecent);
    }

    public List<Product> getFavoritesProduct() {
        if (favoritesProductJson != null && Utils.isEmpty(favoritesProduct))
            favoritesProduct = Constants.GSON.fromJson(favoritesProductJson, new TypeToken<List<Product>>() {}.getType());
        return favoritesProduct;
    }

    public void setFavoritesProduct(List<Product> favoritesProduct) {
        this.favoritesProduct = favoritesProduct;
        this.favoritesProductJson = Constants.GSON.toJson(favoritesProduct);
    }

    public String getFavoritesProductJson() {
        if (favoritesProductJson == null && favoritesProduct != null)
            favoritesProductJson = Constants.GSON.toJson(favoritesProduct);
        return favoritesProductJson;
    }

    /**
     * A non-empty favoritesProduct is kept; the string is parsed only into an empty list.
     */
    public void setFavoritesProductJson(String favoritesProductJson) {
        this.favoritesProductJson = favoritesProductJson;
        if (favoritesProductJson != null && Utils.isEmpty(favoritesProduct))
            favoritesProduct = Constants.GSON.fromJson(favoritesProductJson, new TypeToken<List<Product>>() {}.getType());
    }

    public List<BankModel> getBanks() {
        if (banksJson != null && Utils.isEmpty(banks))
            banks = Constants.GSON.fromJson(banksJson, new TypeToken<List<BankModel>>() {}.getType());
        return banks;
    }

    public void setBanks(List<BankModel> banks) {
        this.banks = banks;
        this.banksJson = Constants.GSON.toJson(banks);
    }

    public String getBanksJson() {
        if (banksJson == null && banks != null) {
            banksJson = Constants.GSON.toJson(banks);
        }
        return banksJson;
    }

    /**
     * As with the other JSON setters, banks is filled from the string only while it is empty.
     */
    public void setBanksJson(String banksJson) {
        this.banksJson = banksJson;
        if (banksJson != null && Utils.isEmpty(banks))
            this.banks = Constants.GSON.fromJson(banksJson, new TypeToken<List<BankModel>>() {}.getType());
    }

    public boolean isUpdateDemoGraphic() {
        return updateDemoGraphic;
    }

    public void setUpdateDemoGraphic(boolean updateDemoGraphic) {
        this.updateDemoGraphic = updateDemoGraphic;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    public void setBirthdayTime(long birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public long getWorkAnniversaryTime() {
        return workAnniversaryTime;
    }

    public void setWorkAnniversaryTime(long workAnniversaryTime) {
        this.workAnniversaryTime = workAnniversaryTime;
    }
}
