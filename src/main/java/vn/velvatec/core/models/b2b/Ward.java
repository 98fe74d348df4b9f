/*
 * Models one ward entry with its id, name and optional type label. Gson fills all five fields, or
 * the constructor sets only the name and id. getFullName builds a display label from the type
 * label and the name.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ward implements Serializable {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("typeName")
    @Expose
    private String typeName;
    @SerializedName("cityId")
    @Expose
    private String cityId;

    /**
     * The long id is boxed into the Long field; value, typeName and cityId stay null.
     */
    public Ward(String name, long id) {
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
     * Puts typeName and a space before the name only when typeName is present; for example,
     * typeName "Ward" and name "Ten" give "Ward Ten", while a null typeName gives "Ten".
     */
    public String getFullName() {
        return  (typeName != null ? typeName + " " : "") + getName();
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCityId() {
        return cityId;
    }

    public Long getId() {
        return id;
    }
}
