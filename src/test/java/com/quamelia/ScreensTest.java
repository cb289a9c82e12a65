/*
 * Drives the app's screens under Robolectric. Each test launches the home screen, taps a menu item
 * by its title to get the Intent it yields, then builds the target activity from that Intent. It
 * then checks what that activity shows, loads, returns or starts next. Results between activities
 * are handed over by the test itself, so the order of build, wait and receiveResult steps matters.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * setup runs the activity through create, start and resume with the given Intent, so its views
     * and action bar are ready to inspect.
     */
    private static WebViewActivity open(Intent page) {
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /**
     * Takes the first child of the content frame, so this relies on the page setting its WebView
     * as the whole content view. The shadow reports the last URL passed to loadUrl; nothing is
     * fetched.
     */
    private static String loadedUrl(WebViewActivity page) {
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void urlItemShowsItsPageUnderItsTitleAndUpCloses() throws Exception {
        WebViewActivity page = open(tap(launchAndSetUp().binding.listView, "News"));
        assertEquals("https://www.fire-local.example/news.html", loadedUrl(page));
        assertEquals("News", page.getSupportActionBar().getTitle());
        // Masking with DISPLAY_HOME_AS_UP checks only that the up arrow is on; other display flags
        // may also be set.
        assertNotEquals(0, page.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Choosing the home item, the up arrow, must finish the page rather than open another
        // screen.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void uberPromoOpensTheAppWhenInstalledElseItsSignUpPage() throws Exception {
        ListView menu = launchAndSetUp().binding.listView;
        // With no Uber package installed, the item falls back to the sign-up web address carrying
        // the client id.
        assertEquals("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID", tap(menu, "Uber Promo Code").getDataString());
        PackageInfo uber = new PackageInfo();
        uber.packageName = "com.ubercab";
        // Registering a package named com.ubercab with the shadow package manager makes a second
        // tap on the same menu produce an uber: deep link instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(uber);
        assertTrue(tap(menu, "Uber Promo Code").getDataString().startsWith("uber://?action=applyPromo"));
    }

    @Test
    public void protectedPageOpensForAMemberOnly() throws Exception {
        HomeActivity home = launchAndSetUp();
        Intent documents = tap(home.binding.listView, "Members Documents");
        // With no stored credentials, the protected page finishes at once and shows a toast
        // instead of loading.
        assertTrue(open(documents).isFinishing());
        assertEquals("Members only. Please log in.", ShadowToast.getTextOfLatestToast());
        // After credentials are saved, opening the same Intent again loads the page. The URL
        // carries the username and an encoded password, never the plain one.
        new AppPreferences(home).updateUsernamePassword("member1", "secret");
        assertEquals("https://www.fire-local.example/documents.html?username=member1&password=5eb65d433a752f20d1da4eb86c784c8a",
                loadedUrl(open(documents)));
    }

    @Test
    public void landingItemShowsItsItemsAndBackground() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                tap(launchAndSetUp().binding.listView, "Benefits")).setup().get();
        assertEquals("Benefits", landing.getSupportActionBar().getTitle());
        LinearLayout mainLayout = landing.findViewById(R.id.mainLayout);
        // The background is set later than setup, so the test waits until it becomes a
        // BitmapDrawable.
        await(() -> mainLayout.getBackground() instanceof BitmapDrawable);
        Intent health = tap(landing.findViewById(R.id.listView), "Health Plan");
        // An item on a landing screen passes its address in the url extra rather than as Intent
        // data.
        assertEquals("https://www.fire-local.example/health.html", health.getStringExtra("url"));
    }

    @Test
    public void landingPageTheBackendLacksShowsAnError() throws Exception {
        // Names a plist the backend does not serve, to reach the error path.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("landing", "missing.plist");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, missing).setup().get();
        await(() -> dialog("Error") != null);
        // Pressing the error dialog's positive button closes the landing screen.
        press(dialog("Error"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void gpsItemFindsTheNumberAndSendsTheCoordinates() throws Exception {
        HomeActivity home = launchAndSetUp();
        Intent gpsPage = tap(home.binding.listView, "Locate Me");
        WebViewActivity page = open(gpsPage);
        // The page finishes by itself once it has looked for a number, so the test waits for that
        // before reading the result code.
        await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not pass the result between separately built activities, so the test
        // hands it to home. Home then starts LocateMeActivity.
        shadowOf(home).receiveResult(gpsPage, Activity.RESULT_OK, null);
        Intent locateMe = nextStarted();
        assertEquals(LocateMeActivity.class.getName(), locateMe.getComponent().getClassName());

        // Granting the permission and seeding a last known GPS fix lets LocateMeActivity read
        // coordinates without a real provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-74.25);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LocateMeActivity locate = Robolectric.buildActivity(LocateMeActivity.class, locateMe).setup().get();
        // The number found on the page must appear in txtLocation.
        assertTrue(((TextView) locate.findViewById(R.id.txtLocation)).getText().toString().contains("5551234567"));
        click(locate.findViewById(android.R.id.content), "Send");
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234567", sms.getDataString());
        assertEquals("Latitude: 40.5, Longitude: -74.25", sms.getStringExtra("sms_body"));
    }

    @Test
    public void pageWithoutANumberCancelsAndNoLocationSendsNothing() throws Exception {
        // The scrap extra asks the page to look for a telephone number. This plist address yields
        // none, so the page returns RESULT_CANCELED.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Locate Me").putExtra("scrap", "telephone")
                .putExtra("url", "https://apps.vendor.example/clients/hpsa/home.plist");
        WebViewActivity webView = open(page);
        await(webView::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(webView).getResultCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built with no Intent and after no fix was seeded, so Send has no location to send.
        LocateMeActivity locate = Robolectric.buildActivity(LocateMeActivity.class).setup().get();
        click(locate.findViewById(android.R.id.content), "Send");
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        // No SMS Intent may be started when the location is missing.
        assertEquals(null, nextStarted());
    }
}
