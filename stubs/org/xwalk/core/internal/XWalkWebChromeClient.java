// Stand-in for Crosswalk's org.xwalk.core.internal.XWalkWebChromeClient (Crosswalk is a renderer not
// rebuilt here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core.internal;

import android.os.Message;

/**
 * Told about the page's requests that {@link XWalkViewInternal} hands on from the WebView's
 * WebChromeClient and that the public clients do not cover. Set with
 * {@link XWalkViewInternal#setXWalkWebChromeClient}.
 */
public class XWalkWebChromeClient {

    /** The page asks for the device location; the default refuses and does not remember it. */
    public void onGeolocationPermissionsShowPrompt(String origin, XWalkGeolocationPermissions.Callback callback) {
        callback.invoke(origin, false, false);
    }

    /** Crosswalk's form auto-fill hook. The WebView has no such request, so nothing calls this. */
    public void setupAutoFill(Message message) {
    }
}
