/*
 * Lists care centers in a RecyclerView, filtered by a free-delivery switch and a search box, and
 * passes the tapped center to the host ICareCenterActivity's actionCalculate. initViews binds the
 * views and then setData builds a new adapter from the data field; when no list was passed in, it
 * first shows an empty list and then fetches one from MagentoService. Each switch change posts a
 * FreeDeliveryEvent on the default EventBus, so ICareCenterMapFragment applies the same filter,
 * and rebuilds the list; typing only filters the current adapter.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ICareCenterAdapter;
import vn.velvatec.member.events.FreeDeliveryEvent;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.ICareCenterActivity;

public class ICareCenterListFragment extends BaseFragment {
    private List<ICareCenterModel> data;
    private RecyclerView recyclerView;
    private ICareCenterAdapter adapter;
    private EditText editSearch;
    private View layoutFreeDelivery;
    private SwitchCompat switchFreeDelivery;
    private ICareCenterModel selected;

    public static ICareCenterListFragment newInstance(List<ICareCenterModel> data, ICareCenterModel selected) {
        ICareCenterListFragment fragment = new ICareCenterListFragment();
        fragment.data = data;
        fragment.selected = selected;

        return fragment;
    }

    @Override
    protected void initViews() {

        findViews();
        // Whether data was missing is kept before it is replaced with an empty list, so the first
        // setData has a list to iterate and the server load starts only in that case.
        boolean missingData = data == null;
        if (missingData) {
            data = new ArrayList<>();
        }
        setData();
        if (missingData) {
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    private void setData() {
        // Rebuilt from the full data on every call, so a switch change or new server result always
        // filters from scratch; data itself is not altered.
        List<ICareCenterModel> finalList = new ArrayList<>();
        if (switchFreeDelivery.isChecked()) {
            for (ICareCenterModel iCareCenterModel : data) {
                if (iCareCenterModel.isFreeFactoryDelivery()) {
                    finalList.add(iCareCenterModel);
                }
            }
        } else {
            finalList.addAll(data);
        }


        // Move centers of the user's own organization to the top
        for (int i = 0; i < finalList.size(); i++) {
            ICareCenterModel careCenterModel = finalList.get(i);
            // When the app reports a new ICM, every center is skipped and the filtered order is
            // kept.
            if (MOVIMemberApp.getInstance().getIsNewIcm()) {
                continue;
            }
            if (careCenterModel.getOrganizationId() == MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId()) {
                // Removing at i and inserting at 0 shifts the earlier items up by one, so index
                // i+1 still holds the next unchecked item; matches end in reverse order, e.g. [A
                // own, B, C own] becomes [C, A, B].
                finalList.remove(i);
                finalList.add(0, careCenterModel);
            }
        }


        // A fresh adapter is made each time, so the selected center and the current search text
        // must be applied again, which the next two calls do.
        adapter = new ICareCenterAdapter(getContext(), finalList);
        adapter.setSelected(selected);
        adapter.filter(editSearch.getText().toString());
        adapter.setOnItemSelectedListener(iCareCenterModel -> {
            if (getActivity() instanceof ICareCenterActivity) {
                ((ICareCenterActivity) getActivity()).actionCalculate(iCareCenterModel);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_icare_center_list;
    }

    @Override
    public String getTitle() {
        return "List";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRefresh() {
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        editSearch = findViewById(R.id.edit_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.d_8)));

        layoutFreeDelivery = findViewById(R.id.layout_free_delivery);
        switchFreeDelivery = findViewById(R.id.switch_free_delivery);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters whichever adapter the latest setData installed.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        switchFreeDelivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EventBus.getDefault().post(new FreeDeliveryEvent(isChecked));
            setData();
        });
        layoutFreeDelivery.setOnClickListener(this);
    }

    /**
     * The mode picks which loading UI is shown and how the result or error is reported; any other
     * mode loads with no UI feedback.
     */
    protected void loadDataFromServer(final LoadingMode loadingMode) {
        switch (loadingMode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
            default:
                break;
        }
        MagentoService.getInstance().getListICareCenter(new Callback<List<ICareCenterModel>>() {
            @Override
            public void onSuccess(List<ICareCenterModel> result) {
                switch (loadingMode) {
                    case FIRST_LOAD:
                        showContent();
                        break;
                    case REFRESH:
                        hideRefresh();
                        break;
                    default:
                        break;
                }

                // The result replaces data wholesale, and setData applies the switch filter,
                // ordering and search to it again.
                data = result;
                setData();
            }

            @Override
            public void onFailed(Throwable ex) {
                switch (loadingMode) {
                    case FIRST_LOAD:
                        // A first-load failure shows an error with a retry that starts another
                        // FIRST_LOAD; a refresh failure hides the spinner and shows the message in
                        // a snackbar instead.
                        showError(ex.getMessage(), getString(R.string.retry), v -> loadDataFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        hideRefresh();
                        MOVIMemberApp.getInstance().showSnackBarMessage(ex.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == layoutFreeDelivery) {
            // Toggling fires the switch's change listener, so tapping the row filters the same way
            // as tapping the switch.
            switchFreeDelivery.toggle();
        } else {
            super.onClick(v);
        }
    }
}
