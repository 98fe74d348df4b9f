/*
 * Shows a searchable, pull-to-refresh list of countries. On creation it shows the country list
 * stored by PreferenceService if Utils.isNotEmpty accepts it, and otherwise fetches the list
 * through MagentoService behind a full-screen progress state. A successful first load builds a new
 * CountryAdapter in setData, while a later swipe refresh hands the new list to the existing
 * adapter. Text typed into the search box goes to the adapter's filter once an adapter exists.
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
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CountryAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class CountryListActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private CountryAdapter adapter;

    /**
     * Value of the "Country" intent extra, handed through setSelected to each adapter that setData
     * creates.
     */
    private String selected;

    private SwipeRefreshLayout layoutRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        setTitle(R.string.country);

        selected = getIntent().getStringExtra("Country");

        findViews();

        List<Country> countries = PreferenceService.getInstance(this).getListCountry();
        // A cached list is shown at once and no request is made, so newer server data then arrives
        // only through a swipe refresh.
        if (Utils.isNotEmpty(countries)) {
            setData(countries);
        } else {
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        EditText edtSearch = findViewById(R.id.edit_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before any list has loaded does nothing, because the adapter is created
                // only in setData.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The mode decides the loading UI. FIRST_LOAD switches to the progress state, and on failure
     * to an error view whose retry button repeats the first load. REFRESH relies on the swipe
     * layout's own spinner, which both callbacks stop, and reports failures in a snackbar.
     */
    private void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;

        }
        MagentoService.getInstance().getListCountry(new Callback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> result) {
                switch (mode) {
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        // A refresh reuses the current adapter instead of rebuilding it, so the
                        // search field and the current list stay in place.
                        adapter.refresh(result);
                        break;
                    case FIRST_LOAD:
                        showContent();
                        setData(result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable t) {
                switch (mode) {
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
                        break;
                    case FIRST_LOAD:
                        showError(t.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Replaces any previous adapter and reapplies the preselected value before attaching it, then
     * adds an item offset decoration taken from the d_8 dimension.
     */
    private void setData(List<Country> results) {
        adapter = new CountryAdapter(CountryListActivity.this, results);
        adapter.setSelected(selected);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.d_8)));
    }

    @Override
    public String getScreenName() {
        return "CountryListScreen";
    }
}
