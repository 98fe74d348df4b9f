/*
 * Holds a member's profile as Gson maps it from JSON, with each annotated field filled from the
 * snake_case key named in its @SerializedName. Most accessors return fields as read, while
 * getAddress and getCurrency(Context) build display text from them. getPhoneNumbers, getAddresses
 * and getPreferences create default entries on demand from the Context's strings and icons. They
 * store those entries in list fields, so later calls return the same lists. Security and
 * Preference are inner classes tied to an enclosing instance, while Phone is a static nested
 * class.
 */
package vn.velvatec.member.models.mobilegateway;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.member.R;
import vn.velvatec.member.models.FarmerInfo;
import vn.velvatec.member.models.PickTime;
import vn.velvatec.member.models.ShippingInfo;

public class MoviUserModel implements Serializable {

    @SerializedName("telephone")
    @Expose
    private String telephone;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("postcode")
    @Expose
    private String postcode;
    @SerializedName("organization_name")
    @Expose private String company;
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;
    @SerializedName("is_active")
    @Expose
    private int active;
    @SerializedName("organization_id")
    @Expose
    private long organizationId;
    @SerializedName("store_id")
    @Expose
    private long storeId;
    @SerializedName("store_code")
    @Expose
    private String storeCode;
    @SerializedName("website_id")
    @Expose
    private long websiteId;
    @SerializedName("credit_limit")
    @Expose
    private String creditLimit;
    @SerializedName("due_limit")
    @Expose
    private String dueLimit;
    @SerializedName("address_id")
    @Expose
    private long addressId;

    /**
     * Gson reads this value from either "social_id" or "socialId", but writes it under "social_id"
     * only.
     */
    @SerializedName(value = "social_id", alternate = {"socialId"})
    @Expose
    private String socialId;

    @SerializedName("client_id")
    @Expose
    private long clientId;

    @SerializedName("security")
    @Expose
    private Security security;

    @SerializedName("employee_id")
    @Expose
    private String employeeId;

    /**
     * Starts at -1, and Gson builds this object through the implicit no-arg constructor, so a
     * response without this key keeps -1, which isConfirmedTermsConditions treats as confirmed.
     */
    @SerializedName("confirm_terms_conditions")
    @Expose
    private int confirmTermsConditions = -1;

    @SerializedName("defaultShippingAddress")
    @Expose
    private List<MoviShippingInfo> defaultShippingAddress;

    @SerializedName("farmer_info")
    @Expose
    private FarmerInfo farmerInfo;

    /**
     * Account security state read from the "security" object; as a non-static inner class each
     * instance belongs to an enclosing MoviUserModel.
     */
    public class Security implements Serializable {
        /**
         * String values for callers to compare with getStatus().
         */
        public static final String STATUS_UNREGISTER = "unregister";
        public static final String STATUS_RESET = "reset";
        public static final String STATUS_CHANGED = "changed";
        public static final String STATUS_ACTIVE = "active";

        @SerializedName("status")
        private String status;

        @SerializedName("device_id")
        private String deviceId;

        public String getStatus() {
            return status;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    /**
     * One phone entry with a type label and a preferred flag; being static, it needs no enclosing
     * MoviUserModel.
     */
    public static class Phone implements Serializable {
        private String type;
        private String phone;
        private boolean preferred;

        public Phone(String type, String phone, boolean preferred) {
            this.type = type;
            this.phone = phone;
            this.preferred = preferred;
        }

        public void setPreferred(boolean preferred) {
            this.preferred = preferred;
        }

        public boolean isPreferred() {
            return preferred;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * A labelled list of time slots with an icon resource id; being non-static, it is created from
     * a MoviUserModel instance, as getPreferences does.
     */
    public class Preference implements Serializable {
        private int icon;
        private String type;
        /**
         * Holds the PickTime passed to the constructor as its first entry until setTimes swaps in
         * another list.
         */
        private List<PickTime> times = new ArrayList<>();

        public Preference(int icon, String type, PickTime time) {
            this.icon = icon;
            this.type = type;
            times.add(time);
        }

        public int getIcon() {
            return icon;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Joins the slots in list order into one line, returning null when times is empty. Slots
         * where each one's from equals the previous one's to merge into a single "from - to" range
         * built with formatFrom and formatTo, and unmerged slots use PickTime.toString(). Example:
         * slots 8-9, 9-10 and 14-15 give a range from 8 to 10, then the 14-15 slot's own text.
         */
        public String getPreference() {
            String preference = null;
            if (Utils.isNotEmpty(times)) {
                StringBuilder stringBuilder = new StringBuilder();
                // First slot of the run of touching slots being gathered, or null while no run is
                // open.
                PickTime runStart = null;
                for (int i = 0; i < times.size(); i++) {
                    PickTime current = times.get(i);
                    PickTime next = null;
                    if (i + 1 < times.size()) {
                        next = times.get(i + 1);
                    }

                    if (next != null) {
                        // The current slot touches the next one, so it opens a run or extends the
                        // open one; nothing is written until the run ends.
                        if (next.getFrom() == current.getTo()) {
                            if (runStart == null) {
                                runStart = current;
                            }
                        } else {
                            // The chain breaks here, so an open run is closed at this slot's end
                            // time.
                            if (runStart != null) {
                                stringBuilder.append(String.format(", %s - %s", runStart.formatFrom(), current.formatTo()));
                                runStart = null;
                            } else {
                                stringBuilder.append(", " + current.toString());
                            }
                        }
                    } else {
                        // Last slot: close any open run or write the slot alone, since no later
                        // step would write it.
                        if (runStart != null) {
                            stringBuilder.append(String.format(", %s - %s", runStart.formatFrom(), current.formatTo()));
                        } else {
                            stringBuilder.append(", " + current.toString());
                        }
                    }
                }

                // Every piece was appended with a leading ", ", so removing the first two
                // characters drops the separator before the first piece.
                stringBuilder.replace(0, 2, "");
                preference = stringBuilder.toString();
            }

            return preference;
        }

        public List<PickTime> getTimes() {
            return times;
        }

        public void setTimes(List<PickTime> times) {
            this.times = times;
        }
    }

    /**
     * These lists and serviceFeePercent carry no Gson annotations; the lists start empty and are
     * filled by their getters below.
     */
    private List<Phone> phoneNumbers = new ArrayList<>();
    private List<ShippingInfo> addresses = new ArrayList<>();
    private List<Preference> preferences = new ArrayList<>();
    private int serviceFeePercent;

    public String getTelephone() {
        return telephone;
    }

    public String getCompany() {
        return company;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Joins street, district and city with ", ", leaving out district or city when null. For
     * example, street "12 Le Loi", district "District 1" and city null give "12 Le Loi, District
     * 1". A null street is written by String.format as the text "null".
     */
    public String getAddress() {
        String district = this.district == null ? "" : ", " + this.district;
        String city = this.city == null ? "" : ", " + this.city;
        return String.format("%s%s%s", street, district, city);
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public long getWebsiteId() {
        return websiteId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getStoreId() {
        return storeId;
    }

    /**
     * Replaces the code "VND", matched in any letter case, with the app's short Vietnamese
     * currency string, and returns other codes as stored. currencyCode must be non-null here
     * because it is dereferenced directly.
     */
    public String getCurrency(Context context) {
        if (currencyCode.equalsIgnoreCase("VND")) {
            return context.getResources().getString(R.string.short_vietnam_currency);
        } else {
            return currencyCode;
        }
    }

    public String getCurrency() {
        return currencyCode;
    }

    public String getEmail() {
        return email;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getDueLimit() {
        return dueLimit;
    }

    public long getClientId() {
        return clientId;
    }

    public String getSocialId() {
        return socialId;
    }

    public long getAddressId() {
        return addressId;
    }

    public Security getSecurity() {
        return security;
    }

    /**
     * Any positive is_active value counts as active; 0 and negative values do not.
     */
    public boolean isActive() {
        return active > 0;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public List<MoviShippingInfo> getDefaultShippingAddress() {
        return defaultShippingAddress;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    /**
     * When the list is empty and a telephone is set, adds that number as the preferred entry
     * labelled with the mobile string. It returns the live list, so changes callers make persist
     * on this object. With no telephone the list stays empty and the check repeats on the next
     * call.
     */
    public List<Phone> getPhoneNumbers(Context context) {
        if (Utils.isEmpty(phoneNumbers)) {
            if (Utils.isNotEmpty(telephone)) {
                phoneNumbers.add(new Phone(context.getString(R.string.mobile), telephone, true));
            }
        }
        return phoneNumbers;
    }

    /**
     * While the list is empty, fills it with a home address (id 1) that copies street, district,
     * city and postcode, and a work address (id 2) that carries only its label. Later calls return
     * the same live list.
     */
    public List<ShippingInfo> getAddresses(Context context) {
        if (Utils.isEmpty(addresses)) {
            ShippingInfo addressOne = new ShippingInfo(1L, context.getString(R.string.home_address));
            addressOne.setStreet(getStreet());
            addressOne.setDistrict(getDistrict());
            addressOne.setCity(getCity());
            addressOne.setPostcode(getPostcode());
            addresses.add(addressOne);
            ShippingInfo addressTwo = new ShippingInfo(2L, context.getString(R.string.work_address));
            addresses.add(addressTwo);
        }
        return addresses;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setDueLimit(String dueLimit) {
        this.dueLimit = dueLimit;
    }

    /**
     * While the list is empty, adds two entries, each with its own icon and label: a preferred
     * talk time of PickTime(8, 9) and a do-not-call time of PickTime(18, 19). Later calls return
     * that same list.
     */
    public List<Preference> getPreferences(Context context) {
        if (Utils.isEmpty(preferences)) {
            preferences.add(new Preference(
                            R.drawable.ic_m_icon_23,
                            context.getString(R.string.preferred_talk_time),
                            new PickTime(8, 9))
            );
            preferences.add(new Preference(
                            R.drawable.ic_m_icon_24,
                            context.getString(R.string.do_not_call_time),
                            new PickTime(18, 19))
            );
        }
        return preferences;
    }

    public int getServiceFeePercent() {
        return serviceFeePercent;
    }

    public void setServiceFeePercent(int serviceFeePercent) {
        this.serviceFeePercent = serviceFeePercent;
    }

    public FarmerInfo getFarmerInfo() {
        return farmerInfo;
    }

    /**
     * True for -1, the value kept when the response omits the key, and for any positive value; 0
     * and other negative values mean not confirmed.
     */
    public boolean isConfirmedTermsConditions() {
        return confirmTermsConditions == -1 || confirmTermsConditions > 0;
    }

    public void setConfirmTermsConditions(int confirmTermsConditions) {
        this.confirmTermsConditions = confirmTermsConditions;
    }

}
