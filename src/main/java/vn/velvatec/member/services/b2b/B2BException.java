/*
 * Turns failures from B2B Retrofit calls into RetrofitException values that carry a readable
 * message. asRetrofitException sorts the throwable: HTTP errors go to httpError, and other
 * failures become network, server or unexpected errors depending on connectivity and type.
 * httpError reads the error body as JSON and searches several known layouts for a message, falling
 * back to the HTTP reason phrase. It returns null for 401 and 426, so callers must handle a null
 * result.
 */
package vn.velvatec.member.services.b2b;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.retrofit.RetrofitException;

public class B2BException extends RetrofitException {

    public static RetrofitException asRetrofitException(Context context, Retrofit retrofit, Throwable throwable) {
        // The connectivity check comes before the IOException test, so an I/O failure while
        // offline counts as a network error rather than a server error.
        if (throwable instanceof HttpException) {
            // We had non-2xx http error
            retrofit2.Response response = ((HttpException) throwable).response();
            return httpError(response.raw().request().url().toString(), response, retrofit);
        } else if (Utils.hasInternetConnection(context) == false) {
            // A network error happened
            return RetrofitException.networkError();
        } else if (throwable instanceof IOException) {
            // I/O failure while online is treated as a server error
            return RetrofitException.serverError();
        } else {
            return RetrofitException.unexpectedError(throwable);
        }
    }

    private static RetrofitException httpError(String url, retrofit2.Response response, Retrofit retrofit) {
        try {
            // A missing response or error body yields a generic server error without parsing.
            if(response == null || response.errorBody() == null) {
                return serverError();
            }

            // no exception is built for 401 and 426
            if (response.code() == 401 || response.code() == 426) {
                // Callers get null for these two codes instead of an exception object.
                return null;
            }

            // The body is parsed with Retrofit's JsonElement converter; a body that is not valid
            // JSON throws and ends in unexpectedError.
            JsonElement responseJson = (JsonElement) retrofit
                    .responseBodyConverter(JsonElement.class, new Annotation[0])
                    .convert(response.errorBody());

            // The HTTP reason phrase is the default message whenever no known field matches.
            String messsage = response.message();
            if(responseJson.isJsonObject()) {
                JsonObject jsonObject = responseJson.getAsJsonObject();
                // For errors.detail, an array uses its first item (that item's message field, or
                // the item itself as a string) and an object uses its message field.
                if(jsonObject.has("errors")) {
                    JsonObject obj = jsonObject.getAsJsonObject("errors");
                    if(obj.has("detail")) {
                        JsonElement detailElement = obj.get("detail");
                        if(detailElement.isJsonArray()) {
                            JsonArray arr = detailElement.getAsJsonArray();
                            if(arr.size() > 0) {
                                JsonElement tmp = arr.get(0);
                                if(tmp.isJsonObject()) {
                                    if(tmp.getAsJsonObject().has("message")) {
                                        messsage = tmp.getAsJsonObject().get("message").getAsString();
                                    } else {
                                        messsage = response.message();
                                    }
                                } else {
                                    messsage = tmp.getAsString();
                                }

                            }
                        } else if(detailElement.isJsonObject()) {
                            JsonObject tmpObj = detailElement.getAsJsonObject();
                            if(tmpObj.has("message")) {
                                messsage = tmpObj.get("message").getAsString();
                            } else {
                                // Without a message field, each entry is visited and the last one
                                // wins: a primitive is taken as is, an array gives its first
                                // element, so {"email":["invalid"],"name":"required"} ends with
                                // "required"; an object value makes getAsJsonArray throw and ends
                                // in unexpectedError.
                                for (Map.Entry<String, JsonElement> entry : tmpObj.entrySet()) {
                                    if(entry.getValue().isJsonPrimitive()) {
                                        messsage = entry.getValue().getAsString();
                                        continue;
                                    }
                                    JsonArray arr = entry.getValue().getAsJsonArray();
                                    if(arr.size() > 0) {
                                        messsage = arr.get(0).getAsString();
                                    }
                                }
                            }
                        }
                    } else {
                        // errors without detail uses errors.message, else the reason phrase.
                        if(obj.has("message")) {
                            messsage = obj.get("message").getAsString();
                        } else {
                            messsage = response.message();
                        }
                    }
                } else if(jsonObject.has("error")) {
                    // Layout error.message, falling back to the reason phrase.
                    JsonObject obj = jsonObject.getAsJsonObject("error");
                    if(obj.has("message")) {
                        messsage = obj.get("message").getAsString();
                    } else {
                        messsage = response.message();
                    }

                } else if(jsonObject.has("message")) {
                    // Top-level message or errorMessage field; if neither is present the reason
                    // phrase stays.
                    messsage = jsonObject.get("message").getAsString();
                } else if(jsonObject.has("errorMessage")) {
                    messsage = jsonObject.get("errorMessage").getAsString();
                }

            } else {
                // JSON that is not an object, such as an array or a bare string, gets this fixed
                // maintenance message.
                messsage = "Server is maintenance, please try again later!";
            }

            // Built as Kind.HTTP with no cause, keeping the URL, response and Retrofit instance.
            return new B2BException(messsage, url, response, Kind.HTTP, null, retrofit);
        } catch (Exception e) {
            // Any parse or cast failure, for example getAsJsonObject on an "errors" value that is
            // not an object, becomes an unexpected error.
            return unexpectedError(e);
        }

    }

    /**
     * Package-private; passes every field straight to RetrofitException.
     */
    B2BException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, url, response, kind, exception, retrofit);
    }

}
