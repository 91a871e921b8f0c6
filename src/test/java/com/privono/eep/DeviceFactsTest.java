/*
 * Checks the device facts sent to JS as events. deviceType reads 3 for HUAWEI, 2 for Xiaomi and 4
 * for another maker. deviceToken carries the Huawei push token for HUAWEI and the Xiaomi
 * registration id for the other maker. It also checks the map app id event, the Android version
 * event, and the record-audio permission event before and after a grant. getUMSSysInfo answers
 * null unless the maker is UMS.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void deviceFactsReachJs() throws Exception {
        // Set before start. The later changes show that the maker is read again on each call.
        ShadowBuild.setManufacturer("HUAWEI");
        Bridge js = new Bridge(null);
        js.start(null);
        js.call("UtilsModule.getDeviceType");
        assertEquals("{\"deviceType\":\"3\"}", js.awaitEvent("deviceType", 2000));
        js.call("UtilsModule.getDeviceToken");
        String token = new JSONObject(js.awaitEvent("deviceToken", 2000)).getString("deviceToken");
        assertEquals(HuaweiPushReceiver.mToken, token);
        assertFalse(token.isEmpty());
        ShadowBuild.setManufacturer("Xiaomi");
        js.call("UtilsModule.getDeviceType");
        assertEquals("{\"deviceType\":\"2\"}", js.awaitEvent("deviceType", 2000));
        ShadowBuild.setManufacturer("robolectric");
        js.call("UtilsModule.getDeviceType");
        assertEquals("{\"deviceType\":\"4\"}", js.awaitEvent("deviceType", 2000));
        // For a maker that is neither Huawei nor Xiaomi, the token comes from the Xiaomi receiver.
        js.call("UtilsModule.getDeviceToken");
        assertEquals(XiaoMiMessageReceiver.mRegId, new JSONObject(js.awaitEvent("deviceToken", 2000)).getString("deviceToken"));
        assertFalse(XiaoMiMessageReceiver.mRegId.isEmpty());

        js.call("UtilsModule.getGaoDeAppId");
        assertEquals("{\"gaoDeAppId\":\"amap0000000001\"}", js.awaitEvent("onGetGaoDeAppId", 2000));
        js.call("IMModule.getAndroidVersion");
        // The version is the SDK level Robolectric runs, 35. It sits as a JSON string nested
        // inside data, hence the double escaping.
        assertEquals("{\"data\":\"{\\\"deviceVersion\\\":35}\"}", js.awaitEvent("GetAndroidVersionEvent", 2000));
        js.call("IMModule.checkRecordAudioPermission");
        assertEquals("{\"data\":\"{\\\"permission\\\":false,\\\"deviceVersion\\\":35}\"}",
                js.awaitEvent("CheckRecordAudioPermissionEvent", 2000));
        // Granted only now, so the earlier check reported false.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        js.call("IMModule.checkRecordAudioPermission");
        assertTrue(js.awaitEvent("CheckRecordAudioPermissionEvent", 2000).contains("permission\\\":true"));

        // The literal text null while the maker is not UMS.
        assertEquals("null", js.call("UtilsModule.getUMSSysInfo").await(1000));
        ShadowBuild.setManufacturer("UMS");
        assertEquals("UMS", new JSONObject(js.call("UtilsModule.getUMSSysInfo").await(1000)).getString("manufacturer"));
    }
}
