/*
 * Shows promotions fetched from MagentoService in a vertical RecyclerView with pull-to-refresh.
 * onCreate wires the views and starts a first load. loadDataFromServer carries a LoadingMode into
 * its callback, and that mode picks how the result lands. A first load switches from progress to
 * content and creates the adapter, while a refresh stops the swipe spinner and passes the new list
 * to the existing adapter. A failed first load shows an error with a retry, and a failed refresh
 * shows a message dialog.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PromotionAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Promotion;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class PromotionsActivity extends BaseActivity {

    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView recyclerView;
    /**
     * Created only when a FIRST_LOAD succeeds; the REFRESH path calls refresh on this same
     * instance instead of replacing it.
     */
    private PromotionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        setTitle(R.string.promotions);
        findViews();
        // findViews must run first because the callback uses recyclerView and layoutRefresh.
        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }


    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.d_8));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Only FIRST_LOAD shows the progress view; for REFRESH the swipe layout's own indicator is
        // already visible from the gesture.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        MagentoService.getInstance().getPromotions(new Callback<List<Promotion>>() {
            @Override
            public void onSuccess(final List<Promotion> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter = new PromotionAdapter(PromotionsActivity.this, result);
                        recyclerView.setAdapter(adapter);
                        break;
                    case REFRESH:
                        // Stops the indicator the pull gesture started, so it does not keep
                        // spinning after the data arrives.
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(result);
                        break;
                }

            }

            @Override
            public void onFailed(Throwable t) {
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry reruns the load as FIRST_LOAD, so the progress view is shown again
                        // and a new adapter is built on success.
                        showError(t.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showMessageDialog(t.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "PromotionsScreen";
    }
}
