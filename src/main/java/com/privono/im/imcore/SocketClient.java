/*
 * Wraps a socket.io websocket connection for the IM core: initConnection stores the login JSON and
 * opens a fresh socket to its "server" URL, and each connect event builds a Sender over that
 * socket and a Receiver that gets every incoming server event. Outgoing calls such as login,
 * heartbeat, user, message and group actions and acknowledgements go through the Sender only while
 * canSend holds, that is, after a connect event and before a disconnect. A disconnect event clears
 * the connected flag and tries a throttled reconnect with the stored login JSON, but only when the
 * receiver reports a login and the service reports the app in the foreground. Results come back
 * through keyed one-shot callbacks and a single group-announcement callback.
 */
package com.privono.im.imcore;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {
    private static final String TAG = "ContentValues";
    private static String LogTag = "FS=====SocketClient=====";

    private IMService imService = null;
    private IMClient imClient = null;
    /**
     * Set true only by the connect event and cleared by disconnection or when connectHandler
     * replaces the socket; together with a non-null sender it gates every send.
     */
    private Boolean isConnect = false;

    private Socket socket = null;

    /**
     * Sender and receiver are rebuilt on each connect event with the socket current at that
     * moment.
     */
    private Sender sender = null;
    private Receiver receiver = null;
    /**
     * Set by initConnection, changed in place by reconnection, and read by getOfflineMsg for the
     * loginName.
     */
    private JSONObject loginJson = null;

    private SocketCallbackBack socketCallbackBack = null;
    private ChangeAnnounceCallback changeAnnounceCallback = null;
    /**
     * A single slot shared by all callback keys, so getJsonObject returns whichever result was set
     * last.
     */
    private JSONObject jsonCallBack = null;
    private JSONObject groupAnnounce = null;

    /**
     * Holds the time of the last reconnect attempt in milliseconds.
     */
    private long  beforeDate = System.currentTimeMillis();

    private ConnectivityManagerReceiver connectivityManagerReceiver = null;

    public ConnectivityManagerReceiver getConnectivityManagerReceiver() {
        Log.d(TAG, "getConnectivityManagerReceiver: ");
        return connectivityManagerReceiver;
    }

    public void setConnectivityManagerReceiver(ConnectivityManagerReceiver connectivityManagerReceiver) {
        this.connectivityManagerReceiver = connectivityManagerReceiver;
    }

    public SocketClient(IMClient imClient, IMService imService) {
        this.imClient = imClient;
        this.imService = imService;
        Log.d(TAG, "SocketClient: imClient="+imClient+"==imService=="+imService);
    }

    /**
     * Maps a request key to a one-shot callback; putting a second callback under the same key
     * replaces the first.
     */
    private HashMap<String, Object> socket_callback = new HashMap();

    /**
     * A null callback is ignored, leaving any earlier callback under that key in place.
     */
    public void setSocketCallbackBack(String key, SocketCallbackBack callback) {
        if(callback != null) {
            socket_callback.put(key, callback);
        }
    }

    /**
     * Runs the callback, then removes it so each registration fires at most once; an unknown key
     * runs nothing. If the callback throws, the exception is logged and the remove is skipped, so
     * the entry stays.
     */
    public void returnResult(String key) {
        try {
            SocketCallbackBack back = (SocketCallbackBack)socket_callback.get(key);
            if(back != null) {
                back.run();
            }
            socket_callback.remove(key);
        }catch(Exception e) {
            Log.d(LogTag, e.toString());
        }
    }

    public JSONObject getJsonObject() {
        return this.jsonCallBack;
    }

    /**
     * The result is stored before the callback runs, so a callback that calls getJsonObject sees
     * this result.
     */
    public void setJsonResult(String key, JSONObject mJson) {
        this.jsonCallBack = mJson;
        returnResult(key);
    }

    /**
     * Worked example: with beforeDate at 1000 ms, a call at 1150 returns early because the
     * difference is 150, while a call at 1200 passes and moves beforeDate to 1200. heartBeat and
     * the disconnect event share this throttle.
     */
    public void reconnection() {
        long nowMillis = System.currentTimeMillis();

        // Throttle repeated reconnect attempts; a negative difference means the clock was set back
        if(nowMillis-beforeDate>=0 && nowMillis-beforeDate<200){
            return;
        }
        // Updated before the login check, so a refused attempt still starts a new 200 ms window.
        beforeDate = nowMillis;

        // 是否保持重连
        if(receiver != null && receiver.getIsLogin() && imService.getAppIsForeground()){
            try{
                // The stored login JSON is changed in place, so later reconnects and getOfflineMsg
                // see loginButton false, and each attempt carries a fresh uuid.
                this.loginJson.put("loginButton",false);
                this.loginJson.put("uuid",UUID.randomUUID().toString());
                Log.d(LogTag, "尝试重连!!!!!!!!!!" + this.loginJson.toString());
                this.initConnection(this.loginJson);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void disconnection() {
        // Clearing the flag before disconnecting means a repeated or re-entrant call finds it
        // false and does nothing.
        if(this.socket != null && this.isConnect == true) {
            this.isConnect = false;
            Log.d(LogTag, "disconnection Function run !!!!!!!!!!");
            this.socket.disconnect();
            // Removes every listener from the old socket so none of its events reach the receiver;
            // connectHandler registers new ones on a new socket.
            this.socket.off();
        }
    }

    /**
     * The login JSON is replaced even when it lacks "server"; in that case the JSONException is
     * printed and no socket is opened.
     */
    public void initConnection(JSONObject mJson) {
        loginJson = mJson;
        Log.d(LogTag, "initConnection: "+this.loginJson.toString());
        try {
            connectHandler(this.loginJson.getString("server"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void connectHandler(String server) {

        Log.d(LogTag, "connectHandler: "+server);
        final SocketClient that = this;
        try {
            // The connection is websocket-only with a 5000 ms connect timeout, and forceNew gives
            // each socket its own manager instead of sharing one with an earlier socket.
            IO.Options opts = new IO.Options();
            opts.transports = new String[] { "websocket" };
            opts.timeout = 5000;
            opts.forceNew = true;
            if(this.socket != null) {
                // Detaches the old socket's handlers so its events no longer reach this client or
                // its receiver, then closes it, whether it is connected or still connecting.
                this.socket.off();
                this.socket.disconnect();
                this.isConnect = false;
            }
            Log.d(LogTag, "socket------------>"+server);
            this.socket = IO.socket(server, opts);

            this.socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    that.isConnect = true;
                    Log.d(LogTag, "socket connect event");
                    that.sender = new Sender(that.imClient, that.socket);
                    that.receiver = new Receiver(that.imClient, that.sender, that.imService, that);
                    // Logging in from the connect event means every new connection, reconnects
                    // included, sends the stored login JSON again.
                    that.login(that.loginJson);

                }
            }).on(IMEvent.LOGIN_ENVENT, new Emitter.Listener(){
                @Override
                public void call(Object... args) {
                    that.receiver.login(args);
                }
            }).on(IMEvent.USER_ACTION_EVENT,new Emitter.Listener(){
                @Override
                public void call(Object... args) {
                    that.receiver.userAction(args);
                }
            }).on(IMEvent.PUSH_EVENT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    that.receiver.push(objects);
                }
            }).on(IMEvent.MESSAGE_EVENT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    that.receiver.message(objects);
                }
            }).on(IMEvent.GROUP_EVENT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    that.receiver.group(objects);
                }
            }).on(IMEvent.Message_Action_Event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(LogTag, "离线消息或历史消息获取");
                    that.receiver.messageAction(args);
                }
            }).on(Socket.EVENT_DISCONNECT,new Emitter.Listener(){
                @Override
                public void call(Object... args) {
                    Log.d(LogTag, "socket disconnect event");
                    // disconnection drops this socket's listeners first; reconnection may then
                    // open a new socket through initConnection.
                    that.disconnection();
                    that.reconnection();
                }
            });

            // The connect is asynchronous, so canSend stays false until the connect event and
            // calls made before then send nothing and are not queued.
            this.socket.connect();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only true between a connect event and the next disconnection, and only once a Sender exists.
     */
    private Boolean canSend() {
        if(this.sender != null && this.isConnect == true) {
            return true;
        }
        return false;
    }

    private void login(JSONObject mJson) {
        Log.d(LogTag, "login开始: ");
        if(this.canSend()) {
            this.sender.login(mJson);
        }
    }

    public void heartBeat() {
        if(this.canSend()) {
            this.sender.heartBeat();
        }else{
            Log.d(LogTag, "心跳发现socket断开了");
            // Reconnects when the heartbeat cannot be sent, subject to the 200 ms throttle.
            this.reconnection();
        }
    }

    public void userAction(JSONObject mJson) {
        Log.d(LogTag, "userAction开始: ");
        if(this.canSend()) {
            this.sender.userAction(mJson);
        }
    }

    public void messageAction(JSONObject mJson) {
        Log.d(LogTag, "messageAction开始: ");
        if(this.canSend()) {
            this.sender.messageAction(mJson);
        }
    }

    public void message(JSONObject mJson) {

        Log.d(LogTag, "message: ");
        if(this.canSend()) {
            this.sender.message(mJson);
        }
    }

    /**
     * Acknowledges a received message by its requestId; a missing requestId prints the
     * JSONException and sends nothing, and while disconnected nothing is sent.
     */
    public void roger(JSONObject mJson) {
        Log.d(LogTag, "roger: ");
        if(this.canSend()) {
            try {
                String requestId = mJson.getString("requestId");
                this.sender.messageReceived(requestId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as roger, but sends the group-message acknowledgement.
     */
    public void rogerGroupMsg(JSONObject mJson) {
        if(this.canSend()) {
            try {
                String requestId = mJson.getString("requestId");
                this.sender.groupMessageReceived(requestId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as roger, but sends the service-push acknowledgement.
     */
    public void rogerServicePushMsg(JSONObject mJson) {
        if(this.canSend()) {
            try {
                String requestId = mJson.getString("requestId");
                this.sender.pushReceived(requestId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void group(JSONObject mJson) {
        Log.d(LogTag, "canSend===="+this.canSend());
        if(this.canSend()) {
            Log.d(LogTag, "requestsucc===="+mJson.toString());
            this.sender.group(mJson);
        }else {
            Log.d(LogTag, "requesterr===="+mJson.toString());
            // When not connected, the request goes to the receiver's cannotSend; before the first
            // connect there is no receiver yet, and one is made for the report.
            (this.receiver != null ? this.receiver : new Receiver(this.imClient, this.sender, this.imService, this)).cannotSend(mJson);
        }
    }

    /**
     * Builds a user action of type REQUEST_OFFLINE_DATA whose content is nested JSON turned into a
     * string. For info {"maxServerTime":"123"} and loginName "u1", content becomes
     * {"roleId":"u1","maxServerTime":"123"}. A missing key prints the JSONException and sends
     * nothing.
     */
    public void getOfflineMsg(String info){
        Log.d(LogTag, "getOfflineMsg: ");
        JSONObject offlineMsgObject = new JSONObject();

        try{
            offlineMsgObject.put("type", UserActionType.REQUEST_OFFLINE_DATA);
            JSONObject content = new JSONObject();
            JSONObject infoJson = new JSONObject(info);
            // Reads loginName from a parsed copy of the login JSON rather than the stored object.
            JSONObject loginJsonObj = new JSONObject(this.loginJson.toString());

            String userId = loginJsonObj.getString("loginName");
            String uuid = UUID.randomUUID().toString();

            content.put("roleId",userId);
            content.put("maxServerTime",infoJson.getString("maxServerTime"));

            offlineMsgObject.put("content",content.toString());
            offlineMsgObject.put("uuid",uuid);

            this.userAction(offlineMsgObject);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject getChangeAnnounce() {
        return this.groupAnnounce;
    }

    /**
     * The announcement is stored before the callback runs, so the callback can read it through
     * getChangeAnnounce.
     */
    public void setChangeAnnounceAndRun(JSONObject mJson) {
        this.groupAnnounce = mJson;
        returnChangeAnnounceResult();
    }

    /**
     * Only one announcement callback is held; setting another replaces it.
     */
    public void setChangeAnnounceCallback(ChangeAnnounceCallback changeAnnounceCallback) {
        this.changeAnnounceCallback = changeAnnounceCallback;
    }

    /**
     * The callback is cleared after running so it fires once; if it throws, the clear is skipped
     * and it stays set.
     */
    private void returnChangeAnnounceResult(){
        if(this.changeAnnounceCallback != null){
            this.changeAnnounceCallback.run();
            this.changeAnnounceCallback = null;
        }
    }

    /**
     * Callbacks take no arguments; they read their result through getJsonObject or
     * getChangeAnnounce.
     */
    public interface SocketCallbackBack {
        void run();
    }

    public interface ChangeAnnounceCallback {
        void run();
    }
}
