/*
 * Creates Retrofit ApiService proxies for one of two hosts. getInstance picks SERVER_URL or
 * NetUtils' base URL from the clientUpdatesApp flag and wraps the service, so callers see only
 * getHomePlist. getInstanceWithoutClient returns the bare service on SERVER_URL for calls such as
 * registerDevice.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;

public class ApiServiceAdapter {
    private static final String SERVER_URL = "https://apps.memberhub.example/";
    private final ApiService apiService;

    private ApiServiceAdapter(String endpoint) {
        apiService = create(endpoint);
    }

    /** Reads the client's files from the memberhub server when the client updates the app itself. */
    public static ApiServiceAdapter getInstance(boolean clientUpdatesApp) {
        // Builds a new adapter and proxy on every call; nothing is cached.
        return new ApiServiceAdapter(clientUpdatesApp ? SERVER_URL : new NetUtils().getBaseURL());
    }

    public static ApiService getInstanceWithoutClient() {
        return create(SERVER_URL);
    }

    private static ApiService create(String endpoint) {
        // Retrofit builds a proxy that implements the interface's annotated methods against the
        // endpoint.
        return new RestAdapter.Builder().setEndpoint(endpoint).build().create(ApiService.class);
    }

    public void getHomePlist(String resource, String etag, Callback<Response> callback) {
        apiService.getHomePlist(resource, etag, callback);
    }
}
