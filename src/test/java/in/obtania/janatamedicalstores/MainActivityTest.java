/*
 * Robolectric tests that launch MainActivity and replay the WebView engine's callbacks by hand,
 * through the client and download listener the activity registers, then check views, intents,
 * files, notifications, dialogs and stored preferences. The launch helper refreshes the activity,
 * webView and engine fields, so the other helpers act on the latest launch. A saved login must be
 * written before launch, and the version check needs a page start followed by a main-looper idle.
 * FirebaseMessaging topic changes are read back from the stub's log.
 */
package in.obtania.janatamedicalstores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soap.AppVersionService;

/** One test for each thing a user does with the app, through MainActivity; Engine plays the WebView engine's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class)
public class MainActivityTest {
    /**
     * Page a launch loads when no login is saved; several tests also replay it as the current
     * page, which puts the engine on the vendor host.
     */
    private static final String START = "https://web.vendor.example/index_app.php";
    private MainActivity activity;
    private WebView webView;
    private Engine engine;

    /**
     * Any AsyncTask the activity starts, such as the version check, runs synchronously on the
     * calling thread, so its result only waits for the main looper to idle.
     */
    @Before
    public void runVersionCheckInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; a second call replaces all
        // three fields, which the bridge test uses to check what survived in preferences.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        // Returns an Engine because @Config registers it as the WebView shadow.
        engine = Shadow.extract(webView);
    }

    private WebViewClient client() {
        // Calling this client's methods stands in for the engine reporting page starts, finishes,
        // errors and links.
        return engine.getWebViewClient();
    }

    private MainActivity.WebAppInterface app() {
        // "App" is the name under which the activity exposes its bridge to page scripts; the cast
        // fails if something else is registered there.
        return (MainActivity.WebAppInterface) engine.getJavascriptInterface("App");
    }

    /**
     * Writes the same preferences file and keys that the activity reads on launch, so it must run
     * before launch().
     */
    private void savedLogin(String type, String encryptedId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("janatamedicalstores", Context.MODE_PRIVATE).edit()
                .putString("Type", type).putString("EncryptedId", encryptedId).apply();
    }

    /**
     * Hidden views must be GONE; INVISIBLE fails the check.
     */
    private void assertShown(View shown, View... hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        for (View view : hidden) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void startWithoutLoginOpensStartPage() {
        launch();
        assertEquals(START, engine.getLastLoadedUrl());
        assertNull(engine.postedUrl);
        // The launch requests exactly one permission.
        assertEquals(List.of(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void startWithSavedLoginPostsEncryptedIdToRolePage() {
        savedLogin("salesman", "E42");
        launch();
        // The role picks the page, here salesman to salesmanMain.php, and the id is sent as the
        // form body id=E42.
        assertEquals("https://web.vendor.example/salesmanMain.php", engine.postedUrl);
        assertEquals("id=E42", new String(engine.postData));
    }

    @Test
    public void pageStartShowsLoaderAndFinishShowsPage() {
        launch();
        // The network is connected by default in Robolectric, so a page start shows the loader
        // rather than the error.
        client().onPageStarted(webView, START, null);
        assertShown(activity.loader, webView, activity.errorLayout);
        client().onPageFinished(webView, START);
        assertShown(webView, activity.loader, activity.errorLayout);
    }

    @Test
    public void offlineOrPageErrorShowsErrorWhoseRetryReloads() {
        launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, InternetConnectivity.checkAndPass returns false, so the next
        // page start shows the error layout and snackbar instead of the loader.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client().onPageStarted(webView, "https://web.vendor.example/a.php", null);
        assertShown(activity.errorLayout, webView, activity.loader);
        assertTrue(activity.errorSnackbar.isShown());
        TextView message = activity.errorSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Network Error!", message.getText().toString());
        // The retry action reloads the URL that was being started, a.php.
        activity.errorSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("https://web.vendor.example/a.php", engine.getLastLoadedUrl());

        // A load error goes the same way, and retry now targets the failing URL b.php, not the
        // earlier one.
        client().onReceivedError(webView, -2, "host lookup", "https://web.vendor.example/b.php");
        activity.errorSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("https://web.vendor.example/b.php", engine.getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherSiteOpensInsideWithLoader() {
        launch();
        // The current page is START on web.vendor.example, so a link to another host is reported
        // as external; the activity loads it in the same WebView and returns true.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://maps.example.org/store"));
        assertEquals("https://maps.example.org/store", engine.getLastLoadedUrl());
        assertShown(activity.loader, webView, activity.errorLayout);
        // The last load made maps.example.org the current host, so a link on that host is no
        // longer external and returns false.
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://maps.example.org/other"));
    }

    @Test
    public void base64DownloadIsSavedAndNotifiedOtherUrlsGoToViewer() throws Exception {
        launch();
        // A base64 data URL is decoded into a new .pdf file in Downloads, and a notification
        // titled File Downloaded is posted.
        engine.getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0xLjQ=", "ua", "", "application/pdf", 0);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        assertArrayEquals("%PDF-1.4".getBytes(), Files.readAllBytes(files[0].toPath()));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("File Downloaded", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Any other URL is handed to an ACTION_VIEW intent instead of being saved.
        engine.getDownloadListener().onDownloadStart("https://web.vendor.example/bill.pdf", "ua", "", "application/pdf", 10);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://web.vendor.example/bill.pdf", viewer.getDataString());
    }

    @Test
    public void bridgeStoresLoginAndAnswersThePage() {
        launch();
        // The bridge is used while START on the vendor host is the current page; the second half
        // repeats the calls from another host to show that they are ignored.
        client().onPageStarted(webView, START, null);
        app().SetEncryptedId("E7");
        app().LoggedInAs("customer");
        app().GetClientID("C9");
        // getClientID returns the string resource, not the C9 just passed in, which is stored
        // under ClientID instead.
        assertEquals(activity.getString(R.string.clientID), app().getClientID());
        // The tests treat 2.1 as the installed version: a served 2.1 shows no dialog, 2.2 does.
        assertEquals("2.1", app().displayVersion());
        app().OpenURL("https://web.vendor.example/offer");
        assertEquals("https://web.vendor.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        app().OpenNotificationFcm();
        assertEquals(Display_notification_fcm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("C9", activity.sharedpreferences.getString("ClientID", ""));

        // Emptying the queue lets the null check below see only starts made from the foreign page.
        shadowOf(activity).clearNextStartedActivities();
        client().onPageStarted(webView, "https://maps.example.org/store", null);
        app().SetEncryptedId("X");
        app().LoggedInAs("company");
        app().OpenURL("https://maps.example.org/app");
        // No activity is started, and the relaunch below still posts E7 to the customer page
        // rather than X, so the foreign-page calls changed nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        launch();
        assertEquals("https://web.vendor.example/customer_selection.php", engine.postedUrl);
        assertEquals("id=E7", new String(engine.postData));
    }

    @Test
    public void pushTopicsFollowTheLoginRole() {
        savedLogin("company", "E1");
        launch();
        // The company role subscribes to its own topic and unsubscribes from the other two;
        // salesman maps to the topic rep.
        assertEquals(List.of("subscribeToTopic in.obtania.janatamedicalstores.company",
                "unsubscribeFromTopic in.obtania.janatamedicalstores.customer",
                "unsubscribeFromTopic in.obtania.janatamedicalstores.rep"), topics());
        client().onPageStarted(webView, START, null);
        // Work posted by the page start runs first, so the log cleared next holds nothing from it
        // and only LoggedInAs's topic changes are compared.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        app().LoggedInAs("salesman");
        assertEquals(List.of("subscribeToTopic in.obtania.janatamedicalstores.rep",
                "unsubscribeFromTopic in.obtania.janatamedicalstores.company",
                "unsubscribeFromTopic in.obtania.janatamedicalstores.customer"), topics());
    }

    /**
     * Messages the FirebaseMessaging stub logged under its tag, in the order they were logged.
     */
    private static List<String> topics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Returns the newest dialog after one page start, or null when none was shown.
     */
    private MaterialDialog versionCheck(String served) throws Exception {
        // A null version starts no server, so the check has nothing to reach at all.
        HttpsServer service = served == null ? null : AppVersionService.start(served);
        try {
            launch();
            client().onPageStarted(webView, START, null);
            // Runs the result the version check posted to the main thread, which is when any
            // dialog appears.
            shadowOf(Looper.getMainLooper()).idle();
            return (MaterialDialog) ShadowDialog.getLatestDialog();
        } finally {
            // Stopping frees loopback port 443, which the next call, as in
            // sameVersionOrNoAnswerShowsNothing, needs to bind again.
            if (service != null) {
                service.stop(0);
            }
        }
    }

    @Test
    public void newerVersionOffersTheStoreAndCloses() throws Exception {
        MaterialDialog dialog = versionCheck("2.2");
        assertEquals("New Version Found", dialog.getTitleView().getText().toString());
        // Accepting opens the app's Play Store listing and finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=in.obtania.janatamedicalstores&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOrNoAnswerShowsNothing() throws Exception {
        assertNull(versionCheck("2.1"));
        // A failed request also leaves no dialog rather than crashing the launch.
        assertNull(versionCheck(null));
    }

    @Test
    public void backWithExitPromptAsksThenExits() {
        launch();
        // ExitApp("1") makes back ask first; the activity keeps running until the prompt is
        // confirmed.
        app().ExitApp("1");
        activity.onBackPressed();
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit App?", prompt.getTitleText());
        assertFalse(activity.isFinishing());
        prompt.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutPromptGoesBackInHistoryThenCloses() {
        launch();
        app().ExitApp("0");
        // Two history entries mean the engine can go back once.
        engine.pushEntryToHistory(START);
        engine.pushEntryToHistory("https://web.vendor.example/orders.php");
        // With ExitApp("0") the first back steps back in history without finishing.
        activity.onBackPressed();
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Now at the first entry, nothing is left to go back to, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static ListAdapter notificationsListed() {
        // A new screen is built for each call, so the list reflects the notifications showing at
        // that moment.
        Display_notification_fcm screen = Robolectric.buildActivity(Display_notification_fcm.class).setup().get();
        // Child 0 of the content frame is the ListView that Display_notification_fcm sets as its
        // content view.
        return ((ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
    }

    @Test
    public void notificationsScreenListsThisAppsNotifications() {
        assertEquals(0, notificationsListed().getCount());
        launch();
        engine.getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0xLjQ=", "ua", "", "application/pdf", 0);
        ListAdapter listed = notificationsListed();
        assertEquals(1, listed.getCount());
        // Each row is the title and the text joined by a newline.
        assertEquals("File Downloaded\nPlease Check in the Downloads Folder", listed.getItem(0));
    }
}
