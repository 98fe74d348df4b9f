/*
 * Displays a RegisterProduct passed in through the fragment arguments: a horizontal row of product
 * tiles, a processing-time line and a vertical list of required information. newInstance stores
 * the object under the "RegisterProduct" key. onCreateView fills the views only when the base
 * class has no root yet. It runs findViews before setData, because setData attaches adapters to
 * the RecyclerViews that findViews looks up. In setData, service codes are mapped to icon and
 * label pairs, and null entries are removed from the required-info list before it reaches its
 * adapter.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.RegisterProductAdapter;
import vn.velvatec.member.adapters.RequiredInfoAdapter;
import vn.velvatec.member.models.RegisterProductItem;
import vn.velvatec.member.models.mobilegateway.RegisterProduct;
import vn.velvatec.member.models.mobilegateway.RequiredInfo;

public class RegisterProductFragment extends BaseFragment {
    private RegisterProductAdapter registerProductAdapter;
    private RequiredInfoAdapter formItemAdapter;
    private RegisterProduct registerProduct;

    private RecyclerView rvRegisterProductItem;
    private TextView tvProcessingFormTime;
    private RecyclerView rvFormItem;

    /**
     * The object is stored as a Serializable in the arguments bundle, so it is available again
     * when the system re-creates the fragment; the key must match the one setData reads.
     */
    public static RegisterProductFragment newInstance(RegisterProduct registerProduct) {
        Bundle args = new Bundle();
        args.putSerializable("RegisterProduct", registerProduct);
        RegisterProductFragment fragment = new RegisterProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_register_product, container, false);

            findViews();

            setData();
        }

        return root;
    }

    /**
     * Empty override: nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void findViews() {
        rvRegisterProductItem = findViewById(R.id.rv_register_product_item);
        tvProcessingFormTime = findViewById(R.id.tv_processing_form_time);
        rvFormItem = findViewById(R.id.rv_form_item);

        // Product tiles scroll sideways, while required-info rows stack vertically.
        rvRegisterProductItem.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvFormItem.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    private void setData() {
        // Without arguments nothing is filled in: neither list gets an adapter, and the time text
        // keeps its layout value.
        if (getArguments() == null) {
            return;
        }

        // The lines below call methods on this object directly, so the arguments must hold a
        // non-null value under the same key that newInstance used.
        registerProduct = (RegisterProduct) getArguments().getSerializable("RegisterProduct");

        List<RegisterProductItem> registerProductItems = new ArrayList<>();

        List<String> services = registerProduct.getServices();

        // A null services list produces an empty tile row rather than a missing adapter.
        if (services != null) {
            for (String service : services) {
                // Each known code adds one tile in list order, unknown codes add nothing, and a
                // repeated code adds a repeated tile. For example, ["CASH", "XYZ", "BNBL"] gives
                // two tiles: cash advance, then buy now pay later.
                switch (service) {
                    case "BNBL":
                        registerProductItems.add(new RegisterProductItem(R.drawable.ic_buy_now_pay_later_product, getString(R.string.buy_now_pay_later)));
                        break;
                    case "CASH":
                        registerProductItems.add(new RegisterProductItem(R.drawable.ic_cash_advance_product, getString(R.string.cash_advance_product)));
                        break;
                    case "FNBL":
                        registerProductItems.add(new RegisterProductItem(R.drawable.ic_flight_now_pay_later_product, getString(R.string.flight_now_pay_later)));
                        break;
                }
            }
        }

        registerProductAdapter = new RegisterProductAdapter(getContext(), registerProductItems);
        rvRegisterProductItem.setAdapter(registerProductAdapter);

        String processTimeAt = registerProduct.getProcessTAT();

        // The processing time value is passed as the format argument of the processing_form_time
        // string resource.
        tvProcessingFormTime.setText(getString(R.string.processing_form_time, processTimeAt));

        List<RequiredInfo> requiredInfos = registerProduct.getRequiredInfo();
        List<RequiredInfo> temp = new ArrayList<>();

        // A null list and null entries both just reduce the number of rows; for example, [a, null,
        // b] reaches the adapter as [a, b], so the adapter never receives a null item.
        if (requiredInfos != null) {
            for (RequiredInfo requiredInfo : requiredInfos) {
                if (requiredInfo != null) {
                    temp.add(requiredInfo);
                }
            }
        }

        formItemAdapter = new RequiredInfoAdapter(getContext(), temp);

        rvFormItem.setAdapter(formItemAdapter);
    }
}
