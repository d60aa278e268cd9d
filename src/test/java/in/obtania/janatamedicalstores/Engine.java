package in.obtania.janatamedicalstores;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The host's WebView: Robolectric's, which fetches nothing, and which here records postUrl too. */
@Implements(WebView.class)
public class Engine extends ShadowWebView {
    public String postedUrl;
    public byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.postedUrl = url;
        this.postData = postData;
    }
}
