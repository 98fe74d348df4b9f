/*
 * Gson-bound address entry: a name with an optional type label, an id and a value; only these four
 * fields have getters.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressItem implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("typeName")
    @Expose
    private String typeName;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("cityId")
    @Expose
    private String cityId;
    @SerializedName("provinceId")
    @Expose
    private String provinceId;
    @SerializedName("source")
    @Expose
    private String source;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Prefixes the type label when it is non-empty: typeName "District" and name "A" give
     * "District A", while a null or empty typeName gives just "A"; a null name is appended as the
     * text null.
     */
    public String getNameWithType() {
        return (typeName != null && !typeName.isEmpty() ? typeName + " " : "") + name;
    }
}
