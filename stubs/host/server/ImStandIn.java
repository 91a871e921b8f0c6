// Stands in for the app's IM server (socket.io on socket.io-client 1.0.0's protocol, engine.io v3), which
// can't be had here. Loopback, http://127.0.0.1:8091 (a free port if that one is taken); users from
// stubs/data/im_users.json (loginName -> token); state in memory. Every socket.io event carries one
// binary frame: varint32 length + IMProtocol.Packet (src/main/proto). MessageEvent bodies are AES-256/ECB
// Base64 text, the AES key RSA-encrypted (client -> server with the public key, server -> client with
// the private key stubs/data/im_rsa_private.pem). Rules:
//   LoginEvent: unknown user -2002, wrong token -1001, else 0; a second login of a user kicks the first
//     (UserAction 10002, then disconnect). HeartBeatEvent counted per user (heartbeats).
//   MessageEvent: `to` a group id -> its other members, else that user; each gets the message (acked by a
//     Response with its request id on any event), unacked ones stay for offline (UserAction 10000
//     {maxServerTime} -> MessageAction MESSAGE_OFFLINE pushed back); each delivery adds one unread.
//     remindUser members get a ServerPush (type 1, leaveMsgUUID = msgUUID), kept for push history and
//     sent only while their app push setting (UserAction 10003 {operationType}: 0 off) is on.
//   MessageActionEvent: 2 history {chatId, lastMessageServerTime, size (20), scrollId}, newest first,
//     scrollId = server time to go on below ("" at the end); 7 recover (per chat its last 20 messages and
//     mute; groups as JSON); 3 retract {msgUuid} by its sender ({"retracted":bool}, others get it
//     pushed); 6 red dot {chatId} -> {"unread":n} and clears it; 9 push history {chatId, lastServerTime,
//     size, scrollId}.
//   GroupEvent: create, rename, add/delete members, dissolve (creator only), announce; the operator must
//     be a member (else -1); the other members old and new get the ImGroup pushed.
//   UserActionEvent: 10001 logout, 10004 members {groupId}, 10005 groups of the user, 10006 mute
//     {chatId, mute}; other types -1.
// Peer is a second user's client (tests; main() is the start console's second user): login, send, request,
// and what the server pushed to it.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.privono.im.imcore.IMProtocol.ChatMessage;
import com.privono.im.imcore.IMProtocol.GroupType;
import com.privono.im.imcore.IMProtocol.ImGroup;
import com.privono.im.imcore.IMProtocol.ImMessage;
import com.privono.im.imcore.IMProtocol.ImMessageHis;
import com.privono.im.imcore.IMProtocol.Login;
import com.privono.im.imcore.IMProtocol.MessageAction;
import com.privono.im.imcore.IMProtocol.MessageActionType;
import com.privono.im.imcore.IMProtocol.MessageRecover;
import com.privono.im.imcore.IMProtocol.Packet;
import com.privono.im.imcore.IMProtocol.Response;
import com.privono.im.imcore.IMProtocol.ServerPush;
import com.privono.im.imcore.IMProtocol.ServerPushHis;
import com.privono.im.imcore.IMProtocol.UserAction;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.ToLongFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ImStandIn {
    private static String url;
    private static final PrivateKey privateKey;
    private static final PublicKey publicKey;
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, SocketIOClient> online = new HashMap<>();
    /** Heartbeats received per user. */
    public static final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();
    /** "Event requestId" of every acknowledgement (Response packet) a client sent. */
    public static final List<String> acked = new CopyOnWriteArrayList<>();
    private static final List<ImMessage> messages = new ArrayList<>();
    private static final Map<String, Map<String, ImMessage>> unacked = new HashMap<>();
    private static final Map<String, Integer> unread = new HashMap<>();
    private static final Map<String, Boolean> mute = new HashMap<>();
    private static final Map<String, Boolean> pushOff = new HashMap<>();
    private static final Map<String, ImGroup> groups = new LinkedHashMap<>();
    private static final List<ServerPush> pushes = new ArrayList<>();
    private static final Map<ServerPush, String> pushChat = new HashMap<>();
    private static long lastTime;

    static {
        try {
            String pem = new String(Files.readAllBytes(new File("stubs/data/im_rsa_private.pem").toPath()), StandardCharsets.US_ASCII);
            pem = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END")).replaceAll("\\s", "");
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
            publicKey = rsa.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            JSONObject list = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/data/im_users.json").toPath()), StandardCharsets.UTF_8));
            for (String name : list.keySet()) {
                users.put(name, list.getString(name));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized String start() {
        if (url != null) {
            return url;
        }
        // 8091, or a free port while another JVM holds it
        for (int port = 8091, tries = 0; url == null; tries++) {
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            SocketIOServer server = new SocketIOServer(config);
            for (String event : new String[]{"LoginEvent", "HeartBeatEvent", "UserActionEvent", "MessageActionEvent", "MessageEvent", "GroupEvent", "PushEvent"}) {
                server.addEventListener(event, byte[].class, (client, data, ack) -> onPacket(client, event, data));
            }
            server.addDisconnectListener(client -> onDisconnect(client));
            try {
                server.start();
                url = "http://127.0.0.1:" + port;
            } catch (Exception inUse) {
                server.stop();
                if (tries == 5) {
                    throw new RuntimeException(inUse);
                }
                try (ServerSocket any = new ServerSocket(0)) {
                    port = any.getLocalPort();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return url;
    }

    /** Drops the user's connection, as a server restart or network fault would. */
    public static synchronized void drop(String user) {
        SocketIOClient c = online.remove(user);
        if (c != null) {
            c.disconnect();
        }
    }

    public static synchronized boolean isOnline(String user) {
        return online.containsKey(user);
    }

    private static synchronized void onDisconnect(SocketIOClient client) {
        String user = client.get("user");
        if (user != null && online.get(user) == client) {
            online.remove(user);
        }
    }

    private static synchronized void onPacket(SocketIOClient client, String event, byte[] data) {
        try {
            Packet p = Packet.parseDelimitedFrom(new ByteArrayInputStream(data));
            String user = client.get("user");
            if (event.equals("LoginEvent")) {
                login(client, p);
            } else if (p.getMessageType() == Packet.MessageType.RESPONSE) {
                acked.add(event + " " + p.getRequestId());
                Map<String, ImMessage> mine = unacked.get(user);
                if (mine != null) {
                    mine.remove(p.getRequestId());
                }
            } else if (user == null || online.get(user) != client) {
                reply(client, event, p, -1001, 0, ByteString.EMPTY);
            } else if (event.equals("HeartBeatEvent")) {
                heartbeats.merge(user, 1, Integer::sum);
            } else if (event.equals("MessageEvent")) {
                message(client, user, p);
            } else if (event.equals("GroupEvent")) {
                group(client, user, p);
            } else if (event.equals("UserActionEvent")) {
                userAction(client, user, p);
            } else if (event.equals("MessageActionEvent")) {
                messageAction(client, user, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void login(SocketIOClient client, Packet p) throws Exception {
        Login login = Login.parseFrom(p.getBody());
        String name = login.getLoginName();
        String token = users.get(name);
        int code = token == null ? -2002 : token.equals(login.getToken()) ? 0 : -1001;
        if (code == 0) {
            SocketIOClient old = online.put(name, client);
            client.set("user", name);
            client.set("appId", p.getAppId());
            if (old != null && old != client) {
                send(old, "UserActionEvent", UserAction.newBuilder().setType(10002).setContent("kicked").build());
                old.disconnect();
            }
        }
        reply(client, "LoginEvent", p, code, 0, ByteString.EMPTY);
    }

    private static void message(SocketIOClient client, String user, Packet p) throws Exception {
        ImMessage m = open(p, privateKey).toBuilder().setFrom(user).setServerTime(now()).setRequestId(p.getRequestId()).build();
        ImGroup g = groups.get(m.getTo());
        Set<String> to = new LinkedHashSet<>();
        if (g != null && g.getGroupMemberList().contains(user)) {
            to.addAll(g.getGroupMemberList());
            to.remove(user);
        } else if (g == null && users.containsKey(m.getTo())) {
            to.add(m.getTo());
        } else {
            reply(client, "MessageEvent", p, -1, 0, ByteString.copyFromUtf8("no such chat"));
            return;
        }
        messages.add(m);
        reply(client, "MessageEvent", p, 0, 0, ByteString.copyFromUtf8(m.getMsgUUID()));
        for (String member : to) {
            unacked.computeIfAbsent(member, k -> new LinkedHashMap<>()).put(m.getRequestId(), m);
            unread.merge(member + "\n" + chat(m, member), 1, Integer::sum);
            SocketIOClient c = online.get(member);
            if (c != null) {
                c.sendEvent("MessageEvent", (Object) frame(seal(m, privateKey).setRequestId(m.getRequestId()).setAppId(appId(c))));
            }
            if (m.getRemindUserList().contains(member)) {
                ServerPush push = ServerPush.newBuilder().setType(1).setContent(m.getContent()).setFrom(user).setTo(member)
                        .setServerTime(m.getServerTime()).setLeaveMsgUUID(m.getMsgUUID()).build();
                pushes.add(push);
                pushChat.put(push, chat(m, member));
                if (c != null && !pushOff.getOrDefault(member, false)) {
                    send(c, "PushEvent", push);
                }
            }
        }
    }

    private static void group(SocketIOClient client, String user, Packet p) throws Exception {
        ImGroup req = ImGroup.parseFrom(p.getBody());
        GroupType type = req.getGroupType();
        ImGroup g = groups.get(req.getGroupId());
        Set<String> before = new LinkedHashSet<>(g == null ? new ArrayList<>() : g.getGroupMemberList());
        if (type == GroupType.CreateGroup) {
            Set<String> members = new LinkedHashSet<>();
            members.add(user);
            members.addAll(req.getOperationMemberList());
            members.retainAll(users.keySet());
            g = ImGroup.newBuilder().setGroupId(UUID.randomUUID().toString().replace("-", "")).setCreator(user)
                    .setGroupName(req.getGroupName()).addAllGroupMember(members).build();
        } else if (g == null || !before.contains(user) || (type == GroupType.dissolveGroup && !g.getCreator().equals(user))) {
            reply(client, "GroupEvent", p, -1, 0, ByteString.copyFromUtf8(g == null ? "no such group" : "not allowed"));
            return;
        } else if (type == GroupType.UpdateGroupName) {
            g = g.toBuilder().setGroupName(req.getGroupName()).build();
        } else if (type == GroupType.UpdateGroupAnnounce) {
            g = g.toBuilder().setGroupAnnounce(req.getGroupAnnounce()).build();
        } else if (type == GroupType.AddMember || type == GroupType.DeleteMember) {
            Set<String> members = new LinkedHashSet<>(before);
            if (type == GroupType.AddMember) {
                members.addAll(req.getOperationMemberList());
                members.retainAll(users.keySet());
            } else {
                members.removeAll(req.getOperationMemberList());
            }
            g = g.toBuilder().clearGroupMember().addAllGroupMember(members).build();
        }
        if (type == GroupType.dissolveGroup) {
            groups.remove(g.getGroupId());
        } else {
            groups.put(g.getGroupId(), g);
        }
        reply(client, "GroupEvent", p, 0, type.getNumber(), ByteString.copyFromUtf8(json(g).toJSONString()));
        ImGroup change = g.toBuilder().setGroupType(type).setFrom(user).addAllOperationMember(req.getOperationMemberList())
                .setServerTime(now()).build();
        before.addAll(g.getGroupMemberList());
        before.remove(user);
        for (String member : before) {
            if (online.containsKey(member)) {
                send(online.get(member), "GroupEvent", change);
            }
        }
    }

    private static void userAction(SocketIOClient client, String user, Packet p) throws Exception {
        UserAction a = UserAction.parseFrom(p.getBody());
        JSONObject q = a.getContent().startsWith("{") ? JSON.parseObject(a.getContent()) : new JSONObject();
        int code = 0;
        Object out = "";
        if (a.getType() == 10000) {
            long since = q.getLongValue("maxServerTime");
            MessageAction.Builder offline = MessageAction.newBuilder().setType(MessageActionType.MESSAGE_OFFLINE);
            for (ImMessage m : unacked.getOrDefault(user, new HashMap<>()).values()) {
                if (m.getServerTime() > since) {
                    offline.addMessage(m);
                }
            }
            reply(client, "UserActionEvent", p, 0, a.getType(), ByteString.EMPTY);
            send(client, "MessageActionEvent", offline.build());
            return;
        } else if (a.getType() == 10001) {
            online.remove(user);
            client.del("user");
        } else if (a.getType() == 10003) {
            pushOff.put(user, q.getIntValue("operationType") == 0);
            out = new JSONObject().fluentPut("accept", q.getIntValue("operationType") != 0);
        } else if (a.getType() == 10004) {
            ImGroup g = groups.get(q.getString("groupId"));
            if (g == null || !g.getGroupMemberList().contains(user)) {
                code = -1;
            } else {
                out = new JSONObject().fluentPut("groupId", g.getGroupId()).fluentPut("groupMember", g.getGroupMemberList());
            }
        } else if (a.getType() == 10005) {
            JSONArray list = new JSONArray();
            for (ImGroup g : groups.values()) {
                if (g.getGroupMemberList().contains(user)) {
                    list.add(json(g));
                }
            }
            out = list;
        } else if (a.getType() == 10006) {
            mute.put(user + "\n" + q.getString("chatId"), q.getBooleanValue("mute"));
            out = new JSONObject().fluentPut("chatId", q.getString("chatId")).fluentPut("mute", q.getBooleanValue("mute"));
        } else {
            code = -1;
            out = "unknown action";
        }
        reply(client, "UserActionEvent", p, code, a.getType(), ByteString.copyFromUtf8(out.toString()));
    }

    private static void messageAction(SocketIOClient client, String user, Packet p) throws Exception {
        MessageAction a = MessageAction.parseFrom(p.getBody());
        JSONObject q = a.getContent().startsWith("{") ? JSON.parseObject(a.getContent()) : new JSONObject();
        String chatId = q.getString("chatId");
        int type = a.getType().getNumber();
        Message out = null;
        JSONObject text = new JSONObject();
        if (a.getType() == MessageActionType.MESSAGE_HIS) {
            List<ImMessage> mine = new ArrayList<>();
            for (ImMessage m : messages) {
                if (member(m, user) && chat(m, user).equals(chatId)) {
                    mine.add(0, m);
                }
            }
            String[] next = new String[1];
            List<ImMessage> page = page(mine, ImMessage::getServerTime, q, "lastMessageServerTime", next);
            out = ImMessageHis.newBuilder().addAllMessage(page).setScrollId(next[0]).build();
        } else if (a.getType() == MessageActionType.MESSAGE_SERVERPUSH_HIS) {
            List<ServerPush> mine = new ArrayList<>();
            for (ServerPush s : pushes) {
                if (s.getTo().equals(user) && (chatId == null || chatId.equals(pushChat.get(s)))) {
                    mine.add(0, s);
                }
            }
            String[] next = new String[1];
            List<ServerPush> page = page(mine, ServerPush::getServerTime, q, "lastServerTime", next);
            out = ServerPushHis.newBuilder().addAllServerPush(page).setScrollId(next[0]).build();
        } else if (a.getType() == MessageActionType.MESSAGE_RECOVER) {
            Map<String, List<ImMessage>> chats = new LinkedHashMap<>();
            for (ImGroup g : groups.values()) {
                if (g.getGroupMemberList().contains(user)) {
                    chats.put(g.getGroupId(), new ArrayList<>());
                }
            }
            for (ImMessage m : messages) {
                if (member(m, user)) {
                    chats.computeIfAbsent(chat(m, user), k -> new ArrayList<>()).add(m);
                }
            }
            MessageRecover.Builder r = MessageRecover.newBuilder();
            for (Map.Entry<String, List<ImMessage>> c : chats.entrySet()) {
                List<ImMessage> list = c.getValue();
                r.addChatMessage(ChatMessage.newBuilder().setChatId(c.getKey()).setMute(mute.getOrDefault(user + "\n" + c.getKey(), false))
                        .addAllMessage(list.subList(Math.max(0, list.size() - 20), list.size())));
                if (groups.containsKey(c.getKey())) {
                    r.addGroup(json(groups.get(c.getKey())).toJSONString());
                }
            }
            out = r.build();
        } else if (a.getType() == MessageActionType.MESSAGE_RETRACT) {
            ImMessage found = null;
            for (ImMessage m : messages) {
                if (m.getMsgUUID().equals(q.getString("msgUuid")) && m.getFrom().equals(user)) {
                    found = m;
                }
            }
            text.put("msgUuid", q.getString("msgUuid"));
            text.put("retracted", found != null);
            if (found != null) {
                messages.remove(found);
                q.put("from", user);
                MessageAction notice = MessageAction.newBuilder().setType(MessageActionType.MESSAGE_RETRACT).setContent(q.toJSONString()).build();
                for (String member : users.keySet()) {
                    Map<String, ImMessage> mine = unacked.get(member);
                    if (mine != null) {
                        mine.remove(found.getRequestId());
                    }
                    if (!member.equals(user) && member(found, member) && online.containsKey(member)) {
                        send(online.get(member), "MessageActionEvent", notice);
                    }
                }
            }
        } else if (a.getType() == MessageActionType.MESSAGE_REDDOT) {
            Integer n = unread.remove(user + "\n" + chatId);
            text.put("chatId", chatId);
            text.put("unread", n == null ? 0 : n);
        }
        ByteString content = out != null ? out.toByteString() : ByteString.copyFromUtf8(text.toJSONString());
        reply(client, "MessageActionEvent", p, 0, type, content);
    }

    /** Newest-first items older than the query's time bound and scroll cursor, at most size; next[0] = next cursor or "". */
    private static <T> List<T> page(List<T> all, ToLongFunction<T> time, JSONObject q, String boundKey, String[] next) {
        long bound = q.getLongValue(boundKey) > 0 ? q.getLongValue(boundKey) : Long.MAX_VALUE;
        if (q.getLongValue("scrollId") > 0) {
            bound = Math.min(bound, q.getLongValue("scrollId"));
        }
        int size = q.getIntValue("size") > 0 ? q.getIntValue("size") : 20;
        List<T> page = new ArrayList<>();
        boolean more = false;
        for (T item : all) {
            if (time.applyAsLong(item) < bound) {
                if (page.size() == size) {
                    more = true;
                    break;
                }
                page.add(item);
            }
        }
        next[0] = more ? String.valueOf(time.applyAsLong(page.get(size - 1))) : "";
        return page;
    }

    private static boolean member(ImMessage m, String user) {
        ImGroup g = groups.get(m.getTo());
        return g != null ? g.getGroupMemberList().contains(user) : m.getFrom().equals(user) || m.getTo().equals(user);
    }

    /** The chat id a message belongs to, seen by user: the group, or the other party. */
    private static String chat(ImMessage m, String user) {
        return groups.containsKey(m.getTo()) || !m.getTo().equals(user) ? m.getTo() : m.getFrom();
    }

    private static JSONObject json(ImGroup g) {
        return new JSONObject(true).fluentPut("groupId", g.getGroupId()).fluentPut("groupName", g.getGroupName())
                .fluentPut("creator", g.getCreator()).fluentPut("groupAnnounce", g.getGroupAnnounce())
                .fluentPut("groupMember", g.getGroupMemberList());
    }

    private static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String appId(SocketIOClient c) {
        String appId = c.get("appId");
        return appId == null ? "" : appId;
    }

    private static void reply(SocketIOClient c, String event, Packet req, int code, int type, ByteString content) {
        Response r = Response.newBuilder().setResponseCode(code).setResponseContent(content).setServerTime(now()).setType(type).build();
        c.sendEvent(event, (Object) frame(Packet.newBuilder().setRequestId(req.getRequestId()).setMessageType(Packet.MessageType.RESPONSE)
                .setBody(r.toByteString()).setAppId(req.getAppId())));
    }

    private static void send(SocketIOClient c, String event, Message body) {
        c.sendEvent(event, (Object) frame(Packet.newBuilder().setRequestId(UUID.randomUUID().toString().replace("-", ""))
                .setMessageType(Packet.MessageType.REQUEST).setBody(body.toByteString()).setAppId(appId(c))));
    }

    static byte[] frame(Packet.Builder p) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.build().writeDelimitedTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] crypt(String algorithm, int mode, Key key, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key);
        return cipher.doFinal(in);
    }

    /** A MessageEvent request carrying m: AES body, its key RSA-encrypted with rsaKey. */
    static Packet.Builder seal(ImMessage m, Key rsaKey) throws Exception {
        String aesKey = UUID.randomUUID().toString().replace("-", "");
        byte[] body = crypt("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"), m.toByteArray());
        byte[] key = crypt("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, rsaKey, aesKey.getBytes(StandardCharsets.UTF_8));
        return Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setBody(ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(body)))
                .setEncryptAesKey(Base64.getEncoder().encodeToString(key));
    }

    static ImMessage open(Packet p, Key rsaKey) throws Exception {
        String aesKey = new String(crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, rsaKey, Base64.getMimeDecoder().decode(p.getEncryptAesKey())), StandardCharsets.UTF_8);
        return ImMessage.parseFrom(crypt("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                Base64.getMimeDecoder().decode(p.getBody().toStringUtf8())));
    }

    /** A second user's client: logs in, sends and requests; what the server pushes lands in `got` (messages acked). */
    public static class Peer {
        public final String name;
        public final int loginCode;
        /** Pushed to this user: ImMessage, ImGroup, ServerPush, MessageAction, UserAction. */
        public final BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        private final Socket socket;
        private final Map<String, CompletableFuture<Response>> waiting = new ConcurrentHashMap<>();

        public Peer(String url, String name, String token) throws Exception {
            this.name = name;
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};
            options.forceNew = true;
            socket = IO.socket(url, options);
            for (String event : new String[]{"LoginEvent", "UserActionEvent", "MessageActionEvent", "MessageEvent", "GroupEvent", "PushEvent"}) {
                socket.on(event, args -> onPacket(event, (byte[]) args[0]));
            }
            CompletableFuture<Object> connected = new CompletableFuture<>();
            socket.on(Socket.EVENT_CONNECT, args -> connected.complete(""));
            socket.connect();
            connected.get(10, TimeUnit.SECONDS);
            loginCode = request("LoginEvent", Login.newBuilder().setLoginName(name).setToken(token).setIsEncrypt(true).build()).getResponseCode();
        }

        private void onPacket(String event, byte[] data) {
            try {
                Packet p = Packet.parseDelimitedFrom(new ByteArrayInputStream(data));
                if (p.getMessageType() == Packet.MessageType.RESPONSE) {
                    CompletableFuture<Response> f = waiting.remove(p.getRequestId());
                    if (f != null) {
                        f.complete(Response.parseFrom(p.getBody()));
                    }
                    return;
                }
                if (event.equals("MessageEvent")) {
                    got.add(open(p, publicKey));
                    socket.emit(event, (Object) frame(Packet.newBuilder().setRequestId(p.getRequestId()).setMessageType(Packet.MessageType.RESPONSE)
                            .setBody(Response.newBuilder().setResponseCode(0).build().toByteString())));
                } else if (event.equals("GroupEvent")) {
                    got.add(ImGroup.parseFrom(p.getBody()));
                } else if (event.equals("PushEvent")) {
                    got.add(ServerPush.parseFrom(p.getBody()));
                } else if (event.equals("MessageActionEvent")) {
                    got.add(MessageAction.parseFrom(p.getBody()));
                } else if (event.equals("UserActionEvent")) {
                    got.add(UserAction.parseFrom(p.getBody()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Sends a request on event (MessageEvent bodies are sealed) and waits for the server's answer. */
        public Response request(String event, Message body) throws Exception {
            String id = UUID.randomUUID().toString().replace("-", "");
            Packet.Builder p = body instanceof ImMessage ? seal((ImMessage) body, publicKey)
                    : Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setBody(body.toByteString());
            CompletableFuture<Response> f = new CompletableFuture<>();
            waiting.put(id, f);
            socket.emit(event, (Object) frame(p.setRequestId(id).setAppId("peer")));
            return f.get(10, TimeUnit.SECONDS);
        }

        public Response send(String to, String content, String... remind) throws Exception {
            return request("MessageEvent", ImMessage.newBuilder().setFrom(name).setTo(to).setType(1).setContent(content)
                    .setMsgUUID(UUID.randomUUID().toString()).addAllRemindUser(Arrays.asList(remind)).build());
        }

        /** The next pushed item of that type (others before it are dropped), or null after ms. */
        public <T extends Message> T next(Class<T> type, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            for (Message m; (m = got.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
                if (type.isInstance(m)) {
                    return type.cast(m);
                }
            }
            return null;
        }

        public void close() {
            socket.disconnect();
        }
    }

    /** The second user for the start console: args URL NAME TOKEN; stdin lines "send TO TEXT" (@name in TEXT reminds name). */
    public static void main(String[] args) throws Exception {
        Peer peer = new Peer(args[0], args[1], args[2]);
        System.out.println("login " + peer.loginCode);
        Thread printer = new Thread(() -> {
            try {
                for (;;) {
                    Message m = peer.got.take();
                    System.out.println("got " + m.getDescriptorForType().getName() + " " + TextFormat.shortDebugString(m));
                }
            } catch (InterruptedException e) {
                return;
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            if (w.length == 3 && w[0].equals("send")) {
                List<String> remind = new ArrayList<>();
                for (String word : w[2].split(" ")) {
                    if (word.startsWith("@")) {
                        remind.add(word.substring(1));
                    }
                }
                System.out.println("reply " + TextFormat.shortDebugString(peer.send(w[1], w[2], remind.toArray(new String[0]))));
            }
        }
        Thread.sleep(500);
        peer.close();
        System.exit(0);
    }
}
