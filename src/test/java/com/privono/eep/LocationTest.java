/*
 * Exercises the location permission check, the provider check, fetching a position with reverse
 * geocoding, and the two settings shortcuts. DeviceGeocoder replaces Geocoder for the whole class,
 * so the address is fixed whatever point is looked up. getLocation answers through
 * onReceiveLocation, whose location field is itself a JSON string. It is empty when permission is
 * refused, has code 100 when no fix arrives in time, and has code 0 plus the address fields once a
 * fix exists.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {

    /** The device's geocoding backend: one address for any point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent() report true under the test runner.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("东城区");
            a.setAddressLine(0, "北京市东城区东长安街1号");
            a.setThoroughfare("东长安街");
            a.setSubThoroughfare("1号");
            return Collections.singletonList(a);
        }
    }

    @Test
    public void locationAfterGrantWithAddressEmptyWhenRefused() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // With no permission granted, checkLocation reports false.
        assertEquals("{\"data\":false}", js.call("UtilsModule.checkLocation").await(100));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("{\"result\":false}", js.call("UtilsModule.checkLocationService").await(100));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("{\"result\":true}", js.call("UtilsModule.checkLocationService").await(100));

        js.call("UtilsModule.getLocation");
        ShadowActivity.PermissionsRequest ask = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        // Denying the permission request yields an empty location string, not a coded result.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"location\":\"\"}", js.awaitEvent("onReceiveLocation", 500));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("{\"data\":true}", js.call("UtilsModule.checkLocation").await(100));
        js.call("UtilsModule.getLocation");
        // With no location simulated, advancing the main looper 31 seconds produces code 100, so
        // the request gives up within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(100, new JSONObject(new JSONObject(js.awaitEvent("onReceiveLocation", 500)).getString("location")).getInt("code"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908692);
        fix.setLongitude(116.397477);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to the location manager, so the next getLocation receives it.
        lm.simulateLocation(fix);
        js.call("UtilsModule.getLocation");
        JSONObject got = new JSONObject(new JSONObject(js.awaitEvent("onReceiveLocation", 2000)).getString("location"));
        // The location field is longitude, an underscore, then latitude, as in
        // 116.397477_39.908692. The address fields all come from DeviceGeocoder.
        assertEquals("{\"code\":0,\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"东城区\",\"address\":\"北京市东城区东长安街1号\","
                + "\"location\":\"116.397477_39.908692\",\"street\":\"东长安街\",\"streetNum\":\"1号\"}", got.toString());

        js.call("UtilsModule.openLocationService");
        // openLocationService opens the system location settings, while openLocationLimitSet
        // targets this app through a package: URI.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, screen.getNextStartedActivity().getAction());
        js.call("UtilsModule.openLocationLimitSet");
        assertEquals("package:" + a.getPackageName(), screen.getNextStartedActivity().getDataString());
    }
}
