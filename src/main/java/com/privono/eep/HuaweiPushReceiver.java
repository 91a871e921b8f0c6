/*
 * Relays HMS push callbacks as broadcasts. Token and connection-state updates go out as
 * ACTION_UPDATEUI with "type" 1 or 2. Pass-through messages and tapped notifications are
 * rebroadcast to this package as com.privono.eep.pushmessage with a "message" extra. A tapped
 * notification is also cancelled, its message is stored under wxxgPushData in the "fswxxg"
 * preferences, and the app is launched.
 */
package com.privono.eep;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    public static final String ACTION_UPDATEUI = "action.updateUI";
    /**
     * Last token received, "" until onToken runs; being static, it lasts for the life of the
     * process.
     */
    public static String mToken = "";

    /**
     * 接收华为推送的token并广播给界面
     * @param context
     * @param token
     * @param extras
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        //token是华为设备在hms上的唯一标识
        String belongId = extras.getString("belongId");
        LogUtils.d("belongId为:" + belongId);
        LogUtils.d("Token为:" + token);
        mToken = token;

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle extras) {
        try {
            // Message bytes are decoded as UTF-8; any failure is printed and no broadcast is sent.
            String content = new String(bytes, "UTF-8");
            LogUtils.d("收到PUSH透传消息,消息内容为:" + content);
            Intent pushIntent = new Intent("com.privono.eep.pushmessage");
            pushIntent.putExtra("message",content);
            // setPackage limits delivery to receivers in this app.
            pushIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pushIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras){
        LogUtils.d("收到通知栏消息点击事件" + event.toString());
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)){
            // 0 is the default when the extra is absent, and then no notification is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.d("收到通知栏消息点击事件,notifyId:"+notifyId);
            if(0 != notifyId){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because a receiver context is not an activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String message = extras.getString("pushMsg");
            LogUtils.d("收到通知栏消息点击事件,message:"+message);
            LogUtils.d("开始写数据");
            SharedPreferences sharedPreferences = context.getSharedPreferences("fswxxg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("wxxgPushData",message);

            // commit writes synchronously, so the message is stored before the app is started
            // below.
            editor.commit();
            LogUtils.d("数据写完");
            context.startActivity(launchIntent);

            Intent pushIntent = new Intent("com.privono.eep.pushmessage");
            pushIntent.putExtra("message",message);
            pushIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pushIntent);
            return;
        }
        else {
            // Events other than opening a notification or tapping its button go to the parent
            // handler.
            super.onEvent(context, event, extras);
        }
    }

    @Override
    public void onPushState(Context context, boolean push) {
        LogUtils.d("Push连接状态为:" + push);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 2);
        intent.putExtra("pushState", push);
        context.sendBroadcast(intent);
    }
}
