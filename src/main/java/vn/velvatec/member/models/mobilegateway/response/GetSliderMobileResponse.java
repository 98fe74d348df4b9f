/*
 * Wraps the slider entries that Gson reads from the JSON key result; getResult returns null when
 * the key is missing.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.SliderMobile;

public class GetSliderMobileResponse implements Serializable {
    @SerializedName("result")
    @Expose
    private List<SliderMobile> result;

    public List<SliderMobile> getResult() {
        return result;
    }
}
