/*
 * Gson model holding three single result strings and one list of result strings, each under its
 * snake_case key; setters let code fill or override them after parsing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CheckingResult implements Serializable {
    /**
     * None of these fields carry Expose, so a Gson set to exclude fields without it would leave
     * all four null.
     */
    @SerializedName("recaptured_result")
    private String recapturedResult;

    @SerializedName("check_photocopied_result")
    private String checkPhotocopiedResult;

    @SerializedName("corner_cut_result")
    private String cornerCutResult;

    /**
     * A list, unlike the other three results, so several values can arrive at once; null when the
     * key is missing.
     */
    @SerializedName("low_score_result")
    private List<String> lowScoreResult;

    public String getRecapturedResult() {
        return recapturedResult;
    }

    public void setRecapturedResult(String recapturedResult) {
        this.recapturedResult = recapturedResult;
    }

    public String getCheckPhotocopiedResult() {
        return checkPhotocopiedResult;
    }

    public void setCheckPhotocopiedResult(String checkPhotocopiedResult) {
        this.checkPhotocopiedResult = checkPhotocopiedResult;
    }

    public String getCornerCutResult() {
        return cornerCutResult;
    }

    public void setCornerCutResult(String cornerCutResult) {
        this.cornerCutResult = cornerCutResult;
    }

    public List<String> getLowScoreResult() {
        return lowScoreResult;
    }

    public void setLowScoreResult(List<String> lowScoreResult) {
        this.lowScoreResult = lowScoreResult;
    }
}
