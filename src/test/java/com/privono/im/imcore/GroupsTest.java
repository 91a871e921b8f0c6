package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.privono.im.imcore.IMProtocol.GroupType;
import com.privono.im.imcore.IMProtocol.ImGroup;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** The reply event of the next group or user-action call: its body (type, responseCode, responseContent). */
    private static JSONObject reply(Bridge js, String line) throws Exception {
        js.call(line);
        // Waits up to 5 s for the first event containing event_type 2 and unwraps the doubly
        // nested body.
        return Im.event(js, "\"event_type\":2", 5000).getJSONObject("content").getJSONObject("body").getJSONObject("body");
    }

    @Test
    public void groupLifecycle() throws Exception {
        String im = ImStandIn.start();
        ImStandIn.Peer bob = new ImStandIn.Peer(im, "bob", "token-bob");
        ImStandIn.Peer carol = new ImStandIn.Peer(im, "carol", "token-carol");
        Bridge js = new Bridge(null);
        js.start(null);
        js.call(Im.login("alice", "token-alice"));
        // The first login may take up to 15 s to answer with responseCode 0.
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));
        JSONArray bobOnly = new JSONArray().put("bob");
        JSONArray carolOnly = new JSONArray().put("carol");

        // A create reply has type 1, and its responseContent is a JSON string holding the new
        // groupId.
        JSONObject r = reply(js, Im.call("createGroup", "operationMembers", bobOnly, "uuid", UUID.randomUUID().toString()));
        assertEquals(1, r.getInt("type"));
        String id = new JSONObject(r.getString("responseContent")).getString("groupId");
        // Bob's push lists the creator first and then the invited member.
        assertEquals(Arrays.asList("alice", "bob"), bob.next(ImGroup.class, 5000).getGroupMemberList());
        r = reply(js, Im.call("updateGroupName", "groupId", id, "groupName", "Team", "uuid", UUID.randomUUID().toString()));
        assertEquals(2, r.getInt("type"));
        assertEquals("Team", bob.next(ImGroup.class, 5000).getGroupName());
        // An unknown group id answers responseCode -1.
        assertEquals(-1, reply(js, Im.call("updateGroupName", "groupId", "nope", "groupName", "X", "uuid", "u-1")).getInt("responseCode"));
        // An add has type 4 and a removal type 5; carol sees the three-member list and then the
        // DeleteMember push.
        assertEquals(4, reply(js, Im.call("addGroupMembers", "groupId", id, "operationMembers", carolOnly, "uuid", "u-2")).getInt("type"));
        assertEquals(Arrays.asList("alice", "bob", "carol"), carol.next(ImGroup.class, 5000).getGroupMemberList());
        assertEquals(5, reply(js, Im.call("deleteGroupMembers", "groupId", id, "operationMembers", carolOnly, "uuid", "u-3")).getInt("type"));
        assertEquals(GroupType.DeleteMember, carol.next(ImGroup.class, 5000).getGroupType());
        // The announcement reply is read from the call's own answer under data.body, not from a
        // reply event.
        String announce = js.call(Im.call("changeAnnounce", "groupId", id, "announce", "Friday", "uuid", "u-4")).await(5000);
        assertEquals(6, new JSONObject(announce).getJSONObject("data").getJSONObject("body").getInt("type"));
        // Bob's received list is cleared before the queries and the deleteGroup below.
        bob.got.clear();

        // The list query reflects the announcement, and the member query shows carol removed.
        assertEquals("Friday", new JSONArray(reply(js, Im.call("getGroupList", "uuid", "u-5", "roleId", "alice", "groupInfo", new JSONObject()))
                .getString("responseContent")).getJSONObject(0).getString("groupAnnounce"));
        assertEquals(new JSONArray().put("alice").put("bob"), new JSONObject(reply(js, Im.call("getGroupMembersByGroupId", "uuid", "u-6", "groupId", id))
                .getString("responseContent")).getJSONArray("groupMember"));

        bob.request("GroupEvent", ImGroup.newBuilder().setGroupType(GroupType.UpdateGroupName).setGroupId(id).setGroupName("Bobs").build());
        // A rename by a peer arrives as event_type 1, with the sender in from.
        JSONObject change = Im.event(js, "\"event_type\":1", 5000).getJSONObject("content").getJSONObject("body").getJSONObject("body");
        assertEquals("Bobs", change.getString("groupName"));
        assertEquals("bob", change.getString("from"));
        // The member ids in a peer's DeleteMember event are passed through as
        // operationMemberArray.
        bob.request("GroupEvent", ImGroup.newBuilder().setGroupType(GroupType.DeleteMember).setGroupId(id).addOperationMember("10086").build());
        assertEquals(new JSONArray().put("10086"), Im.event(js, "\"event_type\":1", 5000).getJSONObject("content").getJSONObject("body")
                .getJSONObject("body").getJSONArray("operationMemberArray"));
        // Delete has type 3, and bob is told the group was dissolved.
        assertEquals(3, reply(js, Im.call("deleteGroup", "groupId", id, "uuid", "u-7")).getInt("type"));
        assertEquals(GroupType.dissolveGroup, bob.next(ImGroup.class, 5000).getGroupType());

        // A second login under alice's name makes the bridge report a socket disconnect.
        new ImStandIn.Peer(im, "alice", "token-alice");
        assertNotNull(js.awaitEvent("SocketDisconnectEvent", 5000));
        js.idle(500);
        js.call(Im.call("createGroup", "operationMembers", bobOnly, "uuid", "u-8"));
        // A group call while disconnected answers netConnect code 100005 instead of a reply.
        assertEquals(100005, Im.event(js, "netConnect", 5000).getInt("code"));

        // a group call while the first connection is still being made
        IMService service = js.activity.imServiceConnection.getService();
        // The old client is kept so the loop can wait until the service holds a new, non-null
        // client.
        SocketClient old = service.getSocketClient();
        js.call(Im.call("login", "server", "http://127.0.0.1:9", "loginName", "alice", "token", "token-alice", "loginButton", true, "uuid", "u-9"));
        // Polls up to 100 steps of 100 ms for the login to replace the client.
        for (int i = 0; i < 100 && (service.getSocketClient() == old || service.getSocketClient() == null); i++) {
            js.idle(100);
        }
        js.call(Im.call("createGroup", "operationMembers", bobOnly, "uuid", "u-10"));
        // The call made during that connection attempt also answers code 100005.
        assertEquals(100005, Im.event(js, "netConnect", 5000).getInt("code"));
    }
}
