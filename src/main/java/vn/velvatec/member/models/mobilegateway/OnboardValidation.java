/*
 * Describes one validation rule attached to an onboarding field: an id and name, the error message
 * to show, parameters as one string, and the function and handler service names that identify the
 * check. Gson reads it from JSON. It travels inside OnboardField parcels as an element of a typed
 * list, rebuilt through CREATOR.
 */
package vn.velvatec.member.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnboardValidation implements Serializable, Parcelable{

    @Expose @SerializedName("id")                       private String id;
    @Expose @SerializedName("error_msg")                private String errorMsg;
    @Expose @SerializedName("params")                   private String params;
    @Expose @SerializedName("function_name")            private String functionName;
    @Expose @SerializedName("name")                     private String name;
    @Expose @SerializedName("handler_service_name")     private String handlerServiceName;

    /**
     * Reads the six strings in the order writeToParcel writes them; both sides must change
     * together or values land in the wrong fields.
     */
    protected OnboardValidation(Parcel in) {
        id = in.readString();
        errorMsg = in.readString();
        params = in.readString();
        functionName = in.readString();
        name = in.readString();
        handlerServiceName = in.readString();
    }

    /**
     * Takes the values in the same order as the fields are declared; the snake_case parameter
     * names map onto the camelCase fields.
     */
    public OnboardValidation(String id, String error_msg, String params, String function_name, String name, String handler_service_name) {
        this.id = id;
        this.errorMsg = error_msg;
        this.params = params;
        this.functionName = function_name;
        this.name = name;
        this.handlerServiceName = handler_service_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(errorMsg);
        dest.writeString(params);
        dest.writeString(functionName);
        dest.writeString(name);
        dest.writeString(handlerServiceName);
    }

    /**
     * 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by OnboardField's createTypedArrayList and by Android to rebuild rules and arrays of
     * them from a parcel.
     */
    public static final Creator<OnboardValidation> CREATOR = new Creator<OnboardValidation>() {
        @Override
        public OnboardValidation createFromParcel(Parcel in) {
            return new OnboardValidation(in);
        }

        @Override
        public OnboardValidation[] newArray(int size) {
            return new OnboardValidation[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getParams() {
        return params;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getName() {
        return name;
    }

    public String getHandlerServiceName() {
        return handlerServiceName;
    }
}
