/*
 * Wraps the issue models that Gson reads from the JSON key list; getList returns null when that
 * key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.MoviIssueModel;

public class ListCMSPageResponse implements Serializable {
    @SerializedName("list")
    @Expose
    private List<MoviIssueModel> list;

    public List<MoviIssueModel> getList() {
        return list;
    }
}
