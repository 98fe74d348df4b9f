/*
 * Builds a field sales report request under "fieldSaleReportParam" from a report name, a time
 * value and a report type.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportBody {

    /**
     * Candidate reportName values; the constructor takes any String, so nothing checks them.
     */
    public static final String NAME_DAILY = "avgstoresalesdaily";
    public static final String NAME_MONTHLY = "salesmonthly";
    public static final String NAME_DETAIL_MONTHLY = "salesdetailmonthly";
    /**
     * Candidate reportType values, which this class likewise never checks.
     */
    public static final String TYPE_PERSON = "PERSON";
    public static final String TYPE_STORE = "STORE";

    @Expose
    @SerializedName("fieldSaleReportParam")
    private Body body;

    public ReportBody(String reportName, Long reportTime, String reportType) {
        body = new Body(reportName, reportTime, reportType);
    }

    private class Body{
        @Expose
        @SerializedName("reportName")
        private String reportName;
        /**
         * Boxed, so a null time omits the key; the unit is whatever the caller passes.
         */
        @Expose @SerializedName("reportTime")
        private Long reportTime;
        @Expose
        @SerializedName("reportType")
        private String reportType;

        public Body(String reportName, Long reportTime, String reportType) {
            this.reportName = reportName;
            this.reportTime = reportTime;
            this.reportType = reportType;
        }
    }
}
