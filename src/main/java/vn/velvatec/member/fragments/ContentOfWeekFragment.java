/*
 * Shows the weekly content list fetched from MagentoService in a RecyclerView with
 * pull-to-refresh. onCreateView inflates the layout and starts a first load only when the base
 * class returns no view. getDataFromServer then switches on the loading mode: a first load drives
 * the progress, content and error screens and builds the adapter, while a refresh stops the
 * spinner and swaps data into that adapter.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ContentOfWeekFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;

    private ContentOfWeekAdapter adapter;

    public static ContentOfWeekFragment newInstance() {
        return new ContentOfWeekFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super returns a view it is reused as is; views are found and data requested only
        // when a new root is inflated, so coming back with a kept root does not reload.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_content_of_week, container, false);
            findViews();
            getDataFromServer(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.content_of_week);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 // Pull-to-refresh loads in REFRESH mode, which keeps the current list on screen
                 // and shows no progress screen.
                 getDataFromServer(LoadingMode.REFRESH);
            }
        });
    }

    private void getDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            default:
                break;
        }
        MagentoService.getInstance().getContentOfWeek(new Callback<List<ContentOfWeekModel>>() {
            @Override
            public void onSuccess(List<ContentOfWeekModel> contentOfWeeks) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        // First load creates the adapter; the REFRESH branch relies on that
                        // adapter and only replaces its data.
                        adapter = new ContentOfWeekAdapter(getContext(), contentOfWeeks);
                        recyclerView.setAdapter(adapter);
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        adapter.setData(contentOfWeeks);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(Throwable error) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(error.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry always restarts as FIRST_LOAD, so the progress screen is
                                // shown again.
                                getDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        // A failed refresh stops the spinner and shows the message in a dialog
                        // instead of the error screen, leaving the old list in place.
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showMessageDialog(error.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Empty and without a super call, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public String getScreenName() {
        return "ContentOfWeekScreen";
    }
}
