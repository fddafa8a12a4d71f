// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.webkit.WebView;

/**
 * Process-wide switches of the web views.
 */
public class XWalkPreferences {

    /** Whether pages can be inspected from a desktop browser's developer tools. */
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
