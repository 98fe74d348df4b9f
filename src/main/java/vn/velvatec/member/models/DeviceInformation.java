/*
 * Gson model of thirteen device properties, all strings, sent under fixed JSON keys; it is built
 * either empty and filled through setters or all at once by the long constructor.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInformation implements Serializable {

    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Stored like the rest, as text, with no generation or check in this class.
     */
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    /**
     * Both the Java name and the JSON key are spelled emei; changing the annotation renames the
     * wire key, while renaming the field alone does not.
     */
    @SerializedName("emei")
    @Expose
    private String emei;
    /**
     * Same rule as emei: the key simSubcriberId is fixed by this annotation, not by the field
     * name.
     */
    @SerializedName("simSubcriberId")
    @Expose
    private String simSubcriberId;
    @SerializedName("simcardSerial")
    @Expose
    private String simcardSerial;
    /**
     * Each value, including this one and bluetoothMac, is a plain String with no format check
     * here.
     */
    @SerializedName("wifiMac")
    @Expose
    private String wifiMac;
    @SerializedName("osVersion")
    @Expose
    private String osVersion;
    @SerializedName("bluetoothMac")
    @Expose
    private String bluetoothMac;
    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;
    /**
     * A single String, so any width and height share one text value whose layout is chosen by the
     * caller.
     */
    @SerializedName("resolution")
    @Expose
    private String resolution;
    /**
     * Last of the thirteen, matching the last constructor parameter.
     */
    @SerializedName("kernel")
    @Expose
    private String kernel;

    /**
     * Leaves every field null; Gson by default leaves null fields out of the JSON it writes, so
     * unset properties are omitted.
     */
    public DeviceInformation() {
    }

    /**
     * All thirteen parameters are Strings, so swapped arguments still compile; the order is model,
     * brand, name, deviceId, emei, simSubcriberId, simcardSerial, wifiMac, osVersion,
     * bluetoothMac, serialNumber, resolution, kernel.
     */
    public DeviceInformation(String model, String brand, String name, String deviceId, String emei, String simSubcriberId, String simcardSerial, String wifiMac, String osVersion, String bluetoothMac, String serialNumber, String resolution, String kernel) {
        this.model = model;
        this.brand = brand;
        this.name = name;
        this.deviceId = deviceId;
        this.emei = emei;
        this.simSubcriberId = simSubcriberId;
        this.simcardSerial = simcardSerial;
        this.wifiMac = wifiMac;
        this.osVersion = osVersion;
        this.bluetoothMac = bluetoothMac;
        this.serialNumber = serialNumber;
        this.resolution = resolution;
        this.kernel = kernel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmei() {
        return emei;
    }

    public void setEmei(String emei) {
        this.emei = emei;
    }

    public String getSimSubcriberId() {
        return simSubcriberId;
    }

    public void setSimSubcriberId(String simSubcriberId) {
        this.simSubcriberId = simSubcriberId;
    }

    public String getSimcardSerial() {
        return simcardSerial;
    }

    public void setSimcardSerial(String simcardSerial) {
        this.simcardSerial = simcardSerial;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getKernel() {
        return kernel;
    }

    public void setKernel(String kernel) {
        this.kernel = kernel;
    }
}
