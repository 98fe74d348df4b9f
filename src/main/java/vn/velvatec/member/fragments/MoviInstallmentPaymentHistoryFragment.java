/*
 * Loads installment repayment history from the mobile gateway 20 entries per page and shows it in
 * a list with load-more paging, or a warning panel when the first page is empty. setData runs on
 * each view-state restore and starts a FIRST_LOAD. Only a successful, non-empty first load creates
 * the adapter, and the adapter's load-more listener calls getRepaymentHistory again with
 * LOAD_MORE. The page field is shared across requests: each mode sets or steps it before the call,
 * and the callback branches on the same mode to build, refresh or extend the adapter.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.mifos.RepaymentTransactionList;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderRepaymentHistoryAdapter;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService;
import vn.velvatec.member.ui.MoviInstallmentPaymentActivity;

public class MoviInstallmentPaymentHistoryFragment extends BaseFragment {

    private RecyclerView rvInstallmentRepaymentHistory;
    private MoviOrderRepaymentHistoryAdapter adapter;
    private List<Order> installmentOrders = new ArrayList<>();
    private ConstraintLayout layoutWarning;
    private MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener;

    private boolean isViewingDetail = false;
    private int page = 1;

    public MoviInstallmentPaymentHistoryFragment() {

    }

    public static MoviInstallmentPaymentHistoryFragment newInstance(List<Order> installmentOrders,
                                                                    MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener) {
        MoviInstallmentPaymentHistoryFragment fragment = new MoviInstallmentPaymentHistoryFragment();
        // The empty bundle makes getArguments non-null so setData goes on to load; the listener is
        // kept only in a field.
        fragment.setArguments(new Bundle());

        fragment.installmentOrders = installmentOrders;
        fragment.moviInstallmentPaymentActivityListener = moviInstallmentPaymentActivityListener;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();

    }

    private void findViews() {
        this.rvInstallmentRepaymentHistory = findViewById(R.id.rv_installment_repayment_history);
        this.layoutWarning = findViewById(R.id.layout_warning);

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_installment_repayment_history;
    }

    /**
     * Each view-state restore triggers a fresh FIRST_LOAD from page 1.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Empty override: super is not called and nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {

    }

    public void setData() {
        // A fragment made with the bare constructor has no arguments and never loads.
        if (getArguments() == null)
            return;

        getRepaymentHistory(LoadingMode.FIRST_LOAD);
    }

    /**
     * Get Repayment History
     */
    private void getRepaymentHistory(final LoadingMode mode) {
        // The mode decides which page is requested: FIRST_LOAD and REFRESH restart at 1, and
        // LOAD_MORE moves one page on. Only FIRST_LOAD starts the activity's loading indicator.
        switch (mode) {
            case FIRST_LOAD:
                if (moviInstallmentPaymentActivityListener != null) {
                    moviInstallmentPaymentActivityListener.onBeginGetData();
                }
                page = 1;
                break;
            case REFRESH:
                page = 1;
                break;
            case LOAD_MORE:
                // After a first load page is 1, so the first load-more asks for page 2 and the
                // next for page 3; a failed request steps it back in onFailed.
                page++;
                break;
            default:
                break;
        }
        // mode is final so the callback can read it and branch the same way the request was set
        // up.
        MobileGatewayLoanService.getInstance().getRepaymentHistory(page, 20L, new Callback<RepaymentTransactionList>() {
            @Override
            public void onSuccess(RepaymentTransactionList result) {
                switch (mode) {
                    case FIRST_LOAD:
                        if (moviInstallmentPaymentActivityListener != null) {
                            moviInstallmentPaymentActivityListener.onFinishGetData();
                        }

                        // An empty first page shows the warning panel and creates no adapter, so
                        // no load-more listener exists for it.
                        if (result.getItems().size() > 0) {
                            rvInstallmentRepaymentHistory.setVisibility(View.VISIBLE);
                            layoutWarning.setVisibility(View.GONE);
                            rvInstallmentRepaymentHistory.setLayoutManager(new LinearLayoutManager(getContext()));

                            adapter = new MoviOrderRepaymentHistoryAdapter(getContext(), result.getItems());

                            // The adapter calls this listener to ask for the next page, which
                            // re-enters getRepaymentHistory in LOAD_MORE mode.
                            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    getRepaymentHistory(LoadingMode.LOAD_MORE);
                                }
                            });
                            rvInstallmentRepaymentHistory.setAdapter(adapter);
                        } else {
                            rvInstallmentRepaymentHistory.setVisibility(View.GONE);
                            layoutWarning.setVisibility(View.VISIBLE);
                        }

                        break;
                    case REFRESH:
                        adapter.refresh(result.getItems());
                        break;
                    case LOAD_MORE:
                        // LOAD_MORE ends the pending load-more state on the adapter before
                        // appending the new page's items to the rows already shown.
                        adapter.stopLoadMore();
                        adapter.addAll(result.getItems());
                        break;
                }

                // No adapter exists when the first page came back empty
                if (adapter != null) {
                    // Paging stays enabled until a response reports that it is the last page,
                    // after which no further LOAD_MORE is issued.
                    adapter.setLoadMoreEnable(!result.isLastPage());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // A failure ends the activity's loading indicator. A failed LOAD_MORE also turns the
                // loading footer into tap-to-retry and steps page back so the same page is
                // requested again.
                if (mode == LoadingMode.LOAD_MORE) {
                    page--;
                    adapter.stopLoadMore();
                    adapter.loadMoreError();
                }
                if (moviInstallmentPaymentActivityListener != null) {
                    moviInstallmentPaymentActivityListener.onFinishGetData();
                }
                e.printStackTrace();
            }
        });
    }
}
