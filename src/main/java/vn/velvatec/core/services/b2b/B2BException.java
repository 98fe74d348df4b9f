/*
 * Turns throwables from Retrofit calls into RetrofitException values that carry a readable
 * message. asRetrofitException sorts each failure by type and connectivity. HTTP errors go to
 * httpError, which parses the error body as JSON and takes a message from its errors, error or
 * message fields. When none of those fields applies, it keeps the HTTP reason phrase.
 */
package vn.velvatec.core.services.b2b;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.retrofit.RetrofitException;

public class B2BException extends RetrofitException {

    /**
     * The constructor is package-private, so only code in this package, such as httpError, can
     * create instances.
     */
    B2BException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, url, response, kind, exception, retrofit);
    }

    /**
     * The checks run in order. An HttpException is mapped even while the device is offline, and
     * connectivity is consulted only for other failures, so an IOException raised while offline
     * becomes a network error rather than a server error.
     */
    public static RetrofitException asRetrofitException(Context context, Retrofit retrofit, Throwable throwable) {
        // We had non-200 http error
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            Response response = httpException.response();
            return httpError(response.raw().request().url().toString(), response, retrofit);
        }
        if(!Utils.hasInternetConnection(context)) {
            // A network error happened
            return RetrofitException.networkError();
        }
        if (throwable instanceof IOException) {
            // The device is online, so an I/O failure is treated as a server error
            return RetrofitException.serverError();
        }
        // We don't know what happened. We need to simply convert to an unknown error

        return RetrofitException.unexpectedError(throwable);
    }

    private static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        try {
            if(response != null && response.errorBody() != null) {
                // This needs the Retrofit instance to have a converter for JsonElement; without
                // one the call throws, and the catch below returns an unexpected error. Converting
                // reads the error body and uses it up.
                Converter<ResponseBody, JsonElement> converter = retrofit.responseBodyConverter(JsonElement.class, new Annotation[0]);
                JsonElement error = converter.convert(response.errorBody());
                String message = response.message();
                if(error.isJsonObject()) {
                    JsonObject errObj = error.getAsJsonObject();
                    if(errObj.has("errors")) {
                        JsonObject err = errObj.getAsJsonObject("errors");
                        if (err.has("detail")) {
                            JsonElement detail = err.get("detail");

                            if (detail.isJsonArray()) {
                                JsonArray arrDetails = detail.getAsJsonArray();
                                // Example: [{"message":"Bad phone"}] gives "Bad phone", a string
                                // element such as ["Expired"] gives "Expired", and an empty array
                                // keeps the reason phrase.
                                if(arrDetails.size() > 0) {
                                    JsonElement detailIndex0 = arrDetails.get(0);
                                    if (detailIndex0.isJsonObject())
                                        message = detailIndex0.getAsJsonObject().has("message") ? detailIndex0.getAsJsonObject().get("message").getAsString() : response.message();
                                    else
                                        message = detailIndex0.getAsString();
                                }
                            } else if (detail.isJsonObject()) {
                                JsonObject objDetail = detail.getAsJsonObject();
                                if (objDetail.has("message")) {
                                    message = objDetail.get("message").getAsString();
                                } else {
                                    // Use the first message of the last field that has any
                                    Iterator<Map.Entry<String, JsonElement>> iterator = objDetail.entrySet().iterator();
                                    // Example: {"phone":["Invalid"],"email":["Taken"]} ends with
                                    // "Taken". A value that is not an array makes getAsJsonArray
                                    // throw, and the outer catch turns that into an unexpected
                                    // error.
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, JsonElement> each = iterator.next();
                                        JsonArray arrMessage = each.getValue().getAsJsonArray();
                                        if(arrMessage.size() > 0)
                                            message = arrMessage.get(0).getAsString();
                                    }
                                }
                            }
                        } else {
                            message = err.has("message") ? err.get("message").getAsString() : response.message();
                        }
                    }
                    else if(errObj.has("error")) {
                        // This branch is reached only when errors is absent, and error must be an
                        // object here. Otherwise getAsJsonObject throws, which leads to an
                        // unexpected error.
                        JsonObject err = errObj.getAsJsonObject("error");
                        message = err.has("message") ? err.get("message").getAsString() : response.message();
                    }
                    else if(errObj.has("message")) {
                        message = errObj.get("message").getAsString();
                    }
                }
                // A JSON body that is not an object, such as an array, also reaches this line and
                // keeps the reason phrase as its message.
                return new B2BException(message, url, response, Kind.HTTP, null, retrofit);
            }
            // When there is no response or no error body, there is nothing to parse, so a generic
            // server error is returned.
            return RetrofitException.serverError();
        } catch (Exception e) {
            return RetrofitException.unexpectedError(e);
        }
    }
}
