/*
 * Holds a district with its id, name, type name and province id, and builds a display name by
 * putting the type name first.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class District implements Serializable {
    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("typeName")
    private String typeName;

    @Expose
    @SerializedName("provinceId")
    private String provinceId;

    public District(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * typeName "Quan" with name "1" gives "Quan 1". A null typeName gives just the name, and a
     * null name shows up as "null".
     */
    public String getFullName(){
        return (typeName != null ? typeName + " " : "") + getName();
    }

    public String getTypeName() {
        return typeName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public Long getId() {
        return id;
    }
}
