/*
 * Covers the push receiver paths: the device token handed to JS, pass-through messages forwarded
 * as NotificationeEvent after a delay, and taps that forward the message, store it and cancel the
 * tapped notification. The second test checks that a tap starts MainActivity and that every
 * forwarded push broadcast is limited to the app's own package.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.huawei.hms.support.api.push.PushReceiver;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {
    @Test
    public void tokenPassThroughAndTap() throws Exception {
        // The manufacturer is changed by reflection before the bridge starts, and the token
        // assertions below run under that value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        Bridge js = new Bridge(null);
        js.start(null);
        js.call("UtilsModule.getDeviceToken");
        assertEquals("{\"deviceToken\":\"" + HuaweiPushReceiver.mToken + "\"}", js.awaitEvent("deviceToken", 500));
        // The token has 32 characters, and the event carries exactly the receiver's value.
        assertEquals(32, HuaweiPushReceiver.mToken.length());

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).putExtra("msg_data", "{\"id\":1}".getBytes("UTF-8")));
        // The pass-through event is absent for the first 1.8 s but arrives within the next 0.4 s,
        // so it lands roughly 1.8 to 2.2 s after the broadcast.
        assertNull(js.awaitEvent("NotificationeEvent", 1800));
        // The payload bytes arrive decoded as UTF-8 and nested as a string, which is why its
        // quotes are escaped.
        assertEquals("{\"pushMessageArgs\":\"{\\\"id\\\":1}\"}", js.awaitEvent("NotificationeEvent", 400));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify(7, new Notification());
        // a tap without the notification's id cancels nothing
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", "m1"));
        assertEquals("{\"pushMessageArgs\":\"m1\"}", js.awaitEvent("NotificationeEvent", 2500));
        assertEquals(1, Shadows.shadowOf(nm).size());
        // With pushNotifyId 7 the tap cancels that notification, leaving none posted, and
        // "wxxgPushData" in "fswxxg" now holds m2 in place of m1.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushNotifyId", 7).putExtra("pushMsg", "m2"));
        assertEquals("{\"pushMessageArgs\":\"m2\"}", js.awaitEvent("NotificationeEvent", 2500));
        assertEquals(0, Shadows.shadowOf(nm).size());
        assertEquals("m2", app.getSharedPreferences("fswxxg", 0).getString("wxxgPushData", null));
    }

    @Test
    public void tapOpensTheAppAndPushBroadcastsStayInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).putExtra("msg_data", "p".getBytes("UTF-8")));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", "m"));
        // idle(20) lets the queued broadcasts run before started activities and sent broadcasts
        // are inspected.
        new Bridge(null).idle(20);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        int sent = 0;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (MainActivity.PUSH_MSG_ACTION.equals(i.getAction())) {
                assertEquals(app.getPackageName(), i.getPackage());
                sent++;
            }
        }
        // One PUSH_MSG_ACTION broadcast per push broadcast sent (one receive, one click), each
        // addressed to the app's own package.
        assertEquals(2, sent);
    }
}
