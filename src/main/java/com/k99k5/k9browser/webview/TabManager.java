/*
 * TabManager creates and keeps the browser's Crosswalk web views, one per tab, and gives each an
 * integer id stored as the view's tag. The rest of the code finds a tab by that id, never by list
 * position. openTab builds a ScriptableWebView, and configureTab fits it with chrome, UI, resource
 * and download clients. Those clients turn engine events into WebTabListener calls that carry the
 * tab id. WebViewCallback is the default listener; it reaches the activity and this manager
 * through BrowserActivity.webViewManager to drive the refresh spinner, tab snapshots, history and
 * downloads. All tabs share one cookie manager, the ad-block helpers, the last touch event (used
 * to place context menus) and currentUrl. The context must be an Activity, and a tab must be
 * opened before getTab or captureBitmap can find it.
 */
package com.k99k5.k9browser.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.k99k5.k9browser.BrowserActivity;
import com.k99k5.k9browser.ChooseFileActivity;
import com.k99k5.k9browser.R;
import com.k99k5.k9browser.TaskActivity;
import com.k99k5.k9browser.ui.RefreshableLayout;
import com.k99k5.k9browser.ui.b.ListPopupMenu;
import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.BitmapCodec;
import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.util.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkGetBitmapCallback;
import org.xwalk.core.XWalkHitTestResult;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkGeolocationPermissions;
import org.xwalk.core.internal.XWalkViewInternal;
import org.xwalk.core.internal.XWalkWebChromeClient;

/**
 * Owns every open tab, in the order they were opened, together with the helpers the tabs share.
 * Most methods cast the stored context to Activity, so it must be one.
 */
public class TabManager {

    /**
     * Tabs in opening order; removed by closeTab. getTabs hands out this live list rather than a
     * copy.
     */
    ArrayList<ScriptableWebView> tabs = new ArrayList<>();
    Context context;
    /**
     * Next id to hand out. It only grows, so ids are never reused. Example: open, open, close 0,
     * then open again gives ids 0, 1 and 2.
     */
    int tabCounter = 0;
    /**
     * Checked in shouldInterceptLoadRequest to decide whether a request gets an empty response
     * instead of going to the network.
     */
    HostsUpdater adBlocker = null;
    /**
     * Created lazily on the first openTab; later calls only resume it.
     */
    XWalkActivityDelegate activityDelegate = null;
    PreferenceStore prefs;
    /**
     * Hides page elements for a domain once a page has stopped loading.
     */
    AdBlockManager adBlockManager;
    /**
     * One cookie manager for all tabs; every configureTab call reapplies the accept_cookie
     * preference to it.
     */
    public XWalkCookieManager cookieManager;
    /**
     * A dummy down event at (0, 0), so that a context menu has a position even before any touch
     * has been seen. Replaced on each touch.
     */
    MotionEvent lastTouchEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
    /**
     * URL of the last fully loaded non-javascript page. Tab reloads reset it to empty.
     */
    String currentUrl = "";

    /**
     * Events one tab reports, each tagged with the tab id. The engine clients built in
     * configureTab call these methods.
     */
    public interface WebTabListener {

        /**
         * Opens a tab showing the URL and returns it. Used to answer a page's request for a new
         * window and to open links from the long-press menu.
         */
        ScriptableWebView createTab(String url);

        void onPageStarted(int tabId,String url);
        void onLoadError(int tabId,int errorCode);

        void onSslError(int tabId, ValueCallback<Boolean> callback, SslError error);
        /**
         * Returning true stops the tab from loading the URL itself.
         */
        boolean shouldOverrideUrl(int tabId, String url);
        void onTitleChanged(int tabId, String title);
        void onProgressChanged2(int tabId, int progress);
        void onDownload(int tabId,String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
        /**
         * Raw start and end points of a touch, in view coordinates.
         */
        void onTouchGesture(int downX,int downY,int upX,int upY);
    }

    /**
     * The default behavior lets a CoordinatorLayout move the app bar as this view scrolls. The
     * class extends the Crosswalk view with touch reporting, a cached snapshot and simpler history
     * calls.
     */
    @android.support.design.widget.CoordinatorLayout.DefaultBehavior(value = AppBarLayout.ScrollingViewBehavior.class)
    public class ScriptableWebView extends XWalkView {

        /**
         * Must actually be a WebViewCallback, because getCallback casts it to that type.
         */
        WebTabListener callback;

        /**
         * Point of the latest down event. Kept between events so that the up event can report it
         * together with its own point.
         */
        int downX = 0;
        int downY = 0;
        int upX = 0;
        int upY = 0;

        /**
         * Records the touch first, then lets the engine process it as usual.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            handleTouch(event);
            return super.onTouchEvent(event);
        }

        /**
         * Stores the event's coordinates and passes the down and up points to the listener. It
         * returns false, so it never consumes the event.
         */
        public boolean handleTouch(MotionEvent event) {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                }
                case MotionEvent.ACTION_UP: {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    callback.onTouchGesture(downX, downY, upX, upY);
                }
            }
            return false;
        }

        /**
         * The constructor casts context to Activity, so passing any other kind of Context throws.
         */
        public ScriptableWebView(Context context, WebTabListener listener) {
            super(context, (Activity) context);
            callback = listener;
        }

        /**
         * Last bitmap from captureBitmap; null until the first capture completes.
         */
        Bitmap drawCache=null;

        public Bitmap getDrawCache() {
            return drawCache;
        }

        public void setDrawCache(Bitmap d) {
            drawCache = d;
        }

        /**
         * Any exception from the engine's drawing is caught and dropped, so a failed frame does
         * not propagate.
         */
        @Override
        public void draw(Canvas canvas) {

            try {
                super.draw(canvas);
            } catch (Exception e) {
            }
        }

        /**
         * Throws ClassCastException if the listener given to the constructor is not a
         * WebViewCallback.
         */
        public WebViewCallback getCallback() {
            return (WebViewCallback) callback;
        }

        /**
         * Clears currentUrl on the manager, so the next finished load records its URL again.
         */
        @Override
        public void reload(int mode) {
            currentUrl="";
            super.reload(mode);
        }

        public boolean canGoBack2() {
            return getNavigationHistory().canGoBack();
        }

        public boolean canGoForward2() {
            return getNavigationHistory().canGoForward();
        }

        /**
         * Moves exactly one step, and only when the history has a forward entry; at the end of the
         * history it does nothing.
         */
        public void goForward() {
            if (canGoForward2()) {
                getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
            }
        }

        /**
         * Moves exactly one step, and only when the history has a back entry; on the first page it
         * does nothing.
         */
        public void goBack() {
            if (canGoBack2()) {
                getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        }

        /**
         * Goes through the reload override above, so currentUrl is cleared as well.
         */
        public void refresh() {
            reload(0);
        }

        public View getBridge() {
            return (View) super.getBridge();
        }

        /**
         * Loads the URL through Crosswalk's two-argument load.
         */
        public void loadUrl(String url) {
            load(url, "");
        }

        /**
         * What a tab's page events do to the browser. BrowserActivity subclasses it for each tab
         * and updates its own views after the super calls.
         */
        public static class WebViewCallback implements WebTabListener {

            /**
             * Looks the tab up by id in the activity's manager. It returns null if the tab has
             * been closed, and the methods below would then fail.
             */
            ScriptableWebView tab(int tabId) {
                return BrowserActivity.webViewManager.getTab(tabId);
            }

            @Override
            public ScriptableWebView createTab(String url) {
                // The activity creates the tab and returns its id, which is then selected in the
                // task list. The returned view is therefore the newly opened tab.
                int index = ((BrowserActivity) BrowserActivity.webViewManager.context).createTab(url);
                TaskActivity.listener.onTaskSelected(index);
                return tab(index);
            }

            @Override
            public void onPageStarted(int tabId, String url) {
                // Starts a snapshot, reports the URL, then turns the refresh spinner on. The
                // spinner goes off again when progress reaches 100.
                snapshot(tabId);
                onUrlChanged(tabId, (WebView) tab(tabId).getBridge());
                onRefreshingChanged(tabId, true);
            }

            /**
             * Hook for subclasses; it does nothing here.
             */
            public void onUrlChanged(int tabId, WebView view) {
            }

            @Override
            public void onLoadError(int tabId, int errorCode) {
            }

            @Override
            public void onSslError(int tabId, final ValueCallback<Boolean> callback, SslError error) {
                // Every way out of the dialog answers the engine once: OK proceeds with true,
                // while Cancel or dismissing the dialog refuses with false.
                new AlertDialog.Builder(tab(tabId).getContext()).setTitle(R.string.ssl_error).setMessage(error.getUrl())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onReceiveValue(true);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onReceiveValue(false);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.onReceiveValue(false);
                            }
                        }).show();
            }

            /**
             * Never overrides, so the resource client continues with its own scheme checks.
             */
            @Override
            public boolean shouldOverrideUrl(int tabId, String url) {
                return false;
            }

            @Override
            public void onTitleChanged(int tabId, String title) {
                // Visits are recorded under the tab's current URL and the new title, except in
                // incognito mode.
                if (!BrowserActivity.incognitoMode) {
                    ((BrowserActivity) BrowserActivity.webViewManager.context).historyManager.recordVisit(tab(tabId).getUrl(), title);
                }
            }

            /**
             * A finished load (progress 100) takes a fresh snapshot before the progress is passed
             * on.
             */
            @Override
            public void onProgressChanged2(int tabId, int progress) {
                if (progress == 100) {
                    snapshot(tabId);
                }
                onProgressChanged(tabId, progress);
            }

            /** Every tab, shown or not, keeps a snapshot for the tab cards, from its page's start. */
            void snapshot(int tabId) {
                // The callback ignores the bitmap; captureBitmap already stores it on the tab as
                // its draw cache.
                BrowserActivity.webViewManager.captureBitmap(tabId, new FaviconCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                    }
                });
            }

            /**
             * Only progress 100 changes anything here: it stops the refresh spinner.
             */
            public void onProgressChanged(int tabId, int progress) {
                if (progress == 100) {
                    onRefreshingChanged(tabId, false);
                }
            }

            /**
             * Assumes the tab sits directly inside a RefreshableLayout; any other parent throws
             * ClassCastException.
             */
            public void onRefreshingChanged(int tabId, boolean refreshing) {
                ((RefreshableLayout) tab(tabId).getParent()).setRefreshing(refreshing);
            }

            @Override
            public void onDownload(int tabId, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                onDownloadStart(tabId, url, userAgent, contentDisposition, mimetype, contentLength);
            }

            /**
             * Hands the file to the system DownloadManager, which saves it in the public Downloads
             * folder.
             */
            public void onDownloadStart(int tabId, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Context context = tab(tabId).getContext();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The User-Agent header is sent only when a non-empty agent is given, so the
                // request carries the page's identity.
                if (userAgent != null && !userAgent.isEmpty()) {
                    request.addRequestHeader("User-Agent", userAgent);
                }
                request.setMimeType(mimetype);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // URLUtil builds the file name from the URL, the Content-Disposition header and
                // the MIME type. An empty disposition, as the image download passes, leaves the
                // URL and the type to decide.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }

            /**
             * Loads into whichever tab BrowserActivity marks as current, not necessarily the tab
             * this callback belongs to.
             */
            public void openUrl(String url) {
                tab(BrowserActivity.currentTab).loadUrl(url);
            }

            @Override
            public void onTouchGesture(int downX, int downY, int upX, int upY) {
            }
        }
    }

    /**
     * Applies the user's preferences to one tab and installs all its engine clients. Each client
     * reads the tab id from the view's tag, so openTab must set the tag before any page event can
     * arrive. Calling this again, as applySettingsToAll does, replaces the clients and settings.
     */
    private void configureTab(final ScriptableWebView webView) {
        // Reads the preferences fresh on every call, so changes since the last configuration take
        // effect.
        final PreferenceStore prefs = new PreferenceStore(context);
        // The tab's listener; every client below forwards to it.
        final WebTabListener callback = webView.getCallback();

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pages cannot open real windows: window requests go through onCreateWindowRequested and
        // become new tabs instead.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(prefs.getBoolean("JavascriptEnable", true));
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        // The stored text must be a whole number. For example, "100" gives normal size and "150"
        // gives 150 percent; anything that is not a number makes parseInt throw.
        webView.getSettings().setTextZoom(Integer.parseInt(prefs.getString("TextSizeZoom", "100")));
        webView.getSettings().setSaveFormData(true);
        // Remote debugging is a global Crosswalk preference, so it affects every tab, not just
        // this one.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, prefs.getBoolean("webview_debug", false));
        // The cookie manager is shared, so the accept_cookie preference acts for all tabs at once.
        cookieManager.setAcceptFileSchemeCookies(prefs.getBoolean("accept_cookie", true));
        cookieManager.setAcceptCookie(prefs.getBoolean("accept_cookie", true));
        // Without a stored agent string, the engine's default user agent stays in place.
        final String ua = prefs.getUserAgent();
        if (ua != null)
            webView.getSettings().setUserAgentString(ua);
        XWalkWebChromeClient chromeClient=new XWalkWebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final XWalkGeolocationPermissions.Callback callback) {
                // Every location prompt is answered once: tapping the action grants it, and any
                // other dismissal, such as a timeout or a swipe, denies it. Both answers ask the
                // engine to remember the choice.
                Snackbar.make(webView, "当前网页正在尝试定位", Snackbar.LENGTH_LONG)
                        .setAction("允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The app permission is requested at the same moment the page is
                                // granted access. The page's grant does not wait for the user's
                                // answer to the permission dialog.
                                ActivityStyler.requestPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                                callback.invoke(origin, true, true);
                            }
                        }).setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event != DISMISS_EVENT_ACTION)
                            callback.invoke(origin, false, true);
                    }
                }).show();

            }

            @Override
            public void setupAutoFill(Message message) {
                // Sends the message on to its target right away.
                message.sendToTarget();
            }
        };
        ((XWalkViewInternal)webView.getBridge()).setXWalkWebChromeClient(chromeClient);

        XWalkUIClient uiClient = new XWalkUIClient(webView) {
            @Override
            public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // The chosen file's URI is returned to the page through uploadFile.
                ChooseFileActivity.start(((Activity)context),"File",acceptType,new ChooseFileActivity.UriCallback() {
                    @Override
                    public void onUriSelected(Uri uri) {
                        uploadFile.onReceiveValue(uri);
                    }
                });
            }

            // Page console output goes to the log, and returning true marks the message as
            // handled.
            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                Log.e("consoleMessage", message);
                return true;
            }

            @Override
            public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> windowCallback) {
                PreferenceStore prefs = new PreferenceStore(context);
                // A new tab is opened on the homepage and handed back to the engine as the new
                // window.
                windowCallback.onReceiveValue(callback.createTab(prefs.getHomepage()));
                return true;
            }

            @Override
            public boolean onJsAlert(XWalkView view, String url, final String message, final XWalkJavascriptResult result) {
                // The dialog is shown on the UI thread. Both OK and dismissal confirm, so the
                // page's alert always returns.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).setMessage(message).setTitle("来自网页的消息").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        result.confirm();
                                    }
                                }).show();
                    }
                });
                // True tells the engine that this client shows the dialog itself.
                return true;
            }

            // While a page is full screen, pull-to-refresh is turned off and the window is forced
            // to landscape. Leaving full screen restores the orientation from the preference.
            @Override
            public void onFullscreenToggled(XWalkView view, final boolean enterFullscreen) {
                ((RefreshableLayout)view.getParent()).setEnableSwipeRefresh(!enterFullscreen);
                if (enterFullscreen) {
                    ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // An orientation value other than the three listed leaves the requested
                    // orientation unchanged.
                    switch (prefs.getString("orientation", "portrait")) {
                        case "portrait": {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                        case "landscape": {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                        case "user": {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                        break;
                    }
                }
            }

            // OK confirms; Cancel or dismissing the dialog cancels, so the page's confirm()
            // returns false.
            @Override
            public boolean onJsConfirm(XWalkView view, String url, final String message, final XWalkJavascriptResult result) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page's message is used both as the dialog's title and as its body.
                        new AlertDialog.Builder(context).setMessage(message).setTitle(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                    }
                });
                return true;
            }

            @Override
            public boolean onJsPrompt(XWalkView view, String url, final String message, String defaultValue, final XWalkJavascriptResult result) {
                // Shows a dialog with a text field. OK returns the typed text to the page's
                // prompt(); Cancel or dismissal cancels it.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final EditText input = new EditText(context);
                        new AlertDialog.Builder(context).setView(input).setTitle(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirmWithResult(input.getText().toString());
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                    }
                });
                return true;
            }

            @Override
            public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {

                // Cache the site icon as <domain>.bmp in the app's "icon" directory
                File outputDir = context.getDir("icon", Context.MODE_PRIVATE);
                Log.e("icon", ActivityStyler.getDomain(url));
                byte[] stream = BitmapCodec.toBytes(icon);
                FileUtil.writeBytes(new File(outputDir, ActivityStyler.getDomain(url) + ".bmp"), stream);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                // Once a page stops loading, its domain's element-hiding rules are applied first,
                // then plugins are loaded into the tab.
                adBlockManager.hideElements((ScriptableWebView) view, ActivityStyler.getDomain(url));
                Plugin.LoadPlugin(context, (ScriptableWebView) view);
            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                // Each new page load starts out of full screen, with pull-to-refresh back on and
                // the preferred orientation restored.
                onFullscreenToggled(view, false);
                // The tag is the id assigned in openTab.
                final int tabId = (int) view.getTag();
                callback.onPageStarted(tabId, url);
            }

            // Titles go to the listener, which records them in history unless incognito mode is
            // on.
            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                final int tabId = (int) view.getTag();
                callback.onTitleChanged(tabId, title);
            }

        };

        webView.setResourceClient(new XWalkResourceClient(webView) {

            // Decides whether the tab itself loads a URL. Returning false lets it load; returning
            // true means this code has handled the URL. The greasyfork case and any non-web scheme
            // both reach the final return true.
            @Override
            public boolean shouldOverrideUrlLoading(final XWalkView view, final String url) {
                final int tabId = (int) view.getTag();

                // A .js URL on greasyfork.org is installed as a plugin instead of being shown. The
                // download is posted to the view's thread.
                if (ActivityStyler.getDomain(url).equals("greasyfork.org") && url.endsWith(".js")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            new Plugin(context, (ScriptableWebView) view).DownloadPlugin(url);
                        }
                    });
                } else {
                    Log.e("Url", url);
                    Log.e("Domain", ActivityStyler.getDomain(url));
                    // With the no-pictures option on, network images are blocked whenever Wi-Fi is
                    // not connected. This is checked again on every navigation, so a change of
                    // network applies at the next link.
                    if (prefs.getBoolean("nopic", false)) {
                        webView.getSettings().setBlockNetworkImage(!ActivityStyler.isWifiConnected(context));
                    }
                    // The listener gets the first chance to take the URL.
                    if (callback.shouldOverrideUrl(tabId, url)) {
                        return true;
                    } else {
                        // The test is by prefix and ignores case, so "http" covers https as well.
                        // URLs of these schemes load in the tab; any other scheme falls through to
                        // the offer to open an app.
                        if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("file") || url.toLowerCase().startsWith("javascript:") || url.toLowerCase().startsWith("about:"))
                            return false;
                        else {
                            // Other schemes belong to apps: offer to open them
                            Snackbar.make(view, "当前网页正在尝试打开应用", Snackbar.LENGTH_LONG)
                                    .setAction("打开", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Parses the URL as an intent. A parse failure, or
                                                // no activity able to handle the intent, lands in
                                                // the catch below.
                                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                // A page names no component: the system picks the app.
                                                intent.setComponent(null);
                                                intent.setSelector(null);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                // Tells the user that no app could open it.
                                                Snackbar.make(view, "没有找到可打开的应用", Snackbar.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }

                                        }
                                    }).show();
                        }
                    }
                }
                return true;
            }

            // Asks for a user name and password and passes them to the handler. Cancel and
            // dismissal both cancel, so the handler is always answered.
            @Override
            public void onReceivedHttpAuthRequest(XWalkView view, final XWalkHttpAuthHandler handler, String host, String realm) {
                final EditText username = new EditText(context);
                username.setHint("用户名");
                final EditText password = new EditText(context);
                password.setHint("密码");
                // Stacks the two fields vertically. Each gets its own LayoutParams, so their
                // margins (20 dp sides; 24/20 and 20/16 dp top/bottom) stay independent.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(ActivityStyler.dpToPx(context, 20), ActivityStyler.dpToPx(context, 24), ActivityStyler.dpToPx(context, 20), ActivityStyler.dpToPx(context, 20));
                linearLayout.addView(username, layoutParams);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(ActivityStyler.dpToPx(context, 20), ActivityStyler.dpToPx(context, 20), ActivityStyler.dpToPx(context, 20), ActivityStyler.dpToPx(context, 16));
                linearLayout.addView(password, layoutParams);
                new AlertDialog.Builder(context)
                        .setTitle("该网页需要登录")
                        .setView(linearLayout)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                handler.proceed(username.getText().toString(), password.getText().toString());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                }).show();
            }

            // With the adblock preference on (the default), any URL the hosts list blocks gets an
            // empty text/plain response instead of its content.
            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                return (prefs.getBoolean("adblock", true) && adBlocker.isBlocked(url)) ? new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes())) : super.shouldInterceptLoadRequest(view, url);
            }

            @Override
            public void onProgressChanged(final XWalkView xwalkView, final int progress) {
                // The tag is the id assigned in openTab. It is read here, on the engine's callback
                // thread, before the work is handed to another thread.
                final int tabId = (int) xwalkView.getTag();
                // A finished load whose URL is not javascript: becomes the manager's currentUrl.
                if (progress == 100 && !webView.getUrl().toLowerCase().startsWith("javascript:") && currentUrl != webView.getUrl()) {
                    currentUrl = webView.getUrl();
                }
                // Report on the UI thread; a finished load is reported after a short delay
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the 100 percent event waits. The spinner-stop and snapshot that
                        // follow in the listener therefore come about 100 ms after the engine
                        // reports completion.
                        if (progress == 100) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        xwalkView.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgressChanged2(tabId, progress);
                            }
                        });
                    }
                }).start();
            }

            // Runs the engine's own error handling first, then reports the error code under the
            // tab's id.
            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                int id=(int)view.getTag();
                callback.onLoadError(id, errorCode);
            }

            // The listener decides, and it must answer sslCallback; WebViewCallback does this
            // through a dialog.
            @Override
            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> sslCallback, SslError error) {
                final int tabId = (int) view.getTag();
                callback.onSslError(tabId, sslCallback, error);
            }
        });

        webView.setUIClient(uiClient);
        webView.setDownloadListener(new XWalkDownloadListener(context) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are reported under this tab's id; WebViewCallback hands them to the
                // system DownloadManager.
                int tabId = (int) webView.getTag();
                callback.onDownload(tabId, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * Creates the helpers that all tabs share. The cookie manager must exist before any tab is
     * configured.
     */
    public TabManager(Context context) {
        this.context = context;
        adBlocker = new HostsUpdater(context);
        prefs = new PreferenceStore(context);
        adBlockManager = new AdBlockManager(context);
        cookieManager = new XWalkCookieManager();
    }

    /**
     * Creates a tab, configures it, installs touch and long-press handling, and returns its new
     * id. Ids come from tabCounter and not from the list index, so getTab must be used to find a
     * tab by id.
     */
    public int openTab(final WebTabListener callback) {
        Log.e("webview", "new");
        final ScriptableWebView webView = new ScriptableWebView(context, callback);
        // The first call creates the Crosswalk activity delegate. If activation is cancelled, the
        // first runnable finishes the activity; configuration of this first tab is passed as the
        // second runnable. Later calls resume the delegate and configure the tab directly.
        if (activityDelegate == null) {
            activityDelegate = new XWalkActivityDelegate((Activity) context, new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    configureTab(webView);
                }
            });
            activityDelegate.onActivateCompleted();
        } else {
            activityDelegate.onResume();

            configureTab(webView);
        }
        // A long press on a link or an image opens a menu at the last touch point. Other hit types
        // do nothing. Returning false leaves the long press unconsumed.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                XWalkHitTestResult result = webView.getHitTestResult();
                final XWalkHitTestResult.type type = result.getType();
                // The id of the tab that was long-pressed. Option 0 selects it again after a tab
                // is opened.
                final int tabId = (int) webView.getTag();

                switch (type) {
                    case ANCHOR_TYPE:
                    case SRC_ANCHOR_TYPE: {
                        final String extra = result.getExtra();
                        ArrayList<String> itemlist = new ArrayList<>();
                        itemlist.add(context.getString(R.string.open_in_background));
                        itemlist.add(context.getString(R.string.open_in_new_tabs));
                        itemlist.add(context.getString(R.string.copy_links));

                        ListPopupMenu lpm = new ListPopupMenu();
                        lpm.setup(context, webView, itemlist, new ListPopupMenu.ItemClickListener() {

                            @Override
                            public void onItemClick(View parent, int id, int position) {
                                switch (position) {
                                    // Open in background: WebViewCallback.createTab selects the
                                    // new tab, so reselecting this tab leaves the new one behind
                                    // it.
                                    case 0: {
                                        webView.getCallback().createTab(extra);
                                        TaskActivity.listener.onTaskSelected(tabId);
                                    }
                                    break;
                                    // Open in new tab: the new tab stays selected.
                                    case 1: {
                                        webView.getCallback().createTab(extra);
                                    }
                                    break;
                                    case 2: {
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setPrimaryClip(ClipData.newPlainText("text", extra));
                                    }
                                    break;
                                }
                            }
                        });
                        // Uses the copy stored by the touch listener below. Before any touch, that
                        // is the dummy point (0, 0).
                        lpm.showAt(lastTouchEvent.getX(), lastTouchEvent.getY());
                    }
                    break;
                    // Images get four options, in this order: view, copy link, download, and
                    // fetch-and-open.
                    case IMAGE_TYPE:
                    case SRC_IMAGE_ANCHOR_TYPE: {
                        final String extra = result.getExtra();
                        ArrayList<String> itemlist = new ArrayList<>();
                        itemlist.add(context.getString(R.string.view_image));
                        itemlist.add(context.getString(R.string.copy_links));
                        itemlist.add(context.getString(R.string.save_image));
                        itemlist.add(context.getString(R.string.share));

                        ListPopupMenu lpm = new ListPopupMenu();
                        lpm.setup(context, webView, itemlist, new ListPopupMenu.ItemClickListener() {
                            @Override
                            public void onItemClick(View parent, int id, int position) {
                                switch (position) {
                                    case 0: {
                                        //View Image
                                        webView.getCallback().createTab(extra);
                                    }
                                    break;
                                    case 1: {
                                        //Copy Link
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setPrimaryClip(ClipData.newPlainText("text", extra));
                                    }
                                    break;
                                    case 2: {
                                        //Download Image
                                        webView.getCallback().onDownload(tabId, extra, webView.getSettings().getUserAgentString(), "", "image/*", 0);
                                    }
                                    break;
                                    // Downloads the image on a background thread while a progress
                                    // dialog is shown, then opens it in an image viewer.
                                    case 3: {
                                        //Share
                                        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "正在获取图片");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // One fixed cache file is reused, and any older copy
                                                // is deleted first so that the download starts
                                                // clean.
                                                File file = new File(context.getExternalCacheDir(), "s.jpg");
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                // A failed download is reported on the view's
                                                // thread, and no viewer is opened.
                                                if (!ActivityStyler.downloadFile(extra, file.toString())) {
                                                    webView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Snackbar.make(webView, "下载失败", Snackbar.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } else {
                                                    Intent intent = new Intent();
                                                    Uri uri = Uri.fromFile(file);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    context.startActivity(intent);
                                                }
                                                // The dialog is closed on both paths, success or
                                                // failure.
                                                progressDialog.dismiss();
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                        lpm.showAt(lastTouchEvent.getX(), lastTouchEvent.getY());
                    }
                }

                return false;
            }
        });


        // Each touch focuses the tab and keeps a copy of the event for placing menus. Returning
        // false lets the view handle the touch as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                v.onWindowFocusChanged(true);
                // The framework reuses the event it hands in, so a copy is kept.
                lastTouchEvent = MotionEvent.obtain(event);
                return false;
            }
        });


        // Id, then list, then counter, in that order. The returned value is the id just given. For
        // example, if tabCounter is 3, the tab is tagged 3, tabCounter becomes 4, and 3 is
        // returned.
        webView.setTag(tabCounter);
        tabs.add(webView);
        tabCounter = tabCounter + 1;
        return tabCounter - 1;
    }

    /**
     * Linear search by tag. It returns null for an unknown or closed id.
     */
    public ScriptableWebView getTab(int tabId) {
        for (ScriptableWebView tab : tabs) if (((Integer) tab.getTag()) == tabId)
            return tab;
        return null;
    }

    /**
     * Returns the live list, so changes made by callers affect this manager.
     */
    public ArrayList<ScriptableWebView> getTabs() {
        return this.tabs;
    }

    public interface FaviconCallback {
        void onBitmapReady(Bitmap bitmap);
    }


    /**
     * Captures the tab's current image asynchronously. If the engine gives no bitmap, a blank 100
     * by 100 RGB_565 bitmap is used instead. The result goes to the callback first and is then
     * stored as the tab's draw cache. The tab must exist: an unknown id makes getTab return null,
     * and the call fails.
     */
    public void captureBitmap(int tabId,final FaviconCallback callback) {
        final ScriptableWebView tab = getTab(tabId);
        tab.captureBitmapAsync(new XWalkGetBitmapCallback(){
            @Override
            public void onFinishGetBitmap(Bitmap bitmap, int response) {
                if (bitmap == null)
                    bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
                callback.onBitmapReady(bitmap);
                tab.setDrawCache(bitmap);
            }
        });

    }

    /**
     * Reapplies the current preferences to every open tab by configuring each again, then sets the
     * activity's orientation. An unrecognised orientation value leaves the orientation as it was.
     */
    public void applySettingsToAll() {
        for (ScriptableWebView tab : tabs)
            configureTab(tab);
        switch (prefs.getString("orientation", "portrait")) {
            case "portrait": {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            break;
            case "landscape": {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
            case "user": {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            break;
        }
    }

    /**
     * Removes the tab with this id from the list and from the view tree, then stops and destroys
     * it. An unknown id does nothing. Any exception during removal is caught and dropped.
     */
    public void closeTab(int tabId) {
        try {
            for (ScriptableWebView webView : tabs) {
                // Removing from the list inside the for-each loop is allowed here only because the
                // loop breaks right after. Continuing to iterate would throw
                // ConcurrentModificationException.
                if (((Integer) webView.getTag()) == tabId) {
                    tabs.remove(webView);
                    webView.setVisibility(View.INVISIBLE);
                    // When the tab is wrapped in a SwipeRefreshLayout, the wrapper is hidden and
                    // removed from its own parent as well.
                    if (webView.getParent() instanceof SwipeRefreshLayout) {
                        ((ViewGroup) webView.getParent()).setVisibility(View.INVISIBLE);
                        ((ViewGroup) webView.getParent().getParent()).removeView(((ViewGroup) webView.getParent()));
                    }
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    // The tab is stopped and destroyed only after it has left the view tree.
                    webView.stopLoading();
                    webView.onDestroy();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
