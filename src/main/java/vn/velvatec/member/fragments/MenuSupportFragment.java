/*
 * Loads issues from the store service and shows only those whose type ends in "ecommerce" after
 * the last underscore. The LoadingMode picks the feedback: a first load uses full-screen progress
 * and an error view with a retry, while a refresh uses the swipe indicator and reports errors in a
 * snack bar. The first load creates the adapter, and refreshes update that same adapter with the
 * new list.
 */
package vn.velvatec.member.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TermAndConditionAdapter;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

/**
 * Support menu screen listing e-commerce issues, with its screen name and title provided for the
 * host.
 */
public class MenuSupportFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;

    private TermAndConditionAdapter adapter;

    public static MenuSupportFragment newInstance() {
        return new MenuSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_menu_support, container, false);
            findViews();
            // The first load runs only when the layout is newly inflated, not when super returns
            // an existing root.
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD: showProgress(); break;
            case REFRESH: showRefresh(); break;
        }
        MagentoService.getInstance().getListIssue(10, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> result) {
                List<IssueModel> tempList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    // Keeps an issue when the part after the last underscore equals "ecommerce" in
                    // any case. For example, "support_ECommerce" is kept, and a plain "ecommerce"
                    // is also kept because split then yields one element.
                    String[] array = result.get(i).getType().split("_");
                    if (array[array.length - 1].equalsIgnoreCase("ecommerce")) {
                        tempList.add(result.get(i));
                    }
                }
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        // The adapter is created only on the first load, so a refresh depends on a
                        // first load having succeeded.
                        adapter = new TermAndConditionAdapter(getContext(), tempList);
                        recyclerView.setAdapter(adapter);
                        break;
                    case REFRESH:
                        hideRefresh();
                        // Both the fragment's refresh state and the SwipeRefreshLayout spinner are
                        // reset before the list is replaced.
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(tempList);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry runs the first load again, which brings back the full-screen
                        // progress.
                        showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        // A failed refresh keeps the current list and only stops the spinner.
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "MenuSupportScreen";
    }

    @Override
    public String getTitle() {
        // The title is read from resources, so it needs the fragment to be attached to a context.
        return getContext().getString(R.string.support);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
