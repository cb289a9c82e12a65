/*
 * Opens the intent's url in a WebView. A protected page first needs a stored credential: without
 * one the activity shows a toast and finishes, and with one the username and the MD5 hex of the
 * password are appended as query parameters. When "scrap" is "telephone", phoneNumberScrap fetches
 * the same URL separately through NetUtils, saves the first tel: number for LocateMeActivity, sets
 * RESULT_OK or RESULT_CANCELED and finishes, so the page stays on screen only until that fetch
 * ends.
 */
package com.quamelia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a page under its title. A protected page is for a logged-in member only; with "scrap" set
 * to "telephone" the page's first tel: number is kept for LocateMeActivity.
 */
public class WebViewActivity extends BasicActivity {
    /**
     * Captures a tel: link up to the next quote, angle bracket or whitespace; for example,
     * href="tel:555-0100" gives 555-0100.
     */
    private static final Pattern TELEPHONE = Pattern.compile("tel:([^\"'>\\s]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        if (intent.getBooleanExtra("protected", false)) {
            if (!isCredentialAvailable()) {
                Toast.makeText(this, "Members only. Please log in.", Toast.LENGTH_LONG).show();
                finish();
                // Returning here keeps the WebView from being created after finish.
                return;
            }
            AppPreferences p = new AppPreferences(this);
            url = url + (url.contains("?") ? "&" : "?") + "username=" + p.getUsername()
                    + "&password=" + StringUtils.getMD5(p.getPassword());
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
        if ("telephone".equals(intent.getStringExtra("scrap"))) {
            // The scrap uses the final url, so a protected page is fetched with the same
            // credentials.
            phoneNumberScrap.execute(url);
        }
    }

    /**
     * Created with each activity instance, and an AsyncTask can run only once, which fits the
     * single execute call in onCreate.
     */
    private AsyncTask<String, Void, String> phoneNumberScrap = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread; a failed or non-2xx fetch gives null, which leads to
            // RESULT_CANCELED.
            String page = NetUtils.executeGetRequest(urls[0]);
            if (page == null) {
                return null;
            }
            Matcher matcher = TELEPHONE.matcher(page);
            // Only the first match is kept.
            return matcher.find() ? matcher.group(1) : null;
        }

        @Override
        protected void onPostExecute(String number) {
            if (number == null) {
                setResult(RESULT_CANCELED);
            } else {
                new AppPreferences(WebViewActivity.this).setEmergencyNumber(number);
                setResult(RESULT_OK);
            }
            // The activity closes whichever way the scrap ends, and the caller receives the
            // result.
            finish();
        }
    };

    @Override
    protected boolean hasData() {
        return false;
    }

    @Override
    protected void setupData(String fileName) {
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
