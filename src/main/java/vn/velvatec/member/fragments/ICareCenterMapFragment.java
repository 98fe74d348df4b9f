/*
 * Shows care centers as markers on a Google map, plus a marker at the user's current position, and
 * passes the center behind a tapped info window to ICareCenterActivity.actionCalculate. onCreate
 * requests the map and registers with EventBus; onMapReady stores the map and draws; a
 * FreeDeliveryEvent from the list fragment clears the map and redraws it with the free-delivery
 * filter. Each draw starts a one-shot SmartLocation fix held in locationControl, which onDestroy
 * stops. checkGPSAvailable, on its own, offers the device location settings when location is off.
 */
package vn.velvatec.member.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.FreeDeliveryEvent;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.ui.ICareCenterActivity;

public class ICareCenterMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private List<ICareCenterModel> data = new ArrayList<>();
    private ICareCenterModel selected;
    /**
     * Starts false, so all centers are drawn until a FreeDeliveryEvent says otherwise.
     */
    private boolean isFreeDelivery;
    /**
     * Holds the pending location request so a later draw or onDestroy can stop it.
     */
    private SmartLocation.LocationControl locationControl;

    public static ICareCenterMapFragment newInstance(List<ICareCenterModel> data, ICareCenterModel selected) {
        ICareCenterMapFragment fragment = new ICareCenterMapFragment();
        fragment.data = data;
        fragment.selected = selected;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map arrives later through onMapReady, so googleMap stays null until then and nothing
        // is drawn before it.
        getMapAsync(this);
        // Registered here and unregistered in onDestroy, so filter events are received for the
        // whole life of the fragment, even before the map exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationControl != null) {
            locationControl.stop();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreeDeliveryEvent(FreeDeliveryEvent event) {
        isFreeDelivery = event.isFreeDelivery();
        if (googleMap == null) {
            return;
        }
        // Before onMapReady the filter is only kept; onMapReady draws with it. Clearing also
        // removes the current-location marker, which setData adds back once a new fix arrives.
        googleMap.clear();
        setData();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // setData tags each center marker with its model; the current-location marker has
                // no tag, so its info window click is ignored.
                ICareCenterModel careCenterModel = (ICareCenterModel) marker.getTag();
                if (careCenterModel == null)
                    return;

                if (getActivity() instanceof ICareCenterActivity) {
                    ((ICareCenterActivity) getActivity()).actionCalculate(careCenterModel);
                }
            }
        });
        setData();
    }

    private void setData() {
        // The fix is a single asynchronous update, so the location marker and camera move may come
        // after the center markers are drawn. A fix still pending from an earlier call is stopped.
        if (locationControl != null) {
            locationControl.stop();
        }
        locationControl = SmartLocation
                .with(getContext())
                .location();
        locationControl
                .oneFix()
                .config(LocationParams.NAVIGATION)
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_black_24dp))
                                .anchor(0.5f, 0.5f)
                                .title(MOVIMemberApp.getInstance().getString(R.string.current_location)));
                        // Zoom level 12 centers the camera on the user, not on the center markers.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    }
                });

        List<ICareCenterModel> finalList = new ArrayList<>();
        if (isFreeDelivery) {
            for (ICareCenterModel iCareCenterModel : data) {
                if (iCareCenterModel.isFreeFactoryDelivery()) {
                    finalList.add(iCareCenterModel);
                }
            }
        } else {
            finalList.addAll(data);
        }
        for (ICareCenterModel model : finalList) {
            // A coordinate of exactly 0 on either axis is treated as no position, so that center
            // gets no marker.
            if (model.getLat() == 0 || model.getLng() == 0) {
                continue;
            }
            LatLng latLng = new LatLng(model.getLat(), model.getLng());

            // The selected center is shown in red, all others in green
            Marker marker = googleMap.
                    addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(selected == null ? BitmapDescriptorFactory.HUE_GREEN : model.getAddressId() == selected.getAddressId() ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_GREEN))
                            .title(model.getFullName()));
            // The tag links the marker back to its model for the info window click handler.
            marker.setTag(model);
        }
    }

    public void checkGPSAvailable() {
        // Called on the pager's own instance, which after a restore is not the attached one and has
        // no context, so the app context is used.
        SmartLocation.LocationControl control = SmartLocation.with(MOVIMemberApp.getInstance()).location();
        // The dialog appears when location services are off or no provider is available; otherwise
        // nothing happens.
        if (!control.state().locationServicesEnabled() || !control.state().isAnyProviderAvailable()) {
            MOVIMemberApp.getInstance().showConfirmDialog(MOVIMemberApp.getInstance().getString(R.string.gps_not_available), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming opens the system location settings from the app's current
                    // activity.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    MOVIMemberApp.getInstance().getCurrentActivity().startActivity(intent);
                }
            });
        }
    }

}
