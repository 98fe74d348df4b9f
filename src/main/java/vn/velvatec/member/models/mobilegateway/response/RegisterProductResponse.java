/*
 * Carries the product registration data read by Gson: the form type, the product packs, the
 * allowed pack codes and a flag for the OCR eKYC result. All four values are read-only.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.RegisterProduct;

public class RegisterProductResponse implements Serializable {
    @SerializedName("type_form")
    @Expose
    private String typeForm;

    /**
     * Gson accepts either packs or PACKS as the key. If both appear, the value read last wins. The
     * same rule holds for packs_allow and PACKS_ALLOW below.
     */
    @SerializedName(alternate = {"PACKS"}, value = "packs")
    @Expose
    private List<RegisterProduct> packs;
    @SerializedName(alternate = {"PACKS_ALLOW"}, value = "packs_allow")
    @Expose
    private List<String> packsAllow;
    /**
     * Stays false when the key is missing, because Gson keeps the primitive default.
     */
    @SerializedName("is_ocr_ekyc_success")
    @Expose
    private boolean isOCREKYCSuccess;

    public List<String> getPacksAllow() {
        return packsAllow;
    }

    public List<RegisterProduct> getPacks() {
        return packs;
    }

    public String getTypeForm() {
        return typeForm;
    }

    public boolean isOCREKYCSuccess() {
        return isOCREKYCSuccess;
    }
}
