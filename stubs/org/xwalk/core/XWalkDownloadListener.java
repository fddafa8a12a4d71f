// Stand-in for Crosswalk's org.xwalk.core.XWalkDownloadListener (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.content.Context;

/**
 * Told when the page asks for a download; {@link XWalkView#setDownloadListener} hands it to the
 * WebView's {@link android.webkit.DownloadListener}.
 */
public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength);
}
