/*
 * Lists a client's upcoming loan repayments in a selectable list and submits a payment when
 * request code 7 returns RESULT_OK. The client is given by newInstance, then saved and restored
 * across recreation through Parceler. When the view is first created, the adapter starts from the
 * savings balance, and each next repayment triggers a request for its loan detail. A loan joins
 * the list only after its order is found, either locally or from the store server, and it is added
 * checked with the repayment amount. Paying posts the adapter's saving amount and selected loan
 * ids, then finishes the activity with RESULT_OK.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.MakePaymentBody;
import vn.velvatec.core.models.mifos.NextRepayment;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MakeRepaymentAdapter;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class MakePaymentFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private Client client;
    private MakeRepaymentAdapter adapter;

    public static MakePaymentFragment newInstance(Client client) {
        MakePaymentFragment fragment = new MakePaymentFragment();
        // The client is set on the field, not in the fragment arguments, so only
        // onSaveInstanceState keeps it when the fragment is recreated.
        fragment.client = client;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Wraps the client with Parceler under "Client"; onCreate reads it back from the same key.
        outState.putParcelable("Client", Parcels.wrap(client));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is restored here, before onCreateView, which needs it for the balance and the
        // repayment list.
        if (savedInstanceState != null) {
            client = Parcels.unwrap(savedInstanceState.getParcelable("Client"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_make_payment, container, false);
            findViews();
            loadDataFromServer();
        }
        return root;
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts from the savings account balance, so the client, its savings account
        // and the summary must all be non-null here.
        adapter = new MakeRepaymentAdapter(getContext(), client.getSavingsAccount().getSummary().getAccountBalance());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Only a RESULT_OK return for request code 7 starts the payment.
            case 7:
                actionMakePayment();
                break;
        }
    }

    private void actionMakePayment() {
        // The adapter is marked as paying before the request starts, and the error handler turns
        // this off again.
        adapter.makingPayment(true);
        double savingAmount = adapter.getSavingAmount();
        List<Long> loanIds = adapter.getLoanIds();
        // The client id comes from the signed-in user, not from the client field.
        long clientId = MOVIMemberApp.getInstance().getCurrentUser().getClientId();
        MakePaymentBody body = new MakePaymentBody(savingAmount, loanIds);
        ApiService
                .getMifosApi()
                .makePayment(clientId, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // On success the current activity is finished with RESULT_OK, so its
                        // caller can react to the payment.
                        Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        adapter.makingPayment(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    private void loadDataFromServer() {
        showProgress();
        // Tracks whether the loop ran at all. With no repayments the progress is replaced by
        // content at once; otherwise the first response to arrive switches to content.
        boolean hasRepayments = false;
        for (NextRepayment next : client.getInstallment().getNextRepayments()) {
            hasRepayments = true;
            ApiService
                    .getMifosApi()
                    .getLoanDetail(next.getLoanId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Loan>() {
                        @Override
                        public void call(final Loan loan) {
                            // The loan's external id is used as the order's increment id. The
                            // local database is checked first, and the store server only when
                            // nothing is found there.
                            Order order = DatabaseService.getInstance().getOrderByIncrementId(loan.getExternalId());
                            if (order == null) {
                                MagentoService.getInstance().getOrderById(loan.getExternalId(), new Callback<Order>() {
                                    @Override
                                    public void onSuccess(Order result) {
                                        showContent();
                                        loan.setChecked(true);
                                        // The amount shown comes from the repayment entry, not
                                        // from the loan detail.
                                        loan.setAmount(next.getAmount());
                                        adapter.addItem(loan);
                                    }

                                    @Override
                                    public void onFailed(Throwable e) {
                                    }
                                });
                            } else {
                                showContent();
                                loan.setChecked(true);
                                loan.setAmount(next.getAmount());
                                adapter.addItem(loan);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Each failed detail request shows content and its own message, while
                            // the other loans can still arrive.
                            showContent();
                            MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                        }
                    });
        }
        if (!hasRepayments) {
            showContent();
        }
    }
}
