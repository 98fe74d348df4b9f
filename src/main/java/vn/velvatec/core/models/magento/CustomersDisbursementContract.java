/*
 * Parses only a title, and with no getter nothing outside the class reads it.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomersDisbursementContract {
    @Expose
    @SerializedName("title")
    private String title;
}
