/*
 * Holds text read from an ID image as parsed from JSON: the raw lines, a top-level idNumber, and
 * an IdDetail with named fields. Most values stay strings. Only the birthday and issue date become
 * a Calendar, through Utils.getCalendarWithStrFormat, each time their getter is called.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;

public class IdImage {

    @SerializedName("idDetail")
    @Expose
    private IdDetail idDetail;

    /**
     * Read from the outer "idNumber" key and kept apart from IdDetail's own idNumber, so the two
     * can differ or either one can be null.
     */
    @SerializedName("idNumber")
    @Expose
    private String idNumber;

    @SerializedName("lines")
    @Expose
    private List<String> lines;

    public List<String> getLines() {
        return lines;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public IdDetail getIdDetail() {
        return idDetail;
    }

    public class IdDetail {

        @SerializedName("idNumber")
        @Expose
        private String idNumber;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("address")
        @Expose
        private String address;

        @SerializedName("homeAddress")
        @Expose
        private String homeAddress;

        @SerializedName("birthday")
        @Expose
        private String birthday;

        @SerializedName("gender")
        @Expose
        private String gender;

        @SerializedName("expireDate")
        @Expose
        private String expireDate;

        @SerializedName("issueDate")
        @Expose
        private String issueDate;

        @SerializedName("issueLocation")
        @Expose
        private String issueLocation;

        public String getIdNumber() {
            return idNumber;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getHomeAddress() {
            return homeAddress;
        }

        /**
         * Parses the stored string on every call without caching, and its format and null handling
         * are those of Utils.getCalendarWithStrFormat; getIssuanceDate works the same way.
         */
        public Calendar getBirthday() {
            return Utils.getCalendarWithStrFormat(birthday);
        }

        public String getGender() {
            return gender;
        }

        /**
         * Unlike the birthday and issue date, the expiry date comes back as the raw string with no
         * parsing.
         */
        public String getExpireDate() {
            return expireDate;
        }

        public Calendar getIssuanceDate() {
            return Utils.getCalendarWithStrFormat(issueDate);
        }

        public String getIssueLocation() {
            return issueLocation;
        }
    }
}
