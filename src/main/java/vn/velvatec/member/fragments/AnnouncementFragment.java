/*
 * Shows the signed-in user's announcements as a paged list fetched from the B2B API. Each fetch
 * goes through loadDataFromSever with a loading mode: the first load builds the adapter, refresh
 * replaces its items, and load-more appends a page. The page field is shared across these calls
 * and tracks the page last asked for. The adapter asks for more pages through its load-more
 * listener, and read or unread changes arrive as events on the main thread.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.Announcement;
import vn.velvatec.core.models.b2b.http.AnnouncementBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.AnnouncementAdapter;
import vn.velvatec.member.events.AnnouncementUpdateEvent;
import vn.velvatec.member.models.UserModel;

public class AnnouncementFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private AnnouncementAdapter adapter;
    /**
     * Page last requested. First load and refresh set it to 1, load-more raises it before the
     * request, and a failed load-more lowers it again so the same page is asked for next time.
     */
    private int page;


    public static BaseFragment newInstance() {
        return new AnnouncementFragment();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_announcement;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.d_10));

        // The first fetch starts as soon as the views exist; the adapter itself is only created
        // once that fetch succeeds.
        loadDataFromSever(LoadingMode.FIRST_LOAD);
    }

    @Override
    public void onRefresh() {
        loadDataFromSever(LoadingMode.REFRESH);
    }

    /**
     * Runs on the main thread. Until the first load succeeds the adapter is null and the event is
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnnnoucementUpdate(AnnouncementUpdateEvent event) {
        if (adapter != null) {
            adapter.updateReadOrUnread(event.getAnnouncementId(), event.isRead());
        }
    }

    /**
     * The mode decides which indicator is shown, how page changes and what happens to the adapter
     * when the response or error comes back. REFRESH and LOAD_MORE both use the adapter, so they
     * rely on a successful FIRST_LOAD having created it.
     */
    private void loadDataFromSever(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                page = 1;
                break;
            case REFRESH:
                showRefresh();
                page = 1;
                break;
            case LOAD_MORE:
                page++;
                break;
            default:
                break;
        }
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        // No request is sent without a current user; the indicator and page set above stay as they
        // are.
        if (currentUser == null) {
            return;
        }
        // The request names the user's organization, the user and the page number.
        AnnouncementBody body = new AnnouncementBody(currentUser.getOrganizationId(), currentUser.getId(), page);
        // The call runs on a new thread and its result is handled on the main thread, where the
        // adapter and views are changed.
        ApiService.getB2BApi().getListAnnouncements(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(b2BResponse -> b2BResponse.getData())
                .subscribe(announcementList -> {
                    List<Announcement> items = announcementList.getItems();
                    switch (mode) {
                        case FIRST_LOAD:
                            showContent();
                            // The only place the adapter is created; its load-more listener calls
                            // back into this method with LOAD_MORE.
                            adapter = new AnnouncementAdapter(getContext(), items);
                            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    loadDataFromSever(LoadingMode.LOAD_MORE);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                            break;
                        case REFRESH:
                            hideRefresh();
                            // Refresh swaps the whole list for page 1 instead of appending.
                            adapter.refresh(items);
                            break;
                        case LOAD_MORE:
                            adapter.stopLoadMore();
                            adapter.addAll(items);
                            break;
                        default:
                            break;
                    }
                    // Load more stays on while the items loaded so far are below the total. Example:
                    // 20 items after page 1 of 25 gives 20 < 25, so it stays on. 5 more on page 2
                    // gives 25 >= 25, so it turns off.
                    adapter.setLoadMoreEnable(adapter.getCount() >= announcementList.getTotal() ? false : true);
                }, throwable -> {
                    // On failure, the first load shows an error with a retry that repeats the same
                    // mode, refresh shows the message in a snackbar, and load-more undoes its page
                    // increment and marks the adapter's load-more as failed.
                    switch (mode) {
                        case FIRST_LOAD:
                            showError(throwable.getMessage(), getContext().getString(R.string.retry), v -> {
                                loadDataFromSever(mode);
                            });
                            break;
                        case REFRESH:
                            hideRefresh();
                            MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                            break;
                        case LOAD_MORE:
                            page--;
                            adapter.stopLoadMore();
                            adapter.loadMoreError();
                            break;
                        default:
                            break;
                    }
                });

    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.announcements);
    }


    /**
     * Nothing is stored; BaseFragment requires every subclass to implement this.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
