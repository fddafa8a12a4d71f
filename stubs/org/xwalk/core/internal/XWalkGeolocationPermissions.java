// Stand-in for Crosswalk's org.xwalk.core.internal.XWalkGeolocationPermissions (Crosswalk is a
// renderer not rebuilt here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core.internal;

/**
 * Holds the callback that answers a page's request for the device location.
 */
public class XWalkGeolocationPermissions {

    private XWalkGeolocationPermissions() {
    }

    /** Answers the request; handed on to {@link android.webkit.GeolocationPermissions.Callback}. */
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
