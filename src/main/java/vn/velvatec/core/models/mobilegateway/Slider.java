/*
 * Wraps the list of slider items read from the "result" key of a JSON response; getSliderItems
 * returns that list, or null when nothing filled it.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Slider {

    @SerializedName("result")
    @Expose
    private List<SliderItem> sliderItems;

    public List<SliderItem> getSliderItems() {
        return sliderItems;
    }

}
