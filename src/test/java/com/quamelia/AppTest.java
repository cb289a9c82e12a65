/*
 * Base class for the Robolectric tests: it starts StubBackend once per class, grants the
 * notification permission before each test and restores direct HTTPS after each. Its helpers
 * launch HomeActivity, poll with await while driving the main looper, and find dialogs, views and
 * list items to press. launchAndSetUp waits for the first download and clears the recorded starts,
 * so later nextStarted calls see only the test's own intents. cutOffBackend sets JVM-wide proxy
 * properties, which affect every client that reads them until reachBackend runs.
 */
package com.quamelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.FileHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** Runs the app under Robolectric against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs once before any test of a subclass.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StubBackend.start();
    }

    @Before
    public void allowNotifications() {
        // Granted before each test; a test can deny it again, as the resume test does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void reachBackend() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Sends the app's HTTPS through a closed port, as if the backend were unreachable. */
    static void cutOffBackend() {
        // OkHttp's default proxy selector reads these system properties, so new HTTPS connections
        // go through this proxy and fail.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // A 15-second budget; once it is exceeded, the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 100 ms so due callbacks such as AsyncTask results run,
            // then sleeps so background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static HomeActivity launch() {
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The first launch, once home.plist and its landing page are saved. */
    static HomeActivity launchAndSetUp() throws InterruptedException {
        HomeActivity home = launch();
        // Polls the saved file rather than the UI.
        await(() -> new FileHandler(home).getScreen("benefits.plist") != null);
        // Empties the queue of started intents that the launch produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last dialog shown with that title, or null. */
    static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog, so a re-shown dialog is found before an earlier one
        // with the same title.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match and throws IndexOutOfBoundsException when no view shows the text.
        views.get(0).performClick();
    }

    /** Taps the list's item of that title; the activity it started. */
    static Intent tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScreenElement) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // Clicks every item with that title; if none matches, nothing is clicked and the
                // method returns whatever was started next, possibly null.
                list.performItemClick(null, i, i);
            }
        }
        return nextStarted();
    }
}
