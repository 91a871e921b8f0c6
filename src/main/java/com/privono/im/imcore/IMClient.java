/*
 * Host-side callbacks. IMService uses getContext to start activities and hands the client to
 * SocketClient and Uploader.
 */
package com.privono.im.imcore;

import android.content.Context;

import org.json.JSONObject;

/**
 * 消息传递接口
 */

public interface IMClient {

    Context getContext();

    IMProtocol.ClientType getClientType();

    String getAppId();

    void onReceiveMsg(String id, JSONObject data);

    void onReceiveMsgResult(String id, JSONObject data);
}
