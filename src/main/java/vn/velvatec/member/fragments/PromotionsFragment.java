/*
 * Shows a list of promotions fetched from MagentoService in a RecyclerView, with pull-to-refresh.
 * onCreateView builds the view only when the base class returns no root; it then wires the views
 * and starts a first load, and each later swipe reloads in REFRESH mode. The LoadingMode passed to
 * loadDataFromServer decides what both callbacks do. A first load moves between the progress,
 * content and error states and creates the adapter. A refresh stops the spinner and then either
 * hands the new list to the existing adapter or shows an app-wide dialog.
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
import vn.velvatec.member.adapters.PromotionAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Promotion;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class PromotionsFragment extends BaseFragment {

    public static PromotionsFragment newInstance() {
        return new PromotionsFragment();
    }

    private RecyclerView recyclerView;
    private PromotionAdapter adapter;
    private SwipeRefreshLayout layoutRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super returns a non-null root, the inflate, the view lookup and the first load are
        // all skipped, and that root is returned as it is.
        root = super.onCreateView(inflater, container, savedInstanceState);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_promotions, container, false);

            findViews();

            // findViews must run before this call, because both callbacks use recyclerView and
            // layoutRefresh.
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }

        return root;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.promotions);
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);

        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        // A swipe reloads in REFRESH mode, which keeps the current list on screen and updates it
        // through the existing adapter instead of using the full-screen progress and error states.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });

        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.d_8));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Only FIRST_LOAD shows the full progress state; REFRESH relies on the SwipeRefreshLayout
        // spinner, which the swipe gesture has already started.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }

        MagentoService.getInstance().getPromotions(new Callback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();

                        // The adapter is created here on the first successful load; later
                        // refreshes reuse it through adapter.refresh.
                        adapter = new PromotionAdapter(getContext(), result);
                        recyclerView.setAdapter(adapter);
                        break;

                    case REFRESH:
                        layoutRefresh.setRefreshing(false);

                        adapter.refresh(result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // The retry button restarts a full FIRST_LOAD, so progress is shown again
                        // and a success creates the adapter.
                        showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;

                    case REFRESH:
                        // The spinner is stopped before the error is reported, so the list keeps
                        // its previous content and the message goes to a dialog owned by the app
                        // object.
                        layoutRefresh.setRefreshing(false);

                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "PromotionsScreen";
    }

    /**
     * Empty override: nothing is written to outState for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
