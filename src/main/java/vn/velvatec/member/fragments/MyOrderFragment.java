/*
 * Shows the signed-in member's orders in a paged list, loaded page by page from MagentoService,
 * and lets the user narrow it with a date range and order types. getDataFromServer sets the page
 * counter from the LoadingMode and then updates the shared OrderAdapter in its callback; the
 * adapter is created on the first successful load and reused afterwards. The filter dialog's
 * listener stores the chosen dates and types in fields. It applies them to the adapter at once, or
 * later when the adapter is built. EventBus refresh events and the adapter's load-more listener
 * start the same loading path.
 */
package vn.velvatec.member.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OrderAdapter;
import vn.velvatec.member.dialogs.OrderFilterDialog;
import vn.velvatec.member.dialogs.OrderFilterDialogListener;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.CallbackList;
import vn.velvatec.member.ui.BaseActivity;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FloatingActionButton fabFilter;
    private OrderAdapter adapter;
    /**
     * Filter keys passed to adapter.filter: after a dialog apply this holds "date" plus each
     * selected type, with no case-insensitive duplicates; it stays empty until the first apply.
     */
    private ArrayList<String> filters;
    private OrderFilterDialogListener listener;
    /**
     * Last date range chosen in the filter dialog; both stay null until the first apply, which
     * keeps the dialog in its empty form.
     */
    private Calendar fromDateCalender, toDateCalender;
    private ArrayList<String> selectedFilterTypes;
    /**
     * Number of the next page to request, starting at 1; reset by first load and refresh, raised
     * by load-more and lowered again when load-more fails.
     */
    private int page = 1;

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the base class means the layout was already built, so views are not
        // looked up again and no new load starts.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_my_orders, container, false);
            findViews();
            getDataFromServer(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(DashboardRefreshEvent event) {
        // A null target fragment means the refresh is meant for every listener, so this fragment
        // reloads as well.
        if (event.getFragment() == null || event.getFragment() == this) {
            getDataFromServer(LoadingMode.REFRESH);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRefreshEvent(OrderRefreshEvent event) {
        // Order refresh events carry no target, so each one reloads from page 1.
        getDataFromServer(LoadingMode.REFRESH);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        fabFilter = findViewById(R.id.fab_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        fabFilter.setOnClickListener(this);
        filters = new ArrayList<>();
        // Only the three-argument callback is acted on; the two-argument form is left empty.
        listener = new OrderFilterDialogListener() {
            @Override
            public void onApplyFilter(Calendar fromDate, Calendar toDate) {
                // do nothing
            }

            @Override
            public void onApplyFilter(Calendar fromDate, Calendar toDate, ArrayList<String> selectedTypes) {
                fromDateCalender = fromDate;
                toDateCalender = toDate;
                selectedFilterTypes = selectedTypes;

                // The list is rebuilt rather than extended, so types dropped in the dialog stop
                // filtering; "date" is always the first entry.
                filters.clear();
                addFilterItem("date");
                for (String type : selectedTypes) {
                    addFilterItem(type);
                }
                // With no adapter yet, the stored dates and filters are applied when the first
                // load creates it.
                if (adapter != null) {
                    adapter.setupDateFilter(fromDate, toDate);
                    adapter.filter(filters);
                }
            }
        };
    }

    private void getDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                // First load and refresh both request page 1, but only first load covers the
                // screen with the progress view.
                page = 1;
                break;

            case REFRESH:
                page = 1;
                break;

            case LOAD_MORE:
                page++;
                break;
        }
        // The callback reads mode from the enclosing call, so each response is handled by the mode
        // that requested it.
        MagentoService.getInstance().getListAllOrder(page , new CallbackList<Order>() {
            @Override
            public void onSuccess(List<Order> results, boolean isLastPage) {
                switch (mode) {
                    case FIRST_LOAD:
                    case REFRESH:
                        showContent();
                        // The adapter is built on the first success of either first load or
                        // refresh; later successes replace its contents through refresh.
                        if (adapter == null) {
                            adapter = new OrderAdapter(getContext(), results);
                            recyclerView.setAdapter(adapter);
                            // Restores a date range chosen before the adapter existed.
                            if (fromDateCalender != null && toDateCalender != null) {
                                adapter.setupDateFilter(fromDateCalender, toDateCalender);
                            }
                            // Scrolling to the end of the list starts a LOAD_MORE, which is why
                            // the LOAD_MORE branches below can use the adapter without a null
                            // check.
                            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    getDataFromServer(LoadingMode.LOAD_MORE);
                                }
                            });
                        } else {
                            adapter.refresh(results);
                        }
                        break;
                    case LOAD_MORE:
                        adapter.stopLoadMore();
                        adapter.addAll(results);
                        break;
                }
                // Filters are applied again after every load, so newly loaded orders follow the
                // current selection.
                adapter.filter(filters);
                // The server's last-page flag turns load-more off; a later refresh turns it back
                // on if more pages exist.
                adapter.setLoadMoreEnable(!isLastPage);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        hideProgress();
                        showError(e.getMessage(), getContext().getString(R.string.refresh),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getDataFromServer(LoadingMode.FIRST_LOAD);
                                    }
                                });
                        break;

                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;

                    case LOAD_MORE:
                        // Undoes the increment so the next attempt asks for the same page; for
                        // example, page 3 fails, page returns to 2, and the next load-more
                        // requests 3 again.
                        page--;
                        adapter.stopLoadMore();
                        adapter.loadMoreError();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == fabFilter) {
            showOrderFilterDialog();
        }
    }

    /**
     * Single-choice dialog whose selected index is saved in PreferenceService; choosing the entry
     * already selected only closes the dialog.
     */
    private void showDialogFilter() {
        String[] statuses = new String[]{getContext().getString(R.string.filter_order_all),
                getContext().getString(R.string.filter_order_less)};
        final int filterSelected = PreferenceService.getInstance(getContext()).getFilterMyOrder();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.options)
                .setSingleChoiceItems(statuses, filterSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an adapter the choice is neither saved nor applied, and the
                        // dialog still closes.
                        if (which != filterSelected && adapter != null) {
                            PreferenceService.getInstance(getContext()).setFilterMyOrder(which);
                            adapter.filter(which);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The dialog needs the app's current activity for its fragment manager; with none, nothing
     * opens.
     */
    private void showOrderFilterDialog() {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        int flags = 0;
        // After a previous apply, the dialog opens with the stored dates and selected types.
        if (fromDateCalender != null && toDateCalender != null) {
            OrderFilterDialog.newInstance(getContext(), listener, fromDateCalender, toDateCalender, selectedFilterTypes, flags).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            OrderFilterDialog.newInstance(getContext(), listener, flags).show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public String getScreenName() {
        return "MyOrderScreen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Case-insensitive check, so "Pending" is skipped if "pending" is already in the list.
     */
    private void addFilterItem(String filter) {
        for (String item : filters) {
            if (item.equalsIgnoreCase(filter)) {
                return;
            }
        }
        filters.add(filter);
    }
}
