/*
 * Shows a searchable list of banks, loaded from one of two services chosen by the cash-advance
 * flag. The intent supplies the store id, the cash-advance flag and whether a blank first row is
 * wanted. The first load and pull-to-refresh share one loader, and the LoadingMode decides which
 * progress, success and failure handling applies. The first success creates the adapter, refreshes
 * reuse it, and the search box filters through it.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.BankAdapter;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class BankListActivity extends BaseActivity {

  private boolean cashAdvance;
  private boolean haveBlank;
  private long storeId;

  private EditText editSearch;
  private RecyclerView recyclerView;
  private BankAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank_list);
    setTitle(R.string.choose_a_bank);

    storeId = getIntent().getLongExtra("StoreId", 0);
    cashAdvance = getIntent().getBooleanExtra("CashAdvance", false);
    haveBlank = getIntent().getBooleanExtra("Blank", false);

    // getLongExtra returns 0 when the extra is missing, so both a missing and an explicit 0 store
    // id fall back to the app's stored id.
    if (storeId == 0) {
      storeId = MOVIMemberApp.getInstance().getStoreId();
    }

    findViews();
    loadDataFromServer(LoadingMode.FIRST_LOAD);
  }

  @Override
  public void onRefresh() {
    loadDataFromServer(LoadingMode.REFRESH);
  }

  private void loadDataFromServer(final LoadingMode mode) {
    switch (mode) {
      case FIRST_LOAD: {
        showProgress();
        break;
      }

      case REFRESH: {
        showRefresh();
        break;
      }
    }

    // Only the cash-advance path passes the store id and flag; the other service takes no
    // parameters.
    if (cashAdvance) {
      MagentoService.getInstance().getListBank(storeId, cashAdvance,
          new Callback<List<BankModel>>() {
          @Override
          public void onSuccess(List<BankModel> result) {
            handleSuccess(mode, result);
          }

          @Override
          public void onFailed(Throwable e) {
            handleFailed(mode, e);
          }
        });
    } else {
      B2BService.getInstance().getListBank(new Callback<List<BankModel>>() {
        @Override
        public void onSuccess(List<BankModel> result) {
          handleSuccess(mode, result);
        }

        @Override
        public void onFailed(Throwable e) {
          handleFailed(mode, e);
        }
      });
    }
  }

  private void handleFailed(final LoadingMode mode, Throwable e) {
    // A first-load failure shows an error view whose retry reruns the same mode, while a refresh
    // failure only stops the spinner and shows a snackbar.
    switch (mode) {
      case FIRST_LOAD: {
        showError(e.getMessage(), getString(R.string.retry),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                loadDataFromServer(mode);
              }
            });
        break;
      }

      case REFRESH: {
        hideRefresh();
        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
        break;
      }
    }
  }

  private void handleSuccess(LoadingMode mode, List<BankModel> result) {
    switch (mode) {
      case FIRST_LOAD: {
        showContent();
        // Inserts an empty BankModel at index 0 of the list the service returned, so the blank row
        // is always first.
        if (haveBlank) {
          result.add(0, new BankModel());
        }
        adapter =
            new BankAdapter(this, result);
        recyclerView.setAdapter(adapter);
        break;
      }

      case REFRESH: {
        hideRefresh();
        if (haveBlank) {
          result.add(0, new BankModel());
        }
        // Reuses the adapter created on the first load, so a refresh has to follow a successful
        // first load.
        adapter.refresh(result);
      }
    }
  }

  private void findViews() {
    editSearch = findViewById(R.id.edit_search);
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.d_10));

    editSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The adapter exists only after the first successful load, so text typed earlier is not
        // applied.
        if (adapter != null) {
          adapter.filter(s.toString());
        }
      }
    });
  }

  @Override
  public String getScreenName() {
    return "BankListScreen";
  }
}
