/*
 * Checks the stored notification payload. A tap broadcast stores its pushMsg, getNotificationData
 * returns it once and then empty, and clearNotificationData drops it unread. A screen-on broadcast
 * is forwarded as screenOnEvent.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {
    @Test
    public void readOnceClearAndScreenOn() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("{\"result\":\"\"}", js.call("UtilsModule.getNotificationData").await(500));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", "{\"page\":\"order\"}"));
        // idle lets the tap broadcast be handled before the payload is read.
        js.idle(50);
        assertEquals("{\"result\":\"{\\\"page\\\":\\\"order\\\"}\"}", js.call("UtilsModule.getNotificationData").await(500));
        // The first read consumed the payload, so the second returns an empty string.
        assertEquals("{\"result\":\"\"}", js.call("UtilsModule.getNotificationData").await(500));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", "n2"));
        js.idle(50);
        // Clearing before any read means n2 is never returned.
        js.call("UtilsModule.clearNotificationData");
        assertEquals("{\"result\":\"\"}", js.call("UtilsModule.getNotificationData").await(500));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("{\"result\":\"SCREEN_ON\"}", js.awaitEvent("screenOnEvent", 500));
    }
}
