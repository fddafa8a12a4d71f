// Stand-in for Crosswalk's org.xwalk.core.XWalkGetBitmapCallback (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.graphics.Bitmap;

/**
 * Receives the snapshot asked for by {@link XWalkView#captureBitmapAsync}.
 */
public abstract class XWalkGetBitmapCallback {

    /**
     * @param bitmap   the page drawn into a bitmap, or null when the view has no size yet
     * @param response 0
     */
    public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
