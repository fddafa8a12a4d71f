// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Told about what a tab's page shows and asks of the user: the WebView's WebViewClient and
 * WebChromeClient callbacks, as {@link org.xwalk.core.internal.XWalkViewInternal} hands them on.
 * Subclasses override what they need; a false return lets the WebView do its default.
 */
public class XWalkUIClient {

    public enum ConsoleMessageType {
        DEBUG,
        ERROR,
        LOG,
        INFO,
        WARNING
    }

    public enum InitiateBy {
        BY_USER_GESTURE,
        BY_JAVASCRIPT
    }

    public enum LoadStatus {
        FINISHED,
        FAILED,
        CANCELLED
    }

    public XWalkUIClient(XWalkView view) {
    }

    /**
     * The page wants a file. {@code uploadFile} must get the chosen Uri, or null when none was
     * chosen; the default answers null at once.
     */
    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType,
            String capture) {
        uploadFile.onReceiveValue(null);
    }

    /** @return true when the message was handled, false to let the WebView log it. */
    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
            ConsoleMessageType messageType) {
        return false;
    }

    /**
     * The page opens a new window. Returning true means {@code callback} will get the view that
     * shows it; the default returns false and no window opens.
     */
    public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator,
            ValueCallback<XWalkView> callback) {
        return false;
    }

    /** @return true when the app shows the alert and answers {@code result} itself. */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    /** @return true when the app shows the confirm dialog and answers {@code result} itself. */
    public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    /** @return true when the app shows the prompt and answers {@code result} itself. */
    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue,
            XWalkJavascriptResult result) {
        return false;
    }

    /** The page enters (true) or leaves (false) fullscreen, e.g. for a video. */
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }
}
