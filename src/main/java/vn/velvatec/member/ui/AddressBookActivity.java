/*
 * Shows the current user's address book, loaded from the server, in a searchable list.
 * loadDataFromServer fetches the addresses, and its loading mode decides the feedback. A first
 * load swaps a full-screen progress for the content, or for an error view with retry. A
 * pull-to-refresh updates the existing adapter, or shows a snackbar on failure. Text typed in the
 * search box goes to the adapter's filter, and the address from the "Address" extra is marked as
 * selected once the adapter exists.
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

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.AddressBookAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class AddressBookActivity extends BaseActivity{

    private AddressBookAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * Address passed in the intent extra. It reaches the adapter only when the first successful
     * load builds it.
     */
    private ShippingInfo selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        setTitle(R.string.address);

        selected = (ShippingInfo) getIntent().getSerializableExtra("Address");

        findViews();

        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    public void onRefresh() {
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void findViews(){
        recyclerView = findViewById(R.id.recycler_view);
        EditText editSearch = findViewById(R.id.edit_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter exists only after the first successful load, so typing before then
                // is ignored.
                if(adapter != null) adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The mode chooses the progress indicator shown now and how the callback reports the outcome.
     * Each branch of the callback undoes the indicator shown by the matching case here.
     */
    private void loadDataFromServer(final LoadingMode mode){
        switch (mode){
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
        }

        long customerId = MOVIMemberApp.getInstance().getCurrentUser().getId();

        MagentoService.getInstance().getAddressBook(customerId, new Callback<List<ShippingInfo>>() {
            @Override
            public void onSuccess(List<ShippingInfo> result) {
                // A first load builds the adapter through setData, while a refresh reuses the
                // adapter that the first load created.
                switch (mode){
                    case FIRST_LOAD:
                        showContent();
                        setData(result);
                        break;
                    case REFRESH:
                        hideRefresh();
                        adapter.refresh(result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable error) {
                switch (mode){
                    case FIRST_LOAD:
                        // The retry button repeats a first load, so the full-screen progress is
                        // shown again.
                        showError(error.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        hideRefresh();
                        MOVIMemberApp.getInstance().showSnackBarMessage(error.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Runs on a successful first load. It creates the adapter that refresh and search later use
     * and adds item spacing taken from the d_8 dimension.
     */
    private void setData(List<ShippingInfo> shippingInfos){
        adapter = new AddressBookAdapter(this, shippingInfos);
        adapter.setSelected(selected);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.d_8)));
    }

    @Override
    public String getScreenName() {
        return "AddressBookActivity";
    }
}
