/*
 * Holds the fields of a new member record being filled in. Gson sends or reads them under the JSON
 * keys in the annotations, and two Website references sit outside that mapping. Dates are stored
 * as yyyy-MM-dd strings. The Calendar setters turn a Calendar into such a string through
 * formatCalendar, and the Calendar getters turn the string back through getCalendar, so a date
 * round-trips with no time of day. The getters for businessUnitId and gender put in defaults, so
 * callers never see null from them.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Website;

public class NewICareMemberDraft implements Serializable {
    /**
     * Carries no Gson annotations, so a Gson built with excludeFieldsWithoutExposeAnnotation
     * leaves this field and language out of the JSON.
     */
    private Website website;
    private Website language;
    @SerializedName("businessUnitId")
    @Expose
    private Long businessUnitId;
    /**
     * Serialized under the JSON key "documents", not "company".
     */
    @SerializedName("documents")
    @Expose
    private Company company;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("gender")
    @Expose
    private Integer gender = 1;
    @SerializedName("employeeId")
    @Expose
    private String employeeId;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("socialId")
    @Expose
    private String socialId;
    @SerializedName("issuanceDate")
    @Expose
    private String issuanceDate;
    @SerializedName("issuancePlace")
    @Expose
    private String issuancePlace;
    @SerializedName("phone")
    @Expose
    private String mobilePhone;

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Returns 0 when no id was set or the JSON had none; the setter takes a primitive, so once it
     * has been called the field is never null.
     */
    public long getBusinessUnitId() {
        return businessUnitId != null ? businessUnitId : 0;
    }

    public void setBusinessUnitId(long businessUnitId) {
        this.businessUnitId = businessUnitId;
    }

    public Calendar getIssuanceDateCalendar() {
        return getCalendar(this.issuanceDate);
    }

    /**
     * A null calendar stores null, which then appears in the JSON or not depending on whether the
     * Gson instance serializes nulls.
     */
    public void setIssuanceDate(Calendar calendar) {
        this.issuanceDate = formatCalendar(calendar);
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
    }

    public void setIssuancePlace(String issuancePlace) {
        this.issuancePlace = issuancePlace;
    }

    public int getGender() {
        return gender != null ? gender : 1;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public Calendar getBirthDateCalendar() {
        return getCalendar(this.birthDate);
    }

    public void setBirthDate(Calendar calendar) {
        this.birthDate = formatCalendar(calendar);
    }

    public String getBirthDate() {
        return birthDate;
    }

    private String formatCalendar(Calendar calendar) {

        if (calendar == null)
            return null;

        // A new formatter per call keeps calls from sharing a SimpleDateFormat, which is not
        // thread-safe. It renders the instant in the JVM default time zone, not the calendar's own
        // zone, so a calendar set near midnight in another zone can come out as the neighbouring
        // day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns null for an empty or unparseable string. The yyyy-MM-dd parse reads only a leading
     * date and ignores the rest, so "2020-01-15T08:30:00Z" already succeeds there as midnight of
     * 15 January in the default zone. The ISO 8601 fallback is reached only when the string does
     * not open with that pattern.
     */
    private Calendar getCalendar(String date) {

        if (Utils.isNotEmpty(date)) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(localFormatter.parse(date));
                return calendar;
            } catch (ParseException e) {
                try{
                    calendar.setTime(ISO8601Utils.parse(date, new ParsePosition(0)));
                    return calendar;
                }catch(Exception e2) {
                    // Any failure of the fallback, its ParseException included, ends in null
                    // rather than an exception for the caller.
                    return null;
                }
            }
        }

        return null;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setWebsite(Website website) {
        this.website = website;
    }

    public Website getWebsite() {
        return website;
    }

    public Website getLanguage() {
        return language;
    }

    public void setLanguage(Website language) {
        this.language = language;
    }

    public String getGenderString(){
        if(this.gender == null){
            return "Unknown";
        }
        // Codes 1 and 2 map to the two named genders. Every other code gives "status_unknown", a
        // different string from the one returned for null above.
        switch (this.gender){
            case 1:
                return "male";
            case 2:
                return "female";
            default:
                return "status_unknown";
        }
    }
}
