/*
 * Lets the user pick a province from a searchable list, using a list cached by PreferenceService
 * when it is non-empty and otherwise fetching it through MagentoService.getListCities. The
 * "Selected" intent extra is stored and handed to every adapter that setData builds. Text typed in
 * the search field is passed to the current adapter's filter on each change. First-load and
 * refresh results follow the same LoadingMode split as the callback shows, with refresh errors
 * reported as a snackbar message.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ProvinceAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class ProvinceListActivity extends BaseActivity {

    private ProvinceAdapter adapter;

    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView recyclerView;
    /**
     * Read from the "Selected" intent extra; getStringExtra yields null when the extra is absent,
     * and that value is passed on unchanged to the adapter.
     */
    private String selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_list);
        setTitle(R.string.province);
        this.selected = getIntent().getStringExtra("Selected");
        findViews();
        // Use the cached province list when available, otherwise fetch it
        List<String> listProvince = PreferenceService.getInstance(this).getListProvince();
        // The cached path calls setData directly, so no progress view is shown and no network
        // request is made; pull-to-refresh still fetches fresh data later.
        if (Utils.isNotEmpty(listProvince)) {
            setData(listProvince);
        } else {
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }

    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        EditText editSearch = findViewById(R.id.edit_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only after setData runs, so text typed before then is dropped
                // and is not re-applied when the list arrives.
                if (adapter != null) {
                    // The whole current text is sent on each change, not just the edited part, so
                    // the filter works from the full query every time.
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        MagentoService.getInstance().getListCities(new Callback<List<String>>() {
            @Override
            public void onSuccess(final List<String> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        setData(result);
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        // Reuses the adapter from setData, whether that came from the cache or
                        // from a first load, keeping the current selection instead of rebuilding
                        // it.
                        adapter.refresh(result);
                        break;
                }

            }

            @Override
            public void onFailed(final Throwable t) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(t.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        // Refresh failures leave the existing list in place and only report the
                        // error message.
                        MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Builds a fresh adapter and sets the selection before attaching it, so the first rendered
     * rows already reflect the passed-in choice.
     */
    private void setData(final List<String> result) {
        adapter = new ProvinceAdapter(this, result);
        adapter.setSelected(selected);
        recyclerView.setAdapter(adapter);
        // The offset is resolved from the d_8 dimension into pixels before the decoration is
        // created.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.d_8)));
    }

    @Override
    public String getScreenName() {
        return "CityListScreen";
    }
}
