/*
 * Gson model holding one report_url string, which is null when the key is absent.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportUrl {
    @SerializedName("report_url")
    @Expose
    private String reportUrl;

    public String getReportUrl() {
        return reportUrl;
    }
}
