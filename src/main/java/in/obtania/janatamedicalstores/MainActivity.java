/*
 * Hosts a web app in an AdvancedWebView and picks its start page from the user role and encrypted
 * id saved in SharedPreferences. The page talks back through a JavaScript bridge named "App",
 * which stores the id, role and client id, opens URLs and turns on an exit prompt for the back
 * key. Each time the role is resolved (at launch, on a LoggedInAs call, and after each version
 * check), the device is moved onto the Firebase Messaging topic for that role. Every page start
 * runs a SOAP version lookup in an AsyncTask, and a newer server version triggers a blocking
 * update dialog. Base64 data URLs offered as downloads are decoded into the public Downloads
 * folder and announced with a notification. The activity, the bridge and the task share the
 * LoginType, lastLoginAs, pageUrl, exitApp and appVersion fields.
 */
package in.obtania.janatamedicalstores;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.util.EncodingUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {
    /**
     * The same id is used to build the download notification and to create its channel on Android
     * O and later, so the two must stay equal.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "14473";
    private AdvancedWebView mWebView;
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Write Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply from Android M on. Write access is requested only
            // when it is not already granted, because createAndSaveFileFromBase64Url writes into
            // the public Downloads folder.
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.d("", "has Write permission: " + hasWritePermission);
            List<String> permissions = new ArrayList<>();
            if (!(hasWritePermission == PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // The user's answer comes back with request code 111, and onCreate carries on
                // loading the page without waiting for it.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        sharedpreferences = getSharedPreferences("janatamedicalstores", MODE_PRIVATE);
        // "Type" holds the role the page last reported through LoggedInAs. "lastLoginAs" keeps the
        // last non-empty role and reads as "-" here when it was never set.
        LoginType = sharedpreferences.getString("Type","");
        lastLoginAs = sharedpreferences.getString("lastLoginAs","-");
        Log.d("logintype","ok->1"+LoginType+lastLoginAs);
        // Example: if Type is "" and lastLoginAs is "salesman", LoginType becomes "salesman". If
        // Type is "company", lastLoginAs is rewritten to "company" both in memory and in storage.
        if(LoginType.matches("")){//that means webpage has not loaded or login is not tried yet.
            LoginType = lastLoginAs;
        } else {//that means login try happened and loaded path
            sharedpreferences.edit().putString("lastLoginAs",LoginType).apply();
            lastLoginAs = LoginType;
        }
        Log.d("logintype","ok->"+LoginType);

        // One role topic is subscribed and the other two are unsubscribed, so a change of role
        // moves the device off the old role's topic. "-" or any other value leaves the
        // subscriptions as they are. The same block is repeated in LoggedInAs and onPostExecute.
        if(lastLoginAs.matches("customer")){
            FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.customer");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
        }else if(lastLoginAs.matches("company")){
            FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.company");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
        }else if(lastLoginAs.matches("salesman")){
            FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.rep");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
        }

        ClientID = sharedpreferences.getString("ClientID","");

        // Each flag is read once and then reset to "0" in storage. A later launch sees "0" unless
        // something writes the flag again in between.
        NotiExistCust = sharedpreferences.getString("NotiExistCust","");
        sharedpreferences.edit().putString("NotiExistCust","0").apply();

        NotiExistComp = sharedpreferences.getString("NotiExistComp","");
        sharedpreferences.edit().putString("NotiExistComp","0").apply();

        NotiExistRep = sharedpreferences.getString("NotiExistRep","");
        sharedpreferences.edit().putString("NotiExistRep","0").apply();


        // The listener and showError switch among the loader, the WebView and the error layout so
        // that normally only one of them is visible.
        loader = findViewById(R.id.loader);
        mWebView = findViewById(R.id.webview);
        errorLayout = findViewById(R.id.errorLayout);
        // The snackbar is built once and reused. Retry reloads failedUrl, which showError sets
        // just before showing it, and the snackbar stays up until a later page start or finish
        // finds the network available.
        errorSnackbar = Snackbar.make(findViewById(android.R.id.content), "Network Error!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", view -> mWebView.loadUrl(failedUrl))
                .setActionTextColor(Color.GREEN);

        mWebView.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                // pageUrl is set before the connectivity check, so the bridge's fromOwnSite test
                // follows the page now loading even if that load fails. A version check starts on
                // every page start, so it also runs after each navigation.
                pageUrl = url;
                if (!InternetConnectivity.checkAndPass(MainActivity.this)) {
                    showError(url);
                } else {
                    if (errorSnackbar.isShown()) {
                        errorSnackbar.dismiss();
                    }
                    new LongOperation_appversion().execute("");//this hits webservice to get current version and also LoginAs will be updated.
                    errorLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(String url) {
                Log.d("currenturl", url);
                // Connectivity is checked again because it may have dropped during the load; the
                // page is shown only when the check passes.
                if (!InternetConnectivity.checkAndPass(MainActivity.this)) {
                    showError(url);
                } else {
                    if (errorSnackbar.isShown()) {
                        errorSnackbar.dismiss();
                    }
                    errorLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                showError(failingUrl);
                Log.d("onPageError", "onPageError: ");
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
                Log.d("onDownloadRequested", "onDownloadRequested: " + url);
                // A URL containing "base64" is decoded and saved on the device, and any other URL
                // goes to whichever app handles ACTION_VIEW. In both cases the loader is hidden
                // and the page is shown again here.
                if (url.contains("base64"))
                {
                    createAndSaveFileFromBase64Url(url);
                    loader.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
                else {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(viewIntent);

                    loader.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onExternalPageRequest(String url) {
                if (!InternetConnectivity.checkAndPass(MainActivity.this)) {
                    showError(url);
                } else {
                    if (errorSnackbar.isShown()) {
                        errorSnackbar.dismiss();
                    }
                    // The requested URL is loaded in this same WebView, so its onPageStarted then
                    // runs the usual connectivity and version checks.
                    mWebView.loadUrl(url);
                    errorLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);

                }
            }
        });


        // JavaScript must be enabled for page scripts to reach the "App" bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Optional: GeoLocation (via HTML5 API) is disabled by default
        mWebView.setGeolocationEnabled(true);

        // Optional: HTTP mixed content mode
        mWebView.setMixedContentAllowed(true);

        // Optional: Cookie support including third-party cookies
        mWebView.setCookiesEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setUseWideViewPort(false);
        // onJsAlert only defers to the default, so alert() behaves as it does with a plain
        // WebChromeClient.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Returning true consumes every long press. Together with setLongClickable(false), this
        // keeps text selection and the context menu from opening on the page.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //do nothing
                return true;
            }
        });

        mWebView.setLongClickable(false);

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // expose WebAppInterface to the page's JavaScript as "App"
        mWebView.addJavascriptInterface(new WebAppInterface(this), "App");


        Log.d("<-customer->","heelo"+LoginType);
        // The start page depends on the resolved role. Each known role posts "id=" plus the stored
        // EncryptedId to its own page, with "-" when SetEncryptedId never ran. Any other value,
        // including "-", opens the index page with a plain GET.
        if(LoginType.equals("customer")){
            String postData = "id="+sharedpreferences.getString("EncryptedId","-");
            mWebView.postUrl("https://web.vendor.example/customer_selection.php", EncodingUtils.getBytes(postData, "BASE64"));
        }else if(LoginType.equals("company")){
            String postData = "id="+sharedpreferences.getString("EncryptedId","-");
            mWebView.postUrl("https://web.vendor.example/MainPage.php", EncodingUtils.getBytes(postData, "BASE64"));
        }else if(LoginType.equals("salesman")){
            String postData = "id="+sharedpreferences.getString("EncryptedId","-");
            mWebView.postUrl("https://web.vendor.example/salesmanMain.php", EncodingUtils.getBytes(postData, "BASE64"));
        }else {
            Log.d("hi", ":ok");
            mWebView.loadUrl("https://web.vendor.example/index_app.php");
        }
    }

    /**
     * Only the bridge's ExitApp changes this. While it is true, the back key asks to leave the app
     * instead of going back in history.
     */
    boolean exitApp = false;
    RelativeLayout errorLayout;
    Snackbar errorSnackbar;
    String failedUrl = "";
    /**
     * Written on the UI thread by onPageStarted and read on the bridge's thread in fromOwnSite,
     * which is why it is volatile.
     */
    volatile String pageUrl = "";
    /**
     * LoginType is the role used for the start page and the topic sync; lastLoginAs is the last
     * non-empty role, kept equal to its preference.
     */
    String LoginType,lastLoginAs;
    SharedPreferences sharedpreferences;
    String ClientID;
    String NotiExistCust,NotiExistComp,NotiExistRep;
    GifImageView loader;
    App_version_model db;

    /**
     * Page scripts call these methods as App.<name>, and WebView runs them on its own background
     * thread, not on the UI thread. SetEncryptedId, LoggedInAs, GetClientID and OpenURL check
     * fromOwnSite first and return quietly for any other page.
     */
    public class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        // only the app's own site may use the bridge: other sites open in this WebView too
        private boolean fromOwnSite() {
            // The check uses the URL of the latest page start, not the calling frame. The scheme
            // must be exactly https and the host must match exactly, so an http page or a
            // subdomain is refused.
            Uri page = Uri.parse(pageUrl);
            return "https".equals(page.getScheme()) && "web.vendor.example".equals(page.getHost());
        }

        @JavascriptInterface
        public void ExitApp(String button)
        {
            // Only the exact string "1" turns the exit prompt on; any other value turns it off.
            if(button.equals("1"))
            {
                exitApp = true;
            }
            else
            {
                exitApp = false;
            }
        }

        @JavascriptInterface
        public void SetEncryptedId(final String EId)
        {
            // The id stored here is what onCreate posts as "id=" on the next launch.
            if (!fromOwnSite()) { return; }
            Log.d("SetEncryptedId", "SetEncryptedId1");
            sharedpreferences.edit().putString("EncryptedId",EId).apply();
        }

        @JavascriptInterface
        public void LoggedInAs(final String LoggedInAs)
        {
            if (!fromOwnSite()) { return; }
            Log.d("LoggedInB1", "LoggedInAs: " + LoggedInAs);
            // The role is saved before it is read back, so LoginType equals the argument unless
            // the page passed an empty string, in which case the stored lastLoginAs is used.
            // Example: LoggedInAs("customer") stores "customer" under both Type and lastLoginAs
            // and moves the subscription to the customer topic.
            sharedpreferences.edit().putString("Type",LoggedInAs).apply();
            LoginType = sharedpreferences.getString("Type","");
            lastLoginAs = sharedpreferences.getString("lastLoginAs","");
            if(LoginType.matches("")){//that means webpage has not loaded or login is not tried yet.
                LoginType = lastLoginAs;
            } else {//that means login try happened and loaded path
                sharedpreferences.edit().putString("lastLoginAs",LoggedInAs).apply();
                lastLoginAs = LoginType;
            }

            Log.d("LoggedInB2", LoginType+lastLoginAs);

            if(lastLoginAs.matches("customer")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.customer");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
            }else if(lastLoginAs.matches("company")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
            }else if(lastLoginAs.matches("salesman")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.rep");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
            }
        }

        @JavascriptInterface
        public void GetClientID(final String ClientID)
        {
            if (!fromOwnSite()) { return; }
            Log.d("ClientID", "ClientID: " + ClientID);
            // The value stored here is kept in preferences. getClientID below returns the clientID
            // string resource, not this value.
            sharedpreferences.edit().putString("ClientID",ClientID).apply();
        }

        @JavascriptInterface
        public void OpenURL(final String Url)
        {
            if (!fromOwnSite()) { return; }
            Log.d("LoggedInAs", "LoggedInAs: " + Url);
            // The URL is handed to whichever app handles ACTION_VIEW for it, which takes the user
            // out of the WebView.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Url));
            startActivity(viewIntent);
        }

        @JavascriptInterface
        public String displayVersion(){
            // Returns a fixed string, not the package versionName that the update check compares
            // against.
            Log.d("versiondisplay","2.1");
            return "2.1";
        }

        @JavascriptInterface
        public void OpenNotificationFcm()
        {
            Log.d("OpenNotiCust", "OpenNotiCust: ");
            Intent openNotiIntent = new Intent(MainActivity.this, Display_notification_fcm.class);
            startActivity(openNotiIntent);
        }

        @JavascriptInterface
        public void NotificationReceiveCust()
        {
        }

        @JavascriptInterface
        public String getClientID(){
            Log.d("getClientID", "getClientID: " + getResources().getString(R.string.clientID));
            return getResources().getString(R.string.clientID);
        }

        @JavascriptInterface
        public void NotificationReceiveCompany()
        {
        }

        @JavascriptInterface
        public void NotificationReceiveRep()
        {
        }
    }

    /**
     * SOAP_ACTION is NAMESPACE followed by METHOD_NAME, which is the form the SOAPAction header
     * carries for this operation.
     */
    private static final String SOAP_ACTION = "http://tempuri.org/GetAppVersion";
    private static final String METHOD_NAME = "GetAppVersion";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://soap.vendor.example/webservice.asmx";

    /**
     * Written on the background thread by KsoapConnection_app and read in onPostExecute, where
     * AsyncTask makes the write visible. It stays null until a call succeeds and then keeps the
     * last value across later calls.
     */
    String appVersion;
    @SuppressLint("StaticFieldLeak")
    private class LongOperation_appversion extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                // Exceptions are swallowed so that a failed call still reaches onPostExecute, with
                // appVersion left as it was.
                KsoapConnection_app();
            }
            catch (Exception e) {

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result)
        {
            String version = "";
            try {
                // The installed versionName is the value the server's version is compared with.
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.d("LoggedInAsexec", "LoggedInAs: " + LoginType);
            // Repeats the role resolution from onCreate using the current LoginType, which
            // LoggedInAs may have changed since then, and reapplies the topic subscription for it.
            lastLoginAs = sharedpreferences.getString("lastLoginAs","");
            if(LoginType.matches("")){//that means webpage has not loaded or login is not tried yet.
                LoginType = lastLoginAs;
            } else {//that means login try happened and loaded path
                sharedpreferences.edit().putString("lastLoginAs",LoginType).apply();
                lastLoginAs = LoginType;
            }

            if(lastLoginAs.matches("customer")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.customer");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
            }else if(lastLoginAs.matches("company")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.rep");
            }else if(lastLoginAs.matches("salesman")){
                FirebaseMessaging.getInstance().subscribeToTopic("in.obtania.janatamedicalstores.rep");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.company");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("in.obtania.janatamedicalstores.customer");
            }

            // The comparison is numeric on floats. A server "2.2" against an installed "2.1" gives
            // 2.2 > 2.1 and shows the dialog; an equal or lower version shows nothing.
            Log.d("versiondetails", appVersion+"--"+ "2.1");
            // appVersion stays null when the web service call failed
            if(appVersion != null && Float.parseFloat(appVersion) > Float.parseFloat(version)) {
                // The dialog cannot be dismissed. Ok closes every activity in this task and then
                // opens the app's store page, so the user can only update or leave.
                new MaterialDialog.Builder(MainActivity.this)
                        .title("New Version Found")
                        .customView(R.layout.oldupdate, true)
                        .positiveText("Ok")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent viewIntent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=in.obtania.janatamedicalstores&hl=en"));
                                finishAffinity();
                                startActivity(viewIntent);
                            }
                        })
                        .show();
            }
        }
        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    public void KsoapConnection_app() {
        // Builds a SOAP 1.1 request with the single property Appname set to the package name.
        // dotNet = true makes ksoap2 encode the request in the form .NET web services expect.
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("Appname", "in.obtania.janatamedicalstores");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        //set output SOAP object
        envelope.setOutputSoapObject(request);

        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            Log.e("int", "1");

            // This is a blocking network call, which is why it is only called from doInBackground.
            androidHttpTransport.call(SOAP_ACTION, envelope);


            Log.e("int", "290");
            // The first property of the response body is taken as the version string. A null body
            // leaves appVersion unchanged.
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            Log.e("int", "3");
            Log.d("resultis",String.valueOf(resultsRequestSOAP));

            if (resultsRequestSOAP != null) {
                Log.e("int", "4");
                appVersion = resultsRequestSOAP.getProperty(0).toString();

                Log.e("Returned Value", "str="+appVersion);
                Log.e("Returned Value+LOG","str="+appVersion+"--"+ "2.1");
            }



        } catch (Exception e) {
            // Any failure, from the call itself or from the cast, is logged here and leaves
            // appVersion unchanged.
            e.printStackTrace();
        }
    }



    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // The WebView is resumed after the activity. In onPause and onDestroy it is paused or
        // destroyed before the activity, following the usual lifecycle order.
        mWebView.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the WebView receives the results of activities it launched, such as a file
        // chooser for uploads.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the page has turned exitApp on, back always shows the exit prompt, and Exit closes
        // every activity in the task.
        if (exitApp) {
            SweetAlertDialog confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Exit App?")
                    .setCancelText("Cancel")
                    .setConfirmButton("Exit", sweetAlertDialog -> {
                        finishAffinity();
                    });
            confirmDialog.show();
        }
        else        {
            // mWebView.onBackPressed() returns false when it went back in its own history, which
            // consumes the key. Only when there is no history left does the activity handle back
            // normally.
            if (!mWebView.onBackPressed()) {
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Called from the listener on lost connectivity and on load errors. failedUrl always tracks
     * the latest failure for Retry, while the snackbar is shown only if it is not already up, so
     * repeated errors keep a single snackbar.
     */
    private void showError(String failedUrl) {
        errorLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        this.failedUrl = failedUrl;
        if (!errorSnackbar.isShown()) {
            errorSnackbar.show();
        }

    }

    public String createAndSaveFileFromBase64Url(String url) {
         final Uri[] mainUri = new Uri[1];
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Parts are cut from the data URL by position. For "data:application/pdf;base64,..." the
        // extension is "pdf", taken after the first "/" up to the first ";", and the file is named
        // from the current time in milliseconds followed by ".pdf".
        String extension = url.substring(url.indexOf("/")+1, url.indexOf(";"));
        String filename = System.currentTimeMillis()+"."+extension;
        File file = new File(downloadsFolder, filename);

        try {
            // Both paths are resolved canonically, and any name whose parent is not the Downloads
            // folder itself is rejected. The IOException then takes the same error path as a
            // failed write.
            File downloadDir = downloadsFolder.getCanonicalFile();
            File parentDir = file.getCanonicalFile().getParentFile();
            if (parentDir == null || !parentDir.equals(downloadDir)) {
                throw new IOException("Invalid file name: " + filename);
            }
            if (!downloadsFolder.exists()) {
                downloadsFolder.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // Everything after the first comma is the base64 payload. It is decoded in full and
            // written in one call, replacing any content of the new file.
            byte[] fileBytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(fileBytes);
            outputStream.close();
            // Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            mainUri[0] = uri;
                        }
                    });
            Log.d("xxx", "File to download = " + Uri.fromFile(file));

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            intent.setDataAndType(Uri.fromFile(file),url.substring(url.indexOf(":")+1, url.indexOf(";")));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent
            // before this one is created.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext());

            mBuilder.setContentTitle("File Downloaded");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentText("Please Check in the Downloads Folder");
            mBuilder.setContentIntent(pendingIntent);

            Random rand = new Random();

            // nextInt(15000) gives 0 to 14999, so ids fall between 65 and 15064. Two downloads
            // seldom share an id, so each one usually gets its own notification instead of
            // replacing the last.
            int NID = rand.nextInt(15000) + 65;

            // From Android O a notification needs a channel. Creating one that already exists
            // keeps its first importance and vibration settings, so these values take effect only
            // the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // The user-visible name of the channel.
                CharSequence name = "NOTIFICATION_CHANNEL_NAME";

                NotificationChannel mChannel =
                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                // Configure the notification channel.
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(mChannel);
            }
             notificationManager.notify(NID,mBuilder.build());

        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
            Toast.makeText(getApplicationContext(), "Error Downloading File", Toast.LENGTH_LONG).show();
        }

        // The path is returned even when writing failed and the error toast was shown.
        return file.toString();
    }
}
