/*
 * Turns JSON requests into IMProtocol protobuf packets and emits them on a Socket.IO socket, under
 * an event name that depends on the request kind. Each send builds an inner body and wraps it in a
 * Packet with a request id and REQUEST or RESPONSE type. All senders except heartBeat also set the
 * client type and app id from IMClient. The serialized packet is then prefixed with its varint
 * length. Chat message bodies are AES-encrypted under a fresh key that travels RSA-encrypted in
 * the packet. login stores the login name that group later uses as the sender of announcement
 * updates.
 */
package com.privono.im.imcore;

import android.util.Log;

import com.privono.im.imcore.AESRSA.AES;
import com.privono.im.imcore.AESRSA.RSA;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender {

    private static String LogTag = "FS=====Sender=====";

    private Socket client = null;
    private IMClient sClient = null;

    /**
     * Holds the dashless request id of the most recent login packet; exposed through
     * getLoginRequestId.
     */
    private String loginRequestId = null;
    /**
     * Set by login and used as the sender of UpdateGroupAnnounce requests, so it is null until
     * login has read a loginName.
     */
    private String login_name = null;
    /**
     * Maps each group request's uuid, as sent with its dashes kept, to its type string; group adds
     * entries and nothing in this class removes them.
     */
    private HashMap<String, String> mapGroupRequestId2Type = new HashMap<String, String>();

    /**
     * Frames a serialized packet as a varint32 length followed by the bytes themselves. For a
     * 300-byte packet computeRawVarint32Size gives 2, the prefix is 0xAC 0x02 and the result is
     * 302 bytes; packets under 128 bytes get a single prefix byte.
     */
    private static byte[] processPushBytes(byte[] bytes) {
        try {
            int serializedSize =
                    bytes.length;
            int computeRawVarint32Size = CodedOutputStream.computeRawVarint32Size(serializedSize);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream stream = CodedOutputStream.newInstance(out,
                    computeRawVarint32Size); //使用自定义计算的大小
            stream.writeRawVarint32(serializedSize);
            stream.writeRawBytes(bytes);
            stream.flush();
            return out.toByteArray();
        } catch (Exception e) {
            // Failures come back unchecked, so the JSONException handlers in the send methods do
            // not catch them.
            throw new RuntimeException("processPushBytes err");
        }
    }

    public Sender(IMClient sClient, Socket socket) {
        this.client = socket;
        this.sClient = sClient;
    }

    /**
     * Returns the map itself rather than a copy, so changes a caller makes show up here too.
     */
    public HashMap<String, String> getMapGroupRequestId2Type() {
        return mapGroupRequestId2Type;
    }

    public String getLoginRequestId() {
        return loginRequestId;
    }

    public void setLoginRequestId(String loginRequestId) {
        this.loginRequestId = loginRequestId;
    }

    /**
     * A standard 36-character UUID string comes back as its 32 hex digits; a string without dashes
     * passes through unchanged.
     */
    public String uuidformater(String uuid) {
        return uuid.replace("-", "");
    }

    /**
     * Uses a fresh random request id each time and, unlike every other sender here, sets no client
     * type or app id; the body carries the UTF-8 string "1".
     */
    public void heartBeat() {
        IMProtocol.HeartBeat.Builder hearBeatBuilder = IMProtocol.HeartBeat.newBuilder();
        hearBeatBuilder.setHeartBeat(ByteString.copyFromUtf8("1"));

        IMProtocol.Packet.Builder builder = IMProtocol.Packet.newBuilder();
        String requestId = UUID.randomUUID().toString();
        builder.setRequestId(uuidformater(requestId));
        builder.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
        builder.setBody(hearBeatBuilder.build().toByteString());

        client.emit(IMEvent.HEARTBEAT_ENVENT, new Object[]{Sender.processPushBytes(builder.build().toByteArray())});
    }

    /**
     * @param params loginName, token, deviceToken(推送器token), loginButton, uuid
     */
    public void login(JSONObject params) {
        // A missing key makes getString or getBoolean throw JSONException, which is caught below,
        // so nothing is sent and loginRequestId keeps its old value; login_name may already have
        // been replaced if only a later key is missing.
        try {
            login_name = params.getString("loginName");
            String token = params.getString("token");
            String deviceToken = params.getString("deviceToken");
            // The device field sent is the IMEI from DeviceInfoUtils and the push token joined by
            // a semicolon.
            String deviceImei = DeviceInfoUtils.getIMEI(this.sClient.getContext()) + ";" + deviceToken;
            Boolean loginButton = params.getBoolean("loginButton");

            IMProtocol.Login.Builder loginBuilder = IMProtocol.Login.newBuilder();
            loginBuilder.setLoginName(login_name);
            loginBuilder.setToken(token);
            loginBuilder.setDeviceImei(deviceImei);
            loginBuilder.setLoginButton(loginButton);
            loginBuilder.setIsEncrypt(true);

            IMProtocol.Packet.Builder builder = IMProtocol.Packet.newBuilder();
            // The caller's uuid with its dashes removed becomes the request id, and the same value
            // is stored as loginRequestId just before the emit.
            builder.setRequestId(uuidformater(params.getString("uuid")));
            builder.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
            builder.setBody(loginBuilder.build().toByteString());
            builder.setClientType(sClient.getClientType());
            builder.setAppId(sClient.getAppId());
            IMProtocol.Packet packet = builder.build();
            Log.d(LogTag, "login:" + packet.getRequestId());
            // The body is logged from a copy with the token cleared, so this log line leaves the
            // token out.
            Log.d(LogTag, "login body:" + loginBuilder.build().toBuilder().clearToken().build().toString());

            // Stored before emitting, in the same dashless form as the packet's request id.
            setLoginRequestId(uuidformater(params.getString("uuid")));
            client.emit(IMEvent.LOGIN_ENVENT, new Object[]{Sender.processPushBytes(packet.toByteArray())});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a UserAction with the caller's integer type and content string unchanged; a missing
     * type, content or uuid throws JSONException and nothing is emitted.
     */
    public void userAction(JSONObject param) {
        try {
            int type = param.getInt("type");
            String content = param.getString("content");
            IMProtocol.UserAction.Builder userActionBuilder = IMProtocol.UserAction.newBuilder();
            userActionBuilder.setType(type);
            userActionBuilder.setContent(content);

            IMProtocol.Packet.Builder packetBuild = IMProtocol.Packet.newBuilder();
            packetBuild.setRequestId(uuidformater(param.getString("uuid")));
            packetBuild.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
            packetBuild.setBody(userActionBuilder.build().toByteString());
            packetBuild.setClientType(sClient.getClientType());
            packetBuild.setAppId(sClient.getAppId());
            IMProtocol.Packet packet = packetBuild.build();
            Log.d(LogTag, "userAction:" + packet.toString());
            Log.d(LogTag, "userAction body:" + userActionBuilder.build().toString());

            client.emit(IMEvent.USER_ACTION_EVENT, new Object[]{Sender.processPushBytes(packet.toByteArray())});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds fresh JSON content for the MessageAction from only the fields each action type uses,
     * then sends it under the caller's uuid. A type that matches none of the five branches still
     * sends a packet, with an empty MessageAction body.
     */
    public void messageAction(JSONObject param) {
        Log.d(LogTag, "messageAction，jsonObject" + param.toString());
        IMProtocol.MessageAction.Builder messageActionBuilder = IMProtocol.MessageAction.newBuilder();
        IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            int type = param.getInt("type");

            //请求历史消息
            if(type == IMProtocol.MessageActionType.MESSAGE_HIS.getNumber()) {
                // roleId, chatId and lastMessageServerTime are required here; scrollId and size
                // are copied only when present, and size goes out as a string.
                String roleId = param.getString("roleId");
                String chatId = param.getString("chatId");
                String lastMessageServerTime = param.getString("lastMessageServerTime");

                if (param.has("scrollId")) {
                    jsonObject.put("scrollId", param.getString("scrollId"));
                }

                if (param.has("size")) {
                    jsonObject.put("size", param.getString("size"));
                }

                jsonObject.put("roleId", roleId);
                jsonObject.put("chatId", chatId);
                jsonObject.put("lastMessageServerTime", lastMessageServerTime);

                messageActionBuilder.setContent(jsonObject.toString());
                messageActionBuilder.setType(IMProtocol.MessageActionType.MESSAGE_HIS);
            } else if (type == IMProtocol.MessageActionType.MESSAGE_RECOVER.getNumber()){
                jsonObject.put("roleId",param.getString("roleId"));
                messageActionBuilder.setContent(jsonObject.toString());
                messageActionBuilder.setType(IMProtocol.MessageActionType.MESSAGE_RECOVER);
            } else if (type == IMProtocol.MessageActionType.MESSAGE_RETRACT.getNumber()) {
                // Retract forwards the caller's whole parameter object, type and uuid included, as
                // the content.
                messageActionBuilder.setContent(param.toString());
                messageActionBuilder.setType(IMProtocol.MessageActionType.MESSAGE_RETRACT);
            } else if (type == IMProtocol.MessageActionType.MESSAGE_REDDOT.getNumber()) {
                String roleId = param.getString("roleId");
                String chatId = param.getString("chatId");

                // way is optional here, while roleId and chatId are required.
                if (param.has("way")) {
                    jsonObject.put("way", param.getString("way"));
                }

                jsonObject.put("roleId", roleId);
                jsonObject.put("chatId", chatId);

                messageActionBuilder.setContent(jsonObject.toString());
                messageActionBuilder.setType(IMProtocol.MessageActionType.MESSAGE_REDDOT);

            } else if (type == IMProtocol.MessageActionType.MESSAGE_SERVERPUSH_HIS.getNumber()) {
                // Only roleId is required here; size is read as an int, unlike the history branch,
                // which copies it as a string.
                String roleId = param.getString("roleId");
                if (param.has("chatId")) {
                    jsonObject.put("chatId", param.getString("chatId"));
                }
                if (param.has("lastServerTime")) {
                    jsonObject.put("lastServerTime", param.getString("lastServerTime"));
                }
                if (param.has("scrollId")) {
                    jsonObject.put("scrollId", param.getString("scrollId"));
                }
                if (param.has("size")) {
                    jsonObject.put("size", param.getInt("size"));
                }
                jsonObject.put("roleId", roleId);
                messageActionBuilder.setContent(jsonObject.toString());
                messageActionBuilder.setType(IMProtocol.MessageActionType.MESSAGE_SERVERPUSH_HIS);
            }

            packetBuilder.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
            packetBuilder.setBody(messageActionBuilder.build().toByteString());
            packetBuilder.setClientType(sClient.getClientType());
            packetBuilder.setAppId(sClient.getAppId());
            // The uuid is read last, so a missing uuid only shows up after the body is built; the
            // throw still comes before the emit, so nothing is sent.
            packetBuilder.setRequestId(uuidformater(param.getString("uuid")));

            client.emit(IMEvent.Message_Action_Event, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a chat message. Every field read from targetType to remindUsers is required, and a
     * missing one throws before anything is sent; customerInfo, toAppId and advisoryType are set
     * only when present. The serialized ImMessage is encrypted rather than placed in the packet as
     * is.
     */
    public void message(JSONObject jsonObject) {
        Log.d(LogTag, "message，jsonObject" + jsonObject.toString());
        try {
            int targetType = jsonObject.getInt("targetType");
            int messageType = jsonObject.getInt("type");
            String sendUserId = jsonObject.getString("send_user_id");
            String to = jsonObject.getString("to");
            String uuid = jsonObject.getString("uuid");
            String content = jsonObject.getString("content");
            String userName = jsonObject.getString("userName");
            String capacity = jsonObject.getString("capacity");
            String fileOriginalName = jsonObject.getString("fileOriginalName");
            String channel = jsonObject.getString("channel");
            String isQueueMsg = jsonObject.getString("isQueueMsg");
            JSONArray remindUsers = jsonObject.getJSONArray("remindUsers");
            Log.d(LogTag, "message: =" + remindUsers);

            IMProtocol.ImMessage.Builder imMessageBuilder = IMProtocol.ImMessage.newBuilder();
            imMessageBuilder.setTargetType(targetType);
            imMessageBuilder.setType(messageType);
            imMessageBuilder.setFrom(sendUserId);
            imMessageBuilder.setTo(to);
            imMessageBuilder.setMsgUUID(uuid);
            imMessageBuilder.setContent(content);
            imMessageBuilder.setUserName(userName);
            imMessageBuilder.setCapacity(capacity);
            imMessageBuilder.setFileOriginalName(fileOriginalName);
            imMessageBuilder.setChannel(channel);
            imMessageBuilder.setIsQueueMsg(isQueueMsg);
            if (remindUsers != null) {
                if (remindUsers.length() > 0) {
                    for (int i = 0; i < remindUsers.length(); i++) {
                        Log.d(LogTag, "message: i=" + i);
                        imMessageBuilder.addRemindUser(remindUsers.getString(i));
                    }
                }
            }

            if (jsonObject.has("customerInfo")) {
                imMessageBuilder.setCustomerInfo(jsonObject.getString("customerInfo"));
            }

            if (jsonObject.has("toAppId")) {
                imMessageBuilder.setToAppId(jsonObject.getString("toAppId"));
            }

            if (jsonObject.has("advisoryType")) {
                imMessageBuilder.setAdvisoryType(jsonObject.getString("advisoryType"));
            }

            // 消息体用随机AES密钥加密，AES密钥再用RSA公钥加密
            String aesKey = UUID.randomUUID().toString().replace("-", "");
            // Each message gets its own key, a random UUID without dashes (32 hex characters),
            // which is passed as the key to AES.Encrypt.
            String encryptData = AES.Encrypt(imMessageBuilder.build().toByteString().toByteArray(), aesKey);
            String encryptAesKey = RSA.encryptPublicKey(aesKey);
            // AES.Encrypt returns a String, so its UTF-8 bytes become the packet body, and the
            // RSA-encrypted key travels in the encryptAesKey field.
            ByteString byteString = ByteString.copyFrom(encryptData, "utf-8");
            Log.d(LogTag, "s-encryptData=" + encryptData);
            Log.d(LogTag, "s-encryptAesKey=" + encryptAesKey);

            IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
            packetBuilder.setRequestId(uuidformater(uuid));
            packetBuilder.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
            packetBuilder.setBody(byteString);
            packetBuilder.setClientType(sClient.getClientType());
            packetBuilder.setAppId(sClient.getAppId());
            packetBuilder.setEncryptAesKey(encryptAesKey);
            client.emit(IMEvent.MESSAGE_EVENT, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});
        } catch (Exception e) {
            // Catches everything, including failures from the AES and RSA calls, so a failed send
            // only prints a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Sends one group operation chosen by the type string. The uuid is recorded against its type
     * before the type is checked, so even an unknown type is remembered and still sends a packet,
     * with an empty group body. The uuid goes out as the request id with its dashes kept, unlike
     * the other senders.
     */
    public void group(JSONObject jsonObject) {
        Log.d(LogTag, jsonObject.toString());
        try {
            String type = jsonObject.getString("type");
            String uuid = jsonObject.getString("uuid");
            mapGroupRequestId2Type.put(uuid, type);

            IMProtocol.ImGroup.Builder groupBuilder = IMProtocol.ImGroup.newBuilder();

            if (type.equals("CreateGroup")) {
                String sendUserId = jsonObject.getString("send_user_id");
                JSONArray operationMembers = jsonObject.getJSONArray("operationMembers");
                String groupName = jsonObject.getString("groupName");

                groupBuilder.setGroupType(IMProtocol.GroupType.CreateGroup);
                groupBuilder.setFrom(sendUserId);

                // JSONArray.get returns each member as an Object, so the members are gathered into
                // an untyped list before addAllOperationMember.
                ArrayList array = new ArrayList<>();
                for (int i = 0; i < operationMembers.length(); i++) {
                    array.add(operationMembers.get(i));
                }
                groupBuilder.addAllOperationMember(array);
                groupBuilder.setGroupName(groupName);
            } else if (type.equals("UpdateGroupName")) {
                String groupId = jsonObject.getString("groupId");
                String sendUserId = jsonObject.getString("send_user_id");
                String groupName = jsonObject.getString("groupName");
                Log.d(LogTag, "GroupType=" + IMProtocol.GroupType.UpdateGroupName);

                groupBuilder.setGroupId(groupId);
                groupBuilder.setGroupType(IMProtocol.GroupType.UpdateGroupName);
                groupBuilder.setFrom(sendUserId);
                groupBuilder.setGroupName(groupName);
            } else if (type.equals("AddMember")) {
                String sendUserId = jsonObject.getString("send_user_id");
                JSONArray operationMembers = jsonObject.getJSONArray("operationMembers");
                String groupId = jsonObject.getString("groupId");

                groupBuilder.setGroupType(IMProtocol.GroupType.AddMember);
                groupBuilder.setFrom(sendUserId);

                ArrayList array = new ArrayList<>();
                for (int i = 0; i < operationMembers.length(); i++) {
                    array.add(operationMembers.get(i));
                }
                groupBuilder.addAllOperationMember(array);
                groupBuilder.setGroupId(groupId);
            } else if (type.equals("DeleteMember")) {
                String sendUserId = jsonObject.getString("send_user_id");
                JSONArray operationMembers = jsonObject.getJSONArray("operationMembers");
                String groupId = jsonObject.getString("groupId");

                groupBuilder.setGroupType(IMProtocol.GroupType.DeleteMember);
                groupBuilder.setFrom(sendUserId);
                ArrayList array = new ArrayList<>();
                for (int i = 0; i < operationMembers.length(); i++) {
                    array.add(operationMembers.get(i));
                }
                groupBuilder.addAllOperationMember(array);
                groupBuilder.setGroupId(groupId);
            } else if (type.equals("DissolveGroup")) {
                String sendUserId = jsonObject.getString("send_user_id");
                String groupId = jsonObject.getString("groupId");

                // The enum constant is spelled dissolveGroup in IMProtocol.GroupType, unlike the
                // type string checked above.
                groupBuilder.setGroupType(IMProtocol.GroupType.dissolveGroup);
                groupBuilder.setFrom(sendUserId);
                groupBuilder.setGroupId(groupId);
            } else if (type.equals("UpdateGroupAnnounce")){
                String groupId = jsonObject.getString("groupId");
                String groupAnnounce = jsonObject.getString("announce");

                groupBuilder.setGroupAnnounce(groupAnnounce);
                // The sender is the name stored by the last login call, not a field of this
                // request; it is null if login has not run.
                groupBuilder.setFrom(login_name);
                groupBuilder.setGroupId(groupId);
                groupBuilder.setGroupType(IMProtocol.GroupType.UpdateGroupAnnounce);
            }

            IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
            packetBuilder.setRequestId(uuid);
            packetBuilder.setMessageType(IMProtocol.Packet.MessageType.REQUEST);
            packetBuilder.setBody(groupBuilder.build().toByteString());
            packetBuilder.setClientType(sClient.getClientType());
            packetBuilder.setAppId(sClient.getAppId());
            client.emit(IMEvent.GROUP_EVENT, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a received message with a RESPONSE packet carrying response code 0 and the
     * message's request id echoed back, sent on MESSAGE_EVENT.
     */
    public void messageReceived(String requestId) {
        Log.d(LogTag, "messageReceived->" + requestId);
        IMProtocol.Response.Builder responseBuilder = IMProtocol.Response.newBuilder();
        responseBuilder.setResponseCode(0);

        IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
        packetBuilder.setRequestId(requestId);
        packetBuilder.setMessageType(IMProtocol.Packet.MessageType.RESPONSE);
        packetBuilder.setBody(responseBuilder.build().toByteString());
        packetBuilder.setClientType(sClient.getClientType());
        packetBuilder.setAppId(sClient.getAppId());
        client.emit(IMEvent.MESSAGE_EVENT, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});
    }

    /**
     * Same zero-code acknowledgement as messageReceived, sent on GROUP_EVENT instead.
     */
    public void groupMessageReceived(String requestId) {
        Log.d(LogTag, "groupMessageReceived->" + requestId);
        IMProtocol.Response.Builder responseBuilder = IMProtocol.Response.newBuilder();
        responseBuilder.setResponseCode(0);

        IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
        packetBuilder.setRequestId(requestId);
        packetBuilder.setMessageType(IMProtocol.Packet.MessageType.RESPONSE);
        packetBuilder.setBody(responseBuilder.build().toByteString());
        packetBuilder.setClientType(sClient.getClientType());
        packetBuilder.setAppId(sClient.getAppId());
        client.emit(IMEvent.GROUP_EVENT, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});
    }

    /**
     * Same acknowledgement again, sent on PUSH_EVENT.
     */
    public void pushReceived(String requestId) {
        Log.d(LogTag, "pushReceived->" + requestId);
        IMProtocol.Response.Builder responseBuilder = IMProtocol.Response.newBuilder();
        responseBuilder.setResponseCode(0);

        IMProtocol.Packet.Builder packetBuilder = IMProtocol.Packet.newBuilder();
        packetBuilder.setRequestId(requestId);
        packetBuilder.setMessageType(IMProtocol.Packet.MessageType.RESPONSE);
        packetBuilder.setBody(responseBuilder.build().toByteString());
        packetBuilder.setClientType(sClient.getClientType());
        packetBuilder.setAppId(sClient.getAppId());
        client.emit(IMEvent.PUSH_EVENT, new Object[]{Sender.processPushBytes(packetBuilder.build().toByteArray())});
    }
}
