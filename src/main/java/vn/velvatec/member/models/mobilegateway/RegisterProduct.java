/*
 * Holds one registration package as parsed by Gson: its code, its name, a processing turnaround
 * text, a list of service names and a list of RequiredInfo entries. The class offers no
 * constructor or setter, so its values come from deserialization, and a key missing from the JSON
 * leaves its getter returning null.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegisterProduct implements Serializable {

    @Expose
    @SerializedName("packageCode")
    private String packageCode;

    @Expose
    @SerializedName("packageName")
    private String packageName;

    @Expose
    @SerializedName("processTAT")
    private String processTAT;

    @Expose
    @SerializedName("services")
    private List<String> services;

    /**
     * Each element is a label and description pair that the package lists as required.
     */
    @Expose
    @SerializedName("requiredInfo")
    private List<RequiredInfo> requiredInfo;

    public String getPackageCode() {
        return packageCode;
    }

    public String getProcessTAT() {
        return processTAT;
    }

    public List<RequiredInfo> getRequiredInfo() {
        return requiredInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getServices() {
        return services;
    }
}
