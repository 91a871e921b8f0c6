// Stands in for Xiaomi MiPush's PushMessageReceiver (push service, not served): a BroadcastReceiver
// that turns MiPush broadcasts into the callbacks a subclass overrides. Broadcasts (send them to the
// app's package):
//   "com.xiaomi.mipush.RECEIVE_MESSAGE"  extra "mipush_message" (Serializable):
//       a MiPushMessage, with extra "mipush_message_type" = "pass_through" -> onReceivePassThroughMessage,
//           "notification_arrived" -> onNotificationMessageArrived, else onNotificationMessageClicked;
//       a MiPushCommandMessage -> onCommandResult, and for "register" also onReceiveRegisterResult.
//   "com.xiaomi.mipush.MESSAGE_ARRIVED"  extra "mipush_message" (MiPushMessage) -> onNotificationMessageArrived
//   "com.xiaomi.mipush.ERROR"            extra "mipush_message" (MiPushCommandMessage, non-zero result
//       code), handled as on RECEIVE_MESSAGE.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_MESSAGE_TYPE = "mipush_message_type";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (payload instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) payload;
            onCommandResult(context, command);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            String type = ACTION_MESSAGE_ARRIVED.equals(intent.getAction())
                    ? TYPE_NOTIFICATION_ARRIVED : intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (TYPE_NOTIFICATION_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, message);
            } else if (TYPE_PASS_THROUGH.equals(type)) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
