/*
 * Shows the week's content list, fetched through the service singleton's getContentOfWeek, and
 * reloads it on swipe-to-refresh. The first load shows a full-screen progress view and then builds
 * the adapter from the result. A refresh relies on the swipe layout's own spinner and passes new
 * data to the same adapter. Failures show a retryable error view on first load, or a message
 * dialog on refresh.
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
import vn.velvatec.member.adapters.ContentOfWeekAdapter;
import vn.velvatec.member.models.ContentOfWeekModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class ContentOfWeekActivity extends BaseActivity {

    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView recyclerView;
    /**
     * Created by the first successful load; the REFRESH branch reuses it.
     */
    private ContentOfWeekAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_of_week);
        setTitle(R.string.content_of_week);

        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Swiping reloads in REFRESH mode, using the layout's own spinner rather than the progress
        // view.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(LoadingMode.REFRESH);
            }
        });

        getDataFromServer(LoadingMode.FIRST_LOAD);
    }

    private void getDataFromServer(final LoadingMode mode) {
        // Only the first load shows the full-screen progress; a refresh already shows the swipe
        // spinner.
        switch (mode) {
            case FIRST_LOAD: showProgress(); break;
            default: break;
        }

        MagentoService.getInstance().getContentOfWeek(new Callback<List<ContentOfWeekModel>>() {
            @Override
            public void onSuccess(List<ContentOfWeekModel> result) {
                switch (mode) {
                    case FIRST_LOAD: {
                        showContent();
                        // The adapter is built only here, so REFRESH reuses the one from the first
                        // load.
                        adapter = new ContentOfWeekAdapter(ContentOfWeekActivity.this, result);
                        recyclerView.setAdapter(adapter);
                        break;
                    }
                    case REFRESH: {
                        // The spinner is stopped in both callbacks so it never stays on after a
                        // refresh.
                        layoutRefresh.setRefreshing(false);
                        adapter.setData(result);
                        break;
                    }
                    default: break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD: {
                        showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry always repeats the first load, which rebuilds the adapter.
                                getDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    }
                    case REFRESH: {
                        layoutRefresh.setRefreshing(false);
                        // A refresh failure keeps the current list and reports the error in a
                        // dialog.
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        break;
                    }
                    default: break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "ContentOfWeekScreen";
    }
}
