/*
 * Declares Retrofit endpoints that read client, loan, savings account and repayment data, and that
 * post loan schedule calculations, payments and installment reductions. Each endpoint returns an
 * RxJava 1 Observable. Paths are relative, so the base URL comes from whoever builds the Retrofit
 * instance. Fixed query parameters are written into the path strings themselves.
 */
package vn.velvatec.core.services.mifos;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.ClosestPaymentDate;
import vn.velvatec.core.models.mifos.InstallmentBody;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.MakePaymentBody;
import vn.velvatec.core.models.mifos.PaymentSchedule;
import vn.velvatec.core.models.mifos.RepaymentTransactionList;
import vn.velvatec.core.models.mifos.SavingAccount;

public interface MifosApi {
    @GET("v1/icare/clients/{client_id}")
    Observable<Client> getClientDetail(@Path("client_id") long client_id);

    @GET("v1/icare/clients/{client_id}/closestPaymentDate")
    Observable<ClosestPaymentDate> getClosestPaymentDate(@Path("client_id") long client_id);

    @GET("v1/loans/{loan_id}?associations=all&exclude=guarantors")
    Observable<Loan> getLoanDetail(@Path("loan_id") long loan_id);

    @GET("v1/savingsaccounts/{saving_account_id}?associations=all")
    Observable<SavingAccount> getSavingAccountDetail(@Path("saving_account_id") long saving_account_id);

    /**
     * Requests a single page with limit 100 and offset 0; callers cannot pass paging values.
     */
    @GET("v1/icare/clients/{client_id}/repaymentTransactions?limit=100&offset=0")
    Observable<RepaymentTransactionList> getRepaymentHistory(@Path("client_id") long client_id);

    @POST("v1/icare/loans?command=calculateLoanSchedule")
    Observable<PaymentSchedule> calculateLoanSchedule(@Body InstallmentBody body);

    /**
     * The Void result carries no body, so success shows only as the Observable completing without
     * an error.
     */
    @POST("v1/icare/clients/{client_id}?command=repaymentBySaving")
    Observable<Void> makePayment(@Path("client_id") long client_id, @Body MakePaymentBody body);

    /**
     * Preview and confirm (below) post the same InstallmentBody to the same path and differ only
     * in the command query value.
     */
    @POST("v1/icare/loan/{loan_id}/installment/reduce?command=preview")
    Observable<PaymentSchedule> reduceInstallmentReview(@Path("loan_id") long loan_id, @Body InstallmentBody body);

    @POST("v1/icare/loan/{loan_id}/installment/reduce?command=confirm")
    Observable<Void> reduceInstallment(@Path("loan_id") long loan_id, @Body InstallmentBody body);
}
