package com.privono.im.imcore;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import server.HttpStandIn;
import server.ImStandIn;

/** Shared by the IM tests: console lines for IMModule calls and the app's IM events. */
final class Im {
    /** "IMModule.method" with one argument, the JSON text of the key/value pairs. */
    static String call(String method, Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return "IMModule." + method + " " + new JSONArray().put(o.toString());
    }

    static String login(String user, String token) throws Exception {
        return call("login", "server", ImStandIn.start(), "loginName", user, "token", token, "loginButton", true,
                "uuid", UUID.randomUUID().toString(), "uploadTokenServer", HttpStandIn.BASE + "upload/token",
                "headers", new JSONArray().put(new JSONObject().put("Authorization", "Bearer im-test")));
    }

    /** The next IMEventEmitter event (its data parsed) whose text contains part, or null after ms. */
    static JSONObject event(Bridge js, String part, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (String e; (e = js.awaitEvent("IMEventEmitter", Math.max(0, end - System.currentTimeMillis()))) != null; ) {
            String data = new JSONObject(e).getString("data");
            if (data.contains(part)) {
                return new JSONObject(data);
            }
        }
        return null;
    }
}
