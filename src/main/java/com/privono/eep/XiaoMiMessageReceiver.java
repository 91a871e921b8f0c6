/*
 * Receives MiPush SDK callbacks for pass-through messages, notification arrival and clicks, and
 * command results. Pass-through content is rebroadcast inside the app as an intent with action
 * com.privono.eep.pushmessage. A notification click forwards its content to JavaScript as a
 * NotificationeEvent through the main activity. With the gesture lock on, that happens after a 2
 * second delay; with it off, the app is launched and the content saved to shared preferences
 * first. Successful registration stores the id in the static mRegId, the only field other code can
 * read, while the private fields record the latest topic, alias, account or time window.
 */
package com.privono.eep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    /**
     * Static so other classes can read it without a receiver instance. It stays empty until a
     * register command succeeds with result code 0.
     */
    public static String mRegId = "";
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;
    /**
     * Assigned only in onNotificationMessageClicked, and sendMsgHandler reads it, so
     * sendMsgHandler works only after a click has stored a context.
     */
    private Context mContext;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded, checked
        // in that order.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        LogUtils.d("透传消息" + mMessage);
        //通过发送广播把推送消息发出去
        Intent intent = new Intent("com.privono.eep.pushmessage");
        intent.putExtra("message", mMessage);
        // setPackage limits delivery of the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendMsgHandler(String msg){
        WritableMap parames = Arguments.createMap();
        parames.putString("pushMessageArgs", msg);
        // If no main activity is available the event is dropped, but the log line below still
        // runs.
        MainActivity mainActivity = ((MainApplication)mContext.getApplicationContext()).getMainActivity();
        if (mainActivity != null) mainActivity.sendEvent("NotificationeEvent", parames);
        LogUtils.d("FsPushMessageReceiver:"+msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mContext = context;
        mMessage = message.getContent().toString();
        LogUtils.d("hk 通知消息点击" + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        LogUtils.d("hk hasGestureLock默认值"+ MainApplication.hasGestureLock);
        // With the lock on, the message reaches JavaScript after 2 seconds and the app is not
        // launched from here. new Handler() binds to the calling thread's looper and throws if
        // that thread has none.
        if(MainApplication.hasGestureLock){
            //如果启用手势密码,
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMsgHandler(mMessage);
                }
            }, 2000);
        }else{
            //如果不启用手势密码
            String packageName = context.getPackageName();
            // The content is passed both as an extra and saved under wxxgPushData. commit writes
            // synchronously, so the value is stored before the activity starts.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK is required to start an activity from a context that is not an activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("pushMessageArgs", mMessage);
            SharedPreferences sharedPreferences = context.getSharedPreferences("fswxxg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("wxxgPushData", mMessage);
            editor.commit();
            context.startActivity(launchIntent);// 不论应用是否启动都启动
            // The event is also sent right away, and it reaches JavaScript only if a main activity
            // already exists.
            sendMsgHandler(mMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival only records and logs; it sends no event and no broadcast.
        mMessage = message.getContent();
        LogUtils.d("hk 通知消息到达" + mMessage);
        LogUtils.d("getAlias" + message.getAlias());
        LogUtils.d("getCategory" + message.getCategory());
        LogUtils.d("getContent" + message.getContent());
        LogUtils.d("getDescription" + message.getDescription());
        LogUtils.d("getMessageId" + message.getMessageId());
        LogUtils.d("getTitle" + message.getTitle());
        LogUtils.d("getTopic" + message.getTopic());
        LogUtils.d("getUserAccount" + message.getUserAccount());
        LogUtils.d("getExtra" + message.getExtra());
        LogUtils.d("getMessageType" + message.getMessageType());
        LogUtils.d("getNotifyId" + message.getNotifyId());
        LogUtils.d("getNotifyType" + message.getNotifyType());
        LogUtils.d("getPassThrough" + message.getPassThrough());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of raising index errors.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch updates its field only on result code 0, so failed commands leave the
        // previous values in place.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                LogUtils.d("onCommandResult-regid" + mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, the start and the end of the window.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Handles only register, storing the id the same way as the register branch of
        // onCommandResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }
    }
}
