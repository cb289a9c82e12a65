/*
 * A blocking HTTP GET helper built on one shared OkHttp client, plus the fixed base URL that
 * ApiServiceAdapter uses when the client doesn't update the app. executeGetRequest must run off
 * the main thread, as it does in WebViewActivity's background task.
 */
package com.quamelia.net;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {
    private static final String TAG = "NetUtils";
    /**
     * One client serves all calls, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** GETs the URL; the body on a 2xx answer, else null. */
    public static String executeGetRequest(String url) {
        // try-with-resources closes the response and releases its connection after the body has
        // been read.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.w(TAG, "GET " + url + " failed", e);
            return null;
        }
    }

    /** The host whose clients/&lt;client&gt;/ folder holds each client's files. */
    public String getBaseURL() {
        return "https://apps.vendor.example/";
    }
}
