/*
 * Serves as the shared base for the app's screens. On creation it starts two background requests,
 * one storing client settings from a colon-separated reply and one resetting the server's badge
 * count, and on each resume it clears the launcher badge and notifications. Subclasses call
 * setupInitialData to download a resource, which is saved to a file, handed back through setupData
 * and paired with the server's ETag for the next request. handleEvent routes screen elements to a
 * web view, a landing screen or a phone-number scraping web view whose successful result opens
 * LocateMeActivity, and setupBackground loads a per-client image with Picasso.
 */
package com.quamelia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public abstract class BasicActivity extends AppCompatActivity {

    private final static String TAG = "BasicActivity";
    /**
     * Request code that onActivityResult matches against; results for any other code are ignored
     * there.
     */
    private static final int REQUEST_SCRAP_PHONE_NUMBER = 101;
    /**
     * Replaced by each showProgressBar call, so dismissProgressBar closes only the most recently
     * created dialog.
     */
    private ProgressDialog pBar;

    /**
     * Stores client settings in AppPreferences off the main thread; the returned string is always
     * empty and unused. An AsyncTask instance runs only once, so onCreate executes it a single
     * time per activity instance.
     */
    private AsyncTask<Void, Void, String> clientSettingsFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            String url = "";
            // The client id upffa is sent with a fixed site id; every other client sends its own
            // id, e.g. hpsa gives siteid=hpsa.
            if (BuildConfig.CLIENT.equalsIgnoreCase("upffa")) {
                url = String.format("https://apps.memberhub.example/getclientparams.php?siteid=upffac", BuildConfig.CLIENT);
            } else {
                url = String.format("https://apps.memberhub.example/getclientparams.php?siteid=%s", BuildConfig.CLIENT);
            }
            String responseString = NetUtils.executeGetRequest(url);
            // A null reply leaves all stored settings unchanged.
            if (responseString != null) {
                // response is colon separated: updatesApp:iconColor:<unused>:appVersion
                String[] clientParams = responseString.split("\\:");
                // Fewer than four fields stores nothing, e.g. N:red splits into two fields and
                // returns at once. For Y:red:x:7 the flag Y and version 7 are stored, and since
                // the flag is Y the color red is stored too.
                if (clientParams.length < 4) {
                    return "";
                }
                // Newlines are stripped from the first and last fields, so a reply ending in a
                // line break still compares equal to Y and stores a clean version.
                String clientUpdatesApp = clientParams[0].replace("\n", "");
                String iconColor = clientParams[1];
                String appVersion = clientParams[3].replace("\n", "");
                AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
                appPreferences.setClientUpdatesApp(clientUpdatesApp);
                if(clientUpdatesApp.equals("Y"))
                {
                    appPreferences.setIconColor(iconColor);
                }
                if (appVersion != null && !appVersion.isEmpty()) {
                    appPreferences.setAppVersion(appVersion);
                }
            }
            return "";
        }
    };

        /**
         * Asks the server to reset the badge count for this device's stored registration id; the
         * reply is ignored.
         */
        private AsyncTask<Void, Void, String> ResetBadgeCountTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            //reset badge count
                String resetBadgeCountURL="https://apps.memberhub.example/pushmessaging/resetbadgecount.php?regid="+new AppPreferences(BasicActivity.this).getRegId();
                NetUtils.executeGetRequest(resetBadgeCountURL);

            return "";
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so any screen shown clears the launcher badge
        // and all notifications the app has posted.
        ShortcutBadger.removeCount(this);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tasks start on every creation of any subclass, including when the activity is
        // recreated.
        clientSettingsFetch.execute((Void) null);
        ResetBadgeCountTask.execute((Void) null);
        // HomeActivity is the one screen without an up arrow; on the others, tapping it finishes
        // the screen through onOptionsItemSelected.
        if (!(this instanceof HomeActivity)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgressBar() {
        pBar = new ProgressDialog(this);
        pBar.setTitle("Setup");
        pBar.setMessage("Please wait...");
        // Neither back nor an outside touch closes it, so only dismissProgressBar removes it.
        pBar.setCancelable(false);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

    }
    private void dismissProgressBar() {
        // Does nothing when no dialog was created or it is already closed, which happens when
        // showLoading was false.
        if (pBar != null && pBar.isShowing()) {
            pBar.dismiss();
        }
    }

    protected void setupInitialData(final String resource, boolean showLoading) {
        if (showLoading) {
            showProgressBar();
        }
        AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
        ApiServiceAdapter apiService;
        // Picks the adapter by the flag as last stored; on the first run the settings task started
        // in onCreate may not have stored it yet.
        if(appPreferences.getClientUpdatesApp().equals("Y")) {
            apiService = ApiServiceAdapter.getInstance(true);
        }else
        {
            apiService = ApiServiceAdapter.getInstance(false);
        }
        // The stored tag for this resource goes with the request, so the server can reply 304 when
        // the content is unchanged.
        apiService.getHomePlist(resource, appPreferences.getEtag(resource), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // The body is written to disk before setupData reads that file, and the new
                    // tag is stored only afterwards, so a tag is saved only after its body.
                    new AppPreferences(BasicActivity.this).setupDone();
                    dismissProgressBar();
                    Log.i(TAG, "Success: " + response.getBody());
                    saveResponse(response.getBody(), resource);
                    setupData(resource);
                    saveEtag(resource, response2.getHeaders());
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissProgressBar();
                    // A 304 means the saved file is still current, so no dialog appears. When
                    // there is no response at all, as with a network error, getResponse returns
                    // null and the resulting exception also leads to the dialog.
                    try {
                        if (error.getResponse().getStatus() != 304) {
                            showErrorDialog();
                        }
                        Log.i(TAG, "Failure: " + error.getMessage() + " " + error.getResponse().getStatus());
                    } catch (Exception e) {
                        showErrorDialog();
                    }
                }
            });
    }

    private void showErrorDialog() {
        // Skipped when the subclass already shows data, so a failed refresh keeps cached content
        // on screen; otherwise the only way out is OK, which closes the screen.
        if (hasData()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Sorry, something went wrong. Please try again later");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Only a null username counts as missing; nothing else is checked.
     */
    protected boolean isCredentialAvailable() {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getUsername() == null) {
            return false;
        }
        return true;
    }

    /**
     * Lets showErrorDialog keep cached content instead of closing the screen.
     */
    protected abstract boolean hasData();
    /**
     * Called after a successful download with the resource name under which the body was saved.
     */
    protected abstract void setupData(String fileName);
    private void saveResponse(TypedInput response, String resource) {
        new FileHandler(this).saveFile(response, resource);
    }
    protected void handleEvent(ScreenElement screenElement) {
        // A custom property of GPS Coordinates, in any case, takes priority over the type and
        // opens the scraping web view; otherwise url opens the web view, landing opens
        // LandingActivity, and other types do nothing.
        if(screenElement.getCustomProperty()!= null) {

            if (screenElement.getCustomProperty().equalsIgnoreCase("GPS Coordinates")) {
                openEmergencyContactScreen(screenElement);
                return;
            }
        }
        if (screenElement.getType().equalsIgnoreCase("url")) {
            launchWebViewWithUrl(screenElement.getTypeExtra(), screenElement.getTitle(), screenElement.isProtected());
        } else if (screenElement.getType().equalsIgnoreCase("landing")) {
            launchLandingActivity(screenElement.getTypeExtra(), screenElement.getTitle());
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean requiresAuthentication) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("title", title);
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("protected", requiresAuthentication);
        // One fixed title takes a separate path: if a certain external app is installed, a deep
        // link opens it, otherwise its sign-up link is opened by whatever handles it; the prepared
        // web view intent is not used.
        if (title.equals("Uber Promo Code")) {
            try {
                // check if uber app is installed , if so jump to it with promo
                // code
                getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                webViewIntent = new Intent(Intent.ACTION_VIEW);
                webViewIntent.setData(Uri.parse("uber://?action=applyPromo&client_id=UBER_CLIENT_ID&promo=UBER_CLIENT_ID"));
                startActivity(webViewIntent);
            } catch (PackageManager.NameNotFoundException e) {
                // Uber not installed
                webViewIntent = new Intent(Intent.ACTION_VIEW);
                webViewIntent.setData(Uri.parse("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID"));
                startActivity(webViewIntent);
            }
        } else {
            startActivity(webViewIntent);
        }
    }
    protected void launchWebViewWithUrlToScrapPhoneNumber(String url, String title, boolean requiresAuthentication) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("title", title);
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("protected", requiresAuthentication);
        // The scrap extra marks this launch apart from launchWebViewWithUrl, and the result comes
        // back to onActivityResult under REQUEST_SCRAP_PHONE_NUMBER.
        webViewIntent.putExtra("scrap", "telephone");
        startActivityForResult(webViewIntent, REQUEST_SCRAP_PHONE_NUMBER);
    }

    protected void launchLandingActivity(String landing, String title) {
        Intent landingIntent = new Intent(this, LandingActivity.class);
        landingIntent.putExtra("title", title);
        landingIntent.putExtra("landing", landing);
        startActivity(landingIntent);
    }

    protected void setupBackground(final LinearLayout mainLayout) {
        String backgroundFileName = getBackgroundFileName();
        // Without a file name the layout keeps its current background.
        if (backgroundFileName == null) {

            return;
        }
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.base_background_color));
        }
        // The Target is kept in the view's tag because Picasso holds targets weakly, so an
        // otherwise unreferenced target could be collected before the image arrives; until loading
        // ends, or if it fails, the base background color shows.
        mainLayout.setTag(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable background = new BitmapDrawable(bitmap);
                mainLayout.setBackground(background);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mainLayout.setBackgroundColor(getResources()
                    .getColor(R.color.base_background_color));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                mainLayout.setBackgroundColor(getResources()
                    .getColor(R.color.base_background_color));
            }
        });

        Picasso mPicasso = Picasso.with(this);
        mPicasso.setIndicatorsEnabled(false);
        // For this build the image path after the base URL is clients, then hpsa, then the file
        // name, e.g. bg.png gives clients/hpsa/bg.png.
        mPicasso.load(
            new NetUtils().getBaseURL() + "clients" + File.separator + BuildConfig.CLIENT + File.separator + backgroundFileName)
            .into(((Target) mainLayout.getTag()));
    }
    protected abstract String getBackgroundFileName();

    private void saveEtag(String resource, List<Header> list) {
        // Only the first header named Etag, in any case, is stored; if none is present the tag
        // saved earlier for this resource stays.
        for (Header header : list) {
            if (header.getName() != null && header.getName().equalsIgnoreCase("Etag")) {
                String value = header.getValue();
                new AppPreferences(this).setEtag(resource, value);
                return;
            }
        }
    }

    private void openEmergencyContactScreen(ScreenElement screenElement) {
        launchWebViewWithUrlToScrapPhoneNumber(screenElement.getTypeExtra(), screenElement.getTitle(), screenElement.isProtected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCRAP_PHONE_NUMBER) {
            // Only a successful result opens LocateMeActivity; the returned data is not read.
            if (resultCode == RESULT_OK) {
                Intent locateMeIntent = new Intent(this, LocateMeActivity.class);
                startActivity(locateMeIntent);

            }
        }
    }
}
