/*
 * Declares two asynchronous Retrofit GETs; each returns void and delivers the raw Response to its
 * callback. The client folder in the file path is fixed at build time by BuildConfig.CLIENT.
 */
package com.quamelia.net;

import com.quamelia.BuildConfig;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiService {
    /** A file of the client's folder; the server answers 304 when the etag still matches. */
    @GET("/clients/" + BuildConfig.CLIENT + "/{resource}")
    void getHomePlist(@Path("resource") String resource, @Header("If-None-Match") String etag,
                      Callback<Response> callback);

    /**
     * The arguments become query parameters, for example
     * "?regid=t&package=p&version=2&deviceid=d", which matches what the push-token test checks.
     */
    @GET("/pushmessaging/register.php")
    void registerDevice(@Query("regid") String token, @Query("package") String packageName,
                        @Query("version") String versionCode, @Query("deviceid") String deviceId,
                        Callback<Response> callback);
}
