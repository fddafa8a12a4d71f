// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

/**
 * Told about a tab's loads: the WebView's WebViewClient and WebChromeClient callbacks, as
 * {@link org.xwalk.core.internal.XWalkViewInternal} hands them on. Subclasses override what they need.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /** @return true when the app takes over the navigation to {@code url}; the default lets it load. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** The default refuses the credentials request. */
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host,
            String realm) {
        handler.cancel();
    }

    /** @return a response to use instead of loading {@code url}; the default (null) loads it. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /** The callback takes true to go on loading, false to stop; the default stops. */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }
}
