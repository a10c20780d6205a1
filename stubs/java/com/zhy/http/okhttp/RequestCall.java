// Stand-in for the OkHttpUtils HTTP helper library (com.zhy.http.okhttp): a built request that
// runs asynchronously and reports on the Android main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    /**
     * Always 0: this builder has no id setter, whereas the real library passes the id set on the
     * request builder.
     */
    private static final int ID = 0;

    private final String url;

    RequestCall(String url) {
        this.url = url;
    }

    /**
     * Sends the GET with the client given to OkHttpUtils.initClient. The callback's onResponse
     * or onError is posted to the main thread; a non-2xx status counts as an error.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = OkHttpUtils.currentClient().newCall(new Request.Builder().url(url).get().build());
        } catch (final RuntimeException e) { // e.g. a malformed or null url
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, ID);
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                postError(main, callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(main, callback, c,
                                new IOException("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    postError(main, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(Handler main, final Callback<?> callback, final Call call,
            final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
