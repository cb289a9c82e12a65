/*
 * Tests HomeActivity end to end against StubBackend: first-launch setup and downloads, later
 * launches with etag revalidation and an offline fallback, the members-only login, logout, version
 * and push-token handling, push-message dialogs, the link buttons and cleanup on resume. Launches
 * within one test share preferences and saved files, so what one launch stores is seen by the next
 * launch. Several tests change the served files or cut off HTTPS and restore them afterwards.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StubBackend;

public class HomeActivityTest extends AppTest {

    /**
     * Expects the Setup dialog at once, then waits until the menu, background image, app version 3
     * and the landing page's etag are all present before checking five menu items, setup done, the
     * home etag and "Y" for clientUpdatesApp.
     */
    @Test
    public void firstLaunchFetchesSettingsMenuPagesAndBackground() throws Exception {
        HomeActivity home = launch();
        assertNotNull(dialog("Setup"));
        AppPreferences preferences = new AppPreferences(home);
        await(() -> home.binding.listView.getAdapter() != null && home.binding.bgImage.getDrawable() != null
                && preferences.getAppVersion().equals("3") && preferences.getEtag("benefits.plist") != null);
        assertEquals(5, home.binding.listView.getAdapter().getCount());
        assertTrue(preferences.isSetupDone());
        assertNotNull(preferences.getEtag("home.plist"));
        assertEquals("Y", preferences.getClientUpdatesApp());
    }

    /**
     * Replaces the served settings file with the single field "N" for one launch and records
     * exceptions thrown on any thread, including background threads.
     */
    @Test
    public void aSettingsAnswerOfFewerThanFourFieldsIsIgnored() throws Exception {
        Path settings = Paths.get("stubs/backend/www/sites/hpsa");
        byte[] saved = Files.readAllBytes(settings);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        StubBackend.requests.clear();
        try {
            Files.write(settings, "N".getBytes());
            launch();
            // Waits until StubBackend has seen a badge-reset request before checking for crashes.
            await(() -> StubBackend.requests.stream().anyMatch(uri -> uri.startsWith("/pushmessaging/resetbadgecount.php")));
        } finally {
            // Restored in finally, so later tests get the original file even if the wait times
            // out.
            Files.write(settings, saved);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Any uncaught exception recorded during the launch fails the test here.
        assertEquals(List.of(), crashes);
    }

    /**
     * Sets up with a first launch, then expects a second launch's revalidation to log an answer
     * ending in " 304", with the etag unchanged and no Error dialog.
     */
    @Test
    public void laterLaunchShowsTheSavedMenuAndRefreshesItByEtag() throws Exception {
        AppPreferences preferences = new AppPreferences(launchAndSetUp());
        String etag = preferences.getEtag("home.plist");
        launch();
        await(() -> ShadowLog.getLogsForTag("BasicActivity").stream().anyMatch(log -> log.msg.endsWith(" 304")));
        assertEquals(etag, preferences.getEtag("home.plist"));
        assertNull(dialog("Error"));

        // A stale etag together with an older saved home.plist, holding the landing page's two
        // items, sets up a changed menu.
        preferences.setEtag("home.plist", "\"old\"");
        try (FileOutputStream old = RuntimeEnvironment.getApplication().openFileOutput("home.plist", 0)) {
            old.write(Files.readAllBytes(Paths.get("stubs/backend/www/clients/hpsa/benefits.plist")));
        }
        cutOffBackend();
        // With the backend cut off, the saved file is shown unchanged: two items.
        assertEquals(2, launch().binding.listView.getAdapter().getCount());
        reachBackend();
        HomeActivity changed = launch();
        // Once the backend is reachable again, the stale etag must bring back the five-item
        // home.plist, and the stored etag must equal the original again.
        await(() -> changed.binding.listView.getAdapter().getCount() == 5);
        assertEquals(etag, preferences.getEtag("home.plist"));
    }

    /**
     * With nothing saved and no backend, an Error dialog must appear, and its OK button must
     * finish the activity.
     */
    @Test
    public void firstLaunchWithoutBackendShowsAnErrorWhoseOkCloses() throws Exception {
        cutOffBackend();
        HomeActivity home = launch();
        await(() -> dialog("Error") != null);
        press(dialog("Error"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * Fills the newest login dialog's fields and presses OK.
     */
    private static void logIn(String username, String password) {
        AlertDialog prompt = dialog("Members Only Area");
        ((EditText) prompt.findViewById(R.id.etUsername)).setText(username);
        ((EditText) prompt.findViewById(R.id.etPassword)).setText(password);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A wrong password must show the toast, open a new login dialog and store no username; the
     * right one must store the username, and some request must carry a deviceID parameter.
     */
    @Test
    public void membersOnlyLoginIsCheckedByTheBackend() throws Exception {
        launchAndSetUp();
        HomeActivity home = launch();
        AlertDialog first = dialog("Members Only Area");
        logIn("member1", "wrong");
        await(() -> "Wrong Credentials. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, dialog("Members Only Area"));
        assertNull(new AppPreferences(home).getUsername());
        logIn("member1", "secret");
        await(() -> "member1".equals(new AppPreferences(home).getUsername()));
        assertTrue(StubBackend.requests.stream().anyMatch(request -> request.contains("&deviceID=")));
    }

    /**
     * When the login request gets no answer, the dialog must appear again, and Cancel on it must
     * finish the activity.
     */
    @Test
    public void loginWithoutAnswerAsksAgainAndCancelCloses() throws Exception {
        launchAndSetUp();
        HomeActivity home = launch();
        cutOffBackend();
        logIn("member1", "secret");
        await(() -> "Could not authenticate. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        press(dialog("Members Only Area"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * Stores the credentials directly in preferences, so no login is needed before tapping Logout.
     */
    @Test
    public void logoutRemovesTheCredentials() {
        HomeActivity home = launch();
        new AppPreferences(home).updateUsernamePassword("member1", "secret");
        click(home.binding.getRoot(), "Logout");
        assertNull(new AppPreferences(home).getUsername());
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After the backend has reported version 3 to an app at version 2, the next launch must open
     * that release's download with ACTION_VIEW, show the outdated-version toast and display
     * "Version: 2".
     */
    @Test
    public void aNewerAppVersionOpensItsDownload() throws Exception {
        AppPreferences preferences = new AppPreferences(launchAndSetUp());
        await(() -> preferences.getAppVersion().equals("3"));
        HomeActivity home = launch();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://apps.vendor.example/clients/hpsa/app-hpsa-release3.apk", download.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        assertEquals("Version: 2", home.binding.txtVersion.getText().toString());
    }

    /**
     * The first launch must register with the exact query built from the token and device id; the
     * second launch must log that the device is already registered instead.
     */
    @Test
    public void pushTokenIsRegisteredOnlyOnce() throws Exception {
        AppPreferences preferences = new AppPreferences(launch());
        await(preferences::isDeviceRegistered);
        assertTrue(StubBackend.requests.contains("/pushmessaging/register.php?regid=" + preferences.getRegId()
                + "&package=com.quamelia.hpsa&version=2&deviceid=" + preferences.getDeviceId()));
        launch();
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(log -> log.msg.equals("Device already registered")));
    }

    /**
     * An intent with a "title" extra must show a Message dialog at launch, and again when a new
     * intent reaches the running activity.
     */
    @Test
    public void pushMessageShowsItsDialogAtLaunchAndLater() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("title", "Meeting tonight");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, push).setup();
        assertEquals("Meeting tonight", shadowOf(dialog("Message")).getMessage().toString());
        controller.newIntent(push.putExtra("title", "Meeting moved"));
        assertEquals("Meeting moved", shadowOf(dialog("Message")).getMessage().toString());
    }

    /**
     * Takes the next started intent and checks that it targets WebViewActivity with this title and
     * url.
     */
    private static void assertPage(String title, String url) {
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        assertEquals(url, page.getStringExtra("url"));
    }

    /**
     * The info menu item and each link button must start WebViewActivity with its own title and
     * URL.
     */
    @Test
    public void infoAndLinkButtonsOpenTheirPages() throws Exception {
        HomeActivity home = launchAndSetUp();
        shadowOf(home).clickMenuItem(R.id.action_info);
        assertPage("Info", "http://apps.vendor.example/info/mobile_UAinfo.html");
        click(home.binding.getRoot(), "Calendar");
        assertPage("Calendar", "https://www.fire-local.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main");
        click(home.binding.getRoot(), "Facebook");
        assertPage("Facebook", "https://www.facebook.com/example-fire-local/");
        click(home.binding.getRoot(), "Twitter");
        assertPage("Twitter", "https://twitter.com/example_fire_local/");
        click(home.binding.getRoot(), "Instagram");
        assertPage("Instagram", "https://www.instagram.com/example.fire.local/");
    }

    /**
     * Posts a notification and denies the notification permission, then expects the launch to
     * clear all notifications, request the permission again and send a badge reset carrying regid.
     */
    @Test
    public void resumeClearsNotificationsAndResetsTheBadge() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification.Builder(RuntimeEnvironment.getApplication(), "news")
                .setSmallIcon(android.R.drawable.star_on).build());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Only requests made after this index count, so badge resets from earlier tests can't
        // satisfy the wait.
        int before = StubBackend.requests.size();
        HomeActivity home = launch();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        await(() -> StubBackend.requests.subList(before, StubBackend.requests.size()).stream()
                .anyMatch(request -> request.startsWith("/pushmessaging/resetbadgecount.php?regid=")));
    }
}
