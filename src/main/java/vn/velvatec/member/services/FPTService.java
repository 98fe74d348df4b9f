/*
 * Calls a set of remote identity-check endpoints: each public method builds a URL under one fixed
 * base address, optionally a JSON body, and sends it through HttpService.getInstanceFPT(isLog).
 * The reply is parsed into a typed response object, and only a status of 200 counts as success.
 * The result or the error is then handed to the caller's Callback through one shared Handler. As a
 * result, callers always hear back on the thread that built this service, never on the network
 * thread.
 */
package vn.velvatec.member.services;

import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.velvatec.core.models.magento.NID;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.HttpResponse;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.member.models.request.VerifyByTelcoRequest;
import vn.velvatec.member.models.response.BaseResponse;
import vn.velvatec.member.models.response.VerifyByTelcoResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CallbackList;
import vn.velvatec.member.services.http.HttpCallback;
import vn.velvatec.member.services.http.HttpService;
import vn.velvatec.member.utils.Constants;

public class FPTService {

    private static final String TAG = FPTService.class.getSimpleName();

    /**
     * Created lazily by getInstance. The constructor is public, so other instances, each with its
     * own Handler, can also exist.
     */
    private static FPTService instance;

    /**
     * Creates the shared instance on the first call, so the thread making that first call decides
     * where every callback of the shared instance runs.
     */
    public static FPTService getInstance() {
        if (instance == null) {
            instance = new FPTService();
        }

        return instance;
    }

    /**
     * Every success and failure report is posted through this handler, so callbacks run on the
     * thread whose Looper it is bound to.
     */
    private final Handler handler;

    public FPTService() {
        // The no-argument Handler binds to the calling thread's Looper and throws a
        // RuntimeException on a thread that has none, so construct this on the main thread or
        // another Looper thread.
        handler = new Handler();
    }

    public void getTransactionCode(boolean isLog, final Callback<String> callback) {
        String url = String.format("%s/public/all/ma-giao-dich", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        // Uses the overload without a body argument, whereas getActionList passes null explicitly
        // for its GET.
        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, "GET", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // the nested data field is read as a String; a plain class literal would lose
                    // it.
                    Type type = new TypeToken<FPTResponse<String>>(){}.getType();
                    FPTResponse<String> fptResponse = result.getDataObject(type);

                    // Any status other than 200 becomes a Throwable carrying the server's message,
                    // even when the HTTP call itself succeeded.
                    if (fptResponse.getStatus() == 200) {
                        callbackSuccess(callback,fptResponse.getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    // Also catches parse errors, and the NullPointerException thrown when
                    // getDataObject yields null and getStatus is called on it, so every reply ends
                    // in exactly one callback.
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    public void getOCR(boolean isLog, OCRRequest OCRRequest, final Callback<NID> callback) {
        String url = String.format("%s/public/all/doc-noi-dung-ocr", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        // The cast assumes the request serializes to a JSON object; a null request gives a
        // JsonNull and throws ClassCastException here, synchronously to the caller, not through
        // the callback.
        JsonObject params = (JsonObject) Constants.GSON.toJsonTree(OCRRequest);
        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, params, "POST", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    Type type = new TypeToken<FPTResponse<NID>>(){}.getType();
                    FPTResponse<NID> fptResponse = result.getDataObject(type);

                    if (fptResponse.getStatus() == 200) {
                        callbackSuccess(callback,fptResponse.getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    public void getActionList(boolean isLog, final Callback<Actions> callback) {
        String url = String.format("%s/public/all/danh-sach-hanh-dong", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, null, "GET", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    // The data field is parsed straight into Actions and passed on alone, without
                    // the surrounding status and message.
                    Type type = new TypeToken<FPTResponse<Actions>>(){}.getType();
                    FPTResponse<Actions> fptResponse = result.getDataObject(type);

                    if (fptResponse.getStatus() == 200) {
                        callbackSuccess(callback,fptResponse.getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    public void biometricsDetection(boolean isLog, List<String> extractPhotos, String NIDPhoto, Action action, final Callback<BaseResponse> callback) {
        String url = String.format("%s/public/all/xac-thuc-khuon-mat", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        JsonObject params = new JsonObject();

        // Each frame becomes an object holding the photo and its 1-based position as a string. For
        // example, three photos get positions "1", "2" and "3". An empty list sends an empty
        // array.
        final JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < extractPhotos.size(); i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("anh", extractPhotos.get(i));
            jsonObject.addProperty("thoiGian", String.valueOf(i + 1));

            jsonArray.add(jsonObject);
        }

        params.add("anhVideo", jsonArray);
        params.addProperty("anhMatTruoc", NIDPhoto);
        // The action object is serialized by Gson and cast to a JSON object; a null action would
        // make this cast throw before any request is sent.
        params.add("hanhDong", (JsonObject) Constants.GSON.toJsonTree(action));

        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, params, "POST", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    Type type = new TypeToken<BaseResponse>(){}.getType();
                    // The reply is parsed as a flat BaseResponse with no data wrapper, and the
                    // whole object is given to the caller on success.
                    BaseResponse fptResponse = result.getDataObject(type);

                    if (fptResponse.getStatus() == 200) {
                        callbackSuccess(callback,fptResponse);
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    public void faceRecognition(boolean isLog, String NIDPhoto, String face, final Callback<FPTResponse<Double>> callback) {
        String url = String.format("%s/public/all/so-sanh-anh", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        JsonObject params = new JsonObject();

        params.addProperty("anhMatTruoc", NIDPhoto);
        params.addProperty("anhKhachHang", face);
        // Sent as a JSON boolean true, unlike the string values of the other fields.
        params.addProperty("doTuongDong", true);

        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, params, "POST", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    Type type = new TypeToken<FPTResponse<Double>>(){}.getType();
                    FPTResponse<Double> fptResponse = result.getDataObject(type);

                    if (fptResponse.getStatus() == 200) {
                        // Passes the whole response rather than only its Double data, so the
                        // caller reads the value through getData.
                        callbackSuccess(callback,fptResponse);
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    public void verifyByTelco(boolean isLog, VerifyByTelcoRequest verifyByTelcoRequest, final Callback<VerifyByTelcoResponse> callback) {
        String url = String.format("%s/public/all/kiem-tra-telco", "https://api-poc-eid.paas.xplat.fpt.com.vn/api");
        // Same Gson serialization and cast as getOCR, with the same ClassCastException if the
        // request is null.
        JsonObject params = (JsonObject) Constants.GSON.toJsonTree(verifyByTelcoRequest);

        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, params, "POST", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                try {
                    Type type = new TypeToken<FPTResponse<VerifyByTelcoResponse>>(){}.getType();
                    FPTResponse<VerifyByTelcoResponse> fptResponse = result.getDataObject(type);

                    if (fptResponse.getStatus() == 200) {
                        callbackSuccess(callback,fptResponse.getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponse.getMessage()));
                    }

                } catch (Exception ee) {
                    callbackFailed(callback, ee);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                callbackFailed(callback, throwable);
            }
        });
    }

    //region private
    private <T> void callbackSuccess(final Callback<T> callback, final T result) {
        // Posting, rather than calling directly, moves delivery onto the handler's thread. A null
        // callback is skipped quietly when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Takes a raw Callback so one method can report failures for callbacks of any result type.
     */
    private void callbackFailed(final Callback callback, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });
    }

    private <T> void callbackListSuccess(final CallbackList<T> callback, final List<T> result, final boolean isLastPage) {
        // Delivers a page of results with a flag telling the caller whether no further page
        // follows. It is posted on the same handler as the other callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(result, isLastPage);
                }
            }
        });
    }

    private void callbackListFailed(final CallbackList callback, final Throwable throwable) {
        // Failure counterpart for list callbacks, also dropped quietly when the callback is null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });
    }
    //endregion

}
