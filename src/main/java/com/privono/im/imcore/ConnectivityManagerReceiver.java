/*
 * Watches connectivity broadcasts for IMService and keeps an isConnected flag that the socket
 * client can also read and set. When both mobile and wifi are down, it shows a toast, marks itself
 * disconnected and disconnects the socket. When a network returns after such a loss, and the app
 * is in the foreground, it stops the heartbeat and reconnects the socket. It then restarts the
 * heartbeat one second later on a timer thread. setIMService must be called after construction.
 */
package com.privono.im.imcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityManagerReceiver extends BroadcastReceiver {
    private static String LogTag = "FS=====ConnectivityManagerReceiver=====";

    private IMService imService = null;

    /**
     * Starts true, so a network-up broadcast reconnects only after a loss was seen here or
     * isConnected was set to false through the setter.
     */
    private Boolean isConnected = true;

    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without mobile data (a wifi-only tablet) has no mobile network info.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
            Log.i(LogTag, "广播：当前网络状态：不可用");

            // Broadcasts arrive on the main thread, whose Looper the Toast uses.
            Toast.makeText(imService, "当前网络状态：不可用", Toast.LENGTH_SHORT).show();

            // Remembering the loss is what lets the next network-up broadcast trigger a reconnect.
            isConnected = false;

            if (imService != null) {
                imService.getSocketClient().disconnection();
            }
        } else {
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                Log.i(LogTag, "当前网络状态：数据连接可用");
            } else {
                Log.i(LogTag, "当前网络状态：数据连接不可用");
            }
            if (wifiNetInfo.isConnected()) {
                Log.i(LogTag, "当前网络状态：wifi可用");
            } else {
                Log.i(LogTag, "当前网络状态：wifi不可用");
            }

            //如果第一次网络断开，则使用用户已登陆流程
            if (imService != null && !isConnected && imService.getAppIsForeground()) {
                // The heartbeat is stopped before reconnecting, and isConnected is set right
                // after. A burst of network-up broadcasts therefore reconnects only once.
                imService.destroyTimer();
                imService.getSocketClient().reconnection();
                isConnected = true;
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // Not when the app went to the background meanwhile: app2Background
                        // stopped the heartbeat, and app2Foreground starts it again.
                        if (imService.getAppIsForeground()) {
                            imService.createTimer();
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 1000); // 延迟1s再执行
            }
        }

    }

    public void setIMService(IMService imService) {
        Log.i(LogTag, "setIMService");
        this.imService = imService;
        // IMService calls this at the end of createSocket, after it has built the socket client
        // that this line needs to be non-null.
        this.imService.getSocketClient().setConnectivityManagerReceiver(this);
    }
}
