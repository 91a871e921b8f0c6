/*
 * Checks offline fetch, paged history, recovery, unread counts, retraction and the mention push
 * list for alice's chat with bob. Bob sends three messages before alice logs in. Later assertions
 * build on earlier ones: the unread count is read twice, a retraction uses a message alice sent
 * herself, and the final history size counts that change.
 */
package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.privono.im.imcore.IMProtocol.MessageAction;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    private static JSONObject data(Bridge js, String method, String content) throws Exception {
        // The content string is the method's only argument. The helper waits up to 5 s and returns
        // the promise's data object.
        return new JSONObject(js.call("IMModule." + method + " " + new JSONArray().put(content)).await(5000)).getJSONObject("data");
    }

    @Test
    public void historyOfflineRecoverRetractRedDotPushes() throws Exception {
        ImStandIn.Peer bob = new ImStandIn.Peer(ImStandIn.start(), "bob", "token-bob");
        for (String text : new String[]{"one", "two", "three"}) {
            bob.send("alice", text);
        }
        Bridge js = new Bridge(null);
        js.start(null);
        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));

        // maxServerTime "0" takes every stored message. The reply comes as an IM event, oldest
        // first, so "one" is at index 0.
        js.call("IMModule.getOfflineMsg [\"{\\\"maxServerTime\\\":\\\"0\\\"}\"]");
        JSONArray offline = Im.event(js, "messageArray", 5000).getJSONObject("content").getJSONObject("body").getJSONArray("messageArray");
        assertEquals(3, offline.length());
        assertEquals("one", offline.getJSONObject(0).getJSONObject("body").getString("content"));

        String his = "{\"type\":2,\"roleId\":\"alice\",\"chatId\":\"bob\",\"lastMessageServerTime\":\"0\",\"size\":\"2\"";
        // With size 2 the first page holds the newest two, "three" first. Its scrollId fetches the
        // next page, which holds "one" and returns an empty scrollId to mark the end.
        JSONObject page = data(js, "getHisMessage", his + "}");
        assertEquals(2, page.getJSONArray("messageHis").length());
        assertEquals("three", page.getJSONArray("messageHis").getJSONObject(0).getJSONObject("body").getString("content"));
        page = data(js, "getHisMessage", his + ",\"scrollId\":\"" + page.getString("scrollId") + "\"}");
        assertEquals("one", page.getJSONArray("messageHis").getJSONObject(0).getJSONObject("body").getString("content"));
        assertEquals("", page.getString("scrollId"));

        JSONObject recover = data(js, "messageRecover", "{\"type\":7,\"roleId\":\"alice\"}").getJSONArray("chatMessageArray").getJSONObject(0);
        assertEquals("bob", recover.getString("chatId"));
        assertEquals(3, recover.getJSONArray("messageArray").length());

        String redDot = "{\"type\":6,\"content\":\"{\\\"roleId\\\":\\\"alice\\\",\\\"chatId\\\":\\\"bob\\\"}\"}";
        // The first call reports bob's 3 messages as unread, and the same call again reports 0, so
        // reading the count clears it.
        assertEquals("{\"chatId\":\"bob\",\"unread\":3}", data(js, "messageAction", redDot).getString("content"));
        assertEquals("{\"chatId\":\"bob\",\"unread\":0}", data(js, "messageAction", redDot).getString("content"));

        String uuid = UUID.randomUUID().toString();
        js.call(Im.call("sendMsg", "targetType", 1, "type", 1, "send_user_id", "alice", "to", "bob", "uuid", uuid,
                "content", "oops", "userName", "Alice")).await(5000);
        String bobsUuid = offline.getJSONObject(0).getJSONObject("body").getString("msgUuid");
        String retract = "{\"type\":3,\"content\":\"{\\\"roleId\\\":\\\"alice\\\",\\\"chatId\\\":\\\"bob\\\",\\\"msgUuid\\\":\\\"%s\\\"}\"}";
        // Retracting bob's message must fail. Retracting alice's own must succeed and reach bob as
        // MESSAGE_RETRACT with that msgUuid.
        assertEquals(false, new JSONObject(data(js, "messageAction", String.format(retract, bobsUuid)).getString("content")).getBoolean("retracted"));
        assertEquals(true, new JSONObject(data(js, "messageAction", String.format(retract, uuid)).getString("content")).getBoolean("retracted"));
        MessageAction notice = bob.next(MessageAction.class, 5000);
        assertEquals(IMProtocol.MessageActionType.MESSAGE_RETRACT, notice.getType());
        assertEquals(uuid, new JSONObject(notice.getContent()).getString("msgUuid"));
        // With size 9 the history holds 3: bob's three messages plus "oops", minus the retracted
        // one.
        assertEquals(3, data(js, "getHisMessage", his.replace("\"size\":\"2\"", "\"size\":\"9\"") + "}").getJSONArray("messageHis").length());

        // The third argument mentions alice. The test expects a type 7 push for it, and the type 9
        // action then lists exactly that one push.
        bob.send("alice", "see @alice", "alice");
        assertEquals("see @alice", Im.event(js, "\"type\":7", 5000).getJSONObject("content").getJSONObject("body").getJSONObject("body").getString("content"));
        JSONObject pushes = data(js, "messageAction", "{\"type\":9,\"content\":\"{\\\"roleId\\\":\\\"alice\\\",\\\"chatId\\\":\\\"bob\\\"}\"}").getJSONObject("content");
        assertEquals(1, pushes.getJSONArray("serverPushArray").length());
        assertEquals("see @alice", pushes.getJSONArray("serverPushArray").getJSONObject(0).getString("content"));
    }
}
