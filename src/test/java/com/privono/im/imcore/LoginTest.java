package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginHeartbeatReconnectKickLogout() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        js.call(Im.login("alice", "token-bob"));
        assertNotNull(Im.event(js, "tokenInvalid", 15000));
        assertFalse(ImStandIn.isOnline("alice"));

        js.call(Im.login("alice", "token-alice"));
        JSONObject ok = Im.event(js, "\"responseCode\":0", 15000);
        assertEquals(0, ok.getInt("code"));
        assertTrue(ImStandIn.isOnline("alice"));
        // Heartbeats come on a timer, so the test idles the looper in 250 ms steps, up to 60 times
        // (15 s), until the server has seen one from alice.
        for (int i = 0; i < 60 && !ImStandIn.heartbeats.containsKey("alice"); i++) {
            js.idle(250);
        }
        assertTrue(ImStandIn.heartbeats.containsKey("alice"));

        ImStandIn.drop("alice");
        // No login call precedes this wait, so a new responseCode 0 can only come from the app
        // reconnecting on its own after the drop.
        assertNotNull(Im.event(js, "\"responseCode\":0", 10000));
        assertTrue(ImStandIn.isOnline("alice"));

        ImStandIn.Peer other = new ImStandIn.Peer(ImStandIn.start(), "alice", "token-alice");
        assertEquals(0, other.loginCode);
        assertEquals("{\"type\":\"kicked\"}", new JSONObject(js.awaitEvent("SocketDisconnectEvent", 5000)).getString("data"));
        js.idle(1000);
        // After a kick the app must stay off: one second of idling plus a 500 ms wait must see no
        // new successful login.
        assertNull(Im.event(js, "\"responseCode\":0", 500));

        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));
        // a wifi-only device (no mobile network info) loses the network and gets it back
        ShadowConnectivityManager net = Shadows.shadowOf((ConnectivityManager) js.activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false);
        // Clearing the mobile entry while wifi is disconnected models a wifi-only device that has
        // no network at all.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        js.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        js.idle(500);
        assertEquals("当前网络状态：不可用", ShadowToast.getTextOfLatestToast());
        // The test fails if any live thread is still inside the receiver after the broadcast was
        // handled.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            assertFalse(Arrays.toString(stack).contains("ConnectivityManagerReceiver"));
        }
        Shadows.shadowOf(wifi).setConnectionStatus(true);
        js.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(Im.event(js, "\"responseCode\":0", 10000));
        assertTrue(ImStandIn.isOnline("alice"));
        js.call(Im.call("logout", "roleId", "alice", "uuid", "logout-1"));
        for (int i = 0; i < 40 && ImStandIn.isOnline("alice"); i++) {
            js.idle(100);
        }
        assertFalse(ImStandIn.isOnline("alice"));
    }
}
