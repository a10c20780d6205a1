// Stand-in for the OkHttpUtils HTTP helper library (com.zhy.http.okhttp): a small own
// replacement covering only the members this app calls.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client != null ? client : new OkHttpClient();
    }

    /** Replaces the shared instance with one that sends requests through the given client. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        OkHttpUtils utils = new OkHttpUtils(client);
        // Each call replaces the instance here, whereas the real library keeps the first instance
        // and ignores later clients.
        instance = utils;
        return utils;
    }

    /** Starts a GET request. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** The client given to initClient, or a default client when initClient was never called. */
    static synchronized OkHttpClient currentClient() {
        if (instance == null) {
            instance = new OkHttpUtils(null);
        }
        return instance.client;
    }
}
