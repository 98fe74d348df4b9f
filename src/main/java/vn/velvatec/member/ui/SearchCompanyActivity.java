/*
 * Lets the user search companies by name and pick one to return to the caller. A search key press
 * with non-blank text calls the B2B API off the main thread. Inactive companies are dropped from
 * the response and the rest are shown in a list. Tapping an item finishes the screen with
 * RESULT_OK and the chosen Company in the Company extra.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.adapters.CompanyAdapter;
import vn.velvatec.core.adapters.OnItemClickListener;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class SearchCompanyActivity extends BaseActivity {
    private EditText editSearchName;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        setTitle(R.string.company);

        findViews();
    }

    private void findViews() {
        editSearchName = findViewById(R.id.edit_search_name);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.d_8));

        editSearchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed. Blank or whitespace-only text is
                // ignored but still consumes the action. The text sent is the untrimmed field
                // content.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (editSearchName.getText().toString().trim().length() > 0) {
                        actionSearchName(editSearchName.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        MOVIMemberApp.getInstance().showSoftKeyboard(500);
    }

    private void actionSearchName(String customerName) {
        // The progress dialog is hidden by both the result handler and the error handler.
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().searchCustomerByName(customerName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<List<Company>>, List<Company>>() {
                    @Override
                    public List<Company> call(B2BResponse<List<Company>> listB2BResponse) {
                        List<Company> items = listB2BResponse.getData();
                        int size = items.size();

                        // Walking from the last index down keeps the remaining indices valid while
                        // items are removed. For example, with three items where index 1 is
                        // inactive, indices 2, 1 and 0 are checked, and the result holds the
                        // former items 0 and 2. The response's own list is modified in place.
                        while (--size >= 0) {
                            Company company = items.get(size);
                            if (!company.isActive()) {
                                items.remove(size);
                            }
                        }

                        return items;
                    }
                }).subscribe(new Action1<List<Company>>() {
            @Override
            public void call(List<Company> items) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Each search builds a new adapter, replacing any earlier results in the list.
                CompanyAdapter adapter = new CompanyAdapter(SearchCompanyActivity.this, items);
                adapter.setOnItemClickListener(new OnItemClickListener<Company>() {
                    @Override
                    public void onItemClicked(Company item) {
                        Intent intent = new Intent();
                        intent.putExtra("Company", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "SearchCompanyScreen";
    }
}
