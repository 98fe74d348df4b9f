/*
 * Holds a server reply (status, message and a data string) and turns the data string into typed
 * objects on demand through the shared Gson in Constants, reporting any parse failure as one
 * localized error.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.Constants;

public class HttpResponse {
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private String data;

    @SerializedName("status")
    private int status;
    public HttpResponse() {

    }

    public HttpResponse(int code, String msg, String data) {
        this.code = code;
        this.message = msg;
        this.data = data;
    }
    public HttpResponse(int status, String msg, String data, String included) {
        this.status = status;
        this.message = msg;
        this.data = data;


    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public int getStatus(){
        return status;
    }

    /**
     * Any parse failure is replaced by a plain Exception whose message is the localized server
     * data error string from the application instance; a null data string yields null, not an
     * error.
     */
    public <T> T getDataObject(Class<T> typeOfT) throws Exception {
        try {
            return Constants.GSON.fromJson(data, typeOfT);
        } catch (Exception ex) {
            throw new Exception(MOVIMemberApp.getInstance().getString(R.string.server_data_error));
        }
    }

    /**
     * Type overload for generic targets such as a TypeToken list type, with the same error
     * mapping.
     */
    public <T> T getDataObject(Type typeOfT) throws Exception {
        try {
            return Constants.GSON.fromJson(data, typeOfT);
        } catch (Exception ex) {
            throw new Exception(MOVIMemberApp.getInstance().getString(R.string.server_data_error));
        }
    }
}
