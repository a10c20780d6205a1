// Stand-in for the Getui push SDK (com.igexin.sdk): base service receiving push callbacks,
// plus static helpers that build the intents it dispatches.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    private static final String PREFIX = "com.igexin.sdk.action.";
    private static final String ACTION_SERVICE_PID = PREFIX + "SERVICE_PID";
    private static final String ACTION_MESSAGE_DATA = PREFIX + "MESSAGE_DATA";
    private static final String ACTION_CLIENT_ID = PREFIX + "CLIENT_ID";
    private static final String ACTION_ONLINE_STATE = PREFIX + "ONLINE_STATE";
    private static final String ACTION_COMMAND_RESULT = PREFIX + "COMMAND_RESULT";
    private static final String ACTION_NOTIFICATION_ARRIVED = PREFIX + "NOTIFICATION_ARRIVED";
    private static final String ACTION_NOTIFICATION_CLICKED = PREFIX + "NOTIFICATION_CLICKED";
    private static final String EXTRA_VALUE = "com.igexin.sdk.extra.VALUE";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Dispatches an intent built by one of the helpers below to its callback, synchronously. */
    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_SERVICE_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this,
                        (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
                break;
            case ACTION_ONLINE_STATE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
                break;
            case ACTION_COMMAND_RESULT:
                onReceiveCommandResult(this,
                        (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(this,
                        (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case ACTION_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(this,
                        (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    public static Intent servicePidIntent(Context context, Class<?> cls, int pid) {
        return base(context, cls, ACTION_SERVICE_PID).putExtra(EXTRA_VALUE, pid);
    }

    public static Intent transmitIntent(Context context, Class<?> cls, GTTransmitMessage msg) {
        return base(context, cls, ACTION_MESSAGE_DATA).putExtra(EXTRA_VALUE, msg);
    }

    public static Intent clientIdIntent(Context context, Class<?> cls, String clientId) {
        return base(context, cls, ACTION_CLIENT_ID).putExtra(EXTRA_VALUE, clientId);
    }

    public static Intent onlineStateIntent(Context context, Class<?> cls, boolean online) {
        return base(context, cls, ACTION_ONLINE_STATE).putExtra(EXTRA_VALUE, online);
    }

    public static Intent commandResultIntent(Context context, Class<?> cls, GTCmdMessage msg) {
        return base(context, cls, ACTION_COMMAND_RESULT).putExtra(EXTRA_VALUE, msg);
    }

    public static Intent notificationArrivedIntent(Context context, Class<?> cls,
            GTNotificationMessage msg) {
        return base(context, cls, ACTION_NOTIFICATION_ARRIVED)
                .putExtra(EXTRA_VALUE, msg);
    }

    public static Intent notificationClickedIntent(Context context, Class<?> cls,
            GTNotificationMessage msg) {
        return base(context, cls, ACTION_NOTIFICATION_CLICKED)
                .putExtra(EXTRA_VALUE, msg);
    }

    private static Intent base(Context context, Class<?> cls, String action) {
        return new Intent(context, cls).setAction(action);
    }
}
