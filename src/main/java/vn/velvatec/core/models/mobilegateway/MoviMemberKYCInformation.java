/*
 * Holds one KYC step record for a member: which step it is, its status, and creation and update
 * timestamps that arrive as strings. The timestamp getters either reformat the raw string into the
 * short day/month/year pattern or parse it into a Date, each time using FULL_DATE_FORMAT with
 * Locale.US. dateTaken is a separate field, not tied to JSON, that callers set and read
 * themselves.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.velvatec.core.Utils;

public class MoviMemberKYCInformation implements Serializable {

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_COMPLETED = "completed";
    public static final String SHORT_DATE_PATTERN = "dd/MM/yyyy";
    /**
     * The quoted 'T' and '+000' are literal text, not time-zone fields. Parsing therefore uses the
     * formatter's default time zone and requires those exact characters in the input.
     */
    public static final String FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'+000'";
    public static final String COMPLETED = "completed";
    public static final String APPLICATION_FORM = "application_form";
    public static final String BANK_AUTHORIZATION = "bank_authorization";
    public static final String ORGANIZATION_CONFIRM = "organization_confirm";

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("icareMemberId")
    private Long memberId;

    @Expose
    @SerializedName("step")
    private String step;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("createdAt")
    private String createAt;

    @Expose
    @SerializedName("updatedAt")
    private String updateAt;

    private long dateTaken = -1;


    public MoviMemberKYCInformation(Long memberId, String step, String status) {
        this.memberId = memberId;
        this.step=step;
        this.status=status;
    }

    /**
     * Returns the creation timestamp reformatted from FULL_DATE_FORMAT to the short dd/MM/yyyy
     * pattern. Utils.convertDateFormat does the conversion.
     */
    public String getCreateAt() {
        return Utils.convertDateFormat(FULL_DATE_FORMAT, SHORT_DATE_PATTERN, createAt, Locale.US, Locale.US);
    }

    public String getUpdateAt() {
        return Utils.convertDateFormat(FULL_DATE_FORMAT, SHORT_DATE_PATTERN, updateAt, Locale.US, Locale.US);
    }

    public String getStatus() {
        return status;
    }

    public String getStep() {
        return step;
    }

    public Long getId() {
        return id;
    }

    /**
     * Builds a new SimpleDateFormat on each call rather than sharing one, because SimpleDateFormat
     * is not thread-safe. If the text does not match the pattern, the exception is printed and the
     * method returns null.
     */
    public Date getCreateAtDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FULL_DATE_FORMAT, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(createAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parsing as getCreateAtDate, applied to updatedAt, and it also returns null when parsing
     * fails.
     */
    public Date getUpdateAtDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FULL_DATE_FORMAT, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(updateAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }
}
