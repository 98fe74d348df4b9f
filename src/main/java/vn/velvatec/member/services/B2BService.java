/*
 * Wraps the B2B endpoints of ApiService in callbacks for screens. Each public method builds a
 * request body where one is needed, subscribes, and routes every reply to onSuccess or onFailed
 * through two private helpers that do nothing when the callback is null. Replies are judged at
 * three strengths: handleResponse demands code 200 and data, sendSMS and rejectRegistrationForm
 * demand only code 200, and updateDocumentsPosition accepts any reply. A rejected reply loses the
 * server's own message, because the callback receives a Throwable with the app's generic error
 * text; stream errors are passed on as they are.
 */
package vn.velvatec.member.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.DocumentIds;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.LoanApplicationForm;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.Bank;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

/**
 * Callback front for the B2B calls that several screens share. Each call runs on the IO scheduler
 * and reports on the main thread; a B2B reply counts as a success only with code 200 and data.
 */
public class B2BService {
    private final static String TAG = B2BService.class.getSimpleName();
    /**
     * The only code taken as success; any other code, other 2xx values included, goes to onFailed.
     */
    private static final int CODE_SUCCESS = 200;
    private static B2BService instance;

    /**
     * The single instance is made on the first call and reused afterwards; it has no instance
     * fields.
     */
    public static B2BService getInstance() {
        if (instance == null) {
            instance = new B2BService();
        }
        return instance;
    }

    private B2BService() {

    }

    /**
     * Sends the SMS made from the template with the given params to the phone; the context gives
     * the language the template is written in.
     */
    public void sendSMS(Context context, String userId, String phone, String templateCode, List<SMSParams> params, final Callback<B2BResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("phone", phone);
        body.addProperty("template_code", templateCode);
        // The language code is read from preferences at call time, so a change of language applies
        // to the next SMS.
        body.addProperty("language", PreferenceService.getInstance(context).getLanguageCode());
        // A null list is sent as an empty array, so the body always has a "params" key.
        body.add("params", Constants.GSON.toJsonTree(params != null ? params : new ArrayList<SMSParams>()));
        Log.d(TAG, "sendSMS: " + templateCode);
        ApiService.getB2BApi().sendSMS(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Data is not checked here, because the callback receives the whole response.
                    if (response != null && response.getCode() == CODE_SUCCESS) {
                        callbackSuccess(callback, response);
                    } else {
                        callbackFailed(callback, new Throwable(getDefaultError()));
                    }
                }, error -> callbackFailed(callback, error));
    }

    public void uploadDocument(UploadBody body, final Callback<UploadBody> callback) {
        // On success the callback gets the UploadBody taken from the reply's data.
        ApiService.getB2BApi().upload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response, callback), error -> callbackFailed(callback, error));
    }

    /**
     * Copies the documents and returns the ids of the copies.
     */
    public void cloneDocuments(List<Long> documentIds, final Callback<DocumentIds> callback) {
        DocumentIds body = new DocumentIds();
        // With a null list nothing is added, and the request still goes out.
        if (documentIds != null) {
            body.getDocuments().addAll(documentIds);
        }
        ApiService.getB2BApi().cloneDocuments(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response, callback), error -> callbackFailed(callback, error));
    }

    /**
     * Stores the order of the documents; the reply has no body.
     */
    public void updateDocumentsPosition(List<DocumentPosition> positions, final Callback<Void> callback) {
        JsonObject body = new JsonObject();
        // Null positions become an empty "assets" array.
        body.add("assets", Constants.GSON.toJsonTree(positions != null ? positions : new ArrayList<DocumentPosition>()));
        ApiService.getB2BApi().updateDocumentsPosition(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> callbackSuccess(callback, null), error -> callbackFailed(callback, error));
    }

    public void getICareMember(long orgId, long icmId, final Callback<ICareMember> callback) {
        ApiService.getB2BApi().getICareMember(orgId, icmId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response, callback), error -> callbackFailed(callback, error));
    }

    public void getLoanApplicationForm(long loanApplicationId, final Callback<LoanApplicationForm> callback) {
        ApiService.getB2BApi().getLoanApplicationForm(loanApplicationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response, callback), error -> callbackFailed(callback, error));
    }

    /**
     * Rejects the member's open registration forms on behalf of the signed-in customer.
     */
    public void rejectRegistrationForm(long icmId, UserModel user, final Callback<B2BResponse> callback) {
        JsonObject body = new JsonObject();
        // user must not be null. Its getters run on the caller's thread before the request is
        // made, so a null user throws there instead of reaching the callback.
        body.addProperty("customer_id", user.getId());
        body.addProperty("customer_name", user.getFullName());
        ApiService.getB2BApi().rejectRegistrationForm(icmId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && response.getCode() == CODE_SUCCESS) {
                        callbackSuccess(callback, response);
                    } else {
                        callbackFailed(callback, new Throwable(getDefaultError()));
                    }
                }, error -> callbackFailed(callback, error));
    }

    /**
     * The B2B bank list, as the bank models the pickers show.
     */
    public void getListBank(final Callback<List<BankModel>> callback) {
        ApiService.getB2BApi().getListBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Data is checked as well here, since the loop below walks it.
                    if (response == null || response.getCode() != CODE_SUCCESS || response.getData() == null) {
                        callbackFailed(callback, new Throwable(getDefaultError()));
                        return;
                    }
                    List<BankModel> banks = new ArrayList<>();
                    for (Bank bank : response.getData()) {
                        // Ids arrive as strings and pass through parseId: an id of "12" becomes
                        // 12, and a non-numeric id becomes 0.
                        banks.add(new BankModel(parseId(bank.getId()), bank.getBankName()));
                    }
                    callbackSuccess(callback, banks);
                }, error -> callbackFailed(callback, error));
    }

    private <T> void handleResponse(B2BResponse<T> response, final Callback<T> callback) {
        // Example: code 200 with null data fails, and so does code 500 with data.
        if (response != null && response.getCode() == CODE_SUCCESS && response.getData() != null) {
            callbackSuccess(callback, response.getData());
        } else {
            callbackFailed(callback, new Throwable(getDefaultError()));
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well, so a missing id also maps to 0
     * and is logged.
     */
    private long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Bank id is not a number: " + id);
            return 0;
        }
    }

    private String getDefaultError() {
        // The text is read from the app's resources at each failure, so it follows the app's
        // current locale.
        return MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong);
    }

    private <T> void callbackSuccess(final Callback<T> callback, final T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Takes the raw Callback type so that one helper serves every result type.
     */
    private void callbackFailed(final Callback callback, final Throwable e) {
        if (callback != null) {
            callback.onFailed(e);
        }
    }
}
