/*
 * Fetches loan data from the mobile gateway: a loan's details by id, the loan summary, and a page
 * of repayment transactions. Each public method names a gateway action and sends it with its JSON
 * params through ApiService's transactionAction. The outcome, a parsed model or an error, goes to
 * the given Callback on the Android main thread. All three share one flow: reject a non-"00" error
 * code with the server's messages, turn the untyped data back into JSON, parse it into the target
 * model, and fall back to a generic localized error when that yields nothing.
 */
package vn.velvatec.member.services.mobilegateway;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.RepaymentTransactionList;
import vn.velvatec.core.models.mobilegateway.MoviClient;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class MobileGatewayLoanService {
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor makes
     * getInstance the only way to obtain it.
     */
    static MobileGatewayLoanService instance;

    public static MobileGatewayLoanService getInstance() {
        if (instance == null) {
            instance = new MobileGatewayLoanService();
        }
        return instance;
    }

    private MobileGatewayLoanService() {

    }

    /**
     * Gateway error code meaning success; any other code fails the callback with the response
     * messages.
     */
    public static final String SUCCESS = "00";
    /**
     * Action names placed in MobileGatewayBaseRequest to select the server operation.
     */
    final String GET_LOAN_DETAIL = "GET_LOAN_DETAIL";
    final String GET_LOAN_SUMMARY = "GET_LOAN_SUMMARY";
    final String GET_REPAYMENT_TRANSACTION = "GET_REPAYMENT_TRANSACTION";

    public void getLoanDetailById(long loanId, final Callback<Loan> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("loanId", loanId);
        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(GET_LOAN_DETAIL, params);
        // The request runs on a fresh thread and the result is observed on the main thread, so
        // callbacks can touch the UI directly.
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                // The data arrives as an untyped object, so it is serialized back to JSON and
                // parsed into Loan. Null data gives the text "null", which Gson parses to null, so
                // the generic error is reported.
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        Loan info = Constants.GSON.fromJson(json, new TypeToken<Loan>(){}.getType());
                        if(info != null){
                            callbackSuccess(callback, info);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached for a null response, a null parse result or a parse exception, which is only
            // printed.
            callbackFailed(callback, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
        }, err -> {
            // Stream errors go to the caller unchanged.
            callbackFailed(callback, err);
        });
    }
    /**
     * Sends no params; the result is parsed into MoviClient by the same flow as getLoanDetailById.
     */
    public void getLoanSummary(final Callback<MoviClient> callback) {
        JsonObject params = new JsonObject();
        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(GET_LOAN_SUMMARY, params);
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        MoviClient info = Constants.GSON.fromJson(json, new TypeToken<MoviClient>(){}.getType());
                        if(info != null){
                            callbackSuccess(callback, info);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            callbackFailed(callback, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
        }, err -> {
            callbackFailed(callback, err);
        });
    }

    /**
     * pageNum and pageSize are forwarded unchanged, and the page comes back as a
     * RepaymentTransactionList.
     */
    public void getRepaymentHistory(long pageNum, long pageSize, final Callback<RepaymentTransactionList> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("pageNum", pageNum);
        params.addProperty("pageSize", pageSize);

        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(GET_REPAYMENT_TRANSACTION, params);
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        RepaymentTransactionList info = Constants.GSON.fromJson(json, new TypeToken<RepaymentTransactionList>(){}.getType());
                        if(info != null){
                            callbackSuccess(callback, info);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            callbackFailed(callback, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
        }, err -> {
            callbackFailed(callback, err);
        });
    }

    /**
     * A null callback drops the result silently, so the request still runs with no listener.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T response) {
        if(callback != null) callback.onSuccess(response);
    }

    private void callbackFailed(final Callback callback, final Throwable throwable) {
        if(callback != null) callback.onFailed(throwable);
    }
}
