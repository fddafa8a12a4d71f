// Stand-in for Crosswalk's org.xwalk.core.XWalkHitTestResult (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.webkit.WebView;

/**
 * What was under the last touch, read from the WebView's {@link WebView.HitTestResult}.
 */
public class XWalkHitTestResult {

    public enum type {
        UNKNOWN_TYPE,
        ANCHOR_TYPE,
        PHONE_TYPE,
        GEO_TYPE,
        EMAIL_TYPE,
        IMAGE_TYPE,
        SRC_ANCHOR_TYPE,
        SRC_IMAGE_ANCHOR_TYPE,
        EDIT_TEXT_TYPE
    }

    private final type resultType;
    private final String extra;

    XWalkHitTestResult(WebView.HitTestResult result) {
        if (result == null) {
            resultType = type.UNKNOWN_TYPE;
            extra = null;
            return;
        }
        switch (result.getType()) {
            case WebView.HitTestResult.ANCHOR_TYPE:
                resultType = type.ANCHOR_TYPE;
                break;
            case WebView.HitTestResult.PHONE_TYPE:
                resultType = type.PHONE_TYPE;
                break;
            case WebView.HitTestResult.GEO_TYPE:
                resultType = type.GEO_TYPE;
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                resultType = type.EMAIL_TYPE;
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                resultType = type.IMAGE_TYPE;
                break;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                resultType = type.SRC_ANCHOR_TYPE;
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                resultType = type.SRC_IMAGE_ANCHOR_TYPE;
                break;
            case WebView.HitTestResult.EDIT_TEXT_TYPE:
                resultType = type.EDIT_TEXT_TYPE;
                break;
            default:
                resultType = type.UNKNOWN_TYPE;
                break;
        }
        extra = result.getExtra();
    }

    public type getType() {
        return resultType;
    }

    /** The link address, image address, phone number and so on, as the WebView gives it. */
    public String getExtra() {
        return extra;
    }
}
