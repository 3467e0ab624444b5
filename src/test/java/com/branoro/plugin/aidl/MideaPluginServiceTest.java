/*
 * Binds MideaPluginService_ by action name, the way a native module would, and calls each of its
 * AIDL interfaces. remote() wraps the binder in a dynamic proxy whose queryLocalInterface returns
 * null. Stub.asInterface then builds the generated Proxy, so every call and callback is marshalled
 * through Parcels as it would be between processes. The DeviceGeocoder shadow replaces Geocoder
 * with the static PLACES list, which the map test fills before use. Before each test, alice is
 * signed in directly through StartScreens.
 */
package com.branoro.plugin.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.activity.StartScreens;
import com.branoro.plugin.MideaPluginService_;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A native module binds the plug-in service with an action of the app's package and calls the
 * app's user, common, map and barcode services over AIDL, from its own process (the Proxy side).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MideaPluginServiceTest.DeviceGeocoder.class)
public class MideaPluginServiceTest {

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
    }

    @After
    public void stop() {
        screens.stop();
    }

    /** The service the manifest names for the action, bound; its binder as another process sees it. */
    private IBinder bind(String name) {
        // The action is the package name, a dot and the service name, and it is limited to this
        // package.
        Intent intent = new Intent(app.getPackageName() + "." + name).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        // Confirms that the manifest maps this action to MideaPluginService_ before the test
        // builds the service by hand.
        assertEquals(MideaPluginService_.class.getName(), info.serviceInfo.name);
        // Creates the service directly and hands onBind the same intent; the binder it returns
        // depends on the action, as the unknown-action test shows.
        IBinder binder = Robolectric.buildService(MideaPluginService_.class, intent).create().get().onBind(intent);
        return remote(binder);
    }

    /** A binder whose local interface is hidden, so that calls go through the Proxy and parcels. */
    static IBinder remote(IBinder binder) {
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
    }

    @Test
    public void userServiceAnswersTheSignedInUserAndOpensScreens() throws Exception {
        IMideaUser user = IMideaUser.Stub.asInterface(bind("MideaUser"));
        assertTrue(user.isLogin());
        UserInfo info = user.getUser();
        assertEquals("alice", info.uid);
        assertEquals("alice@example.com", info.mail);
        assertEquals("Alice Chen", info.cn);
        // The session key handed to modules is the one kept in RyConfigBean's configuration.
        assertEquals(RyConfigBean_.getInstance_(app).getConfiguration().getString("user_sessionkey"), info.sessionkey);
        assertFalse(info.sessionkey.isEmpty());

        user.toLogin();
        // Each to... call starts an activity, and nextStarted returns it so its action can be
        // compared.
        assertEquals(IntentBuilder.buildLogin(null, null).getAction(), screens.nextStarted().getAction());
        user.toLogout();
        assertEquals(IntentBuilder.buildSetting().getAction(), screens.nextStarted().getAction());
        user.toContact();
        assertEquals(Intent.ACTION_PICK, screens.nextStarted().getAction());

        LoginBean_.getInstance_(app).doLogout();
        // isLogin follows the sign-out, which completes asynchronously, so the test polls for it.
        assertTrue(screens.idleUntil(() -> !user.isLogin()));
        // After sign-out, getUser still returns a UserInfo, but with a null uid.
        assertNull(user.getUser().uid);
    }

    /** The device's geocoder: the places it knows (the first is the address of any fix). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so its contents are shared by every Geocoder and survive between tests; the map
         * test clears it first.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and returns the first max places; with max 1 the answer is
            // always Midea Tower.
            return PLACES.subList(0, Math.min(max, PLACES.size()));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Answers synchronously with the places whose feature name contains the query, at most
            // max of them. "Midea" matches Tower and Park but not Station.
            listener.onGeocode(PLACES.stream().filter(a -> a.getFeatureName().contains(name)).limit(max).collect(Collectors.toList()));
        }
    }

    private static Address place(String name, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, name + ", Beijiao, Shunde, Foshan");
        a.setAdminArea("Guangdong");
        a.setLocality("Foshan");
        a.setPostalCode("528311");
        a.setSubLocality("Shunde");
        a.setThoroughfare("Beijiao");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    @Test
    public void mapServiceAnswersLocationAndPlacesAndStartsNavigation() throws Exception {
        DeviceGeocoder.PLACES.clear();
        DeviceGeocoder.PLACES.add(place("Midea Tower", 22.9301, 113.2101));
        DeviceGeocoder.PLACES.add(place("Midea Park", 22.9401, 113.2201));
        DeviceGeocoder.PLACES.add(place("Station", 22.9001, 113.2001));
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Enables the network provider so that a location request has a provider to listen to.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        IMideaMap map = IMideaMap.Stub.asInterface(bind("MideaMap"));
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions left uncaught on any thread while getPois runs with no callback
        // registered. The finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            map.getPois("Midea", 10, 0, 22.941, 113.221, "528311"); // answered while no module listens
            // Gives the lookup one second of idling to finish, or to crash.
            screens.idle(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Formatting the list as a string makes any collected exception show up in the failure
        // message.
        assertEquals("[]", crashes.toString());
        final List<LocationInfo> located = new ArrayList<>();
        final List<LocationInfo[]> found = new ArrayList<>();
        IMapCallback callback = new IMapCallback.Stub() {
            @Override
            public void onLocation(LocationInfo info) {
                located.add(info);
            }

            @Override
            public void onPois(LocationInfo[] infos) {
                found.add(infos);
            }
        };
        // The callback is also wrapped by remote(), so onLocation and onPois reach it through
        // Parcels, as they would in a module's process.
        map.registerCallback(IMapCallback.Stub.asInterface(remote(callback.asBinder())));
        final List<LocationInfo> locatedToo = new ArrayList<>(); // a second module's callback
        map.registerCallback(IMapCallback.Stub.asInterface(remote(new IMapCallback.Stub() {
            @Override
            public void onLocation(LocationInfo info) {
                locatedToo.add(info);
            }

            @Override
            public void onPois(LocationInfo[] infos) {
            }
        }.asBinder())));

        map.getLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.93);
        fix.setLongitude(113.21);
        shadowOf(manager).simulateLocation(fix);
        // Both registered callbacks must receive the fix, not only the last one registered.
        assertTrue(screens.idleUntil(() -> !located.isEmpty() && !locatedToo.isEmpty()));
        assertEquals(113.21, located.get(0).longitude, 1e-9);
        // The address comes from the first place the shadow's getFromLocation returns, Midea
        // Tower.
        assertEquals("Midea Tower, Beijiao, Shunde, Foshan", located.get(0).address);
        assertEquals("Foshan", located.get(0).city);

        map.getPois("Midea", 10, 0, 22.941, 113.221, "528311");
        assertTrue(screens.idleUntil(() -> !found.isEmpty()));
        // Two of the three places contain "Midea".
        assertEquals(2, found.get(0).length);
        // Sorted by distance from (22.941, 113.221): Park is off by 0.0009 in both latitude and
        // longitude, Tower by 0.0109, so Park comes first.
        assertEquals("Midea Park", found.get(0)[0].name);
        assertEquals(22.9301, found.get(0)[1].latitude, 1e-9);
        // The street is the place's thoroughfare.
        assertEquals("Beijiao", found.get(0)[1].street);
        // Pages of one place each: the nearest, then the next, cut from one list.
        map.getPois("Midea", 1, 0, 22.941, 113.221, "528311");
        assertTrue(screens.idleUntil(() -> found.size() == 2));
        // Page index 1 with a page size of 1 gives the second-nearest place.
        map.getPois("Midea", 1, 1, 22.941, 113.221, "528311");
        assertTrue(screens.idleUntil(() -> found.size() == 3));
        assertEquals(1, found.get(1).length);
        assertEquals("Midea Park", found.get(1)[0].name);
        assertEquals("Midea Tower", found.get(2)[0].name);

        // Takes longitude first, then latitude, but the URI carries lat before lon and the name
        // URL-encoded, with %20 for the space.
        map.toNav(113.2101, 22.9301, "Midea Tower");
        Intent nav = screens.nextStarted();
        // The navigation intent is aimed at one fixed map app's package.
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("poiname=Midea%20Tower&lat=22.9301&lon=113.2101"));
        // Passes the destination's longitude and latitude, then the origin's, then the
        // destination's name.
        map.toNavWithFrom(113.2101, 22.9301, 113.21, 22.93, "Midea Tower");
        Uri route = screens.nextStarted().getData();
        assertEquals("Midea Tower", route.getQueryParameter("dname"));
        // The origin has no name, so sname is present but empty.
        assertEquals("", route.getQueryParameter("sname"));
    }

    @Test
    public void commonServiceAnswers() throws Exception {
        IMideaCommon common = IMideaCommon.Stub.asInterface(bind("MideaCommon"));
        // Nothing is unread for that module identifier, so the count is 0.
        assertEquals(0, common.getMessageUnread("com.branoro.scanner"));
        assertNull(common.getExtra());
    }

    @Test
    public void barcodeServiceBindsAndUnknownActionBindsNothing() throws Exception {
        // The MideaBarcode action yields a binder for the IMideaBarcode interface.
        assertEquals("com.branoro.plugin.aidl.IMideaBarcode", bind("MideaBarcode").getInterfaceDescriptor());
        Intent other = new Intent(app.getPackageName() + ".MideaOther");
        // An action the service does not know gets no binder.
        assertNull(Robolectric.buildService(MideaPluginService_.class, other).create().get().onBind(other));
    }
}
