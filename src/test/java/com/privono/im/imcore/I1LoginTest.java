package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class I1LoginTest {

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
        for (int i = 0; i < 60 && !ImStandIn.heartbeats.containsKey("alice"); i++) {
            js.idle(250);
        }
        assertTrue(ImStandIn.heartbeats.containsKey("alice"));

        ImStandIn.drop("alice");
        assertNotNull(Im.event(js, "\"responseCode\":0", 10000));
        assertTrue(ImStandIn.isOnline("alice"));

        ImStandIn.Peer other = new ImStandIn.Peer(ImStandIn.start(), "alice", "token-alice");
        assertEquals(0, other.loginCode);
        assertEquals("{\"type\":\"kicked\"}", new JSONObject(js.awaitEvent("SocketDisconnectEvent", 5000)).getString("data"));
        js.idle(1000);
        assertNull(Im.event(js, "\"responseCode\":0", 500));

        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));
        js.call(Im.call("logout", "roleId", "alice", "uuid", "logout-1"));
        for (int i = 0; i < 40 && ImStandIn.isOnline("alice"); i++) {
            js.idle(100);
        }
        assertFalse(ImStandIn.isOnline("alice"));
    }
}
