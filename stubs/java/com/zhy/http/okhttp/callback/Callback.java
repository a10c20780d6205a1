// Stand-in for the OkHttpUtils HTTP helper library (com.zhy.http.okhttp): result callback,
// called on the Android main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Has no onBefore, onAfter or inProgress hooks, unlike the real class.
 */
public abstract class Callback<T> {
    /** Turns a successful response into the result; runs on the network thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
