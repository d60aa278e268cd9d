/*
 * Runs the app's launch once in Robolectric as a demonstration and prints each step. It saves the
 * login from system properties, makes AsyncTasks run inline, starts the SOAP service and then
 * launches whichever activity the manifest names as launcher. Because the engine loads nothing, it
 * replays the page start and idles the main looper so the version dialog can appear. Then it draws
 * the window and any dialog into a PNG and replays the page finish. The service is stopped in
 * finally, even when a step throws.
 */
package in.obtania.janatamedicalstores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soap.AppVersionService;

/**
 * The app's start (README): launches the manifest's launcher activity in Robolectric, plays the
 * engine's part for the page it opens while the SOAP service stand-in answers -Dsoap.version, prints
 * what happens and saves the window, while the page loads, as target/start.png. -Dlogin.type and
 * -Dlogin.id stand for a login saved by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("janatamedicalstores", Context.MODE_PRIVATE).edit()
                .putString("Type", System.getProperty("login.type", "")).putString("EncryptedId", System.getProperty("login.id", "-")).apply();
        // This must come before the launch so the version-check task runs synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The default 2.1 matches the version the tests expect the app to report, so by default no
        // update dialog appears.
        HttpsServer service = AppVersionService.start(System.getProperty("soap.version", "2.1"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent's component, and the intent itself is passed
            // as the activity's intent.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            Engine engine = Shadow.extract(webView);
            // postedUrl is set only when the launch posted a saved login; otherwise the page came
            // from loadUrl.
            String url = engine.postedUrl != null ? engine.postedUrl : engine.getLastLoadedUrl();
            System.out.println("Opened: " + url + (engine.postData != null ? "  POST " + new String(engine.postData) : ""));
            engine.getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Dialog: " + (dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getTitleView().getText() : "none"));

            View window = activity.getWindow().getDecorView();
            // Sized to the decor view as laid out by setup(); createBitmap throws if either size
            // is zero.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            window.draw(canvas);
            // A dialog has its own window outside the activity's decor view, so it is drawn
            // separately and centred: a 1080x1920 window and an 800x600 dialog give an offset of
            // (140, 660).
            if (dialog != null) {
                View dialogWindow = dialog.getWindow().getDecorView();
                canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
                dialogWindow.draw(canvas);
            }
            // The relative path resolves against the working directory, and the target folder must
            // already exist or the stream throws.
            try (FileOutputStream png = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Window while the page loads: target/start.png");
            // The finish is replayed after the snapshot, so the picture shows the loading state.
            engine.getWebViewClient().onPageFinished(webView, url);
            System.out.println("Page finished, WebView shown: " + (webView.getVisibility() == View.VISIBLE));
        } finally {
            service.stop(0);
        }
    }
}
