/*
 * Profile of a signed-in user as Gson reads it, plus three lists the class builds for itself. Most
 * fields map JSON keys through @SerializedName and are read-only; a few limits, flags and the
 * client id have setters. getPhoneNumbers, getAddresses and getPreferences each seed their list
 * from profile fields and string resources the first time they find it empty, then return that
 * same list object, so later calls and any edits see the seeded entries. Preference also turns its
 * time ranges into one display string, merging ranges that touch.
 */
package vn.velvatec.member.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;

public class UserModel implements Serializable {
    private List<Phone> phoneNumbers = new ArrayList<>();
    private List<ShippingInfo> addresses = new ArrayList<>();
    private List<Preference> preferences = new ArrayList<>();
    private int serviceFeePercent;
    @SerializedName("employee_id")
    @Expose
    private String employeeId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("credit_limit")
    @Expose
    private double creditLimit;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("due_limit")
    @Expose
    private double dueLimit;
    @SerializedName("postcode")
    @Expose
    private String postcode;
    @SerializedName("organization_id")
    @Expose
    private long organizationId;
    @SerializedName("security")
    @Expose
    private Security security;
    @SerializedName("website_id")
    @Expose
    private long websiteId;
    @SerializedName("client_id")
    @Expose
    private long clientId;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("address_id")
    @Expose
    private long addressId;
    @SerializedName("is_active")
    @Expose
    private int active;
    @SerializedName("defaultShippingAddress")
    @Expose
    private List<ShippingInfo> defaultShippingAddress;
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;
    @SerializedName("organization_name")
    @Expose
    private String company;
    @SerializedName("store_code")
    @Expose
    private String storeCode;
    @SerializedName("store_id")
    @Expose
    private long storeId;
    /**
     * Reads either social_id or socialId from JSON; Gson writes it back as social_id.
     */
    @SerializedName(value = "social_id", alternate = {"socialId"})
    @Expose
    private String socialId;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("farmer_info")
    @Expose
    private FarmerInfo farmerInfo;
    /**
     * -1 marks a value never set; isConfirmedTermsConditions counts it as confirmed.
     */
    @SerializedName("confirm_terms_conditions")
    @Expose
    private int confirmTermsConditions = -1;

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
     * Street comes first, then ", district" and ", city" only when each is non-null, so street
     * "S", district null and city "C" give "S, C". Postcode and country are not included.
     */
    public String getAddress() {
        return String.format("%s%s%s", street, (district == null) ? "" : ", " + district, (city != null) ? ", " + city : "");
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
     * VND, matched ignoring case, becomes the short currency label from resources; any other code
     * is returned unchanged.
     */
    public String getCurrency(Context context) {
        if (currencyCode.equalsIgnoreCase("VND")) {
            return context.getResources().getString(R.string.short_vietnam_currency);
        }
        return currencyCode;
    }

    public String getCurrency() {
        return currencyCode;
    }

    public String getEmail() {
        return email;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getDueLimit() {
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
     * Any positive is_active value counts as active; 0 and negatives do not.
     */
    public boolean isActive() {
        return active > 0;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public List<ShippingInfo> getDefaultShippingAddress() {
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
     * With an empty list and a non-empty telephone, adds one preferred entry labelled with the
     * mobile string. With no telephone the list stays empty and the check runs again on the next
     * call.
     */
    public List<Phone> getPhoneNumbers(Context context) {
        if (Utils.isEmpty(phoneNumbers) && Utils.isNotEmpty(telephone)) {
            phoneNumbers.add(new Phone(context.getString(R.string.mobile), telephone, true));
        }
        return phoneNumbers;
    }

    /**
     * An empty list gets two entries. The home entry is built with 1 and the home label and copies
     * street, district, city and postcode; the work entry is built with 2 and the work label, with
     * nothing else set. Later profile changes do not reach these copies.
     */
    public List<ShippingInfo> getAddresses(Context context) {
        if (Utils.isEmpty(addresses)) {
            ShippingInfo home = new ShippingInfo(1, context.getString(R.string.home_address));
            home.setStreet(getStreet());
            home.setDistrict(getDistrict());
            home.setCity(getCity());
            home.setPostcode(getPostcode());
            addresses.add(home);

            ShippingInfo work = new ShippingInfo(2, context.getString(R.string.work_address));
            addresses.add(work);
        }
        return addresses;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setDueLimit(double dueLimit) {
        this.dueLimit = dueLimit;
    }

    /**
     * Only when the list is empty, seeds two preferences with one PickTime each: PickTime(8, 9)
     * for talk time and PickTime(18, 19) for do-not-call.
     */
    public List<Preference> getPreferences(Context context) {
        if (Utils.isEmpty(preferences)) {
            preferences.add(new Preference(R.drawable.ic_m_icon_23, context.getString(R.string.preferred_talk_time), new PickTime(8, 9)));
            preferences.add(new Preference(R.drawable.ic_m_icon_24, context.getString(R.string.do_not_call_time), new PickTime(18, 19)));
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
     * -1 or any positive value counts as confirmed and 0 or other negatives do not, so 0 gives
     * false while 1 and -1 give true.
     */
    public boolean isConfirmedTermsConditions() {
        return confirmTermsConditions == -1 || confirmTermsConditions > 0;
    }

    public void setConfirmTermsConditions(int confirmTermsConditions) {
        this.confirmTermsConditions = confirmTermsConditions;
    }

    /**
     * Inner (non-static) class, so each instance is tied to a UserModel; getPreferences creates
     * them through the enclosing instance.
     */
    public class Preference implements Serializable {
        private int icon;
        private String type;
        private List<PickTime> times = new ArrayList<>();

        /**
         * Starts with exactly one range; more can only be added through getTimes or setTimes.
         */
        public Preference(int icon, String type, PickTime time) {
            this.icon = icon;
            this.type = type;
            this.times.add(time);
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
         * Walks times in list order and merges only neighbours where the next range's from equals
         * the current to; it does not sort. For 8-9, 9-10, 12-13: at 8-9 the next range touches,
         * so a run starts; at 9-10 the next does not, so the run is written from 8-9's formatFrom
         * to 9-10's formatTo; 12-13 is last and alone, so its toString is written. An empty list
         * returns null.
         */
        public String getPreference() {
            if (Utils.isNotEmpty(times)) {
                StringBuilder builder = new StringBuilder();
                PickTime runStart = null;
                for (int i = 0; i < times.size(); i++) {
                    PickTime item = times.get(i);
                    PickTime next = (i + 1) < times.size() ? times.get(i + 1) : null;
                    if (next != null) {
                        // A run stays open while ranges touch. runStart holds the first range of the
                        // run, so its start and the last range's end form the merged text.
                        if (next.getFrom() == item.getTo()) {
                            runStart = runStart == null ? item : runStart;
                        } else if (runStart != null) {
                            builder.append(String.format(", %s - %s", runStart.formatFrom(), item.formatTo()));
                            runStart = null;
                        } else {
                            builder.append(", " + item.toString());
                        }
                    } else {
                        if (runStart != null) {
                            builder.append(String.format(", %s - %s", runStart.formatFrom(), item.formatTo()));
                        } else {
                            builder.append(", " + item.toString());
                        }
                    }
                }
                // Every piece is written with a leading ", ", so dropping the first two characters
                // removes the separator before the first piece.
                builder.replace(0, 2, "");
                return builder.toString();
            }
            return null;
        }

        public List<PickTime> getTimes() {
            return times;
        }

        public void setTimes(List<PickTime> times) {
            this.times = times;
        }
    }

    /**
     * Static nested, unlike Preference and Security, so it can be created without a UserModel.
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
     * Inner class mapped from the security object; the STATUS_ constants give status strings, but
     * nothing in this class compares status against them.
     */
    public class Security implements Serializable {
        public static final String STATUS_ACTIVE = "active";
        public static final String STATUS_CHANGED = "changed";
        public static final String STATUS_RESET = "reset";
        public static final String STATUS_UNREGISTER = "unregister";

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
}
