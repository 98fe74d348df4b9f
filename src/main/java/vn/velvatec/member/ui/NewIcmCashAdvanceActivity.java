/*
 * Shows a two-column grid of cash-advance amounts fetched from the server and passes the chosen
 * one to the beneficiary screen. onCreate builds the views, which starts the load. On success the
 * list is filtered and bound to an adapter whose selection callback stores the pick in
 * cashAdvanceValue. Pressing continue checks that a pick exists, then starts
 * BeneficiaryInfoActivity for a result with the product in a bundle.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.ConsumerFinanceValidate;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CashAdvanceAdapter;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class NewIcmCashAdvanceActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rvAmount;
    CircularProgressButton continueBtn;
    List<Product> list = new ArrayList<>();
    /**
     * Null until the adapter reports a selection; validateFields relies on that to block
     * continuing.
     */
    Product cashAdvanceValue;
    ConsumerFinanceValidate validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_icm_cashadvance);
        setTitle(R.string.cash_advance);
        MOVIMemberApp.getInstance().getStore();
        initViews();
    }

    private void initViews() {
        rvAmount = findViewById(R.id.recycler_view);
        validate = new ConsumerFinanceValidate();
        rvAmount.setLayoutManager(new GridLayoutManager(this, 2));
        continueBtn = findViewById(R.id.btn_continue);
        continueBtn.setOnClickListener(this);
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        showProgress();
        MagentoService.getInstance().getCashAdvances(new Callback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> result) {
                showContent();
                // list and the argument given to setData are the same object, so the removals in
                // setData also change list.
                list = result;
                setData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                // The retry action repeats the whole load, including showing progress again.
                showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDataFromServer();
                    }
                });
            }
        });
    }
    private void setData(List<Product> data) {
        if(data.size()>0)
            for (int i = 0;i<data.size();i++){
                // Items whose funding source matches ocb in any letter case are dropped. For
                // [A:ocb, B:OCB, C], i=0 removes A, i-- makes it -1, the loop brings it back to 0,
                // B is removed the same way, and C is then kept at index 0.
                if(data.get(i).getFundingSource().equalsIgnoreCase("ocb")){
                    data.remove(i);
                    // stay on this index, the next item has shifted into it
                    i--;
                }
            }
            // The size check above covers only the loop, so the adapter is built and attached even
            // for an empty list.
            CashAdvanceAdapter adapter = new CashAdvanceAdapter(this, data, validate, true, null);
            rvAmount.setAdapter(adapter);
            adapter.setupGridLayout(rvAmount);
            adapter.setOnCashAdvanceItemSelectedListener(new CashAdvanceAdapter.OnCashAdvanceItemSelectedListener() {
                @Override
                public void onCashAdvanceItemSelected(Product value) {
                    cashAdvanceValue = value;
                }
            });
    }
    private boolean validateFields() {
        boolean isValid = true;
        if (cashAdvanceValue == null){
            isValid = false;
            showTopSnackBar(getString(R.string.error_empty_value));
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == continueBtn){
            if(validateFields()){
                Bundle bundle = new Bundle();
                bundle.putSerializable("CashAdvanceValue", cashAdvanceValue);
                // The product is passed under the key CashAdvanceValue, and the screen is started
                // with request code 12.
                MOVIMemberApp.getInstance().startActivityForResult(BeneficiaryInfoActivity.class, bundle, 12);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "New Icm Cash Advance";
    }
}
