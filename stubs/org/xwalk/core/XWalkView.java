// Stand-in for Crosswalk's org.xwalk.core.XWalkView (Crosswalk is a renderer not rebuilt here): a
// FrameLayout filled by one android.webkit.WebView (XWalkViewInternal) that each member hands on to.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkViewInternal;

/**
 * A web view: a FrameLayout holding the {@link XWalkViewInternal} WebView that shows the page.
 */
public class XWalkView extends FrameLayout {

    private final XWalkViewInternal bridge;
    private final XWalkNavigationHistory navigationHistory;

    public XWalkView(Context context, Activity activity) {
        super(context);
        bridge = new XWalkViewInternal(context, this);
        addView(bridge, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        navigationHistory = new XWalkNavigationHistory(bridge);
    }

    /** The WebView inside, an {@link XWalkViewInternal}. */
    public Object getBridge() {
        return bridge;
    }

    /** Loads {@code url}, or shows {@code content} as HTML with {@code url} as its address when given. */
    public void load(String url, String content) {
        if (content == null || content.isEmpty()) {
            bridge.loadUrl(url);
        } else {
            bridge.loadDataWithBaseURL(url, content, "text/html", "utf-8", url);
        }
    }

    public String getUrl() {
        return bridge.getUrl();
    }

    public String getTitle() {
        return bridge.getTitle();
    }

    /**
     * The mode is ignored and this is always a plain reload. Crosswalk's XWalkView also has a mode
     * that reloads past the cache.
     */
    public void reload(int mode) {
        bridge.reload();
    }

    public void stopLoading() {
        bridge.stopLoading();
    }

    /** Runs {@code script} in the page; {@code callback} (may be null) gets the result as JSON. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        bridge.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        bridge.addJavascriptInterface(object, name);
    }

    public WebSettings getSettings() {
        return bridge.getSettings();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return navigationHistory;
    }

    public void pauseTimers() {
        bridge.pauseTimers();
    }

    public void resumeTimers() {
        bridge.resumeTimers();
    }

    public void onHide() {
        bridge.onPause();
    }

    public void onShow() {
        bridge.onResume();
    }

    public void onDestroy() {
        bridge.destroy();
    }

    /**
     * Later, on the main thread, draws the page into a bitmap of the WebView's size and hands it to
     * {@code callback} with response 0; hands null when the WebView has no size yet.
     */
    public void captureBitmapAsync(final XWalkGetBitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int width = bridge.getWidth();
                int height = bridge.getHeight();
                if (width <= 0 || height <= 0) {
                    callback.onFinishGetBitmap(null, 0);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bridge.draw(new Canvas(bitmap));
                callback.onFinishGetBitmap(bitmap, 0);
            }
        });
    }

    /** What is under the last touch on the page. */
    public XWalkHitTestResult getHitTestResult() {
        return new XWalkHitTestResult(bridge.getHitTestResult());
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        if (listener == null) {
            bridge.setDownloadListener(null);
            return;
        }
        bridge.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setUIClient(XWalkUIClient client) {
        bridge.setUIClient(client);
    }

    public void setResourceClient(XWalkResourceClient client) {
        bridge.setResourceClient(client);
    }

    /** Set on the WebView, which is what long presses on the page reach. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        bridge.setOnLongClickListener(listener);
    }

    /** Set on the WebView, which is what touches on the page reach. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        bridge.setOnTouchListener(listener);
    }

    /** The page scrolls inside the WebView, so it is the WebView that can or cannot scroll. */
    @Override
    public boolean canScrollVertically(int direction) {
        return bridge.canScrollVertically(direction);
    }
}
