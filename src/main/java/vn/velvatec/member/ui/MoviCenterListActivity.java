/*
 * Shows a searchable, expandable list of center regions handed in by the caller, lets the user
 * pick a center, asks the order service to calculate an order for that center's address, and
 * returns the result to the caller. The four state values come from intent extras on first launch
 * and from the saved bundle after recreation, under the same keys onSaveInstanceState writes.
 * Picking a center reaches calculateOrder through the adapter listener. On success the screen
 * finishes with RESULT_OK carrying the region list and summary. The back button also finishes with
 * RESULT_OK but adds a "Cancel" flag, so the caller must check that flag rather than the result
 * code.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MOVICenterInformationAdapter;
import vn.velvatec.member.adapters.MoviCenterRegionAdapter;
import vn.velvatec.member.models.mobilegateway.MOVICenterInformation;
import vn.velvatec.member.models.mobilegateway.MOVICenterRegion;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;

public class MoviCenterListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the app instance at the end of initData and used only for its customer id in
     * calculateOrder, so it must be set before a center can be picked.
     */
    private CustomerLoginResponse account;
    /**
     * Holds the last text used to filter, whether it came from the debounced text stream or from
     * the search key.
     */
    private String keyword;
    private MOVICenterInformationAdapter.MOVICenterInformationAdapterListener moviCenterInformationAdapterListener;

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvMoviCenterRegion;

    private MoviCenterRegionAdapter moviCenterRegionAdapter;

    /**
     * The same list object is given to the region adapter and put in the result intent, so the
     * expand flags set in initData travel back to the caller with it.
     */
    private List<vn.velvatec.member.models.mobilegateway.MOVICenterRegion> moviCenterRegions;
    private vn.velvatec.member.models.mobilegateway.MOVICenterInformation selectedMoviCenterInformation;
    private EditText etSearchMoviCenter;
    private List<OptionValue> optionValues;
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_center_list);

        // A null bundle means a fresh launch, so values come from the intent, and the caller must
        // use these exact keys. Otherwise they come from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            moviCenterRegions = (List<vn.velvatec.member.models.mobilegateway.MOVICenterRegion>) getIntent().getSerializableExtra("MOVICenterRegion");
            selectedMoviCenterInformation = (vn.velvatec.member.models.mobilegateway.MOVICenterInformation) getIntent().getSerializableExtra("MOVICenterInformation");
            optionValues = (List<OptionValue>) getIntent().getSerializableExtra("productionOption");
            product = (Product) getIntent().getSerializableExtra("Product");
        } else {
            moviCenterRegions = (List<MOVICenterRegion>) savedInstanceState.getSerializable("MOVICenterRegion");
            selectedMoviCenterInformation = (MOVICenterInformation) savedInstanceState.getSerializable("MOVICenterInformation");
            optionValues = (List<OptionValue>) savedInstanceState.getSerializable("productionOption");
            product = (Product) savedInstanceState.getSerializable("Product");
        }

        findViews();
        initData();
        getData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and reads the same four keys again, so the fields match what
        // onCreate loaded from the bundle.
        super.onRestoreInstanceState(savedInstanceState);

        selectedMoviCenterInformation = (MOVICenterInformation) savedInstanceState.getSerializable("MOVICenterInformation");
        moviCenterRegions = (List<MOVICenterRegion>) savedInstanceState.getSerializable("MOVICenterRegion");
        optionValues = (List<OptionValue>) savedInstanceState.getSerializable("productionOption");
        product = (Product) savedInstanceState.getSerializable("Product");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must stay identical to those read in onCreate and onRestoreInstanceState, or
        // restored fields come back null.
        outState.putSerializable("MOVICenterInformation", selectedMoviCenterInformation);
        outState.putSerializable("MOVICenterRegion", (Serializable) moviCenterRegions);
        outState.putSerializable("productionOption", (Serializable) optionValues);
        outState.putSerializable("Product", product);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        etSearchMoviCenter = findViewById(R.id.et_search_movi_center);
        rvMoviCenterRegion = findViewById(R.id.rv_movi_center_region);
    }

    private void initData() {
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.movi_center_list));

        // Each change waits for 200 ms without further typing, so typing "ha" quickly yields one
        // filter call with "ha". RxJava's debounce emits on a background scheduler, so observeOn
        // moves delivery to the main thread before the adapter is touched. The adapter is created
        // later in this method, but the delay means the initial text emitted on subscribe usually
        // finds it set.
        RxTextView.textChanges(etSearchMoviCenter)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> {
                    final String s = String.valueOf(sequence);

                    if (moviCenterRegionAdapter != null) {
                        keyword = s;
                        moviCenterRegionAdapter.filter(s);
                    }
                });

        // The search key filters at once without waiting for the debounce. Returning true consumes
        // only IME_ACTION_SEARCH and leaves other actions to default handling.
        etSearchMoviCenter.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (moviCenterRegionAdapter != null) {
                    keyword = etSearchMoviCenter.getText().toString();
                    moviCenterRegionAdapter.filter(keyword);
                }

                return true;
            }

            return false;
        });

        // The adapter calls this for a chosen center, which starts the order calculation.
        moviCenterInformationAdapterListener = information -> calculateOrder(information);

        // Expand every region when none of them is expanded yet
        boolean hasExpandedRegion = false;
        // The list must be non-null here. The scan does not stop early, but only whether any flag
        // is set matters, so a list that comes back with some regions expanded keeps its states.
        for (MOVICenterRegion region : moviCenterRegions) {
            if (region.isExpand()) {
                hasExpandedRegion = true;
            }
        }

        if (!hasExpandedRegion) {
            for (MOVICenterRegion region : moviCenterRegions) {
                region.setExpand(true);
            }
        }

        rvMoviCenterRegion.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives the listener built above, so picking a center inside it leads to
        // calculateOrder.
        moviCenterRegionAdapter = new MoviCenterRegionAdapter(this, moviCenterRegions, moviCenterInformationAdapterListener);
        rvMoviCenterRegion.setAdapter(moviCenterRegionAdapter);

        account = MOVIMemberApp.getInstance().getAccount();
    }

    /**
     * The result extras carry the region list with its current expand flags and the calculated
     * summary. Their keys must match what the caller reads.
     */
    private void directToOrderInformation(MoviOrderSummary orderSummary) {
        Intent intent = new Intent();
        intent.putExtra("MOVICenterRegion", (Serializable) moviCenterRegions);
        intent.putExtra("MOVIOderSummary", orderSummary);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A loading dialog is shown first and hidden in both callbacks. The request uses the month of
     * the product's first installment, so the product needs at least one installment. It also uses
     * the center's address id, the product id and the customer id, with the stored option values
     * passed through and zero for both captcha arguments.
     */
    private void calculateOrder(MOVICenterInformation information) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));

        final long captchaId = 0;
        MobileGatewayOrderService.getInstance().calculateCDOrder(optionValues, captchaId,
                String.valueOf(product.getInstallments().get(0).getMonth()),
                0, "", account.getCustomerId(),
                1, false, null,
                information.getAddressId(), 1, String.valueOf(product.getId()),
                "", "", "", "",
                captchaId, null, new Callback<MoviOrderSummary>() {
                    @Override
                    public void onSuccess(MoviOrderSummary moviOrderSummary) {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        directToOrderInformation(moviOrderSummary);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        AppUtils.showErrorMessage(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Back returns RESULT_OK with Cancel set to true, not RESULT_CANCELED.
        if (view == ivBack) {
            Intent intent = new Intent();
            intent.putExtra("Cancel", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void getData() {

    }

    @Override
    public String getScreenName() {
        return "MoviCenterListScreen";
    }


}
