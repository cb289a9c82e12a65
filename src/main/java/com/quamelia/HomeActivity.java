/*
 * Builds the home screen: a clickable list read from the cached home screen file, a background
 * image fetched per client, a version label, and on some client builds a members-only login that
 * must succeed or the screen closes. On create it either shows cached data right away or calls
 * setupInitialData, then may prompt for credentials, fetch a member number, register the push
 * token with the backend and request notification permission. Login checks run on a worker thread
 * that posts codes 1, 2 or 3 to a main-thread handler, which accepts the login or re-shows the
 * dialog. Push extras with a title are shown as an alert both at launch and when a new intent
 * reaches the running activity.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {
    /**
     * View references from the generated binding; it is assigned in onCreate before any helper
     * reads binding.bgImage, binding.listView or binding.mainLayout.
     */
    ActivityHomeBinding binding;
    public String externalRegistrationId;
    /**
     * Release number put into the download URL by getVersionNumber; it stays 0 unless set from
     * outside this class.
     */
    public int versionNumberfromDB;
    public String versionfetched = "N";
    private static final String TAG = "HomeActivity";
    /**
     * Request code passed with the notification permission request, so a permission-result
     * callback can match its answer to this request.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before setContentView, loadClientBackground and moveListViewDown, because all
        // three use views held by the binding.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());

        // Obtain the Firebase Analytics instance.
        FirebaseAnalytics.getInstance(this);

        setContentView(binding.getRoot());

        loadClientBackground();
        moveListViewDown();


        // The stored setup flag picks the startup path: with setup done the cached home screen is
        // drawn at once and setupInitialData is still called with false; without it
        // setupInitialData is called with true and only the background is set here.
        if (new AppPreferences(this).isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // A launch from a notification carries the message under the "title" extra; other launches
        // skip the alert.
        Intent i = getIntent();
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("title")) {
            String title = i.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }

        // A case-insensitive substring match gates the call, but checkForMemberNumber then acts
        // only on exact client IDs, so other matching IDs do nothing there.
        String clientID = BuildConfig.CLIENT;
        if(clientID.toLowerCase().contains("amfa"))
        {
            checkForMemberNumber();
        }

        // For these four client IDs the credential dialog appears whenever no login is stored; its
        // Cancel button finishes the activity.
        if(BuildConfig.CLIENT.equalsIgnoreCase("gojetibt618")||BuildConfig.CLIENT.equalsIgnoreCase("dcsea")||BuildConfig.CLIENT.equalsIgnoreCase("ibewlocal531") || BuildConfig.CLIENT.equalsIgnoreCase("testsite016"))
        {
            if(!isCredentialAvailable())
            {
                promptForCredentials();
            }
        }

        // The login page value comes from Screen, so any client whose screen data sets it to
        // "login=homepage" also gets the credential prompt.
        String app_type = Screen.getLoginPage();
        if (app_type != null) {
            if(app_type.equals("login=homepage")) {
                if (!isCredentialAvailable()) {
                    promptForCredentials();
                }
            }
        }

        // The token arrives asynchronously; a failed task only prints its exception, so
        // registration is tried again only on the next onCreate.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful() && task.getResult() != null) {
                        sendRegistrationIdToBackend(task.getResult());
                    } else {
                        Exception e = task.getException();
                        if(e != null) {
                            e.printStackTrace();
                        }
                    }
                });


            // The runtime notification permission exists only from API 33 on. When a rationale
            // should be shown, no request is made, so the user is not asked again here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // Ask for the notification permission when it is not granted yet
            // and no rationale has to be shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
                }
            }
        }

    }

    /**
     * Handles a notification intent delivered to an activity that is already running, where
     * onCreate does not run again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            String title = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    protected boolean hasData() {
        // Reports data present exactly when the setup flag is set, the same test onCreate uses.
        return new AppPreferences(this).isSetupDone();
    }

    private ScreenAdapter adapter;

    /**
     * Rebuilds the list from the home screen file on every call; the adapter receives the element
     * list before the client-specific pruning below.
     */
    private void setupUI() {
        Screen s = new FileHandler(this).getScreen("home.plist");

        adapter = new ScreenAdapter(this, s.getScreenElements());
        // For this client the element with the convention title is dropped unless the stored
        // member number equals the delegates marker; with no member number it is dropped at its
        // current index.
        if (BuildConfig.CLIENT.equalsIgnoreCase("brs2023")) {
            List<ScreenElement> elements = s.getScreenElements();
            int counter = 0;
            int removeIndex = 0;
            for (ScreenElement element : elements) {
                if (element.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    AppPreferences pref = new AppPreferences(this);
                    String member_num = pref.getMemberNumber();
                    if (member_num != null && !member_num.isEmpty()) {
                        if (member_num.equalsIgnoreCase("2026 Convention Delegates")) {
                            removeIndex = 0;
                        } else {
                            elements.remove(removeIndex);
                        }
                    } else {
                        elements.remove(counter);
                        removeIndex = counter;
                    }
                }
                counter += 1;
            }
        }
        binding.listView.setAdapter(adapter);

        // A click resolves the element at the tapped position through the adapter and passes it to
        // handleEvent.
        binding.listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                ScreenElement element = adapter.getItem(position);
                handleEvent(element);
            }
        });

        // Only this client shows the banner web view, which otherwise keeps its layout visibility.
        if (BuildConfig.CLIENT.equalsIgnoreCase("stancodsa")) {
            String bannerText = "http://apps.vendor.example/clients/stancodsa/banner2.gif";
            binding.bannerWebView.loadUrl(bannerText);
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void setupData(String screenFilename) {
        setupBackground(binding.mainLayout);

        if (screenFilename.equals("home.plist")) {
            setupUI();
        }

        cachePage(screenFilename);

        String app_type = Screen.getAppType();
        if (app_type != null) {
            // A "private" app type triggers the update check against the version stored in
            // preferences; other non-null types only show the version label.
            if(app_type.equals("private")) {
                checkForAppUpdate(new AppPreferences(this).getAppVersion());
            }

            PackageInfo pInfo = null;
            try {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionCode is the installed build number, e.g. "Version: 42"; the label is
                // filled only when Screen reports an app type.
                int VersionNumber = pInfo.versionCode;
                binding.txtVersion.setText("Version: " + VersionNumber);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private Set<String> pages;

    /**
     * Walks landing links depth-first and remembers visited names in pages, so cycles end.
     * Example: home links A and A links home; home and A are added, the second add of home returns
     * false and recursion stops. A file with no cached screen is handed to setupInitialData
     * instead of being walked.
     */
    private void cachePage(String filename) {
        if(pages == null) {
            pages = new HashSet<>();
        }
        // HashSet.add returns false for a name already seen, so each screen is loaded at most once
        // per activity instance.
        if(pages.add(filename)) {
            Screen s = new FileHandler(this).getScreen(filename);
            if (s == null) {
                setupInitialData(filename, false);
            } else {
                for (ScreenElement e : s.getScreenElements()) {
                    if (e.getType().equals("landing")) {
                        cachePage(e.getTypeExtra());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the info item is handled here; every selection still reaches the superclass.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        // showing info from web
         this.launchWebViewWithUrl("http://apps.vendor.example/info/mobile_UAinfo.html", "Info", false);
    }

    /**
     * Needs a stored, non-empty username. A stored member number is shown directly; otherwise the
     * background fetch runs, and an AsyncTask instance can be executed only once, so one fetch per
     * activity instance.
     */
    private void checkForMemberNumber() {
        AppPreferences p = new AppPreferences(this);
        if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA")||BuildConfig.CLIENT.equalsIgnoreCase("AMFA32")||BuildConfig.CLIENT.equalsIgnoreCase("AMFA14") || BuildConfig.CLIENT.equalsIgnoreCase("brs2023")) {
            if (p.getUsername() != null) {
                if (!p.getUsername().isEmpty()) {
                    String member_num = p.getMemberNumber();
                    if (member_num != null && !member_num.isEmpty()) {
                        getSupportActionBar().setSubtitle("Member#: " + new AppPreferences(this).getMemberNumber());
                    } else {
                        memberNumberFetch.execute((Void) null);
                    }
                }
            }

        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps: OK starts a login check and Cancel
     * finishes the activity, so the screen stays only after a login attempt.
     */
    private void promptForCredentials() {
        final AppPreferences p = new AppPreferences(this);
        AlertDialog.Builder a = new AlertDialog.Builder(this);
        a.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.dialog_credentials, null);
        a.setView(alertDialogView);
        final EditText txtUsername = alertDialogView.findViewById(R.id.etUsername);
        final EditText txtPassword = alertDialogView.findViewById(R.id.etPassword);

        a.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String regID = p.getRegId();
                String username = txtUsername.getText().toString();
                // Spaces become %20 because username and password are concatenated straight into
                // the login query string.
                username = username.replaceAll(" ", "%20");
                String pass = txtPassword.getText().toString();
                pass = pass.replaceAll(" ", "%20");
                checkForAuthentication(username, pass, regID);
            }
        });
        a.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        a.setCancelable(false);
        a.create().show();
    }

    private int nbrAttempts;
    /**
     * Runs the network login on a new thread, builds the query URL from the screen's login URL,
     * and reports through handler messages: 3 for no response, 2 for a rejected login, 1 for
     * accepted. Only on 1 are the typed username and unhashed password saved.
     */
    private void checkForAuthentication(final String username, final String pass, final String regID) {
        final AppPreferences p = new AppPreferences(this);
        Thread t = new Thread() {
            public void run() {
                super.run();
                String loginUrl = Screen.getLoginUrl();
                // The password goes out as an MD5 hash for every client except this one, which
                // sends it as typed.
                String md5Pass = BuildConfig.CLIENT.equalsIgnoreCase("ibewlocal531") ? pass : StringUtils.getMD5(pass);

                String url = loginUrl + "&action=applogin&username=" + username.trim() + "&password=" + md5Pass.trim() + "&deviceID=" + regID;
                Log.i(TAG , "Login URL: "+loginUrl);
                if (BuildConfig.CLIENT.equalsIgnoreCase("ibewlocal531")) {
                    String sidURLPart1 = "https://www.electrical-local.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=";
                    String sidURLPart2 = "&password=";
                    String Sidurl = sidURLPart1 + username.trim() + sidURLPart2 + pass.trim();
                    // SIDFetch runs on its own thread and is not awaited, so p.getSID() reads
                    // whatever SID is stored when the next line runs.
                    SIDFetch.execute(Sidurl);
                    if(loginUrl.contains("SID=")) {
                        url = loginUrl + p.getSID();
                    }
                }
                    String result = NetUtils.executeGetRequest(url);
                    // An empty incorrect-text marker from Screen falls back to a client-specific
                    // default used for matching the failure response.
                    String IncorrectText = Screen.getIncorrectText();
                    if (IncorrectText.length() < 1) {
                        if (BuildConfig.CLIENT.equalsIgnoreCase("dcsea") || BuildConfig.CLIENT.equalsIgnoreCase("tcslea")) {
                            IncorrectText = "Incorrect";
                        } else {
                            IncorrectText = "<b>Incorrect";
                        }
                    }

                    if (result != null) {


                        // A response counts as rejected only when it contains both "errortext" and
                        // the marker; any other non-null body is treated as a successful login.
                        if ((result.contains("errortext")) && (result.contains(IncorrectText))) {
                            handler.sendEmptyMessage(2);
                        } else {
                            AppPreferences p = new AppPreferences(getApplicationContext());
                            p.updateUsernamePassword(username, pass);
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }

        };

        t.start();

    }

    /**
     * Created during field initialization on the main thread, so it binds to the main looper and
     * the toasts and dialogs below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 3) {
                couldNotAuthenticate();
                return;
            }
            if (msg.what == 2) {
                authenticationFailed();
                return;
            }
            if (msg.what == 1) {
                authenticationOK();
                return;
            }
        }

    };

    private void authenticationOK() {
        AppPreferences p = new AppPreferences(this);
        p.getUsername();
        p.getPassword();
    }

    /**
     * Wrong credentials re-open the dialog, so the user loops until a login succeeds or Cancel
     * closes the screen.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * Reached when NetUtils returns null, e.g. on a network failure; the dialog is shown again
     * just as for wrong credentials.
     */
    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * Fetches a session ID and stores the whole response body as the SID. It returns null, leaving
     * the stored SID unchanged, for a missing URL, no active network, a non-2xx status, a null
     * body or any exception.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... args) {
            final String url = (args != null && args.length > 0) ? args[0] : null;
            if (url == null || url.trim().isEmpty()) {
                return null;
            }

            // Verbose network diagnostic: check connectivity early
            try {
                // Errors from the connectivity check are swallowed so the OkHttp call can still
                // run and log a specific failure.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (active == null || !active.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception ex) {
                // ignore - let okhttp attempt to run and surface specific errors
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // try-with-resources closes the response and its body on every path, including the
            // early returns.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code());
                    return null;
                }
                final ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body");
                    return null;
                }
                String result = body.string();
                AppPreferences p = new AppPreferences(getApplicationContext());
                p.setSID(result);
                return result;
            } catch (UnknownHostException uhe) {
                Log.e("SIDFetch", "DNS failed", uhe);
            } catch (SSLException sslEx) {
                Log.e("SIDFetch", "SSL error", sslEx);
            } catch (IOException ioe) {
                Log.e("SIDFetch", "Network IO error", ioe);
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String Sid) {
            super.onPostExecute(Sid);
            if (Sid != null) {
                // The subtitle changes only on success; a failed fetch leaves the current
                // subtitle.
                getSupportActionBar().setSubtitle("SID: " + Sid);
            }
        }
    };

    /**
     * Logs in with the stored username and MD5 of the stored password at a client-specific URL and
     * returns the member number parsed from the reply, or null when no reply arrives.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences p = new AppPreferences(getApplicationContext());

            String amfaURL = "";
            if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA")) {
                amfaURL = "https://www.national-union.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA32")) {
                amfaURL = "https://www.local-union-a.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA14")) {
                amfaURL = "https://www.local-union-b.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (BuildConfig.CLIENT.equalsIgnoreCase("brs2023")) {
                amfaURL = "https://www.rail-union.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }

            // Clients not listed keep an empty template, so String.format yields an empty URL.
            String url = String.format(amfaURL, p.getUsername(), StringUtils.getMD5(p.getPassword()));

            String result = NetUtils.executeGetRequest(url);
            if (result != null) {
                String memberNum = "";
                if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA")) {
                    // The number is everything after the last comma: "a,b,777" gives "777".
                    memberNum = result.substring(result.lastIndexOf(',') + 1);
                }
                if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA32")) {
                    // The number lies between the last comma and the last pipe: "x,12345|" gives
                    // "12345". A pipe only at index 0, or none, counts as absent and the rest of
                    // the string is taken.
                    int firstpipepos = result.lastIndexOf(',') + 1;
                    int secondpipepos = (result.lastIndexOf('|')) > 0 ? result.lastIndexOf('|') : -1;

                    memberNum = (secondpipepos > 0) ? result.substring(firstpipepos, secondpipepos) : result.substring(firstpipepos);
                }
                if (BuildConfig.CLIENT.equalsIgnoreCase("AMFA14")) {
                    int firstpipepos = result.lastIndexOf(',') + 1;
                    int secondpipepos = (result.lastIndexOf('|')) > 0 ? result.lastIndexOf('|') : -1;

                    memberNum = (secondpipepos > 0) ? result.substring(firstpipepos, secondpipepos).replace("|", "")   : result.substring(firstpipepos);
                }
                if (BuildConfig.CLIENT.equalsIgnoreCase("brs2023")) {
                    int firstpipepos = result.lastIndexOf(',') + 1;
                    int secondpipepos = (result.lastIndexOf('|')) > 0 ? result.lastIndexOf('|') : -1;

                    memberNum = (secondpipepos > 0) ? result.substring(firstpipepos, secondpipepos).replace("|", "")   : result.substring(firstpipepos);
                }
                return memberNum;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String memberNumber) {
            super.onPostExecute(memberNumber);
            // The parsed value is stored and shown even when it is null or empty.
            updateMemberNumber(memberNumber);
        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    };

    /**
     * Saves the number, then reads it back from preferences to build the "Member#:" subtitle.
     */
    private void updateMemberNumber(String num) {
        AppPreferences pref = new AppPreferences(getApplicationContext());
        pref.setMemberNumber(num);
        getSupportActionBar().setSubtitle("Member#: " + new AppPreferences(getApplicationContext()).getMemberNumber());
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric stored version. Both numbers
     * must be positive, so a failed package lookup leaving installed at 0 skips the check.
     * Example: installed 41, latest 42 opens a browser at the client's release42 APK.
     */
    private void checkForAppUpdate(String newVersionCode) {
        int latestVersion = Integer.parseInt(newVersionCode);
        int installedVersion = 0;

        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            installedVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if ((installedVersion > 0) && (latestVersion > 0)) {
            if (installedVersion < latestVersion) {
                Log.i(TAG, "Need to Update App");
                String downloadURL = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", BuildConfig.CLIENT, BuildConfig.CLIENT, latestVersion);
                Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
                startActivity(browserIntent);
            }
        }
    }

    private void getVersionNumber(String latestVersionFromDB) {
        // Only the exact value "Y" opens the download; any other value, including null, does
        // nothing.
        if ("Y".equals(latestVersionFromDB)) {
            String downloadURL = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", BuildConfig.CLIENT, BuildConfig.CLIENT, versionNumberfromDB);
            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
            startActivity(browserIntent);
        }


    }

    private void promptAlert(String msg) {
        // Non-cancelable, so the message stays until OK, whose null listener just dismisses it.
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Registers when the device is not marked registered or the stored ID differs from the new
     * token. The ID is saved only in the success callback, so a failed call leaves the old ID and
     * registration is tried again on the next token fetch.
     */
    private void sendRegistrationIdToBackend(String token) {
        Log.i(TAG, "Token: "+token);
        AppPreferences pref = new AppPreferences(this);
        if (!pref.isDeviceRegistered() || !pref.getRegId().equals(token)) {
            Log.i(TAG, "Need to register device");
            ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();

            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiService.registerDevice(token,
                    getPackageName(),
                    String.valueOf(pi.getLongVersionCode()),
                    pref.getDeviceId(),
                    new retrofit.Callback<retrofit.client.Response>() {
                        @Override
                        public void success(retrofit.client.Response s, retrofit.client.Response response) {
                            new AppPreferences(HomeActivity.this).setRegId(token);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }

                    });
        } else {
            Log.i(TAG, "Device already registered");
        }
    }

    /**
     * The public View-parameter signature lets a layout's onClick attribute call it. It clears
     * stored credentials but shows no login prompt until the next onCreate.
     */
    public void onLogout(View v) {
        new AppPreferences(this).removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    public void onCalendar(View v) {
            // Opens a fixed calendar page in the in-app web view; the social handlers below work
            // the same with their own pages.
            this.launchWebViewWithUrl("https://www.fire-local.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main", "Calendar", false);


    }

    public void onFacebook(View v) {
        this.launchWebViewWithUrl("https://www.facebook.com/example-fire-local/", "Facebook", false);

    }
    public void onTwitter(View v) {
        this.launchWebViewWithUrl("https://twitter.com/example_fire_local/", "Twitter", false);

    }
    public void onInstgram(View v) {
        this.launchWebViewWithUrl("https://www.instagram.com/example.fire.local/", "Instagram", false);

    }

    private void loadClientBackground() {
        // The image URL is keyed by the lower-cased client ID. DATA caches the downloaded source
        // on disk, and dontTransform keeps Glide from applying its default transformation.
        String CLIENT_ID = BuildConfig.CLIENT.toLowerCase();
        String url = "https://apps.vendor.example/clients/" + CLIENT_ID + "/" + "DefaultBG.png";
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    private int dp(int dp) {
        // Converts dp to pixels rounded to the nearest integer: at density 2.75, 250 dp gives
        // 687.5 + 0.5 = 688 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Move the ListView down by a fixed top margin. */
    private void moveListViewDown() {
        // The cast requires the list's parent to supply margin layout params; other params would
        // throw ClassCastException.
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();
        // 250 dp keeps the list below the top part of the background image; at density 3.0 that is
        // 750 px.
        lp.topMargin = dp(250);
        // Setting the params again makes the view request a new layout so the margin takes effect.
        binding.listView.setLayoutParams(lp);
    }

}
