package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the B2B master data lists (loan purpose, marital status, relationship...). type is
 * the list code the term-loan steps ask for, such as "loan_purpose".
 */
public class MasterData implements Serializable {
    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * Marks a relationship that only one reference contact may have.
     */
    @Expose
    @SerializedName("isTwoSome")
    private boolean twoSome;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isTwoSome() {
        return twoSome;
    }
}
