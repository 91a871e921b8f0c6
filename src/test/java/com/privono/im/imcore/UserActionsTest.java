/*
 * Checks the mute and push settings of alice's chat with bob. Bob's "hi" gives messageRecover a
 * chat entry, and the mute flag is read back from it after each change. Push acceptance is checked
 * by whether a mention also raises a type 7 push event.
 */
package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserActionsTest {

    private static JSONObject result(Bridge js, String line) throws Exception {
        return new JSONObject(js.call(line).await(5000));
    }

    @Test
    public void muteAndPushSettings() throws Exception {
        ImStandIn.Peer bob = new ImStandIn.Peer(ImStandIn.start(), "bob", "token-bob");
        Bridge js = new Bridge(null);
        js.start(null);
        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));
        bob.send("alice", "hi");
        String recover = "IMModule.messageRecover " + new JSONArray().put("{\"type\":7,\"roleId\":\"alice\"}");

        JSONObject r = result(js, Im.call("messageChatRemindSwitch", "roleId", "alice", "chatId", "bob", "mute", true));
        assertEquals("{\"chatId\":\"bob\",\"mute\":true}", r.getJSONObject("data").getJSONObject("body").getString("responseContent"));
        assertEquals(true, result(js, recover).getJSONObject("data").getJSONArray("chatMessageArray").getJSONObject(0).getBoolean("mute"));
        // userAction type 10006 with mute false undoes the switch. An unknown type such as 12345
        // resolves code -1.
        r = result(js, Im.call("userAction", "type", 10006, "content", "{\"chatId\":\"bob\",\"mute\":false}"));
        assertEquals(0, r.getInt("code"));
        assertEquals(false, result(js, recover).getJSONObject("data").getJSONArray("chatMessageArray").getJSONObject(0).getBoolean("mute"));
        assertEquals(-1, result(js, Im.call("userAction", "type", 12345, "content", "{}")).getInt("code"));

        // With operationType 0 the server answers accept false. After that, a mention still
        // arrives as a message, but no type 7 push may come within 1 s. operationType 1 brings the
        // push back.
        r = result(js, Im.call("acceptAppPushMsg", "roleId", "alice", "uuid", "p-1", "operationType", 0));
        assertEquals("{\"accept\":false}", r.getJSONObject("data").getJSONObject("body").getString("responseContent"));
        bob.send("alice", "quiet @alice", "alice");
        assertNotNull(Im.event(js, "quiet @alice", 5000));
        assertNull(Im.event(js, "\"type\":7", 1000));
        result(js, Im.call("acceptAppPushMsg", "roleId", "alice", "uuid", "p-2", "operationType", 1));
        bob.send("alice", "loud @alice", "alice");
        assertNotNull(Im.event(js, "\"type\":7", 5000));
    }
}
