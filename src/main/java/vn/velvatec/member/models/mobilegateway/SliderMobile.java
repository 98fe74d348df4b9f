package vn.velvatec.member.models.mobilegateway;

import java.io.Serializable;

/**
 * One entry of GetSliderMobileResponse "result". Nothing reads its content, so it declares no
 * fields.
 */
public class SliderMobile implements Serializable {
}
