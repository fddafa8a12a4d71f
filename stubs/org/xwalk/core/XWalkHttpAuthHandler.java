// Stand-in for Crosswalk's org.xwalk.core.XWalkHttpAuthHandler (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

/**
 * Answers an HTTP authentication request through the WebView's {@link HttpAuthHandler}.
 */
public class XWalkHttpAuthHandler {

    private final HttpAuthHandler handler;

    public XWalkHttpAuthHandler(HttpAuthHandler handler) {
        this.handler = handler;
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }

    public void cancel() {
        handler.cancel();
    }
}
