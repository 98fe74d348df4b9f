/*
 * Drives the iCare centre screen under Robolectric in two modes. In picker mode the screen is
 * checked for picking from the list, searching, and surviving a recreate. Opened from an order,
 * the screen's map is checked by picking a centre's info window. For the map case, the Google Maps
 * delegates are dynamic proxies all answered by one MapEdge handler, which records the markers,
 * tags and listeners the fragment sets. The flow is: mapTab finds the attached map fragment,
 * MapEdge.ready hands it a map built on those proxies, and tapInfoWindow calls the listener the
 * fragment registered with a marker proxy. The activity's result intent is then read.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.ICareCenterMapFragment;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.UserModel;

@RunWith(RobolectricTestRunner.class)
public class ICareCenterActivityTest {

    /**
     * In picker mode ("Picker" set to true), tapping a row ends the screen with the chosen centre
     * in the result intent under "IcareCenter". The backend offers three centres, and Ba Dinh
     * carries address id 503.
     */
    @Test
    public void pickingACentreFromTheListReturnsIt() {
        PromotionsActivityTest.iCareMemberSignedIn();
        ICareCenterActivity activity = Robolectric.buildActivity(ICareCenterActivity.class,
                new Intent().putExtra("Picker", true)).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager gets its adapter after setup returns, so the test polls for it. The list view
        // only exists once the pager has built the list tab, so the second wait checks for the
        // view before it checks the view's adapter.
        LocalBackend.waitUntil(() -> pager.getAdapter() != null);
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // getCount is the app adapter's own count of rows, here one per centre.
        assertEquals(3, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());

        View centre = MoviOrderInformationActivityTest.find(list, "MOVI Center Ba Dinh");
        assertNotNull("the Ba Dinh centre is listed", centre);
        centre.performClick();

        // The result intent is read straight after the click with no wait, so the pick has to set
        // the result synchronously.
        ICareCenterModel picked = (ICareCenterModel) shadowOf(activity).getResultIntent().getSerializableExtra("IcareCenter");
        assertEquals(503, picked.getAddressId());
    }

    /** The member searches the list for a centre by its name as the list shows it, capitals and all. */
    @Test
    public void searchingACentreByItsShownNameFindsIt() {
        // Same setup as the list pick, but without the pager wait. The count is asserted right
        // after setText with no idling, so typing into edit_search must filter the adapter
        // synchronously. Of the three centres, only Ba Dinh is left.
        PromotionsActivityTest.iCareMemberSignedIn();
        ICareCenterActivity activity = Robolectric.buildActivity(ICareCenterActivity.class,
                new Intent().putExtra("Picker", true)).setup().visible().get();
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        ((android.widget.EditText) activity.findViewById(R.id.edit_search)).setText("Ba Dinh");

        assertEquals(1, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
        assertNotNull(MoviOrderInformationActivityTest.find(list, "MOVI Center Ba Dinh"));
    }

    @Test
    public void theCentreTabsStillWorkAfterTheScreenTurns() {
        // No assertion follows. The test passes as long as recreating the activity, reloading the
        // list and swiping to the map tab throw nothing during the waits and the 200 ms of idling.
        PromotionsActivityTest.iCareMemberSignedIn();
        ActivityController<ICareCenterActivity> screen = Robolectric.buildActivity(ICareCenterActivity.class,
                new Intent().putExtra("Picker", true)).setup().visible();
        LocalBackend.waitUntil(() -> ((ViewPager) screen.get().findViewById(R.id.view_pager)).getAdapter() != null);

        // Turning the phone rebuilds the screen, and the list tab comes back from the saved state.
        ICareCenterActivity activity = screen.recreate().get();
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // After the recreate, the list tab's adapter can exist before its rows are loaded again,
        // so the wait is for the full count of three rather than for the adapter alone.
        LocalBackend.waitUntil(() -> ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount() == 3);
        // The map tab checks for location services when it is swiped to.
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        LocalBackend.idleFor(200);
    }

    @Test
    public void pickingACentreOnTheMapReturnsThePricedOrder() throws Exception {
        // Without "Picker", the screen is opened for an order. The customer, the product and a
        // saving amount of 0 go in as extras, and the result must carry both the centre and an
        // OrderSummary.
        UserModel customer = ShopOrders.member(true);
        // The device knows where it is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.03);
        here.setLongitude(105.85);
        // The simulated fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Intent intent = new Intent().putExtra("SavingAmount", 0d).putExtra("Product", ShopOrders.phone()).putExtra("Customer", customer);
        ICareCenterActivity activity = Robolectric.buildActivity(ICareCenterActivity.class, intent).setup().visible().get();
        // The map fragment is attached asynchronously, so mapTab is polled until it returns an
        // attached fragment.
        LocalBackend.waitUntil(() -> mapTab(activity) != null);
        MapEdge map = MapEdge.ready(mapTab(activity));
        // Four markers are awaited: one per centre (three) plus the member's own position, which
        // relies on the granted permissions and the simulated location above.
        LocalBackend.waitUntil(() -> map.markers.size() == 4);

        // A marker for each centre, and one for where the member is.
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map.markers.values()) {
            titles.add(marker.getTitle());
        }
        // The collected titles serve as the failure message, so a mismatch shows every title that
        // was drawn.
        assertTrue(titles.toString(), titles.contains("MOVI Center Ba Dinh") && titles.contains(activity.getString(R.string.current_location)));
        map.tapInfoWindow("MOVI Center Ba Dinh");

        // Picking on the map ends the screen from the listener, so the result is read only once
        // the activity is finishing.
        LocalBackend.waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(503, ((ICareCenterModel) result.getSerializableExtra("IcareCenter")).getAddressId());
        // The grand total has to be exactly 3990000 (delta 0) for this product with no saving.
        assertEquals(3990000, ((OrderSummary) result.getSerializableExtra("OrderSummary")).getGrandTotal(), 0);
    }

    /**
     * Returns the first ICareCenterMapFragment in the fragment manager that has a context,
     * otherwise null. The null result lets it serve directly as a polling condition.
     */
    private static ICareCenterMapFragment mapTab(ICareCenterActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ICareCenterMapFragment && fragment.getContext() != null) {
                return (ICareCenterMapFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Google Maps is not rebuilt: the map at the device edge keeps the markers the app draws and
     * the listeners it sets, and taps a marker's info window as the member does.
     */
    private static final class MapEdge implements InvocationHandler {
        /**
         * Maps each marker proxy returned by addMarker to its options. Proxies hash by identity,
         * so every added marker is its own key.
         */
        final Map<Object, MarkerOptions> markers = new HashMap<>();
        /**
         * Maps a marker proxy to the wrapper last set on it as its tag.
         */
        final Map<Object, IObjectWrapper> tags = new HashMap<>();
        /**
         * Maps a setter's name, such as "setOnInfoWindowClickListener", to its listener. A later
         * call to the same setter replaces the earlier listener.
         */
        final Map<String, Object> listeners = new HashMap<>();

        /**
         * The factories get their proxies before onMapReady runs, so any factory calls the
         * fragment makes from there reach this same handler. The returned edge is the record the
         * test reads afterwards.
         */
        static MapEdge ready(ICareCenterMapFragment fragment) {
            MapEdge edge = new MapEdge();
            BitmapDescriptorFactory.zza(edge.remote(com.google.android.gms.internal.maps.zzi.class));
            CameraUpdateFactory.zza(edge.remote(ICameraUpdateFactoryDelegate.class));
            fragment.onMapReady(new GoogleMap(edge.remote(IGoogleMapDelegate.class)));
            return edge;
        }

        <T> T remote(Class<T> type) {
            // Builds a new proxy on each call. It implements only the given interface, is answered
            // by this handler, and is checked against the type by cast.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are answered here because proxies serve as HashMap keys. equals is
            // identity and hashCode is the identity hash, so two markers never collide; toString
            // returns "map".
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map";
            }
            Class<?> type = method.getReturnType();
            // clear forgets the markers only; tags and listeners are kept.
            if (method.getName().equals("clear")) {
                markers.clear();
            } else if (method.getName().equals("addMarker")) {
                // The marker is a fresh proxy of whatever type addMarker declares. Its options are
                // stored against it, and the proxy is returned to the caller.
                Object marker = remote(type);
                markers.put(marker, (MarkerOptions) args[0]);
                return marker;
            } else if (method.getName().startsWith("setOn") && args != null) {
                // Setters called without arguments are not recorded.
                listeners.put(method.getName(), args[0]);
            } else if (type == IObjectWrapper.class) {
                // A marker's tag, or what a factory makes.
                return args == null ? tags.get(proxy) : ObjectWrapper.wrap(args[0]);
            } else if (type == void.class && args != null && args.length == 1 && args[0] instanceof IObjectWrapper) {
                // A one-argument void call with a wrapper is kept as a tag on the proxy the call
                // was made on. A later lookup with no arguments on the same proxy returns it.
                tags.put(proxy, (IObjectWrapper) args[0]);
            } else if (type == boolean.class) {
                // Primitive returns get zero values, because a null returned for a primitive
                // return type makes the proxied call throw on unboxing.
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == float.class) {
                return 0f;
            }
            // Every other call returns null, including the marker calls not matched above.
            return null;
        }

        void tapInfoWindow(String title) throws Exception {
            // This is the info-window listener the fragment registered on the map proxy.
            Object listener = listeners.get("setOnInfoWindowClickListener");
            for (Map.Entry<Object, MarkerOptions> marker : markers.entrySet()) {
                if (title.equals(marker.getValue().getTitle())) {
                    // Searches the listener's class, its superclasses, and the interfaces each
                    // declares directly. The target is a method of an IInterface-derived interface
                    // taking one parameter that the marker proxy fits. That method is called with
                    // the marker, and only the first match is tapped.
                    for (Class<?> owner = listener.getClass(); owner != null; owner = owner.getSuperclass()) {
                        for (Class<?> type : owner.getInterfaces()) {
                            for (Method tap : type.getDeclaredMethods()) {
                                if (IInterface.class.isAssignableFrom(type) && tap.getParameterCount() == 1
                                        && tap.getParameterTypes()[0].isInstance(marker.getKey())) {
                                    tap.invoke(listener, marker.getKey());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no marker has the title, or no fitting method was found for a marker
            // that has it.
            throw new AssertionError("no info window of " + title);
        }
    }
}
