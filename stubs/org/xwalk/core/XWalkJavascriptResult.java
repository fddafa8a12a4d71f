// Stand-in for Crosswalk's org.xwalk.core.XWalkJavascriptResult (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/**
 * Answers a page's alert, confirm or prompt through the WebView's {@link JsResult}
 * ({@link JsPromptResult} for a prompt).
 */
public class XWalkJavascriptResult {

    private final JsResult result;

    public XWalkJavascriptResult(JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    /** Confirms a prompt with the text typed; other dialogs are simply confirmed. */
    public void confirmWithResult(String promptResult) {
        if (result instanceof JsPromptResult) {
            ((JsPromptResult) result).confirm(promptResult);
        } else {
            result.confirm();
        }
    }

    public void cancel() {
        result.cancel();
    }
}
