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
    private static final String ACTION_MESSAGE_DATA = PREFIX + "MESSAGE_DATA";
    private static final String ACTION_CLIENT_ID = PREFIX + "CLIENT_ID";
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
        // Only message data, client id and notification clicks reach a callback here, and any
        // other action is dropped. The Getui SDK also delivers the service pid, online state,
        // command results and arrived notifications.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this,
                        (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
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

    public static Intent transmitIntent(Context context, Class<?> cls, GTTransmitMessage msg) {
        return base(context, cls, ACTION_MESSAGE_DATA).putExtra(EXTRA_VALUE, msg);
    }

    public static Intent clientIdIntent(Context context, Class<?> cls, String clientId) {
        return base(context, cls, ACTION_CLIENT_ID).putExtra(EXTRA_VALUE, clientId);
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
