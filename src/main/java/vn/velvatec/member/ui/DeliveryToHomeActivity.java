/*
 * Shows the customer's shipping addresses, lets them pick one for home delivery, and hands the
 * chosen address back to the caller together with a computed order summary. onCreate restores the
 * address list, the current selection, the product options and the product, either from the
 * launching intent or from saved state. It then fetches a fresh address list and the province list
 * from the gateway service. Picking an address checks its city against a service center,
 * calculates the order and finishes with RESULT_OK. Adding or editing an address opens
 * CreateShippingAddressActivity with request code 93, and its result triggers a reload and a
 * possible reselection.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ShippingAddressAdapter;
import vn.velvatec.member.models.mobilegateway.AddressItem;
import vn.velvatec.member.models.mobilegateway.MoviCenterAddressId;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.ListAddressCustomerResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCountryResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class DeliveryToHomeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvTitle;
    private ButtonView bvAddNewAddress;
    /**
     * Backing list for the adapter; it is replaced wholesale by every successful address fetch
     * that returns a non-null list.
     */
    private List<MoviShippingInfo> moviShippingInfos;
    private RecyclerView rvShippingAddress;
    private ShippingAddressAdapter shippingAddressAdapter;
    private ShippingAddressAdapter.ShippingAddressAdapterListener shippingAddressAdapterListener;
    /**
     * Address highlighted in the list and returned to the caller; it is set when the user taps an
     * address, or by setData after a create or after editing a default address.
     */
    private MoviShippingInfo selectedMoviShippingInfo;
    private List<OptionValue> optionValues;
    private Product product;
    private CustomerLoginResponse account;
    private MoviCenterAddressId moviCenterAddressId;
    /**
     * Stays null until getListCountry succeeds; create and edit check it to decide whether to
     * fetch it first, and it is passed on to the create screen under the key "Selected".
     */
    private List<AddressItem> provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_to_home);

        // A null bundle means a fresh launch, so the extras come from the intent; otherwise the
        // same four keys written by onSaveInstanceState are read back.
        if (savedInstanceState == null){
            moviShippingInfos = (List<MoviShippingInfo>) getIntent().getSerializableExtra("MOVIShippingInfoList");
            selectedMoviShippingInfo = (MoviShippingInfo) getIntent().getSerializableExtra("MOVIShippingInfo");
            optionValues = (List<OptionValue>) getIntent().getSerializableExtra("productionOption");
            product = (Product) getIntent().getSerializableExtra("Product");
        }else {
            moviShippingInfos = (List<MoviShippingInfo>) savedInstanceState.getSerializable("MOVIShippingInfoList");
            selectedMoviShippingInfo = (MoviShippingInfo) savedInstanceState.getSerializable("MOVIShippingInfo");
            optionValues = (List<OptionValue>) savedInstanceState.getSerializable("productionOption");
            product = (Product) savedInstanceState.getSerializable("Product");
        }

        // Order matters: views must exist before initData wires them, and the adapter listener
        // built in initData must exist before setData creates the adapter. setData(null, null)
        // shows the passed-in list at once, before the network results arrive.
        findViews();
        initData();
        getData();
        setData(null, null);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        bvAddNewAddress = findViewById(R.id.bv_add_new_address);
        rvShippingAddress = findViewById(R.id.rv_shipping_address);
    }

    private void initData() {
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.delivery_to_home_shipping_address));
        rvShippingAddress.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Routes the button through onClick so both controls share one dispatch path.
        bvAddNewAddress.setOnClickListener(()->{
            onClick(bvAddNewAddress);
        });

        shippingAddressAdapterListener = new ShippingAddressAdapter.ShippingAddressAdapterListener() {
            @Override
            public void onEditAddress(MoviShippingInfo item) {
                // Editing needs the province list, so when it is missing the fetch runs first and
                // navigates on success.
                if (provinces == null){
                    getListCountry(true, item, CreateShippingAddressActivity.Type.EDIT);
                }else {
                    directToCreateShippingAddress(item, CreateShippingAddressActivity.Type.EDIT);
                }
            }

            @Override
            public void onSelectAddress(MoviShippingInfo item) {
                // Stored before the asynchronous check so that directToOrderInformation later
                // returns this same address.
                selectedMoviShippingInfo = item;
                checkCustomerAddress(item);
            }
        };

        account = MOVIMemberApp.getInstance().getAccount();
    }

    private void getData() {
        // Both requests run at the same time; only the address fetch shows the loading dialog, and
        // the country fetch passes isDirect false, so its failures stay silent.
        getListAddressCustomer(null, null);
        getListCountry(false, null, null);
    }

    /**
     * Rebuilds a new adapter on every call instead of updating the old one. A CREATE result always
     * becomes the selection, even when it is null. An EDIT result becomes the selection only if it
     * is non-null and marked default shipping; with a null type, as at startup, the selection is
     * unchanged.
     */
    private void setData(MoviShippingInfo returnMoviShippingInfo, CreateShippingAddressActivity.Type type) {
        if (type == CreateShippingAddressActivity.Type.CREATE ||
                (type == CreateShippingAddressActivity.Type.EDIT && returnMoviShippingInfo != null && returnMoviShippingInfo.isDefaultShipping())){
            selectedMoviShippingInfo = returnMoviShippingInfo;
        }
        shippingAddressAdapter = new ShippingAddressAdapter(this, moviShippingInfos,
                selectedMoviShippingInfo, shippingAddressAdapterListener);
        rvShippingAddress.setAdapter(shippingAddressAdapter);
    }

    private void getListAddressCustomer(MoviShippingInfo moviShippingInfo, CreateShippingAddressActivity.Type type) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayOrderService.getInstance().getListAddressCustomer(new Callback<ListAddressCustomerResponse>() {
            @Override
            public void onSuccess(ListAddressCustomerResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // A null list leaves the previous list and adapter in place, and the returned
                // address and type are then dropped.
                if (result.getList() != null){
                    moviShippingInfos = result.getList();
                    setData(moviShippingInfo, type);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * isDirect marks a pending user action: on success the create screen opens, and on failure the
     * error is shown. Without it the call only caches provinces.
     */
    private void getListCountry(boolean isDirect, MoviShippingInfo moviShippingInfo, CreateShippingAddressActivity.Type type) {
        MobileGatewayOrderService.getInstance().getListCountry(new Callback<ListCountryResponse>() {
            @Override
            public void onSuccess(ListCountryResponse result) {
                if (result.getListCountry() != null){
                    provinces = result.getListCountry();
                    if (isDirect){
                        directToCreateShippingAddress(moviShippingInfo, type);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                if (isDirect){
                    AppUtils.showErrorMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * The loading dialog opened here stays up through calculateOrder and is hidden in every
     * terminal branch of either callback.
     */
    private void checkCustomerAddress(MoviShippingInfo moviShippingInfo) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayOrderService.getInstance().checkCustomerAddress(moviShippingInfo.getCity(), new Callback<MoviCenterAddressId>() {
            @Override
            public void onSuccess(MoviCenterAddressId result) {
                // A null or empty address id means no service center covers this city, so the flow
                // stops with an error.
                if (result.getAddressId() != null && !result.getAddressId().isEmpty()){
                    moviCenterAddressId = result;
                    calculateOrder(result, moviShippingInfo);
                }else {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(getString(R.string.error_not_exist_movi_center));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * Uses the month of the product's first installment and sends the customer id, the chosen
     * shipping address id and the service center address id. The remaining arguments are fixed
     * values.
     */
    private void calculateOrder(MoviCenterAddressId moviCenterAddressId, MoviShippingInfo moviShippingInfo) {
        MobileGatewayOrderService.getInstance().calculateCDOrder(optionValues,
                0L, String.valueOf(product.getInstallments().get(0).getMonth()), 0, "", account.getCustomerId(),1, false,
                moviShippingInfo.getAddressId(), moviCenterAddressId.getAddressId() , 2, String.valueOf(product.getId()), "", "",
                "", "", 0L, null, new Callback<MoviOrderSummary>() {
            @Override
            public void onSuccess(MoviOrderSummary result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                directToOrderInformation(moviCenterAddressId.getAddressId(), result);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * The request code 93 is matched in onActivityResult; a null address is sent when creating a
     * new one.
     */
    private void directToCreateShippingAddress(MoviShippingInfo moviShippingInfo, CreateShippingAddressActivity.Type type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", type);
        bundle.putSerializable("MOVIShippingInfo", moviShippingInfo);
        bundle.putSerializable("Selected", (Serializable) provinces);

        MOVIMemberApp.getInstance().startActivityForResult(
                CreateShippingAddressActivity.class,
                bundle,
                93
        );
    }

    /**
     * Returns the service center id, the order summary and the selected address under the keys the
     * caller reads.
     */
    private void directToOrderInformation(String addressId, MoviOrderSummary moviOrderSummary) {
        Intent intent = new Intent();
        intent.putExtra("MOVICenterAddressId", addressId);
        intent.putExtra("MOVIOderSummary", moviOrderSummary);
        intent.putExtra("MOVIShippingInfo", selectedMoviShippingInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Back also returns RESULT_OK, marked with "Cancel" true rather than RESULT_CANCELED, so
        // the caller must check that flag.
        if (v == ivBack){
            Intent intent = new Intent();
            intent.putExtra("Cancel", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if (v == bvAddNewAddress){
            if (provinces == null){
                getListCountry(true, null, CreateShippingAddressActivity.Type.CREATE);
            }else {
                directToCreateShippingAddress(null, CreateShippingAddressActivity.Type.CREATE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request 93 reload. The returned address and type travel through
        // getListAddressCustomer to setData, so the selection is applied after the refreshed list
        // has arrived.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 93){
                getListAddressCustomer((MoviShippingInfo) data.getSerializableExtra("MOVIShippingInfo"),
                        (CreateShippingAddressActivity.Type) data.getSerializableExtra("Type"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate; the casts throw at runtime if the list instances are
        // not Serializable.
        outState.putSerializable("MOVIShippingInfoList", (Serializable) moviShippingInfos);
        outState.putSerializable("MOVIShippingInfo", selectedMoviShippingInfo);
        outState.putSerializable("productionOption", (Serializable) optionValues);
        outState.putSerializable("Product", product);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        // Fixed name identifying this screen to BaseActivity.
        return "DeliveryToHomeScreen";
    }
}
