/*
 * Wraps one private SharedPreferences file in typed getters and setters. Every instance, made from
 * any Context, reads the same file, which is why callers create one whenever they need it. Writes
 * use apply, which updates memory at once and saves to disk in the background. Defaults differ by
 * key ("N", "0", false, "" or null), and callers depend on them; isDeviceRegistered, for example,
 * relies on "".
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings, credentials and registration.
 */
public class AppPreferences {
    /**
     * Each resource's etag is stored under its own key, for example "etag_home.plist".
     */
    private static final String ETAG_PREFIX = "etag_";
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // With apply, a getter called right afterwards sees the new value even before it is on
        // disk.
        preferences.edit().putString(key, value).apply();
    }

    public String getClientUpdatesApp() {
        return preferences.getString("clientUpdatesApp", "N");
    }

    public void setClientUpdatesApp(String clientUpdatesApp) {
        put("clientUpdatesApp", clientUpdatesApp);
    }

    public void setIconColor(String iconColor) {
        put("iconColor", iconColor);
    }

    public String getAppVersion() {
        // Stored as a string; reads "0" until a version is saved.
        return preferences.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public void setupDone() {
        preferences.edit().putBoolean("setupDone", true).apply();
    }

    public boolean isSetupDone() {
        return preferences.getBoolean("setupDone", false);
    }

    public String getEtag(String resource) {
        return preferences.getString(ETAG_PREFIX + resource, null);
    }

    /**
     * Storing null removes the key, so getEtag answers null again.
     */
    public void setEtag(String resource, String etag) {
        put(ETAG_PREFIX + resource, etag);
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both keys change in one edit, so a reader never sees a new username together with an old
        // password.
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // Removes both keys in one edit; getUsername then returns null, as the logout test
        // expects.
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getSID() {
        return preferences.getString("sid", null);
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public String getMemberNumber() {
        return preferences.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    /** The push token the backend accepted, "" before that. */
    public String getRegId() {
        return preferences.getString("regId", "");
    }

    public void setRegId(String regId) {
        put("regId", regId);
    }

    public boolean isDeviceRegistered() {
        // True once any non-empty token has been saved.
        return !getRegId().isEmpty();
    }

    /** The emergency number that WebViewActivity found for LocateMeActivity. */
    public String getEmergencyNumber() {
        return preferences.getString("emergencyNumber", null);
    }

    public void setEmergencyNumber(String emergencyNumber) {
        // Each successful scrap in WebViewActivity overwrites it.
        put("emergencyNumber", emergencyNumber);
    }

    /** A random id, made once and kept. */
    public String getDeviceId() {
        // Reads first so an existing id is never replaced; only the first call creates and stores
        // one.
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            put("deviceId", deviceId);
        }
        return deviceId;
    }
}
