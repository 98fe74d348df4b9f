/*
 * Shows the savings transactions of one client in a list that can be pulled to refresh and
 * narrowed to a From/To range. onCreateView inflates the layout once and starts the first load, or
 * shows an error if there is no client. loadDataFromServer fetches the account detail and reduces
 * it to its transactions. A FIRST_LOAD builds the adapter, and a REFRESH from the swipe gesture
 * hands new data to that same adapter. A range that comes back with request code 19 is stored in
 * from and to and applied at once or at the first load, while the client survives recreation
 * through the saved "Client" parcel.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.parceler.Parcels;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.SavingAccount;
import vn.velvatec.core.models.mifos.Transaction;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SavingTransactionAdapter;
import vn.velvatec.member.models.LoadingMode;

public class SavingAllTransactionsFragment extends BaseFragment {

    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView recyclerView;
    private SavingTransactionAdapter adapter;
    private Client client;
    /**
     * Lower bound of the range taken from the request-code-19 result; from and to both 0 means the
     * first load applies no filter.
     */
    private long from;
    private long to;
    /**
     * Holds the latest request; each load overwrites it, and onDestroy cancels whichever one is
     * held so its callbacks no longer run.
     */
    private Subscription subscription;

    /**
     * The client is set straight on the field rather than through arguments, so after recreation
     * it comes back only via onSaveInstanceState and onCreate.
     */
    public static SavingAllTransactionsFragment newInstance(Client client) {
        SavingAllTransactionsFragment fragment = new SavingAllTransactionsFragment();
        fragment.client = client;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "Client" key must match the one read back in onCreate.
        outState.putParcelable("Client", Parcels.wrap(client));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            client = Parcels.unwrap(savedInstanceState.getParcelable("Client"));
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null root from BaseFragment is returned as it is, so inflation, view binding and
        // the first load run only when it is null.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_saving_all_transactions, container, false);
            findViews();

            if (client == null) {
                // Without a client there is no account id to query, so the error view gets the
                // no-transactions text and a null action, which offers no retry.
                showError(getString(R.string.no_transactions), null, null);
            } else {
                loadDataFromServer(LoadingMode.FIRST_LOAD);
            }
        }
        return root;
    }

    private void loadDataFromServer(final LoadingMode mode) {

        // Only the first load shows the full-screen progress; a refresh relies on the swipe
        // layout's own spinner.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }

        // Needs a client with a savings account; its id picks which account detail is fetched.
        long id = client.getSavingsAccount().getId();
        // The request runs on a new thread and results arrive on the main thread; the map comes
        // after observeOn, so it also runs on the main thread and the callbacks can touch views.
        subscription = ApiService.getMifosApi()
                .getSavingAccountDetail(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<SavingAccount, List<Transaction>>() {
                    @Override
                    public List<Transaction> call(SavingAccount savingAccount) {
                        return savingAccount.getTransactions();
                    }
                })
                .subscribe(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> data) {

                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();
                                // FIRST_LOAD creates the adapter and REFRESH only reuses it, so a
                                // refresh depends on an earlier first load having succeeded.
                                adapter = new SavingTransactionAdapter(getContext(), data);
                                recyclerView.setAdapter(adapter);
                                // Applies a range picked while the list was loading; for example
                                // from=0, to=0 leaves the list unfiltered, while any nonzero bound
                                // filters it.
                                if (from != 0 || to != 0) {
                                    adapter.filter(from, to);
                                }
                                break;
                            case REFRESH:
                                layoutRefresh.setRefreshing(false);
                                adapter.refresh(data);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        switch (mode) {
                            case FIRST_LOAD:
                                // Retry calls the loader again with the same mode that failed.
                                showError(throwable.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDataFromServer(mode);
                                    }
                                });
                                break;
                            case REFRESH:
                                layoutRefresh.setRefreshing(false);
                                // A failed refresh keeps the list already shown and only reports
                                // the message in a snackbar.
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;
                        }

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 19:
                    // A missing extra falls back to 0, the same value that means no bound.
                    from = data.getLongExtra("From", 0);
                    to = data.getLongExtra("To", 0);

                    // A range chosen before the list has loaded is stored in from and to, and
                    // the first load applies it.
                    if (adapter != null) {
                        adapter.filter(from, to);
                    }
                    break;
            }
        }
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The swipe gesture reloads in REFRESH mode, which keeps the existing list on screen until
        // the new data arrives.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });
    }
}
