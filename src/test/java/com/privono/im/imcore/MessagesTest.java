package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privono.im.imcore.IMProtocol.ImGroup;
import com.privono.im.imcore.IMProtocol.ImMessage;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesBothWaysAndAcks() throws Exception {
        ImStandIn.Peer bob = new ImStandIn.Peer(ImStandIn.start(), "bob", "token-bob");
        Bridge js = new Bridge(null);
        js.start(null);
        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));

        String uuid = UUID.randomUUID().toString();
        String sent = js.call(Im.call("sendMsg", "targetType", 1, "type", 1, "send_user_id", "alice", "to", "bob",
                "uuid", uuid, "content", "hello bob", "userName", "Alice")).await(5000);
        assertEquals(0, new JSONObject(sent).getInt("code"));
        ImMessage got = bob.next(ImMessage.class, 5000);
        assertEquals("hello bob", got.getContent());
        assertEquals("alice", got.getFrom());
        assertEquals(uuid, got.getMsgUUID());
        String wrong = js.call(Im.call("sendMsg", "targetType", 1, "type", 1, "send_user_id", "alice", "to", "nobody",
                "uuid", UUID.randomUUID().toString(), "content", "?", "userName", "Alice")).await(5000);
        assertEquals(-1, new JSONObject(wrong).getInt("code"));

        assertEquals(0, bob.send("alice", "hello alice").getResponseCode());
        JSONObject in = Im.event(js, "hello alice", 5000).getJSONObject("content").getJSONObject("body");
        assertEquals("bob", in.getJSONObject("body").getString("from"));
        js.call(Im.call("rogerMsg", "requestId", in.getString("requestId")));

        // Bob creates a group with alice as a member. The group id is read from the JSON in the
        // response content and used as the target of the next send.
        String group = new JSONObject(bob.request("GroupEvent", ImGroup.newBuilder().setGroupType(IMProtocol.GroupType.CreateGroup)
                .addOperationMember("alice").build()).getResponseContent().toStringUtf8()).getString("groupId");
        bob.send(group, "hello group", "alice");
        JSONObject groupMsg = Im.event(js, "hello group", 5000).getJSONObject("content").getJSONObject("body");
        // The mention passed as the third argument to send comes back to alice in remindUserArray.
        assertEquals(new JSONArray().put("alice"), groupMsg.getJSONObject("body").getJSONArray("remindUserArray"));
        js.call(Im.call("rogerGroupMsg", "requestId", groupMsg.getString("requestId")));
        JSONObject push = Im.event(js, "\"type\":7", 5000).getJSONObject("content").getJSONObject("body");
        assertEquals("hello group", push.getJSONObject("body").getString("content"));
        js.call(Im.call("rogerServicePushMsg", "requestId", push.getString("requestId")));
        js.idle(1000);
        // contains only proves at least one ack for the direct and group messages. The push below
        // is pinned to exactly two acks.
        assertTrue(ImStandIn.acked.contains("MessageEvent " + in.getString("requestId")));
        assertTrue(ImStandIn.acked.contains("GroupEvent " + groupMsg.getString("requestId")));
        assertEquals(2, Collections.frequency(ImStandIn.acked, "PushEvent " + push.getString("requestId")));
    }
}
