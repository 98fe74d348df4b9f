/*
 * Loads the customer's tickets for the current TicketFilter from MagentoService and shows them in
 * a list. getDataFromServer serves three modes: a first load with an in-screen progress view and a
 * retryable error, a pull refresh, and a blocking dialog load after TicketFilterActivity returns a
 * new filter under request code 41. Each mode shows its own indicator before the request and hides
 * the same one in the callback. A TicketChangeEvent triggers a refresh with the current filter.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TicketAdapter;
import vn.velvatec.member.events.TicketChangeEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.TicketFilter;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class TicketListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TicketAdapter adapter;
    private TicketFilter ticketFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        setTitle(R.string.list_ticket);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TicketFilter", ticketFilter);
                // The current filter is passed along so the filter screen opens with the choices
                // already made. Request code 41 matches the case in onActivityResult.
                MOVIMemberApp.getInstance().startActivityForResult(TicketFilterActivity.class, bundle, 41);
            }
        });

        // The filter must exist before the first request, because getDataFromServer passes it to
        // the service.
        ticketFilter = new TicketFilter();
        getDataFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK){
            return;
        }

        switch (requestCode){
            case 41:
                // The returned filter replaces the current one, so later refreshes and events
                // reuse it as well.
                ticketFilter = (TicketFilter)data.getSerializableExtra("TicketFilter");
                getDataFromServer(LoadingMode.BLOCK_UI_LOAD);
                break;
        }
    }

    /**
     * Delivery on the main thread lets onRefresh touch views directly. The reload keeps the
     * current filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTicketChangeEvent(TicketChangeEvent event) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        getDataFromServer(LoadingMode.REFRESH);
    }

    private void getDataFromServer(final LoadingMode mode) {
        // The callback captures the mode chosen here, so it can hide exactly the indicator that
        // was shown.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
            case BLOCK_UI_LOAD:
                MOVIMemberApp.getInstance().showProgressDialog();
                break;
        }

        MagentoService.getInstance().getListTicketByCustomerId(ticketFilter, new Callback<List<TicketModel>>() {
            @Override
            public void onSuccess(List<TicketModel> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        // The first load creates the adapter. The other modes update the existing
                        // one, or create it if the first load has not succeeded yet.
                        adapter = new TicketAdapter(TicketListActivity.this, result);
                        recyclerView.setAdapter(adapter);
                        break;
                    case REFRESH:
                        hideRefresh();
                        refreshAdapter(result);
                        break;
                    case BLOCK_UI_LOAD:
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        refreshAdapter(result);
                        break;
                }

            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        hideRefresh();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                    case BLOCK_UI_LOAD:
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }

            }
        });
    }

    private void refreshAdapter(List<TicketModel> result) {
        // The adapter is still null when the first load failed or has not returned. A refresh or
        // filtered load then builds it and switches from the progress or error view to content.
        if (adapter == null) {
            showContent();
            adapter = new TicketAdapter(TicketListActivity.this, result);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(result);
        }
    }

    @Override
    public String getScreenName() {
        return "ListTicketScreen";
    }
}
