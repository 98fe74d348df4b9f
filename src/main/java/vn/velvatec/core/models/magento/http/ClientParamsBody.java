/*
 * Fixed payload with a single constant "code" key; no constructor argument can vary it.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientParamsBody {

    @Expose
    @SerializedName("code")
    private String code = "mobile_client_params";
}
