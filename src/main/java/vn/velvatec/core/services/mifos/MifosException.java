/*
 * Turns a failed Mifos call into a RetrofitException. For HTTP errors it parses the error body as
 * JSON and takes its developerMessage or error field as the message. Other failures become
 * network, server or unexpected errors, depending on connectivity and the exception type.
 */
package vn.velvatec.core.services.mifos;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.retrofit.RetrofitException;

public class MifosException extends RetrofitException {

    /**
     * Order matters here. An HttpException is classified first, even when the device is offline.
     * The connectivity check then runs before the IOException check, so an IOException raised
     * while offline is reported as a network error.
     */
    public static RetrofitException asRetrofitException(Context context, Retrofit retrofit, Throwable throwable) {
        if (throwable instanceof HttpException) {
            Response response = ((HttpException) throwable).response();
            return httpError(response.raw().request().url().toString(), response, retrofit);
        } else if (!Utils.hasInternetConnection(context)) {
            return networkError();
        } else if (throwable instanceof IOException) {
            return serverError();

        } else {
            return unexpectedError(throwable);
        }
    }

    private static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        try {
            if (response == null || response.errorBody() == null) {
                return serverError();
            } else if (response.code() == 401) // invalid session
            {
                // Status 401 here, and 426 below, return null rather than an exception, so callers
                // must handle a null result.
                return null;
            } else if (response.code() == 426) // out dated version
            {
                return null;
            } else {
                Converter<ResponseBody, JsonElement> converter = retrofit.responseBodyConverter(JsonElement.class, new Annotation[0]);
                ResponseBody errorBody = response.errorBody();
                MediaType contentType = errorBody.contentType();
                // string() consumes the body stream. The saved text is used to build one fresh
                // body for the stored Response and another for the converter, because a body
                // cannot be read twice.
                String errorString = errorBody.string();
                response = Response.error(ResponseBody.create(contentType, errorString), response.raw());
                JsonElement jErrorElement = converter.convert(ResponseBody.create(contentType, errorString));
                // When both fields are present, developerMessage wins over error. A JSON array or
                // primitive, or an object with neither field, falls back to serverError.
                if (jErrorElement.isJsonObject()) {
                    JsonObject jError = jErrorElement.getAsJsonObject();
                    if (jError.has("developerMessage")) {
                        String message = jError.get("developerMessage").getAsString();
                        return new MifosException(message, url, response, Kind.HTTP, null, retrofit);
                    } else if (jError.has("error")) {
                        String message = jError.get("error").getAsString();
                        return new MifosException(message, url, response, Kind.HTTP, null, retrofit);
                    } else {
                        return serverError();
                    }
                } else {
                    return serverError();
                }
            }
        } catch (Exception e) {
            // Any failure while reading or converting the body, such as malformed JSON, becomes an
            // UNEXPECTED error.
            return unexpectedError(e);
        }
    }

    MifosException(String message, String url, Response response, Kind kind, Throwable throwable, Retrofit retrofit) {
        super(message, url, response, kind, throwable, retrofit);
    }


}
