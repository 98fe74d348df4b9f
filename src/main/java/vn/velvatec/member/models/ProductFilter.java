/*
 * Holds the state of a product filter screen: the full price range and the range the user selects,
 * plus the category list. The constructor takes the price bounds from the stored client params
 * entry for the current country and loads categories from the database. The selected range starts
 * at 0 to 0 until resetSelectedPrice copies the bounds into it or the setters are called.
 */
package vn.velvatec.member.models;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;

public class ProductFilter implements Serializable {
    private List<ProductCategory> categories;
    /**
     * The defaults 1 and 1000 remain when there are no client params or no entry matches the
     * country code.
     */
    private long priceMin = 1;
    private long priceMax = 1000;
    /**
     * Both start at 0, outside the default range, until resetSelectedPrice or the setters change
     * them.
     */
    private long selectedPriceMin = 0;
    private long selectedPriceMax = 0;

    public ProductFilter(Context context) {
        ClientParams clientParams = PreferenceService.getInstance(context).getClientParams();
        if (clientParams != null) {
            List<ClientParams.ProductFilterPrice> productFilterPrices = clientParams.getProductFilterPrice();
            if (Utils.isNotEmpty(productFilterPrices)) {
                // Every matching entry overwrites the bounds, so the last match for the country
                // wins. Its value list must hold Long objects at positions 0 and 1, or the casts
                // throw.
                for (ClientParams.ProductFilterPrice price : productFilterPrices) {
                    if (price.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode())) {
                        priceMin = (Long) price.getValue().get(0);
                        priceMax = (Long) price.getValue().get(1);
                    }
                }
            }
        }
        categories = DatabaseService.getInstance().getProductCategories();
    }

    public List<ProductCategory> getCategories() {
        return categories;
    }

    public long getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(long priceMax) {
        this.priceMax = priceMax;
    }

    public long getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(long priceMin) {
        this.priceMin = priceMin;
    }

    public long getSelectedPriceMin() {
        return selectedPriceMin;
    }

    public void setSelectedPriceMin(long selectedPriceMin) {
        this.selectedPriceMin = selectedPriceMin;
    }

    public long getSelectedPriceMax() {
        return selectedPriceMax;
    }

    public void setSelectedPriceMax(long selectedPriceMax) {
        this.selectedPriceMax = selectedPriceMax;
    }

    /**
     * Copies the current bounds into the selection, making the whole range selected again.
     */
    public void resetSelectedPrice() {
        selectedPriceMin = priceMin;
        selectedPriceMax = priceMax;
    }

}
