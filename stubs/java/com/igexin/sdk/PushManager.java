// Stand-in for the Getui push SDK (com.igexin.sdk): entry point that starts the push service,
// assigns a local client id and records tags and alias. No network push.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Class<? extends GTIntentService> intentServiceClass;
    private String[] tags = new String[0];
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the given push service; the first call assigns the client id. */
    public void initialize(Context context, Class<?> pushServiceClass) {
        if (pushServiceClass != null) {
            context.startService(new Intent(context, pushServiceClass));
        }
        boolean first;
        synchronized (this) {
            first = clientId == null;
            if (first) {
                // A random UUID with its dashes removed becomes the id, once per process; the real
                // SDK receives its client id from the Getui server instead.
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (first) {
            deliverClientId(context);
        }
    }

    /** Remembers the app's intent service and hands it the client id when one is known. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        synchronized (this) {
            intentServiceClass = cls;
        }
        deliverClientId(context);
    }

    /** Keeps the tag names; returns 0 (accepted). */
    public int setTag(Context context, Tag[] tagList, String sn) {
        int n = tagList == null ? 0 : tagList.length;
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = tagList[i] == null ? null : tagList[i].getName();
        }
        synchronized (this) {
            tags = names;
        }
        return 0;
    }

    /** Keeps the alias; returns true. */
    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId,
            int actionId) {
        // Ignores its arguments, sends nothing and always reports success; the real SDK reports
        // the action to the Getui server.
        return true;
    }

    /** Tag names from the last setTag call. */
    public synchronized String[] getTags() {
        return tags.clone();
    }

    /** Alias from the last bindAlias call, or null. */
    public synchronized String getAlias() {
        return alias;
    }

    private void deliverClientId(Context context) {
        Class<? extends GTIntentService> cls;
        String cid;
        synchronized (this) {
            cls = intentServiceClass;
            cid = clientId;
        }
        if (cls != null && cid != null) {
            context.startService(GTIntentService.clientIdIntent(context, cls, cid));
        }
    }
}
