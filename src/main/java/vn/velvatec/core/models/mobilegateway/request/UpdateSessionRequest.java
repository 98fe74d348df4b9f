/*
 * Sends one integer action code under the key action; the class defines no named values for it.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateSessionRequest implements Serializable {

    @Expose
    @SerializedName("action")
    private int action;

    public UpdateSessionRequest(int action) {
        this.action = action;
    }
}
