/*
 * Checks which map apps are offered and the route intent built for each of them. queryMapList
 * lists whichever of three map packages are installed. openMap takes a JSON string with dlat,
 * dlon, dname and type: types 0, 1 and 2 each pick one app and build its own URI, and type 3 or a
 * missing dname starts nothing. The shared JSONObject to is changed in place between calls, so
 * each call sees the earlier fields plus the new type.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    public void mapListFollowsInstalledAppsAndOpenMapStartsEachApp() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        // With no map package installed, the list is empty.
        assertEquals("{\"result\":[]}", js.call("UtilsModule.queryMapList").await(100));
        for (String p : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = p;
            shadowOf(a.getPackageManager()).installPackage(pi);
        }
        // The list does not follow install order: the third package installed comes first, then
        // the second, then the first.
        assertEquals("{\"result\":[\"TencentMap\",\"BaiduMap\",\"GaodeMap\"]}", js.call("UtilsModule.queryMapList").await(100));

        JSONObject to = new JSONObject().put("dlat", 39.908692).put("dlon", 116.397477).put("dname", "天安门");
        // The JSONArray's string form is the call's argument list, holding the destination as one
        // string element.
        js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", 0).toString()));
        // peek reads the data without consuming the intent, so the next get still returns it for
        // the package check.
        Uri gaode = screen.peekNextStartedActivity().getData();
        assertEquals("com.autonavi.minimap", screen.getNextStartedActivity().getPackage());
        assertEquals("androidamap://route", gaode.getScheme() + "://" + gaode.getHost());
        // Type 0 passes latitude, longitude and name as separate query parameters, unchanged.
        assertEquals("39.908692,116.397477,天安门", gaode.getQueryParameter("dlat") + "," + gaode.getQueryParameter("dlon") + "," + gaode.getQueryParameter("dname"));

        js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", 1).toString()));
        Uri tencent = screen.getNextStartedActivity().getData();
        // Type 1 puts the name in to and "lat,lon" in tocoord.
        assertEquals("qqmap://routeplan", tencent.getScheme() + ":/" + tencent.getPath());
        assertEquals("天安门 39.908692,116.397477", tencent.getQueryParameter("to") + " " + tencent.getQueryParameter("tocoord"));

        js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", 2).toString()));
        Uri baidu = screen.getNextStartedActivity().getData();
        assertEquals("baidumap", baidu.getScheme());
        // Type 2 packs everything into one destination value, name:<name>|latlng:<lat>,<lon>, and
        // splitting on "|latlng:" or "," yields the three parts.
        String[] dest = baidu.getQueryParameter("destination").split("\\|latlng:|,");
        assertEquals("name:天安门", dest[0]);
        // Type 2 coordinates are shifted from the input, here by about 0.0063 in latitude and
        // 0.0064 in longitude, so they are compared within 5e-4 instead of exactly.
        assertEquals(39.9150, Double.parseDouble(dest[1]), 5e-4);
        assertEquals(116.4039, Double.parseDouble(dest[2]), 5e-4);

        to.remove("dname");
        js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", 0).toString()));
        js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", 3).put("dname", "x").toString()));
        assertNull(screen.getNextStartedActivity());

        // a name with '&' and '#' reaches each map app whole, the coordinates after it kept
        to.put("dname", "Tom & Jerry #2");
        String[] got = new String[3];
        for (int type = 0; type < 3; type++) {
            js.call("UtilsModule.openMap " + new JSONArray().put(to.put("type", type).toString()));
            Uri map = screen.getNextStartedActivity().getData();
            // Reads the name parameter and a second one for each type: dev for types 0 and 2,
            // tocoord for type 1.
            got[type] = map.getQueryParameter(type == 0 ? "dname" : type == 1 ? "to" : "destination") + " " + map.getQueryParameter(type == 1 ? "tocoord" : "dev");
        }
        // dev comes back as "0" for type 0.
        assertEquals("Tom & Jerry #2 0", got[0]);
        assertEquals("Tom & Jerry #2 39.908692,116.397477", got[1]);
        assertTrue(got[2].startsWith("name:Tom & Jerry #2|latlng:"));
    }
}
