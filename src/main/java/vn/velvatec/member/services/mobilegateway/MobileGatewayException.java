/*
 * Turns a failed gateway call into a RetrofitException the app can show. HTTP failures go through
 * httpError, which reacts to 401 and 426 by opening app dialogs and otherwise digs a readable
 * message out of the JSON error body. Non-HTTP failures are sorted by connectivity and exception
 * type. The 401 and 426 paths return null instead of an exception, so callers must cope with a
 * null result.
 */
package vn.velvatec.member.services.mobilegateway;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.member.MOVIMemberApp;

public class MobileGatewayException extends RetrofitException {
    /**
     * Order matters: the connectivity check runs before the IOException check, so an I/O failure
     * while offline is reported as a network error, and only an I/O failure with a connection
     * present counts as a server error. Anything else is wrapped as unexpected.
     */
    public static RetrofitException asRetrofitException(Context context, Retrofit retrofit, Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            Response response = exception.response();
            return httpError(response.raw().request().url().toString(), response, retrofit);
        }

        if (!Utils.hasInternetConnection(context)) {
            return RetrofitException.networkError();
        }

        if (throwable instanceof IOException) {
            return RetrofitException.serverError();
        }

        return RetrofitException.unexpectedError(throwable);
    }

    /**
     * Without a response or an error body the result is a generic server error. Any exception
     * while converting or walking the body ends in unexpectedError rather than escaping. One
     * example is a non-object value under "errors" or "error".
     */
    private static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        try {
            if (response != null && response.errorBody() != null) {
                // Unauthorized: the app shows its dialog and null is returned, so no message is
                // built.
                if(response.code() == 401){
                    MOVIMemberApp.getInstance().showUnauthorizedDialog();
                    return null;
                }
                else if(response.code() == 426){
                    showUnderMaintainDialog();
                    return null;
                }
                else {
                    // The error body is parsed into a generic JsonElement through Retrofit's own
                    // converter, since its shape varies; the HTTP reason phrase is the default
                    // message.
                    Converter<ResponseBody, JsonElement> errorConverter = retrofit.responseBodyConverter(JsonElement.class, new Annotation[0]);

                    JsonElement genError = errorConverter.convert(response.errorBody());
                    String message = response.message();
                    // Message sources are tried in this order: errors.detail, errors.message,
                    // error.message, message, errorMessage; if none match, the reason phrase
                    // stays. For {"errors":{"detail":[{"message":"Invalid OTP"}]}} the message is
                    // "Invalid OTP".
                    if(genError.isJsonObject()){
                        JsonObject errorBody = genError.getAsJsonObject();
                        if(errorBody.has("errors")){
                            JsonObject errors = errorBody.getAsJsonObject("errors");
                            if(errors.has("detail")){
                                JsonElement detail = errors.get("detail");
                                if(detail.isJsonArray()){
                                    JsonArray detailArray = detail.getAsJsonArray();
                                    // Only the first entry of a detail array is used; an empty
                                    // array leaves the reason phrase in place.
                                    if(detailArray.size() > 0) {
                                        JsonElement error = detailArray.get(0);
                                        if (error.isJsonObject()) {
                                            message = error.getAsJsonObject().has("message") ? error.getAsJsonObject().get("message").getAsString() : response.message();
                                        } else {
                                            message = error.getAsString();
                                        }
                                    }
                                }else if(detail.isJsonObject()){
                                    JsonObject detailInfo = detail.getAsJsonObject();
                                    if(detailInfo.has("message")){
                                        message = detailInfo.get("message").getAsString();
                                    }else{
                                        // Each field holds a plain string or an array. Later
                                        // fields overwrite earlier ones, so the last field's
                                        // string or non-empty array's first item wins.
                                        for (Map.Entry<String, JsonElement> entry : detailInfo.entrySet()) {
                                            if(entry.getValue().isJsonPrimitive()){
                                                message = entry.getValue().getAsString();
                                                continue;
                                            }
                                            JsonArray detailArray = entry.getValue().getAsJsonArray();
                                            if(detailArray.size() > 0){
                                                message = detailArray.get(0).getAsString();
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                message = errors.has("message") ? errors.get("message").getAsString() : response.message();
                            }
                        }else if(errorBody.has("error")){
                            JsonObject error = errorBody.getAsJsonObject("error");

                            message = error.has("message") ? error.get("message").getAsString() : response.message();
                        }else if(errorBody.has("message")){
                            message =  errorBody.get("message").getAsString();
                        }
                        else if(errorBody.has("errorMessage")){
                            message =  errorBody.get("errorMessage").getAsString();
                        }
                    }else {
                        // A body that parses but is not a JSON object, such as an array or a plain
                        // string, gets this fixed maintenance message.
                        message = "Server is maintenance, please try again later!";
                    }

                    return new MobileGatewayException(message, url, response, RetrofitException.Kind.HTTP, null, retrofit);
                }
            }
            return  RetrofitException.serverError();
        } catch (Exception ex) {
            return RetrofitException.unexpectedError(ex);
        }
    }

    /**
     * Package-private; instances come from httpError with kind HTTP and no cause.
     */
    MobileGatewayException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, url, response, kind, exception, retrofit);
    }

    /**
     * Delegates to whatever activity the app reports as current.
     */
    public static void showUnderMaintainDialog() {
        MOVIMemberApp.getInstance().getCurrentActivity().showUnderMaintainDialog();
    }

}
