/*
 * Talks to two remote services for the app: it posts a reCAPTCHA user token, with a secret read
 * from a native library, to the site-verify endpoint, and it uploads JPEG images to Firebase
 * Storage and returns their download URLs. Results from the OkHttp callback and the Firebase task
 * listener both go through callbackSuccess or callbackFailed. Those re-post onto the shared
 * Handler, so callers receive results on the thread that first built the singleton. The static
 * initializer loads the native library when the class is first used, so a failed load makes every
 * method unusable.
 */
package vn.velvatec.member.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.NetworkException;

public class GoogleTokenVerificationService {
    private static final String SITE_VERIFY_URL = "https://www.google.com/recaptcha/api/siteverify";

    private static GoogleTokenVerificationService instance;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of whichever thread first
     * calls getInstance, and every callback is posted there; that thread must have a Looper or
     * construction throws.
     */
    private final Handler handler = new Handler();

    public static GoogleTokenVerificationService getInstance() {
        if (instance == null) {
            instance = new GoogleTokenVerificationService();
        }
        return instance;
    }

    /**
     * Reports true only when the response's success flag is true and the response also carries
     * challenge_ts and apk_package_name. It reports false when success is false, and a failure on
     * transport errors or when either field is absent.
     */
    public void verifyReCaptchaUserToken(String userTokenToVerify, String deviceIPAddress, final Callback<Boolean> callback) {
        FormBody formBody = new FormBody.Builder()
                .add("secret", getCapchaSecrectKey())
                .add("response", userTokenToVerify)
                .add("remoteip", deviceIPAddress)
                .build();

        // A new client is built on every call, so verifications share no connection pool.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getVendorUrl(SITE_VERIFY_URL))
                .post(formBody)
                .build();

        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // With no connectivity, callers receive a NetworkException instead of the
                        // raw IOException; otherwise the original exception is forwarded.
                        if (!MOVIMemberApp.getInstance().hasInternetConnection()) {
                            if (callback != null) {
                                callbackFailed(callback, new NetworkException());
                                return;
                            }
                        }

                        if (callback != null) {
                            callbackFailed(callback, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(responseBody).getAsJsonObject();

                        // When success is false the extra fields are not checked, and false is
                        // delivered as a success result rather than a failure.
                        boolean isTokenVerified = jsonObject.get("success").getAsBoolean();
                        if (isTokenVerified) {
                            try {
                                // Read to make sure a verified response carries these fields
                                jsonObject.get("challenge_ts").getAsString();
                                jsonObject.get("apk_package_name").getAsString();
                            } catch (RuntimeException e) {
                                // Reached when either field is absent (Gson's get returns null, so
                                // getAsString throws NullPointerException) or cannot be read as a
                                // string; the verified token is then reported as a failure.
                                callbackFailed(callback, e);
                                return;
                            }
                        }

                        callbackSuccess(callback, isTokenVerified);
                    }
                });
    }

    /**
     * Decodes the image file at path, re-encodes it as JPEG at quality 100 and stores it under
     * images/ with the file's last path segment as its name. For example, /sdcard/DCIM/photo.png
     * becomes images/photo.png even though the bytes are now JPEG, and files that share a name
     * land on the same reference.
     */
    public void upload(String path, final Callback<String> callback) {
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");

        Uri file = Uri.fromFile(new File(path));
        Bitmap bitmap = Utils.decodeBitmapFromFile(path, 1024);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        final StorageReference yourCustomRef = storage.getReference(
                "images/" + file.getLastPathSegment());

        UploadTask uploadTask = yourCustomRef.putBytes(data);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing the upload's exception fails the chained task, so onComplete sees the
                // upload error instead of a download-URL request for an object that was never
                // stored.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                return yourCustomRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                // Success here means both the upload and the download-URL fetch succeeded; the URL
                // is delivered as a string.
                if (task.isSuccessful()) {
                    String downloadUrl = task.getResult().toString();
                    callbackSuccess(callback, downloadUrl);
                } else {
                    callbackFailed(callback, task.getException());
                }
            }
        });
    }

    /**
     * Defers delivery to the Handler's thread; the null check sits inside the Runnable, so a null
     * callback is simply skipped.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        });
    }

    /**
     * The raw Callback type lets this serve both the Boolean and the String callers.
     */
    private void callbackFailed(final Callback callback, final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * Same flow as upload(String), but it starts from an in-memory bitmap and names the object
     * from the current time to the second (pattern yyyyMMdd_HHmmss, default locale), prefixed
     * JPEG_ and ending in an underscore. Two uploads within the same second therefore share one
     * reference.
     */
    public void upload(Bitmap bitmap, final Callback<String> callback) {
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        final StorageReference yourCustomRef = storage.getReference(
                "images/" + imageFileName);

        UploadTask uploadTask = yourCustomRef.putBytes(data);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                return yourCustomRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    String downloadUrl = task.getResult().toString();
                    callbackSuccess(callback, downloadUrl);
                } else {
                    callbackFailed(callback, task.getException());
                }
            }
        });
    }

    static {
        // Runs once, when the class is initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class cannot be initialized.
        System.loadLibrary("keys");
    }

    /**
     * Implemented in the native library loaded above; its value becomes the secret form field.
     */
    public native String getCaptchaSeSecretKey();

    /**
     * Thin wrapper that verifyReCaptchaUserToken calls to get the secret.
     */
    public String getCapchaSecrectKey() {
        return getCaptchaSeSecretKey();
    }
}
