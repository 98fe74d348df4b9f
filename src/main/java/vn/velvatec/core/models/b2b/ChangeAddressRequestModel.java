/*
 * Holds one request ticket read by Gson: its id, name, state, two timestamps, the uploaded
 * attachments and a nested ExtraData with the requested address. ExtraData keeps each address
 * level twice, as a display name and as a numeric id. Neither class has setters, so every value
 * comes from deserialization. Both implement Serializable so the ticket and its address can be
 * written together.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

/**
 * A change-of-address request ticket. Same request-ticket endpoint and keys as
 * UpdateInfoRequestModel, but "extraData" holds the new address as one object.
 */
public class ChangeAddressRequestModel implements Serializable {
    /**
     * A primitive, so it reads as 0 when the key is missing.
     */
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * "pending" while the request can still be edited.
     */
    @Expose
    @SerializedName("state")
    private String state;

    /**
     * Parsed with whatever date format the Gson instance is set up with, and null when the key is
     * absent.
     */
    @Expose
    @SerializedName("createdAt")
    private Date createdAt;

    /**
     * The field is named updateAt but the key is "updatedAt".
     */
    @Expose
    @SerializedName("updatedAt")
    private Date updateAt;

    /**
     * Starts as an empty list, so a ticket without the key still returns a non-null list. An
     * explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("attachments")
    private List<UploadBody> attachments = new ArrayList<>();

    /**
     * Null when the ticket has no extraData, so callers must check it before reading the address.
     */
    @Expose
    @SerializedName("extraData")
    private ExtraData extraData;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes show up in this model.
     */
    public List<UploadBody> getAttachments() {
        return attachments;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    /**
     * The requested address, with the same keys the create request sends.
     */
    public static class ExtraData implements Serializable {
        @Expose
        @SerializedName("street")
        private String street;

        @Expose
        @SerializedName("province")
        private String province;

        /**
         * Like districtId and wardId, this reads as 0 when the key is missing, while the matching
         * name reads as null.
         */
        @Expose
        @SerializedName("provinceId")
        private long provinceId;

        @Expose
        @SerializedName("district")
        private String district;

        @Expose
        @SerializedName("districtId")
        private long districtId;

        @Expose
        @SerializedName("ward")
        private String ward;

        @Expose
        @SerializedName("wardId")
        private long wardId;

        public String getStreet() {
            return street;
        }

        public String getProvince() {
            return province;
        }

        public long getProvinceId() {
            return provinceId;
        }

        public String getDistrict() {
            return district;
        }

        public long getDistrictId() {
            return districtId;
        }

        public String getWard() {
            return ward;
        }

        public long getWardId() {
            return wardId;
        }
    }
}
