/*
 * Writes eKYC step results (OCR, liveness, face compare) and air-ticket request/response pairs to
 * Cloud Firestore, tagging each record with the same user and device metadata. Each
 * activity-taking method first makes sure a Firebase user is signed in through
 * FirebaseAuthService, then calls its same-named overload. That overload builds the document map,
 * adds metadata in putDefaultInformation and sets the map at a path keyed by a social id and a
 * timestamp. A failed sign-in drops the write without notice, and write results are only logged.
 */
package vn.velvatec.member.services;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import vn.velvatec.core.services.Callback;
import vn.velvatec.member.MOVIMemberApp;

public class MoviFirebaseFirestoreService {
    /**
     * Log tag for the write success and failure messages.
     */
    public static final String TAG = MoviFirebaseFirestoreService.class.getSimpleName();

    private static MoviFirebaseFirestoreService instance;

    /**
     * Top-level collection and subcollection names that make up the document paths.
     */
    public static final String ANDROID_E_KYC_DATABASE = "androidEKYCDatabase";
    public static final String ANDROID_ONBOARD_DATABASE = "androidOnboardDatabase";
    public static final String ANDROID_AIR_TICKET_ONBOARD_DATABASE = "androidAirTicketOnboardDatabase";
    public static final String ANDROID_CLONE_DOCUMENT_ID_DATABASE = "androidCloneDocumentIdDatabase";
    public static final String ANDROID_DOCUMENT_CHANGE_DATABASE = "androidDocumentChangeDatabase";
    public static final String OCR = "ocr";
    public static final String LIVE_NESS = "liveNess";
    public static final String FACE_COMPARE = "faceCompare";
    public static final String REQUEST_DATA = "requestData";
    /**
     * Obtained once in the private constructor and shared by every write.
     */
    FirebaseFirestore db;

    public static MoviFirebaseFirestoreService getInstance() {
        if (instance == null) {
            instance = new MoviFirebaseFirestoreService();
        }

        return instance;
    }

    private MoviFirebaseFirestoreService() {
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Signs in only when no user is current; both sign-in outcomes are ignored, so callers are not
     * told whether it worked.
     */
    public void init(final Activity activity) {
        FirebaseAuthService authService = FirebaseAuthService.getInstance();

        if (authService.getCurrentUser() == null) {
            authService.signIn(activity , new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser data) {

                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        }
    }

    /**
     * Signs in when needed before writing; the write happens in onSuccess, so if sign-in fails
     * nothing is written and nothing is reported. The other three activity-taking methods follow
     * the same pattern.
     */
    public void addOCRToFirebaseFireStore(final Activity activity , final String request, final  String response, final String socialId) {
        FirebaseAuthService authService = FirebaseAuthService.getInstance();

        if (authService.getCurrentUser() == null) {
            authService.signIn(activity , new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser data) {
                    getInstance().addOCRToFirebaseFireStore(request , response, socialId);
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        } else {
            getInstance().addOCRToFirebaseFireStore(request, response, socialId);
        }
    }

    public void addLiveNessToFirebaseFireStore(final Activity activity , final String request, final  String response, final String socialId) {
        FirebaseAuthService authService = FirebaseAuthService.getInstance();

        if (authService.getCurrentUser() == null) {
            authService.signIn(activity , new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser data) {
                    getInstance().addLiveNessToFirebaseFireStore(request , response, socialId);
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        } else {
            getInstance().addLiveNessToFirebaseFireStore(request, response, socialId);
        }
    }

    public void addFaceCompareToFirebaseFireStore(final Activity activity , final String request, final  String response, final String socialId) {
        FirebaseAuthService authService = FirebaseAuthService.getInstance();

        if (authService.getCurrentUser() == null) {
            authService.signIn(activity , new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser data) {
                    getInstance().addFaceCompareToFirebaseFireStore(request , response, socialId);
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        } else {
            getInstance().addFaceCompareToFirebaseFireStore(request, response, socialId);
        }
    }

    /**
     * Here socialId comes first in the argument order, unlike the three eKYC wrappers.
     */
    public void addAirTicketMOVIMemberToFirebaseFireStore(final Activity activity , final  String socialId, final String request, final  String response) {
        FirebaseAuthService authService = FirebaseAuthService.getInstance();

        if (authService.getCurrentUser() == null) {
            authService.signIn(activity , new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser data) {
                    getInstance().addAirTicketMOVIMemberToFirebaseFireStore(socialId, request , response);
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        } else {
            getInstance().addAirTicketMOVIMemberToFirebaseFireStore(socialId, request, response);
        }
    }

    /**
     * request must be a JSON object string. Gson turns it into a map in which numbers become
     * Double and nested objects become maps, and the raw response string is then added under the
     * response key.
     */
    public void addOCRToFirebaseFireStore(String request, String response, String socialId) {
        Gson gson = new Gson();
        Map<String, Object> fields = gson.fromJson(request, new TypeToken<HashMap<String, Object>>() {}.getType());
        fields.put("response", response);
        Map<String , Object> data = putDefaultInformation(fields);

        // This second-resolution timestamp, in the default locale, names the subdocument, and also
        // the parent document when socialId is null (path androidEKYCDatabase/<time>/ocr/<same
        // time>). Because set replaces an existing document, two writes for the same id within one
        // second overwrite each other.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String id = time;
        if (socialId != null) {
            id = socialId;
        }

        db.collection(ANDROID_E_KYC_DATABASE).document(id).collection(OCR).document(time)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Same flow as addOCRToFirebaseFireStore, writing under the liveNess subcollection.
     */
    public void addLiveNessToFirebaseFireStore(String request, String response, String socialId) {
        Gson gson = new Gson();
        Map<String, Object> fields = gson.fromJson(request, new TypeToken<HashMap<String, Object>>() {}.getType());
        fields.put("response", response);
        Map<String , Object> data = putDefaultInformation(fields);

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String id = time;
        if (socialId != null) {
            id = socialId;
        }

        db.collection(ANDROID_E_KYC_DATABASE).document(id).collection(LIVE_NESS).document(time)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Same flow as addOCRToFirebaseFireStore, writing under the faceCompare subcollection.
     */
    public void addFaceCompareToFirebaseFireStore(String request, String response, String socialId) {
        Gson gson = new Gson();
        Map<String, Object> fields = gson.fromJson(request, new TypeToken<HashMap<String, Object>>() {}.getType());
        fields.put("response", response);
        Map<String , Object> data = putDefaultInformation(fields);

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String id = time;
        if (socialId != null) {
            id = socialId;
        }

        db.collection(ANDROID_E_KYC_DATABASE).document(id).collection(FACE_COMPARE).document(time)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Unlike the eKYC writes, request and response are stored as plain strings without JSON
     * parsing, and socialId is used directly as the document id with no timestamp fallback.
     */
    public void addAirTicketMOVIMemberToFirebaseFireStore(String socialId,String request, String response) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("request", request);
        fields.put("response", response);
        Map<String , Object> data = putDefaultInformation(fields);

        // The path is androidAirTicketOnboardDatabase/<socialId>/requestData/<current time to the
        // second>.
        db.collection(ANDROID_AIR_TICKET_ONBOARD_DATABASE)
                .document(socialId)
                .collection(REQUEST_DATA).document(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Adds author, device and app metadata to the given map in place and returns that same map, so
     * the caller's map is changed. Keys set here overwrite same-named keys from the parsed
     * request.
     */
    public Map<String, Object> putDefaultInformation(Map<String, Object> data) {
        // createdBy stays 0 when no account is present; for example, customer id "12345" is stored
        // as 12345L.
        long customerId = 0;
        if (MOVIMemberApp.getInstance().getCurrentAccount() != null) {
            try {
                customerId = Long.parseLong(MOVIMemberApp.getInstance().getCurrentAccount().getCustomerId());
            } catch (Exception e) {
                // Non-numeric customer id: keep 0
                customerId = 0;
            }
        }

        data.put("createdByUserRole", "Member");
        data.put("createdBy", customerId);
        data.put("deviceId", MOVIMemberApp.getInstance().getDeviceId_2());
        data.put("deviceName", MOVIMemberApp.getInstance().getDeviceName());
        data.put("osVersion", MOVIMemberApp.getInstance().getAndroidVersion());
        data.put("appVersion", MOVIMemberApp.getInstance().getVersionName());
        // createdAt is a Firestore Timestamp from the client's clock, taken when the map is built
        // rather than when the write lands.
        Date date = Calendar.getInstance().getTime();
        data.put("createdAt", new Timestamp(date));

        return data;
    }
}
