/*
 * Groups centers under a region code, with an expanded flag toggled through setExpand; it has no
 * Gson annotations.
 */
package vn.velvatec.member.models.mobilegateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MOVICenterRegion implements Serializable {

    /**
     * Starts as an empty list, and the getter returns this same list, so callers may add to it
     * directly; setMoviCenterInformations replaces it.
     */
    List<MOVICenterInformation> moviCenterInformations = new ArrayList<>();
    boolean isExpand = false;
    String code;

    public MOVICenterRegion(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public List<MOVICenterInformation> getMoviCenterInformations() {
        return moviCenterInformations;
    }

    public void setMoviCenterInformations(List<MOVICenterInformation> moviCenterInformations) {
        this.moviCenterInformations = moviCenterInformations;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
