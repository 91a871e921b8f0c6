/*
 * Sends push broadcasts with a message and a type, the way the push library's receiver gets them.
 * A tap before the app runs starts MainActivity, stores the content in preferences and posts
 * NotificationeEvent after a delay; pass-through messages are also delayed. A tap while the app
 * runs posts at once and starts the activity with the content. A tap while GestureLockActivity is
 * open is delayed, starts nothing and stores nothing. The second test proves the pass-through
 * broadcast is sent once and kept to this app's package.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import console.Bridge;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(Serializable m, String type) {
        // Command messages are sent with a null type.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("mipush_message", m).putExtra("mipush_message_type", type));
    }

    private MiPushMessage message(String content) {
        MiPushMessage m = new MiPushMessage();
        m.setContent(content);
        m.setTopic("news");
        return m;
    }

    @Test
    public void tapsRegisterAndPassThrough() throws Exception {
        // The manufacturer is set before the Bridge is created and before any push is sent.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        Bridge js = new Bridge(null);
        ShadowApplication shadow = Shadows.shadowOf(app);
        push(message("t0"), "notification_clicked");
        js.idle(20);
        Intent launch = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The tapped content is saved under wxxgPushData before the activity starts.
        assertEquals("t0", app.getSharedPreferences("fswxxg", 0).getString("wxxgPushData", null));
        js.start(launch);
        // The event is held back for more than 1200 ms after launch, then arrives within the next
        // 400 ms.
        assertNull(js.awaitEvent("NotificationeEvent", 1200));
        assertEquals("{\"pushMessageArgs\":\"t0\"}", js.awaitEvent("NotificationeEvent", 400));

        String regId = XiaoMiMessageReceiver.mRegId;
        // a failed register keeps the reg id
        push(new MiPushCommandMessage("register", Collections.singletonList("bad"), 70000001), null);
        js.call("UtilsModule.getDeviceToken");
        assertEquals("{\"deviceToken\":\"" + regId + "\"}", js.awaitEvent("deviceToken", 500));
        // The kept registration id is 32 characters long.
        assertEquals(32, regId.length());

        push(message("p1"), "pass_through");
        // A pass-through message is delivered after 1800 ms and before 2200 ms.
        assertNull(js.awaitEvent("NotificationeEvent", 1800));
        assertEquals("{\"pushMessageArgs\":\"p1\"}", js.awaitEvent("NotificationeEvent", 400));

        push(message("t1"), "notification_clicked");
        // With the activity running, a tap posts within 100 ms and also starts the activity with
        // the content as an extra.
        assertEquals("{\"pushMessageArgs\":\"t1\"}", js.awaitEvent("NotificationeEvent", 100));
        assertEquals("t1", shadow.getNextStartedActivity().getStringExtra("pushMessageArgs"));

        js.call("UtilsModule.openGestureLock [\"openAPP\"]");
        Robolectric.buildActivity(GestureLockActivity.class, shadow.getNextStartedActivity()).setup();
        push(message("t2"), "notification_clicked");
        // While the lock screen is open, the event is delayed, no activity starts, and the stored
        // content stays "t1".
        assertNull(js.awaitEvent("NotificationeEvent", 1800));
        assertEquals("{\"pushMessageArgs\":\"t2\"}", js.awaitEvent("NotificationeEvent", 400));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("t1", app.getSharedPreferences("fswxxg", 0).getString("wxxgPushData", null));
    }

    @Test
    public void passThroughBroadcastStaysInTheApp() {
        push(message("p"), "pass_through");
        new Bridge(null).idle(20);
        int sent = 0;
        // Only broadcasts with the push action are counted, and each must be limited to this app's
        // package.
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (MainActivity.PUSH_MSG_ACTION.equals(i.getAction())) {
                assertEquals(app.getPackageName(), i.getPackage());
                sent++;
            }
        }
        assertEquals(1, sent);
    }
}
