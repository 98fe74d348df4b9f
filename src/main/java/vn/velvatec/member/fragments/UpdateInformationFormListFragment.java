/*
 * Lists the current member's information-update forms page by page. It also shows or hides the
 * new-request button, depending on whether any form is still pending or in progress. The member is
 * read from the app singleton when the views are found, and nothing is requested while it is null.
 * loadDataFromSever keeps a shared page counter. FIRST_LOAD builds the adapter, REFRESH replaces
 * its items and LOAD_MORE appends to them. The button opens the update activity with request code
 * 37, and any OK result refreshes both the list and the button check.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICareMemberList;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.UpdateICareMemberFormAdapter;
import vn.velvatec.member.ui.UpdateICareMemberInformationActivity;

public class UpdateInformationFormListFragment extends BaseFragment {

    private ImageView btnNew;

    private RecyclerView recyclerView;

    /**
     * One-based number of the last page requested; raised before a load-more request and lowered
     * again if it fails.
     */
    private int page;
    /**
     * Null until the first load succeeds; the REFRESH and LOAD_MORE callbacks use it without a
     * check.
     */
    private UpdateICareMemberFormAdapter adapter;
    private String state;

    /**
     * Read once from the app singleton in findViews and reused for every request and for the
     * button's bundle.
     */
    private ICareMember iCareMember;

    public static UpdateInformationFormListFragment newInstance() {
        return new UpdateInformationFormListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_update_information_form_list, container, false);
            findViews();
            loadDataFromSever(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.d_10));
        btnNew = findViewById(R.id.btn_new_request);
        iCareMember = MOVIMemberApp.getInstance().getICareMember();

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The member is handed to the update activity as a Serializable under the key
                // "ICareMember".
                bundle.putSerializable("ICareMember", iCareMember);

                MOVIMemberApp.getInstance()
                        .startActivityForResult(UpdateICareMemberInformationActivity.class,
                                bundle, 37);
            }
        });

        // 2: form approved
        if (iCareMember != null
            && iCareMember.getICareFormApproved() == 2
            && iCareMember.isActive()) {

            // At start the check runs only for an active member whose form-approved value is 2;
            // until it answers, the button keeps its layout visibility.
            checkUpdateInformationForm();
        }
    }

    @Override public void onRefresh() {
        // Without a list yet (the first load failed), a refresh loads it as the first load does.
        loadDataFromSever(adapter == null ? LoadingMode.FIRST_LOAD : LoadingMode.REFRESH);
        // Unlike findViews, this runs the button check on every refresh whatever the member's
        // approval state.
        checkUpdateInformationForm();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any activity result that returns OK reloads the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Asks for page 1 of forms with status pending or in_progress; the button shows only when that
     * page has no items and the total is 0, and is hidden otherwise.
     */
    private void checkUpdateInformationForm() {

        if (iCareMember == null) return;

        String approved = String.format("%s,%s", "pending", "in_progress");

        ApiService.getB2BApi().
                getUpdateInformationFormByiCareMemberId(iCareMember.getId(), approved, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<ICareMemberList>>() {
                    @Override
                    public void call(B2BResponse<ICareMemberList> response) {

                        if (Utils.isEmpty(response.getData().getItems())
                                && response.getData().getTotal() == 0) {
                            btnNew.setVisibility(View.VISIBLE);
                        } else {
                            btnNew.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed check is only logged, so the button keeps whatever visibility
                        // it had.
                        Log.d("Error", "Load pending update information error: " + throwable.getMessage());
                    }
                });
    }

    private void loadDataFromSever(final LoadingMode mode) {
        if (iCareMember == null) return;

        // FIRST_LOAD and REFRESH restart at page 1; LOAD_MORE raises the page before the request,
        // so it asks for the next page.
        switch (mode) {
            case FIRST_LOAD:
                page = 1;
                showProgress();
                break;
            case REFRESH:
                page = 1;
                showRefresh();
                break;
            case LOAD_MORE:
                page++;
                break;
        }

        long id = iCareMember.getId();

        // A null status filter asks for forms of every status.
        ApiService.getB2BApi().
                getUpdateInformationFormByiCareMemberId(id, null, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<ICareMemberList>>() {
                    @Override
                    public void call(B2BResponse<ICareMemberList> response) {
                        List<ICareMember> iCareMembers = response.getData().getItems();

                        // After any branch, load-more stays on only while the server total exceeds
                        // the items fetched at 20 per page: with total 45, page 2 gives 45 > 40
                        // and stays on, while page 3 gives 45 > 60 and turns it off.
                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();

                                // The adapter's load-more listener calls back into this method,
                                // which is how later pages are requested.
                                adapter = new UpdateICareMemberFormAdapter(getContext(), iCareMembers);
                                adapter.setEmptyText("Ch\u01b0a c\u00f3 y\u00eau c\u1ea7u c\u1eadp nh\u1eadt th\u00f4ng tin t\u00e0i kho\u1ea3n.");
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
                                adapter.refresh(iCareMembers);
                                break;

                            case LOAD_MORE:
                                adapter.stopLoadMore();
                                adapter.addAll(iCareMembers);
                                break;
                        }

                        // 20 items per page
                        adapter.setLoadMoreEnable(response.getData().getTotal()
                                > (page * 20));
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        switch (mode) {
                            case FIRST_LOAD:
                                showError(throwable.getMessage(), getContext()
                                        .getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retries with the same mode, FIRST_LOAD here, so the page
                                        // is reset to 1 again.
                                        loadDataFromSever(mode);
                                    }
                                });
                                break;

                            case REFRESH:
                                hideRefresh();
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;

                            case LOAD_MORE:
                                adapter.stopLoadMore();
                                adapter.loadMoreError();
                                // Undoes the earlier increment so the next load-more asks for the
                                // same page again; page 3 failing leaves page 2.
                                page--;
                                break;
                        }
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "UpdateInformationFormList";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
