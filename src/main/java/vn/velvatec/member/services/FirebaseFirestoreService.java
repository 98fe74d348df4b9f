/*
 * Records eKYC and onboarding request and response data in Cloud Firestore, one document per call.
 * Each public overload that takes an Activity first makes sure a Firebase user is signed in
 * through FirebaseAuthService, signing in when none is current and doing the write only from the
 * success callback. The matching overload without an Activity does the write directly. Each write
 * builds a map of request and response fields, adds device and member metadata through
 * putDefaultInformation, and stores it at collection/socialId/subcollection/timestamp. The outcome
 * of a write is only logged.
 */
package vn.velvatec.member.services;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import vn.velvatec.core.models.b2b.DocumentIds;
import vn.velvatec.core.services.Callback;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.request.BiometricsRequest;
import vn.velvatec.member.models.request.FaceRecognitionRequest;
import vn.velvatec.member.models.request.OCRRequest;

public class FirebaseFirestoreService {
    public static final String TAG = FirebaseFirestoreService.class.getSimpleName();
    /**
     * Created on the first getInstance call; the private constructor takes the Firestore handle,
     * so every method writes through the same db.
     */
    private static FirebaseFirestoreService instance;

    /**
     * Top-level collection names. The eKYC collection is paired with the OCR, LIVE_NESS and
     * FACE_COMPARE subcollections, while the air-ticket and clone collections store under
     * REQUEST_DATA.
     */
    public static final String ANDROID_E_KYC_DATABASE = "androidEKYCDatabase";
    public static final String ANDROID_ONBOARD_DATABASE = "androidOnboardDatabase";
    public static final String ANDROID_AIR_TICKET_ONBOARD_DATABASE = "androidAirTicketOnboardDatabase";
    public static final String ANDROID_CLONE_DOCUMENT_ID_DATABASE = "androidCloneDocumentIdDatabase";
    public static final String REQUEST_DATA = "requestData";
    public static final String OCR = "ocr";
    public static final String LIVE_NESS = "liveNess";
    public static final String FACE_COMPARE = "faceCompare";
    public static final String ANDROID_DOCUMENT_CHANGE_DATABASE = "androidDocumentChangeDatabase";

    FirebaseFirestore db;

    public static FirebaseFirestoreService getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestoreService();
        }
        return instance;
    }

    private FirebaseFirestoreService() {
        // Access a Cloud Firestore instance
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Starts a sign-in only when no user is current. Both callbacks are empty, so the caller
     * learns nothing of the outcome, and each write method still checks sign-in on its own.
     */
    public void init(Activity activity)
    {
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity,new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {

                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        }
    }

    /**
     * With no current user it signs in and does the write inside onSuccess through getInstance();
     * if sign-in fails, nothing is written. With a user already present it writes at once. The
     * other four Activity overloads below follow the same pattern.
     */
    public void addAirTicketMOVIMemberToFirebaseFirestore(Activity activity, String socialId, String request, String response){
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity, new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {
                    FirebaseFirestoreService.getInstance().addAirTicketMOVIMemberToFirebaseFirestore(socialId,request, response);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        } else {
            getInstance().addAirTicketMOVIMemberToFirebaseFirestore(socialId,request, response);
        }
    }

    public void cloneDocumentIdToFirebaseFirestore(Activity activity, String socialId, DocumentIds documentIds){
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity, new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {
                    FirebaseFirestoreService.getInstance().cloneDocumentIdToFirebaseFirestore(socialId,documentIds);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        } else {
            getInstance().cloneDocumentIdToFirebaseFirestore(socialId,documentIds);
        }
    }

    /**
     * Parameter order here (request, response, socialId) differs from the air-ticket overload,
     * which takes socialId first.
     */
    public void addOCRToFirebaseFirestore(Activity activity, OCRRequest ocrRequest, String response, String socialId){
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity, new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {
                    FirebaseFirestoreService.getInstance().addOCRToFirebaseFirestore(ocrRequest,response, socialId);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        } else {
            getInstance().addOCRToFirebaseFirestore(ocrRequest,response, socialId);
        }
    }

    public void addLiveNessToFirebaseFirestore(Activity activity, FaceRecognitionRequest faceRecognitionRequest, String response, String socialId){
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity, new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {
                    FirebaseFirestoreService.getInstance().addLiveNessToFirebaseFirestore(faceRecognitionRequest,response, socialId);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        } else {
            getInstance().addLiveNessToFirebaseFirestore(faceRecognitionRequest,response, socialId);
        }
    }

    public void addFaceCompareToFirebaseFirestore(Activity activity, BiometricsRequest biometricsRequest, String response, String socialId){
        FirebaseAuthService firebaseAuthService = FirebaseAuthService.getInstance();
        if(firebaseAuthService.getCurrentUser() == null) {
            firebaseAuthService.signIn(activity, new Callback<FirebaseUser>() {
                @Override
                public void onSuccess(FirebaseUser result) {
                    FirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFirestore(biometricsRequest,response, socialId);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }

            });
        } else {
            getInstance().addFaceCompareToFirebaseFirestore(biometricsRequest,response, socialId);
        }
    }

    /**
     * Stores the raw request and response strings under
     * androidAirTicketOnboardDatabase/socialId/requestData/<timestamp>. Unlike the eKYC writes,
     * socialId is used as given with no null fallback.
     */
    public void addAirTicketMOVIMemberToFirebaseFirestore(String socialId, String request, String response){
        Map<String, Object> data = new HashMap<>();
        data.put("request",request);
        data.put("response",response);
        // putDefaultInformation adds fields to this same map and returns it, so the reassignment
        // keeps the same object.
        data = putDefaultInformation(data);
        // Local time to the second becomes the document id. set() replaces any document with the
        // same id, so two calls for one socialId in the same second keep only the later data.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        db.collection(ANDROID_AIR_TICKET_ONBOARD_DATABASE).document(socialId).collection(REQUEST_DATA)
                .document(currentDateandTime)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * The DocumentIds object is turned into a JSON string with Gson and stored as the single
     * request field; this record has no response field.
     */
    public void cloneDocumentIdToFirebaseFirestore(String socialId, DocumentIds documentIds){
        Map<String, Object> data = new HashMap<>();
        data.put("request",new Gson().toJson(documentIds));
        data = putDefaultInformation(data);
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        db.collection(ANDROID_CLONE_DOCUMENT_ID_DATABASE).document(socialId).collection(REQUEST_DATA)
                .document(currentDateandTime)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * The base map comes from OCRRequest.getMapDataFirestore() and gains the response field plus
     * the default metadata.
     */
    public void addOCRToFirebaseFirestore(OCRRequest ocrRequest, String response, String socialId){
        Map<String, Object> data = ocrRequest.getMapDataFirestore();
        data.put("response",response);
        data = putDefaultInformation(data);
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // A null socialId is replaced by the same timestamp string used as the document id, so the
        // record lands at androidEKYCDatabase/<timestamp>/ocr/<timestamp>.
        if(socialId == null) {
            socialId = currentDateandTime;
        }
        db.collection(ANDROID_E_KYC_DATABASE).document(socialId).collection(OCR)
                .document(currentDateandTime)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Same flow as addOCRToFirebaseFirestore, but the map comes from FaceRecognitionRequest and
     * the subcollection is liveNess.
     */
    public void addLiveNessToFirebaseFirestore(FaceRecognitionRequest faceRecognitionRequest, String response,String socialId){
        Map<String, Object> data = faceRecognitionRequest.getMapDataFirestore();
        data.put("response",response);
        data = putDefaultInformation(data);
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if(socialId == null) {
            socialId = currentDateandTime;
        }

        db.collection(ANDROID_E_KYC_DATABASE).document(socialId).collection(LIVE_NESS)
                .document(currentDateandTime)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Same flow as addOCRToFirebaseFirestore, but the map comes from BiometricsRequest and the
     * subcollection is faceCompare.
     */
    public void addFaceCompareToFirebaseFirestore(BiometricsRequest biometricsRequest, String response,String socialId){
        Map<String, Object> data = biometricsRequest.getMapDataFirestore();
        data.put("response",response);
        data = putDefaultInformation(data);
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if(socialId == null) {
            socialId = currentDateandTime;
        }

        db.collection(ANDROID_E_KYC_DATABASE).document(socialId).collection(FACE_COMPARE)
                .document(currentDateandTime)
                .set(data)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully written!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error writing document", e));
    }

    /**
     * Adds the audit fields shared by every record and returns the same map it was given.
     * createdBy is the current member's id, or 0 when no user is logged in, and createdByUserRole
     * is always the literal Member. Any existing keys with these names are overwritten.
     */
    public Map<String, Object> putDefaultInformation(Map<String, Object> data){
        long memberId = 0;
        if(MOVIMemberApp.getInstance().getCurrentUser() != null)
        {
            memberId = MOVIMemberApp.getInstance().getCurrentUser().getId();
        }
        data.put("createdByUserRole","Member");
        data.put("createdBy",memberId);
        data.put("deviceId",MOVIMemberApp.getInstance().getDeviceId_2());
        data.put("deviceName",MOVIMemberApp.getInstance().getDeviceName());
        data.put("osVersion",MOVIMemberApp.getInstance().getAndroidVersion());
        data.put("appVersion",MOVIMemberApp.getInstance().getVersionName());
        Date date = Calendar.getInstance().getTime();
        // createdAt is a Firestore Timestamp of the current time, kept apart from the local-time
        // string used as the document id.
        data.put("createdAt",new Timestamp(date));
        return data;
    }
}
