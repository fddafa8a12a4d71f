// Stand-in for Crosswalk's org.xwalk.core.XWalkCookieManager (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * The cookie store shared by all tabs: the framework {@link CookieManager}.
 */
public class XWalkCookieManager {

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
