/*
 * Holds a city that Gson can read from JSON and that Realm can store, with id as the primary key.
 * getFullName adds the type name in front of the city name when one is present.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class City extends RealmObject implements Serializable {

    /**
     * As the Realm primary key, id must be unique among stored cities. Saving two cities with the
     * same id conflicts rather than creating two rows.
     */
    @Expose
    @SerializedName("id")
    @PrimaryKey
    private Long id;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("typeName")
    private String typeName;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public City() {
    }

    public City(String name, long id) {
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
     * Puts typeName and a space before the name only when typeName is non-null. For example,
     * typeName "T" and name "N" give "T N", and a null typeName gives "N".
     */
    public String getFullName() {
        return (typeName != null ? typeName + " " : "") + getName();
    }

    public String getTypeName() {
        return typeName;
    }

    public Long getId() {
        return id;
    }
}
