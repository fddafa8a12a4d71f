/*
 * Creates, configures, tracks and tears down XWalk browser views, and relays each view's events to
 * a callback keyed by an integer id. newWebView builds a K9WebView, tags it with the next id from
 * a counter and passes it to initSettings. initSettings reads the user's Settings, sets engine
 * preferences and installs UI, resource and download clients that forward titles, progress,
 * errors, downloads and touch positions to the WebViewCallback. The resource client also blocks ad
 * urls, swaps images for a placeholder when a no-picture option is on and Wi-Fi is off, and loads
 * plugins once a page reaches full progress. All views share one cookie manager, one AdBlock and
 * one lastUrl field. The constructor calls initResid before any view exists, copying the app's
 * resource ids into the bundled engine libraries' R classes.
 */
package com.k99k5.k9browser.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.k99k5.k9browser.utils.FormatTools;
import com.k99k5.k9browser.utils.Others;
import com.k99k5.k9browser.utils.Settings;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.chromium.content.R;
import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkGetBitmapCallback;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Holds every open view in WebViews and hands out ids from index. Ids are never reused: index only
 * grows, and remove does not lower it. Callers keep the returned id and pass it to getView, remove
 * and captureWebView. Each engine callback recovers the id from the view's tag, so the tag is the
 * link between a view and its id.
 */
public class WebViewManager {

    /**
     * Live list of managed views in creation order. getView and remove scan it by tag. getWebViews
     * hands out this same list, so a caller that adds or removes entries changes what the manager
     * sees.
     */
    ArrayList<K9WebView> WebViews = new ArrayList<>();
    Context context;
    Settings settings;
    /**
     * Next id to hand out. Starting at 0, the first view gets 0 and the second gets 1. After
     * remove(1), the next new view still gets 2.
     */
    int index = 0;
    /**
     * One blocker shared by every view. shouldInterceptLoadRequest queries it for each resource
     * request while the adblock setting is on.
     */
    AdBlock adBlock = null;
    /**
     * Created lazily by the first newWebView call and kept for the manager's lifetime. Only that
     * first call goes through the delegate; later views are configured directly.
     */
    XWalkActivityDelegate xWalkActivityDelegate = null;
    /**
     * One cookie store shared by all views. initSettings turns on cookie acceptance through it,
     * and the no-picture path reads cookies from it to attach to its own side requests.
     */
    XWalkCookieManager cookieManager;

    /**
     * The context must be an Activity, because newWebView, the page callbacks and K9WebView's
     * constructor all cast it. initResid runs here, before any view can be created, so engine code
     * that later looks up its resource ids reads the app's values.
     */
    public WebViewManager(Context context) {
        this.context = context;
        adBlock = new AdBlock(context);
        settings = new Settings(context);
        initResid();
        cookieManager = new XWalkCookieManager();
    }

    /**
     * Url of the last page that reached full progress and triggered a plugin load. It is one field
     * for all views, so a view that finishes the same url another view just finished does not load
     * plugins again. K9WebView.reload clears it, so a reload always loads plugins again.
     */
    String lastUrl = "";

    /**
     * Returns the new view's id, which is also stored as its tag. The view is created and
     * registered right away. Its settings and clients are applied either through the delegate's
     * completion runnable (first call only) or directly. The view is not added to any layout here;
     * the caller does that.
     */
    public int newWebView(final WebViewCallback callback) {
        Log.e("webview","new");
        final K9WebView webview = new K9WebView(context,callback);
        // First call only. The delegate's first runnable finishes the activity and the second
        // configures this view. onActivateCompleted is invoked straight after construction. The
        // completion runnable captures this first view only; later views never pass through the
        // delegate.
        if (xWalkActivityDelegate == null) {
            xWalkActivityDelegate = new XWalkActivityDelegate((Activity) context, new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    initSettings(webview);
                }
            });
            xWalkActivityDelegate.onActivateCompleted();
        } else {
            // Once the delegate exists, each later view is configured immediately, on the caller's
            // thread, before its touch listener and tag are set.
            initSettings(webview);
        }
        // The touch listener returns false, so the view still handles the touch itself. The
        // listener only moves focus to the touched view and records the event in the event field.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                WebViewManager.this.event = event;
                return false;
            }
        });
        // The tag is the id. Every client callback, getView and remove read it back with an
        // (Integer) cast, so it must stay an Integer and must not be overwritten elsewhere.
        webview.setTag(index);
        // The view is registered before the id is returned, so getView(id) finds it as soon as
        // newWebView returns, whichever configuration path was taken.
        WebViews.add(webview);
        // Post-increment arithmetic: with index 3 on entry, the view is tagged 3, index becomes 4
        // and 3 is returned.
        index++;
        return index - 1;
    }

    /**
     * Most recent touch event on any managed view, written by the listener set in newWebView.
     */
    MotionEvent event = null;

    /**
     * Configures one view from the current Settings and installs its UI, resource and download
     * clients. It runs once per view on creation and again for each view from syncSettings, where
     * new client objects replace the previous ones. The callback is read from the view itself, so
     * each view reports to the callback it was built with.
     */
    private void initSettings(final K9WebView webview) {
        // A fresh Settings instance for this pass. It shadows the field, and the resource client
        // below keeps using this instance for every request it intercepts.
        final Settings settings = new Settings(context);
        final WebViewCallback callback = webview.getCallback();
        // Overview mode, wide viewport and built-in zoom together let pages lay out at their own
        // width, fit the screen on load, and be pinch-zoomed.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // XWalkPreferences values are process-wide, not per view. The multiple-window and
        // JavaScript switches set here therefore apply to every view, not only the one being
        // configured.
        XWalkPreferences.setValue("support-multiple-windows", false);
        XWalkPreferences.setValue("javascript-can-open-window", false);
        XWalkPreferences.setValue("enable-javascript", settings.getBoolean("JavascriptEnable", true));
        // TextSizeZoom is stored as a string percentage with default "100". A value such as "125"
        // enlarges text by a quarter. A value that is not an integer makes parseInt throw out of
        // initSettings, and the clients below are then not installed.
        webview.getSettings().setTextZoom(Integer.parseInt(settings.getString("TextSizeZoom", "100")));
        // Repeats the raw-id assignment initResid makes, on every configuration pass.
        R.raw.empty = com.k99k5.k9browser.R.raw.empty;
        // A null user agent from Settings leaves the engine's default string in place.
        String UA = settings.getUserAgent();
        if (UA != null) {
            webview.getSettings().setUserAgentString(UA);
        }
        // UI client for page-level events. Titles and load starts are forwarded with the view's
        // id, JavaScript dialogs are shown as native dialogs, and fullscreen toggles drive window
        // flags and screen orientation.
        XWalkUIClient xWalkUIClient = new XWalkUIClient(webview) {
            // The id comes from the tag set in newWebView, so the callback can tell which tab the
            // title belongs to.
            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                int id = (Integer) view.getTag();
                callback.onReceivedTitle(id, title);
            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                // Every new page load forces portrait, undoing a landscape request left by
                // fullscreen video. The check avoids re-requesting an orientation already in
                // force.
                if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                int id = (Integer) view.getTag();
                callback.onPageLoadStarted(id, url);
            }

            // Asks the callback for a new view opened on the home url from Settings, not on the
            // url the page asked for. The new view is handed to the engine through valueCallback,
            // and returning true tells the engine the request is handled.
            @Override
            public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, final ValueCallback<XWalkView> valueCallback) {
                Settings settings = new Settings(context);
                valueCallback.onReceiveValue(callback.onCreateWebView(settings.getHomeUrl()));
                return true;
            }

            // The dialog is posted to the view's thread and the method returns true at once,
            // telling the engine the app will answer. The page waits until OK ("确定") calls confirm
            // or Cancel ("取消") calls cancel. The page's message is used as both the body and the
            // title.
            @Override
            public boolean onJsConfirm(XWalkView view, String url, final String message, final XWalkJavascriptResult result) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).setMessage(message).setTitle(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).show();
                    }
                });
                return true;
            }

            // Shows the message as the title above an empty EditText. OK returns the typed text
            // through confirmWithResult, and Cancel calls cancel. defaultValue is not put into the
            // field, so the prompt always starts empty.
            @Override
            public boolean onJsPrompt(XWalkView view, String url, final String message, String defaultValue, final XWalkJavascriptResult result) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        final EditText editText = new EditText(context);
                        new AlertDialog.Builder(context).setView(editText).setTitle(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirmWithResult(editText.getText().toString());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).show();
                    }
                });
                return true;
            }

            // The alert has only an OK button and a fixed title meaning "message from the web
            // page"; confirm lets the page continue.
            @Override
            public boolean onJsAlert(XWalkView view, String url, final String message, final XWalkJavascriptResult result) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).setMessage(message).setTitle("来自网页的消息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).show();
                    }
                });
                return true;
            }

            // Entering fullscreen sets the window's fullscreen flag and requests landscape.
            // Leaving clears the flag and returns to portrait. Each orientation is requested only
            // when it differs from the current request, so repeated toggles do not trigger
            // needless orientation changes.
            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                if (enterFullscreen) {
                    ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        };
        // Resource client. It forwards progress and load errors, answers HTTP auth with a login
        // dialog, decides which navigations the engine performs, and filters each resource request
        // through the ad and no-picture rules.
        XWalkResourceClient xWalkResourceClient = new XWalkResourceClient(webview) {

            // At 100 percent, plugins load once per distinct finished url. javascript: urls are
            // skipped, so running a script link does not count as a new page. Example: a.html
            // reaches 100, lastUrl becomes a.html and plugins load. A second 100 for a.html does
            // nothing until a different url finishes or reload clears lastUrl.
            @Override
            public void onProgressChanged(final XWalkView view, final int newProgress) {
                final int id = (Integer) view.getTag();
                if (newProgress == 100) {
                    if (!webview.getUrl().toLowerCase().startsWith("javascript:") && !webview.getUrl().equals(lastUrl)) {
                        lastUrl = webview.getUrl();
                        Log.e("Plugin", "Load");
                        // The cast holds because this client is only installed on K9WebView
                        // instances, through initSettings.
                        Plugin.LoadPlugin(context, (K9WebView) view);
                    }
                }
                // The progress report is posted to the view instead of being called inline, so the
                // callback runs on the view's thread after this method returns. The id and
                // progress are captured as final locals for that later run.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgressChanged(id, newProgress);
                    }
                });

            }

            // Builds a vertical form with a username field ("用户名") and a password field ("密码")
            // under a title meaning "this page requires login". Login passes both texts to
            // handler.proceed, and Cancel calls handler.cancel. host and realm are not shown to
            // the user.
            @Override
            public void onReceivedHttpAuthRequest(XWalkView view, final XWalkHttpAuthHandler handler, String host, String realm) {
                final EditText user = new EditText(context);
                user.setHint("用户名");
                final EditText password = new EditText(context);
                password.setHint("密码");
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins are given as dp counts passed through Others.dip2px: 20, 24, 20, 20
                // before the username field is added, then 20, 20, 20, 16 before the password
                // field.
                lp.setMargins(Others.dip2px(context, 20), Others.dip2px(context, 24), Others.dip2px(context, 20), Others.dip2px(context, 20));
                linearLayout.addView(user, lp);
                lp.setMargins(Others.dip2px(context, 20), Others.dip2px(context, 20), Others.dip2px(context, 20), Others.dip2px(context, 16));
                linearLayout.addView(password, lp);
                new AlertDialog.Builder(context).setTitle("该网页需要登录").setView(linearLayout).setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed(user.getText().toString(), password.getText().toString());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                }).show();

            }

            // Runs the engine's default error handling first, then reports the numeric error code
            // with the view's id. The description and failing url are not forwarded.
            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                int id = (Integer) view.getTag();
                callback.onError(id, errorCode);
            }

            // Returning false lets the engine load the url; returning true stops it. The callback
            // is consulted first. If it returns false, the load goes ahead untouched. If it
            // returns true, web-style schemes still load, and any other scheme is held back behind
            // a snackbar that offers to open an app.
            @Override
            public boolean shouldOverrideUrlLoading(final XWalkView view, final String url) {
                int id = (Integer) view.getTag();
                Log.e("Url", url);
                if (callback.shouldOverrideUrlLoading(id, url)) {
                    if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("file") || url.toLowerCase().startsWith("javascript:") || url.toLowerCase().startsWith("about:")) {
                        return false;
                    } else {
                        // The snackbar says the page is trying to open an app. Nothing leaves the
                        // browser unless the user taps its Open ("打开") action. The url is captured
                        // as final so the click handler can parse it later.
                        Snackbar.make(view, "当前网页正在尝试打开应用", Snackbar.LENGTH_LONG).setAction("打开", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // URI_INTENT_SCHEME unpacks intent: urls into their encoded
                                    // action, data and extras; any other scheme becomes a VIEW
                                    // intent with the url as its data. Adding BROWSABLE limits
                                    // matches to activities that accept links from a browser.
                                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    intent.addCategory("android.intent.category.BROWSABLE");
                                    // A page names no component: the system picks the app.
                                    intent.setComponent(null);
                                    // Clearing the selector as well means a selector encoded in
                                    // the url cannot steer resolution to a different target.
                                    intent.setSelector(null);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    Snackbar.make(view, "没有找到可打开的应用", Snackbar.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                            }
                        }).show();
                        return true;
                    }
                } else {
                    return false;
                }
            }

            // Called for each resource request. Returning a response replaces the network result;
            // returning the super result lets the engine load normally. While adblock is on (its
            // default), ad urls are answered with an empty plain-text body, so the ad never
            // reaches the page.
            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                if (settings.getBoolean("adblock", true)) {
                    if (adBlock.isAd(url)) {
                        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));//包含广告url，则返回假数据
                    }
                }
                // No-picture mode applies only when the nopic setting (default off) is on and
                // Wi-Fi is not connected. The url is fetched once here just to read its
                // Content-Type. An image/ type is answered with the app's px1 drawable; anything
                // else falls through, and the engine then requests the url itself.
                if (settings.getBoolean("nopic", false) && !Others.isWifiConnected(context)) {
                    try {
                        org.apache.http.client.methods.HttpGet httpGet = new HttpGet(url);
                        HttpClient httpClient = new DefaultHttpClient();
                        // The Cookie header copies what the shared cookie manager holds for this
                        // url, so the side request carries the same session as the page.
                        httpGet.setHeader("Cookie",cookieManager.getCookie(url));
                        HttpResponse httpResponse = httpClient.execute(httpGet);
                        // abort is called once the response headers are in hand. Only the entity's
                        // content type is read after that, never its body.
                        httpGet.abort();
                        HttpEntity entity = httpResponse.getEntity();
                        // Only the type prefix matters: "image/jpeg" and "image/webp" both get the
                        // placeholder.
                        if(entity.getContentType().getValue().startsWith("image/")) {
                                // The placeholder is declared as image/png with an empty encoding,
                                // and its bytes come from the px1 drawable through FormatTools.
                                return new WebResourceResponse("image/png", "", FormatTools.Drawable2InputStream(context.getResources().getDrawable(com.k99k5.k9browser.R.drawable.px1)));
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptLoadRequest(view, url);
            }
        };
        // Cookie acceptance, including for file: urls, is set on the shared manager each time any
        // view is configured.
        cookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        // Both clients are built against this view and replace any earlier pair. This is how
        // syncSettings swaps in clients that read the newly created Settings.
        webview.setResourceClient(xWalkResourceClient);
        webview.setUIClient(xWalkUIClient);
        // Downloads are not handled here. Each download start is passed to the callback with the
        // view's id and every detail the engine reported.
        webview.setDownloadListener(new XWalkDownloadListener(context) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                callback.onDownload((Integer) webview.getTag(), url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * Linear scan by tag. Returns null when no managed view has that id, for example after remove.
     */
    public K9WebView getView(int id) {
        for (K9WebView w : WebViews) {
            if ((Integer) w.getTag() == id) {
                return w;
            }
        }
        return null;
    }

    /**
     * Detaches and destroys the view with the given id. It is taken out of the list first and the
     * loop breaks right after, so iteration never continues past the change to the list. Any
     * exception along the way is swallowed silently and ends the method without the remaining
     * steps. An unknown id does nothing.
     */
    public void remove(int id) {
        try {
            for (K9WebView w : WebViews) {
                if ((Integer) w.getTag() == id) {
                    WebViews.remove(w);
                    // The view is hidden first, so it does not flash while it is being detached.
                    w.setVisibility(View.INVISIBLE);//隐藏视图
                    // When the view sits inside a SwipeRefreshLayout, that wrapper is hidden and
                    // removed from its own parent. The view is then removed from the wrapper,
                    // which is still its parent at that point.
                    if (w.getParent() instanceof SwipeRefreshLayout) {
                        ((ViewGroup) w.getParent()).setVisibility(View.INVISIBLE);
                        ((ViewGroup) w.getParent().getParent()).removeView(((ViewGroup) w.getParent()));
                    }
                    ((ViewGroup) w.getParent()).removeView(w);
                    // Loading is stopped and the engine view destroyed only after it has left the
                    // view hierarchy. The instance must not be reused afterwards.
                    w.stopLoading();
                    w.onDestroy();
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the manager's own list, not a copy.
     */
    public ArrayList<K9WebView> getWebViews() {
        return WebViews;
    }

    /**
     * Captures the view's current content asynchronously, so the listener is called from the
     * engine's callback after this method returns. The id must belong to a view still managed
     * here.
     */
    public void captureWebView(int id, final WebviewCaptureListener listener) {
        K9WebView webView = getView(id);
        webView.captureBitmapAsync(new XWalkGetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap, int response) {
                // A failed capture arrives as a null bitmap and is replaced by a blank 100 by 100
                // RGB_565 bitmap, so the listener always receives a bitmap.
                if(bitmap == null) {
                    bitmap = Bitmap.createBitmap(100,100, Bitmap.Config.RGB_565);
                }
                listener.capture(bitmap);
            }
        });

    }

    /**
     * Re-runs initSettings on every managed view, so a changed preference reaches tabs that are
     * already open. Each view gets new clients bound to a newly read Settings.
     */
    public void syncSettings() {
        for (K9WebView w : WebViews) {
            initSettings(w);
        }
    }

    /**
     * Engine view with the app's navigation helpers and touch reporting. It is a non-static inner
     * class so that reload can clear the manager's lastUrl. The annotation gives it the
     * scrolling-view behavior inside a CoordinatorLayout, which lays it out below an AppBarLayout.
     */
    @CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
    public class K9WebView extends XWalkView {
        /**
         * l and t hold the point of the latest press. oldl and oldt hold the point of the latest
         * press or release. All four are pixel coordinates truncated to int.
         */
        int l = 0;
        int t = 0;
        int oldl = 0;
        int oldt = 0;
        /**
         * Receiver for this view's events, read back by initSettings through getCallback.
         */
        WebViewCallback callback;

        /**
         * The context is cast to Activity for the engine's constructor, so it must be one.
         */
        public K9WebView(Context context, WebViewCallback callback) {
            super(context, (Activity) context);
            this.callback = callback;
        }
        /**
         * Clearing lastUrl first lets onProgressChanged load plugins again when the reloaded page
         * reaches 100, even though its url has not changed.
         */
        @Override
        public void reload(int mode) {
            lastUrl = "";
            super.reload(mode);
        }

        /**
         * Mode 0 is passed on as the engine's reload mode, and lastUrl is cleared through the
         * override above.
         */
        public void reload() {
            reload(0);
        }

        /**
         * Forwards to the engine's load with an empty content string. The two-argument form below
         * passes the given content along instead.
         */
        public void loadUrl(String url) {
            load(url, "");
        }

        public void loadUrl(String url, String content) {
            load(url, content);
        }


        /**
         * Both checks ask this view's navigation history in the engine.
         */
        public boolean canGoBack() {
            return getNavigationHistory().canGoBack();
        }

        public boolean canGoForward() {
            return getNavigationHistory().canGoForward();
        }

        /**
         * Moves exactly one entry forward and does nothing when there is none. goBack below
         * mirrors this, one entry backwards.
         */
        public void goForward() {
            if (canGoForward()) {
                getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
            }
        }

        public void goBack() {
            if (canGoBack()) {
                getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        }

        /**
         * Reports press and release positions to the callback through onScroll; move events are
         * not reported. Example: a press at (100, 400) and a release at (100, 250) give
         * onScroll(100, 400, 100, 400) on press and onScroll(100, 400, 100, 250) on release, so
         * the last pair holds the newer point. The event then continues to the engine.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getActionMasked strips the pointer index bits, so a second finger arrives as
            // POINTER_DOWN or POINTER_UP and matches neither case.
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    l = (int) event.getX();
                    t = (int) event.getY();
                    // falls through: a press also reports its own position
                case MotionEvent.ACTION_UP:
                    oldl = (int) event.getX();
                    oldt = (int) event.getY();
                    // Called for both the press and the release, with the press point first and
                    // the point just read second.
                    callback.onScroll(l, t, oldl, oldt);
                    break;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Any exception thrown while the engine draws is logged and dropped, so one failed frame
         * does not crash the app.
         */
        @Override
        public void draw(Canvas canvas) {
            try {
                super.draw(canvas);
            } catch (Exception e) {
                Log.e("WebviewError", e.toString());
            }
        }

        /**
         * Lets initSettings reach the callback the view was constructed with.
         */
        public WebViewCallback getCallback() {
            return callback;
        }
    }

    /**
     * Everything a managed view reports. The int id in each method is the value newWebView
     * returned for that view.
     */
    public interface WebViewCallback {
        /**
         * Must return a new view for the engine to open a requested window in. It receives the
         * home url from Settings.
         */
        K9WebView onCreateWebView(String homeUrl);

        /**
         * error is the engine's numeric load error code, as received in onReceivedLoadError.
         */
        void onError(int id, int error);

        void onDocumentLoadedInFrame(int id, long frameId);

        /**
         * Carries the download exactly as the engine reported it; the implementer decides whether
         * and how to fetch it.
         */
        void onDownload(int id, String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        /**
         * Called on the view's thread, through the post in onProgressChanged.
         */
        void onProgressChanged(int id, int progress);

        void onPageLoadStarted(int id, String url);

        /**
         * Returning true makes the manager apply its scheme check; returning false lets the load
         * proceed at once.
         */
        boolean shouldOverrideUrlLoading(int id, String url);

        void onReceivedTitle(int id, String title);

        /**
         * Receives press and release coordinates from onTouchEvent, not scroll offsets. x and y
         * are the press point; oldx and oldy are the newer point.
         */
        void onScroll(int x, int y, int oldx, int oldy);
    }

    /**
     * Receives the result of captureWebView, which is never null.
     */
    public interface WebviewCaptureListener {
        void capture(Bitmap bitmap);
    }

    // Point the bundled Chromium/XWalk resource ids at this app's merged resources
    public void initResid() {
        // Each line copies one of this app's generated resource ids into the engine library's R
        // field of the same name. Engine code that reads the field afterwards then resolves the
        // app's resource. Each entry needs a resource of the same name in the app, or this class
        // does not compile.
        R.attr.buttonColor = com.k99k5.k9browser.R.attr.buttonColor;
        R.attr.select_dialog_multichoice = com.k99k5.k9browser.R.attr.select_dialog_multichoice;
        R.attr.select_dialog_singlechoice = com.k99k5.k9browser.R.attr.select_dialog_singlechoice;
        R.color.color_picker_background_color = com.k99k5.k9browser.R.color.color_picker_background_color;
        R.color.color_picker_border_color = com.k99k5.k9browser.R.color.color_picker_border_color;
        R.color.dropdown_dark_divider_color = com.k99k5.k9browser.R.color.dropdown_dark_divider_color;
        R.color.dropdown_divider_color = com.k99k5.k9browser.R.color.dropdown_divider_color;
        R.dimen.color_button_height = com.k99k5.k9browser.R.dimen.color_button_height;
        R.dimen.color_picker_gradient_margin = com.k99k5.k9browser.R.dimen.color_picker_gradient_margin;
        R.dimen.config_min_scaling_span = com.k99k5.k9browser.R.dimen.config_min_scaling_span;
        R.dimen.config_min_scaling_touch_major = com.k99k5.k9browser.R.dimen.config_min_scaling_touch_major;
        R.dimen.dropdown_item_divider_height = com.k99k5.k9browser.R.dimen.dropdown_item_divider_height;
        R.dimen.dropdown_item_height = com.k99k5.k9browser.R.dimen.dropdown_item_height;
        R.dimen.keyboard_accessory_chip_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_chip_height;
        R.dimen.keyboard_accessory_half_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_half_padding;
        R.dimen.keyboard_accessory_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_height;
        R.dimen.keyboard_accessory_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_padding;
        R.dimen.keyboard_accessory_text_size = com.k99k5.k9browser.R.dimen.keyboard_accessory_text_size;
        R.dimen.link_preview_overlay_radius = com.k99k5.k9browser.R.dimen.link_preview_overlay_radius;
        R.drawable.autofill_chip_inset = com.k99k5.k9browser.R.drawable.autofill_chip_inset;
        R.drawable.button_borderless_compat = com.k99k5.k9browser.R.drawable.button_borderless_compat;
        R.drawable.button_compat = com.k99k5.k9browser.R.drawable.button_compat;
        R.drawable.button_compat_shape = com.k99k5.k9browser.R.drawable.button_compat_shape;
        R.drawable.color_button_background = com.k99k5.k9browser.R.drawable.color_button_background;
        R.drawable.color_picker_advanced_select_handle = com.k99k5.k9browser.R.drawable.color_picker_advanced_select_handle;
        R.drawable.color_picker_border = com.k99k5.k9browser.R.drawable.color_picker_border;
        R.drawable.dropdown_label_color = com.k99k5.k9browser.R.drawable.dropdown_label_color;
        R.drawable.dropdown_popup_background = com.k99k5.k9browser.R.drawable.dropdown_popup_background;
        R.drawable.dropdown_popup_background_down = com.k99k5.k9browser.R.drawable.dropdown_popup_background_down;
        R.drawable.dropdown_popup_background_up = com.k99k5.k9browser.R.drawable.dropdown_popup_background_up;
        R.drawable.ic_menu_share_holo_light = com.k99k5.k9browser.R.drawable.ic_menu_share_holo_light;
        R.drawable.ic_search = com.k99k5.k9browser.R.drawable.ic_search;
        R.drawable.ondemand_overlay = com.k99k5.k9browser.R.drawable.ondemand_overlay;
        R.drawable.verify_checkmark = com.k99k5.k9browser.R.drawable.verify_checkmark;
        R.id.ampm = com.k99k5.k9browser.R.id.ampm;
        R.id.autofill_keyboard_accessory_item_label = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_label;
        R.id.autofill_keyboard_accessory_item_sublabel = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_sublabel;
        R.id.color_button_swatch = com.k99k5.k9browser.R.id.color_button_swatch;
        R.id.color_picker_advanced = com.k99k5.k9browser.R.id.color_picker_advanced;
        R.id.color_picker_simple = com.k99k5.k9browser.R.id.color_picker_simple;
        R.id.date_picker = com.k99k5.k9browser.R.id.date_picker;
        R.id.date_time_suggestion = com.k99k5.k9browser.R.id.date_time_suggestion;
        R.id.date_time_suggestion_label = com.k99k5.k9browser.R.id.date_time_suggestion_label;
        R.id.date_time_suggestion_value = com.k99k5.k9browser.R.id.date_time_suggestion_value;
        R.id.download_service_notification = com.k99k5.k9browser.R.id.download_service_notification;
        R.id.dropdown_icon = com.k99k5.k9browser.R.id.dropdown_icon;
        R.id.dropdown_label = com.k99k5.k9browser.R.id.dropdown_label;
        R.id.dropdown_label_wrapper = com.k99k5.k9browser.R.id.dropdown_label_wrapper;
        R.id.dropdown_popup_window = com.k99k5.k9browser.R.id.dropdown_popup_window;
        R.id.dropdown_sublabel = com.k99k5.k9browser.R.id.dropdown_sublabel;
        R.id.gradient = com.k99k5.k9browser.R.id.gradient;
        R.id.gradient_border = com.k99k5.k9browser.R.id.gradient_border;
        R.id.hour = com.k99k5.k9browser.R.id.hour;
        R.id.milli = com.k99k5.k9browser.R.id.milli;
        R.id.minute = com.k99k5.k9browser.R.id.minute;
        R.id.more_colors_button = com.k99k5.k9browser.R.id.more_colors_button;
        R.id.more_colors_button_border = com.k99k5.k9browser.R.id.more_colors_button_border;
        R.id.pickers = com.k99k5.k9browser.R.id.pickers;
        R.id.position_in_year = com.k99k5.k9browser.R.id.position_in_year;
        R.id.second = com.k99k5.k9browser.R.id.second;
        R.id.second_colon = com.k99k5.k9browser.R.id.second_colon;
        R.id.second_dot = com.k99k5.k9browser.R.id.second_dot;
        R.id.seek_bar = com.k99k5.k9browser.R.id.seek_bar;
        R.id.select_action_menu_copy = com.k99k5.k9browser.R.id.select_action_menu_copy;
        R.id.select_action_menu_cut = com.k99k5.k9browser.R.id.select_action_menu_cut;
        R.id.select_action_menu_paste = com.k99k5.k9browser.R.id.select_action_menu_paste;
        R.id.select_action_menu_select_all = com.k99k5.k9browser.R.id.select_action_menu_select_all;
        R.id.select_action_menu_share = com.k99k5.k9browser.R.id.select_action_menu_share;
        R.id.select_action_menu_text_processing_menus = com.k99k5.k9browser.R.id.select_action_menu_text_processing_menus;
        R.id.select_action_menu_web_search = com.k99k5.k9browser.R.id.select_action_menu_web_search;
        R.id.selected_color_view = com.k99k5.k9browser.R.id.selected_color_view;
        R.id.selected_color_view_border = com.k99k5.k9browser.R.id.selected_color_view_border;
        R.id.text = com.k99k5.k9browser.R.id.text;
        R.id.time_picker = com.k99k5.k9browser.R.id.time_picker;
        R.id.title = com.k99k5.k9browser.R.id.title;
        R.id.year = com.k99k5.k9browser.R.id.year;
        R.layout.autofill_keyboard_accessory_icon = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_icon;
        R.layout.autofill_keyboard_accessory_item = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_item;
        R.layout.color_picker_advanced_component = com.k99k5.k9browser.R.layout.color_picker_advanced_component;
        R.layout.color_picker_dialog_content = com.k99k5.k9browser.R.layout.color_picker_dialog_content;
        R.layout.color_picker_dialog_title = com.k99k5.k9browser.R.layout.color_picker_dialog_title;
        R.layout.date_time_picker_dialog = com.k99k5.k9browser.R.layout.date_time_picker_dialog;
        R.layout.date_time_suggestion = com.k99k5.k9browser.R.layout.date_time_suggestion;
        R.layout.dropdown_item = com.k99k5.k9browser.R.layout.dropdown_item;
        R.layout.multi_field_time_picker_dialog = com.k99k5.k9browser.R.layout.multi_field_time_picker_dialog;
        R.layout.two_field_date_picker = com.k99k5.k9browser.R.layout.two_field_date_picker;
        R.menu.select_action_menu = com.k99k5.k9browser.R.menu.select_action_menu;
        R.raw.empty = com.k99k5.k9browser.R.raw.empty;
        R.string.accessibility_date_picker_month = com.k99k5.k9browser.R.string.accessibility_date_picker_month;
        R.string.accessibility_date_picker_week = com.k99k5.k9browser.R.string.accessibility_date_picker_week;
        R.string.accessibility_date_picker_year = com.k99k5.k9browser.R.string.accessibility_date_picker_year;
        R.string.accessibility_datetime_picker_date = com.k99k5.k9browser.R.string.accessibility_datetime_picker_date;
        R.string.accessibility_datetime_picker_time = com.k99k5.k9browser.R.string.accessibility_datetime_picker_time;
        R.string.accessibility_time_picker_ampm = com.k99k5.k9browser.R.string.accessibility_time_picker_ampm;
        R.string.accessibility_time_picker_hour = com.k99k5.k9browser.R.string.accessibility_time_picker_hour;
        R.string.accessibility_time_picker_milli = com.k99k5.k9browser.R.string.accessibility_time_picker_milli;
        R.string.accessibility_time_picker_minute = com.k99k5.k9browser.R.string.accessibility_time_picker_minute;
        R.string.accessibility_time_picker_second = com.k99k5.k9browser.R.string.accessibility_time_picker_second;
        R.string.actionbar_share = com.k99k5.k9browser.R.string.actionbar_share;
        R.string.actionbar_textselection_title = com.k99k5.k9browser.R.string.actionbar_textselection_title;
        R.string.actionbar_web_search = com.k99k5.k9browser.R.string.actionbar_web_search;
        R.string.autofill_keyboard_accessory_content_description = com.k99k5.k9browser.R.string.autofill_keyboard_accessory_content_description;
        R.string.autofill_popup_content_description = com.k99k5.k9browser.R.string.autofill_popup_content_description;
        R.string.color_picker_button_black = com.k99k5.k9browser.R.string.color_picker_button_black;
        R.string.color_picker_button_blue = com.k99k5.k9browser.R.string.color_picker_button_blue;
        R.string.color_picker_button_cancel = com.k99k5.k9browser.R.string.color_picker_button_cancel;
        R.string.color_picker_button_cyan = com.k99k5.k9browser.R.string.color_picker_button_cyan;
        R.string.color_picker_button_green = com.k99k5.k9browser.R.string.color_picker_button_green;
        R.string.color_picker_button_magenta = com.k99k5.k9browser.R.string.color_picker_button_magenta;
        R.string.color_picker_button_more = com.k99k5.k9browser.R.string.color_picker_button_more;
        R.string.color_picker_button_red = com.k99k5.k9browser.R.string.color_picker_button_red;
        R.string.color_picker_button_set = com.k99k5.k9browser.R.string.color_picker_button_set;
        R.string.color_picker_button_white = com.k99k5.k9browser.R.string.color_picker_button_white;
        R.string.color_picker_button_yellow = com.k99k5.k9browser.R.string.color_picker_button_yellow;
        R.string.color_picker_dialog_title = com.k99k5.k9browser.R.string.color_picker_dialog_title;
        R.string.color_picker_hue = com.k99k5.k9browser.R.string.color_picker_hue;
        R.string.color_picker_saturation = com.k99k5.k9browser.R.string.color_picker_saturation;
        R.string.color_picker_value = com.k99k5.k9browser.R.string.color_picker_value;
        R.string.copy_to_clipboard_failure_message = com.k99k5.k9browser.R.string.copy_to_clipboard_failure_message;
        R.string.date_picker_dialog_clear = com.k99k5.k9browser.R.string.date_picker_dialog_clear;
        R.string.date_picker_dialog_other_button_label = com.k99k5.k9browser.R.string.date_picker_dialog_other_button_label;
        R.string.date_picker_dialog_set = com.k99k5.k9browser.R.string.date_picker_dialog_set;
        R.string.date_picker_dialog_title = com.k99k5.k9browser.R.string.date_picker_dialog_title;
        R.string.date_time_picker_dialog_title = com.k99k5.k9browser.R.string.date_time_picker_dialog_title;
        R.string.low_memory_error = com.k99k5.k9browser.R.string.low_memory_error;
        R.string.media_player_error_button = com.k99k5.k9browser.R.string.media_player_error_button;
        R.string.media_player_error_text_invalid_progressive_playback = com.k99k5.k9browser.R.string.media_player_error_text_invalid_progressive_playback;
        R.string.media_player_error_text_unknown = com.k99k5.k9browser.R.string.media_player_error_text_unknown;
        R.string.media_player_error_title = com.k99k5.k9browser.R.string.media_player_error_title;
        R.string.media_player_loading_video = com.k99k5.k9browser.R.string.media_player_loading_video;
        R.string.month_picker_dialog_title = com.k99k5.k9browser.R.string.month_picker_dialog_title;
        R.string.opening_file_error = com.k99k5.k9browser.R.string.opening_file_error;
        R.string.password_generation_popup_content_description = com.k99k5.k9browser.R.string.password_generation_popup_content_description;
        R.string.profiler_error_toast = com.k99k5.k9browser.R.string.profiler_error_toast;
        R.string.profiler_no_storage_toast = com.k99k5.k9browser.R.string.profiler_no_storage_toast;
        R.string.profiler_started_toast = com.k99k5.k9browser.R.string.profiler_started_toast;
        R.string.profiler_stopped_toast = com.k99k5.k9browser.R.string.profiler_stopped_toast;
        R.string.time_picker_dialog_am = com.k99k5.k9browser.R.string.time_picker_dialog_am;
        R.string.time_picker_dialog_hour_minute_separator = com.k99k5.k9browser.R.string.time_picker_dialog_hour_minute_separator;
        R.string.time_picker_dialog_minute_second_separator = com.k99k5.k9browser.R.string.time_picker_dialog_minute_second_separator;
        R.string.time_picker_dialog_pm = com.k99k5.k9browser.R.string.time_picker_dialog_pm;
        R.string.time_picker_dialog_second_subsecond_separator = com.k99k5.k9browser.R.string.time_picker_dialog_second_subsecond_separator;
        R.string.time_picker_dialog_title = com.k99k5.k9browser.R.string.time_picker_dialog_title;
        R.string.week_picker_dialog_title = com.k99k5.k9browser.R.string.week_picker_dialog_title;
        R.style.ButtonCompat = com.k99k5.k9browser.R.style.ButtonCompat;
        R.style.ButtonCompatBase = com.k99k5.k9browser.R.style.ButtonCompatBase;
        R.style.ButtonCompatBorderless = com.k99k5.k9browser.R.style.ButtonCompatBorderless;
        R.style.ButtonCompatBorderlessOverlay = com.k99k5.k9browser.R.style.ButtonCompatBorderlessOverlay;
        R.style.ButtonCompatOverlay = com.k99k5.k9browser.R.style.ButtonCompatOverlay;
        R.style.DropdownPopupWindow = com.k99k5.k9browser.R.style.DropdownPopupWindow;
        R.style.SelectActionMenuShare = com.k99k5.k9browser.R.style.SelectActionMenuShare;
        R.style.SelectActionMenuWebSearch = com.k99k5.k9browser.R.style.SelectActionMenuWebSearch;
        R.style.SelectPopupDialog = com.k99k5.k9browser.R.style.SelectPopupDialog;
        // The styleable array is overwritten element by element, so anything already holding the
        // library's array sees the new attribute ids. The loop runs over the app's array length,
        // so the library array must be at least as long, or the copy throws.
        for (int i = 0; i < com.k99k5.k9browser.R.styleable.ButtonCompat.length; i++) {
            R.styleable.ButtonCompat[i] = com.k99k5.k9browser.R.styleable.ButtonCompat[i];
        }

        // Same mapping for the XWalk core's internal R. It also names entries the content R does
        // not, such as bubble drawables and HTTP auth, JavaScript dialog and download strings.
        org.xwalk.core.internal.R.attr.buttonColor = com.k99k5.k9browser.R.attr.buttonColor;
        org.xwalk.core.internal.R.attr.select_dialog_multichoice = com.k99k5.k9browser.R.attr.select_dialog_multichoice;
        org.xwalk.core.internal.R.attr.select_dialog_singlechoice = com.k99k5.k9browser.R.attr.select_dialog_singlechoice;
        org.xwalk.core.internal.R.color.color_picker_background_color = com.k99k5.k9browser.R.color.color_picker_background_color;
        org.xwalk.core.internal.R.color.color_picker_border_color = com.k99k5.k9browser.R.color.color_picker_border_color;
        org.xwalk.core.internal.R.color.dropdown_dark_divider_color = com.k99k5.k9browser.R.color.dropdown_dark_divider_color;
        org.xwalk.core.internal.R.color.dropdown_divider_color = com.k99k5.k9browser.R.color.dropdown_divider_color;
        org.xwalk.core.internal.R.dimen.color_button_height = com.k99k5.k9browser.R.dimen.color_button_height;
        org.xwalk.core.internal.R.dimen.color_picker_gradient_margin = com.k99k5.k9browser.R.dimen.color_picker_gradient_margin;
        org.xwalk.core.internal.R.dimen.config_min_scaling_span = com.k99k5.k9browser.R.dimen.config_min_scaling_span;
        org.xwalk.core.internal.R.dimen.config_min_scaling_touch_major = com.k99k5.k9browser.R.dimen.config_min_scaling_touch_major;
        org.xwalk.core.internal.R.dimen.dropdown_item_divider_height = com.k99k5.k9browser.R.dimen.dropdown_item_divider_height;
        org.xwalk.core.internal.R.dimen.dropdown_item_height = com.k99k5.k9browser.R.dimen.dropdown_item_height;
        org.xwalk.core.internal.R.dimen.keyboard_accessory_chip_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_chip_height;
        org.xwalk.core.internal.R.dimen.keyboard_accessory_half_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_half_padding;
        org.xwalk.core.internal.R.dimen.keyboard_accessory_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_height;
        org.xwalk.core.internal.R.dimen.keyboard_accessory_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_padding;
        org.xwalk.core.internal.R.dimen.keyboard_accessory_text_size = com.k99k5.k9browser.R.dimen.keyboard_accessory_text_size;
        org.xwalk.core.internal.R.dimen.link_preview_overlay_radius = com.k99k5.k9browser.R.dimen.link_preview_overlay_radius;
        org.xwalk.core.internal.R.drawable.autofill_chip_inset = com.k99k5.k9browser.R.drawable.autofill_chip_inset;
        // This bubble drawable, and the arrow and validation bubble entries below, are assigned in
        // the internal R only.
        org.xwalk.core.internal.R.drawable.bubble = com.k99k5.k9browser.R.drawable.bubble;
        org.xwalk.core.internal.R.drawable.bubble_arrow_up = com.k99k5.k9browser.R.drawable.bubble_arrow_up;
        org.xwalk.core.internal.R.drawable.button_borderless_compat = com.k99k5.k9browser.R.drawable.button_borderless_compat;
        org.xwalk.core.internal.R.drawable.button_compat = com.k99k5.k9browser.R.drawable.button_compat;
        org.xwalk.core.internal.R.drawable.button_compat_shape = com.k99k5.k9browser.R.drawable.button_compat_shape;
        org.xwalk.core.internal.R.drawable.color_button_background = com.k99k5.k9browser.R.drawable.color_button_background;
        org.xwalk.core.internal.R.drawable.color_picker_advanced_select_handle = com.k99k5.k9browser.R.drawable.color_picker_advanced_select_handle;
        org.xwalk.core.internal.R.drawable.color_picker_border = com.k99k5.k9browser.R.drawable.color_picker_border;
        org.xwalk.core.internal.R.drawable.dropdown_label_color = com.k99k5.k9browser.R.drawable.dropdown_label_color;
        org.xwalk.core.internal.R.drawable.dropdown_popup_background = com.k99k5.k9browser.R.drawable.dropdown_popup_background;
        org.xwalk.core.internal.R.drawable.dropdown_popup_background_down = com.k99k5.k9browser.R.drawable.dropdown_popup_background_down;
        org.xwalk.core.internal.R.drawable.dropdown_popup_background_up = com.k99k5.k9browser.R.drawable.dropdown_popup_background_up;
        org.xwalk.core.internal.R.drawable.ic_menu_share_holo_light = com.k99k5.k9browser.R.drawable.ic_menu_share_holo_light;
        org.xwalk.core.internal.R.drawable.ic_search = com.k99k5.k9browser.R.drawable.ic_search;
        org.xwalk.core.internal.R.drawable.ic_warning = com.k99k5.k9browser.R.drawable.ic_warning;
        org.xwalk.core.internal.R.drawable.ondemand_overlay = com.k99k5.k9browser.R.drawable.ondemand_overlay;
        org.xwalk.core.internal.R.drawable.verify_checkmark = com.k99k5.k9browser.R.drawable.verify_checkmark;
        org.xwalk.core.internal.R.id.ampm = com.k99k5.k9browser.R.id.ampm;
        org.xwalk.core.internal.R.id.arrow_image = com.k99k5.k9browser.R.id.arrow_image;
        org.xwalk.core.internal.R.id.autofill_keyboard_accessory_item_label = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_label;
        org.xwalk.core.internal.R.id.autofill_keyboard_accessory_item_sublabel = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_sublabel;
        org.xwalk.core.internal.R.id.color_button_swatch = com.k99k5.k9browser.R.id.color_button_swatch;
        org.xwalk.core.internal.R.id.color_picker_advanced = com.k99k5.k9browser.R.id.color_picker_advanced;
        org.xwalk.core.internal.R.id.color_picker_simple = com.k99k5.k9browser.R.id.color_picker_simple;
        org.xwalk.core.internal.R.id.date_picker = com.k99k5.k9browser.R.id.date_picker;
        org.xwalk.core.internal.R.id.date_time_suggestion = com.k99k5.k9browser.R.id.date_time_suggestion;
        org.xwalk.core.internal.R.id.date_time_suggestion_label = com.k99k5.k9browser.R.id.date_time_suggestion_label;
        org.xwalk.core.internal.R.id.date_time_suggestion_value = com.k99k5.k9browser.R.id.date_time_suggestion_value;
        org.xwalk.core.internal.R.id.download_service_notification = com.k99k5.k9browser.R.id.download_service_notification;
        org.xwalk.core.internal.R.id.dropdown_icon = com.k99k5.k9browser.R.id.dropdown_icon;
        org.xwalk.core.internal.R.id.dropdown_label = com.k99k5.k9browser.R.id.dropdown_label;
        org.xwalk.core.internal.R.id.dropdown_label_wrapper = com.k99k5.k9browser.R.id.dropdown_label_wrapper;
        org.xwalk.core.internal.R.id.dropdown_popup_window = com.k99k5.k9browser.R.id.dropdown_popup_window;
        org.xwalk.core.internal.R.id.dropdown_sublabel = com.k99k5.k9browser.R.id.dropdown_sublabel;
        org.xwalk.core.internal.R.id.gradient = com.k99k5.k9browser.R.id.gradient;
        org.xwalk.core.internal.R.id.gradient_border = com.k99k5.k9browser.R.id.gradient_border;
        org.xwalk.core.internal.R.id.hour = com.k99k5.k9browser.R.id.hour;
        org.xwalk.core.internal.R.id.icon_view = com.k99k5.k9browser.R.id.icon_view;
        org.xwalk.core.internal.R.id.main_text = com.k99k5.k9browser.R.id.main_text;
        org.xwalk.core.internal.R.id.milli = com.k99k5.k9browser.R.id.milli;
        org.xwalk.core.internal.R.id.minute = com.k99k5.k9browser.R.id.minute;
        org.xwalk.core.internal.R.id.more_colors_button = com.k99k5.k9browser.R.id.more_colors_button;
        org.xwalk.core.internal.R.id.more_colors_button_border = com.k99k5.k9browser.R.id.more_colors_button_border;
        org.xwalk.core.internal.R.id.pickers = com.k99k5.k9browser.R.id.pickers;
        org.xwalk.core.internal.R.id.position_in_year = com.k99k5.k9browser.R.id.position_in_year;
        org.xwalk.core.internal.R.id.second = com.k99k5.k9browser.R.id.second;
        org.xwalk.core.internal.R.id.second_colon = com.k99k5.k9browser.R.id.second_colon;
        org.xwalk.core.internal.R.id.second_dot = com.k99k5.k9browser.R.id.second_dot;
        org.xwalk.core.internal.R.id.seek_bar = com.k99k5.k9browser.R.id.seek_bar;
        org.xwalk.core.internal.R.id.select_action_menu_copy = com.k99k5.k9browser.R.id.select_action_menu_copy;
        org.xwalk.core.internal.R.id.select_action_menu_cut = com.k99k5.k9browser.R.id.select_action_menu_cut;
        org.xwalk.core.internal.R.id.select_action_menu_paste = com.k99k5.k9browser.R.id.select_action_menu_paste;
        org.xwalk.core.internal.R.id.select_action_menu_select_all = com.k99k5.k9browser.R.id.select_action_menu_select_all;
        org.xwalk.core.internal.R.id.select_action_menu_share = com.k99k5.k9browser.R.id.select_action_menu_share;
        org.xwalk.core.internal.R.id.select_action_menu_text_processing_menus = com.k99k5.k9browser.R.id.select_action_menu_text_processing_menus;
        org.xwalk.core.internal.R.id.select_action_menu_web_search = com.k99k5.k9browser.R.id.select_action_menu_web_search;
        org.xwalk.core.internal.R.id.selected_color_view = com.k99k5.k9browser.R.id.selected_color_view;
        org.xwalk.core.internal.R.id.selected_color_view_border = com.k99k5.k9browser.R.id.selected_color_view_border;
        org.xwalk.core.internal.R.id.sub_text = com.k99k5.k9browser.R.id.sub_text;
        org.xwalk.core.internal.R.id.text = com.k99k5.k9browser.R.id.text;
        org.xwalk.core.internal.R.id.text_wrapper = com.k99k5.k9browser.R.id.text_wrapper;
        org.xwalk.core.internal.R.id.time_picker = com.k99k5.k9browser.R.id.time_picker;
        org.xwalk.core.internal.R.id.title = com.k99k5.k9browser.R.id.title;
        org.xwalk.core.internal.R.id.top_view = com.k99k5.k9browser.R.id.top_view;
        org.xwalk.core.internal.R.id.year = com.k99k5.k9browser.R.id.year;
        org.xwalk.core.internal.R.layout.autofill_keyboard_accessory_icon = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_icon;
        org.xwalk.core.internal.R.layout.autofill_keyboard_accessory_item = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_item;
        org.xwalk.core.internal.R.layout.color_picker_advanced_component = com.k99k5.k9browser.R.layout.color_picker_advanced_component;
        org.xwalk.core.internal.R.layout.color_picker_dialog_content = com.k99k5.k9browser.R.layout.color_picker_dialog_content;
        org.xwalk.core.internal.R.layout.color_picker_dialog_title = com.k99k5.k9browser.R.layout.color_picker_dialog_title;
        org.xwalk.core.internal.R.layout.date_time_picker_dialog = com.k99k5.k9browser.R.layout.date_time_picker_dialog;
        org.xwalk.core.internal.R.layout.date_time_suggestion = com.k99k5.k9browser.R.layout.date_time_suggestion;
        org.xwalk.core.internal.R.layout.dropdown_item = com.k99k5.k9browser.R.layout.dropdown_item;
        org.xwalk.core.internal.R.layout.multi_field_time_picker_dialog = com.k99k5.k9browser.R.layout.multi_field_time_picker_dialog;
        org.xwalk.core.internal.R.layout.two_field_date_picker = com.k99k5.k9browser.R.layout.two_field_date_picker;
        org.xwalk.core.internal.R.layout.validation_message_bubble = com.k99k5.k9browser.R.layout.validation_message_bubble;
        org.xwalk.core.internal.R.menu.select_action_menu = com.k99k5.k9browser.R.menu.select_action_menu;
        org.xwalk.core.internal.R.raw.empty = com.k99k5.k9browser.R.raw.empty;
        org.xwalk.core.internal.R.string.accessibility_date_picker_month = com.k99k5.k9browser.R.string.accessibility_date_picker_month;
        org.xwalk.core.internal.R.string.accessibility_date_picker_week = com.k99k5.k9browser.R.string.accessibility_date_picker_week;
        org.xwalk.core.internal.R.string.accessibility_date_picker_year = com.k99k5.k9browser.R.string.accessibility_date_picker_year;
        org.xwalk.core.internal.R.string.accessibility_datetime_picker_date = com.k99k5.k9browser.R.string.accessibility_datetime_picker_date;
        org.xwalk.core.internal.R.string.accessibility_datetime_picker_time = com.k99k5.k9browser.R.string.accessibility_datetime_picker_time;
        org.xwalk.core.internal.R.string.accessibility_time_picker_ampm = com.k99k5.k9browser.R.string.accessibility_time_picker_ampm;
        org.xwalk.core.internal.R.string.accessibility_time_picker_hour = com.k99k5.k9browser.R.string.accessibility_time_picker_hour;
        org.xwalk.core.internal.R.string.accessibility_time_picker_milli = com.k99k5.k9browser.R.string.accessibility_time_picker_milli;
        org.xwalk.core.internal.R.string.accessibility_time_picker_minute = com.k99k5.k9browser.R.string.accessibility_time_picker_minute;
        org.xwalk.core.internal.R.string.accessibility_time_picker_second = com.k99k5.k9browser.R.string.accessibility_time_picker_second;
        org.xwalk.core.internal.R.string.actionbar_share = com.k99k5.k9browser.R.string.actionbar_share;
        org.xwalk.core.internal.R.string.actionbar_textselection_title = com.k99k5.k9browser.R.string.actionbar_textselection_title;
        org.xwalk.core.internal.R.string.actionbar_web_search = com.k99k5.k9browser.R.string.actionbar_web_search;
        org.xwalk.core.internal.R.string.autofill_keyboard_accessory_content_description = com.k99k5.k9browser.R.string.autofill_keyboard_accessory_content_description;
        org.xwalk.core.internal.R.string.autofill_popup_content_description = com.k99k5.k9browser.R.string.autofill_popup_content_description;
        org.xwalk.core.internal.R.string.color_picker_button_black = com.k99k5.k9browser.R.string.color_picker_button_black;
        org.xwalk.core.internal.R.string.color_picker_button_blue = com.k99k5.k9browser.R.string.color_picker_button_blue;
        org.xwalk.core.internal.R.string.color_picker_button_cancel = com.k99k5.k9browser.R.string.color_picker_button_cancel;
        org.xwalk.core.internal.R.string.color_picker_button_cyan = com.k99k5.k9browser.R.string.color_picker_button_cyan;
        org.xwalk.core.internal.R.string.color_picker_button_green = com.k99k5.k9browser.R.string.color_picker_button_green;
        org.xwalk.core.internal.R.string.color_picker_button_magenta = com.k99k5.k9browser.R.string.color_picker_button_magenta;
        org.xwalk.core.internal.R.string.color_picker_button_more = com.k99k5.k9browser.R.string.color_picker_button_more;
        org.xwalk.core.internal.R.string.color_picker_button_red = com.k99k5.k9browser.R.string.color_picker_button_red;
        org.xwalk.core.internal.R.string.color_picker_button_set = com.k99k5.k9browser.R.string.color_picker_button_set;
        org.xwalk.core.internal.R.string.color_picker_button_white = com.k99k5.k9browser.R.string.color_picker_button_white;
        org.xwalk.core.internal.R.string.color_picker_button_yellow = com.k99k5.k9browser.R.string.color_picker_button_yellow;
        org.xwalk.core.internal.R.string.color_picker_dialog_title = com.k99k5.k9browser.R.string.color_picker_dialog_title;
        org.xwalk.core.internal.R.string.color_picker_hue = com.k99k5.k9browser.R.string.color_picker_hue;
        org.xwalk.core.internal.R.string.color_picker_saturation = com.k99k5.k9browser.R.string.color_picker_saturation;
        org.xwalk.core.internal.R.string.color_picker_value = com.k99k5.k9browser.R.string.color_picker_value;
        org.xwalk.core.internal.R.string.copy_to_clipboard_failure_message = com.k99k5.k9browser.R.string.copy_to_clipboard_failure_message;
        org.xwalk.core.internal.R.string.date_picker_dialog_clear = com.k99k5.k9browser.R.string.date_picker_dialog_clear;
        org.xwalk.core.internal.R.string.date_picker_dialog_other_button_label = com.k99k5.k9browser.R.string.date_picker_dialog_other_button_label;
        org.xwalk.core.internal.R.string.date_picker_dialog_set = com.k99k5.k9browser.R.string.date_picker_dialog_set;
        org.xwalk.core.internal.R.string.date_picker_dialog_title = com.k99k5.k9browser.R.string.date_picker_dialog_title;
        org.xwalk.core.internal.R.string.date_time_picker_dialog_title = com.k99k5.k9browser.R.string.date_time_picker_dialog_title;
        // Download, HTTP auth, JavaScript dialog and SSL alert strings are mapped into the
        // internal R only.
        org.xwalk.core.internal.R.string.download_already_exists_toast = com.k99k5.k9browser.R.string.download_already_exists_toast;
        org.xwalk.core.internal.R.string.download_failed_toast = com.k99k5.k9browser.R.string.download_failed_toast;
        org.xwalk.core.internal.R.string.download_finished_toast = com.k99k5.k9browser.R.string.download_finished_toast;
        org.xwalk.core.internal.R.string.download_no_permission_toast = com.k99k5.k9browser.R.string.download_no_permission_toast;
        org.xwalk.core.internal.R.string.download_start_toast = com.k99k5.k9browser.R.string.download_start_toast;
        org.xwalk.core.internal.R.string.http_auth_log_in = com.k99k5.k9browser.R.string.http_auth_log_in;
        org.xwalk.core.internal.R.string.http_auth_password = com.k99k5.k9browser.R.string.http_auth_password;
        org.xwalk.core.internal.R.string.http_auth_title = com.k99k5.k9browser.R.string.http_auth_title;
        org.xwalk.core.internal.R.string.http_auth_user_name = com.k99k5.k9browser.R.string.http_auth_user_name;
        org.xwalk.core.internal.R.string.js_alert_title = com.k99k5.k9browser.R.string.js_alert_title;
        org.xwalk.core.internal.R.string.js_confirm_title = com.k99k5.k9browser.R.string.js_confirm_title;
        org.xwalk.core.internal.R.string.js_prompt_title = com.k99k5.k9browser.R.string.js_prompt_title;
        org.xwalk.core.internal.R.string.low_memory_error = com.k99k5.k9browser.R.string.low_memory_error;
        org.xwalk.core.internal.R.string.media_player_error_button = com.k99k5.k9browser.R.string.media_player_error_button;
        org.xwalk.core.internal.R.string.media_player_error_text_invalid_progressive_playback = com.k99k5.k9browser.R.string.media_player_error_text_invalid_progressive_playback;
        org.xwalk.core.internal.R.string.media_player_error_text_unknown = com.k99k5.k9browser.R.string.media_player_error_text_unknown;
        org.xwalk.core.internal.R.string.media_player_error_title = com.k99k5.k9browser.R.string.media_player_error_title;
        org.xwalk.core.internal.R.string.media_player_loading_video = com.k99k5.k9browser.R.string.media_player_loading_video;
        org.xwalk.core.internal.R.string.month_picker_dialog_title = com.k99k5.k9browser.R.string.month_picker_dialog_title;
        org.xwalk.core.internal.R.string.opening_file_error = com.k99k5.k9browser.R.string.opening_file_error;
        org.xwalk.core.internal.R.string.password_generation_popup_content_description = com.k99k5.k9browser.R.string.password_generation_popup_content_description;
        org.xwalk.core.internal.R.string.profiler_error_toast = com.k99k5.k9browser.R.string.profiler_error_toast;
        org.xwalk.core.internal.R.string.profiler_no_storage_toast = com.k99k5.k9browser.R.string.profiler_no_storage_toast;
        org.xwalk.core.internal.R.string.profiler_started_toast = com.k99k5.k9browser.R.string.profiler_started_toast;
        org.xwalk.core.internal.R.string.profiler_stopped_toast = com.k99k5.k9browser.R.string.profiler_stopped_toast;
        org.xwalk.core.internal.R.string.ssl_alert_title = com.k99k5.k9browser.R.string.ssl_alert_title;
        org.xwalk.core.internal.R.string.time_picker_dialog_am = com.k99k5.k9browser.R.string.time_picker_dialog_am;
        org.xwalk.core.internal.R.string.time_picker_dialog_hour_minute_separator = com.k99k5.k9browser.R.string.time_picker_dialog_hour_minute_separator;
        org.xwalk.core.internal.R.string.time_picker_dialog_minute_second_separator = com.k99k5.k9browser.R.string.time_picker_dialog_minute_second_separator;
        org.xwalk.core.internal.R.string.time_picker_dialog_pm = com.k99k5.k9browser.R.string.time_picker_dialog_pm;
        org.xwalk.core.internal.R.string.time_picker_dialog_second_subsecond_separator = com.k99k5.k9browser.R.string.time_picker_dialog_second_subsecond_separator;
        org.xwalk.core.internal.R.string.time_picker_dialog_title = com.k99k5.k9browser.R.string.time_picker_dialog_title;
        org.xwalk.core.internal.R.string.week_picker_dialog_title = com.k99k5.k9browser.R.string.week_picker_dialog_title;
        org.xwalk.core.internal.R.style.ButtonCompat = com.k99k5.k9browser.R.style.ButtonCompat;
        org.xwalk.core.internal.R.style.ButtonCompatBase = com.k99k5.k9browser.R.style.ButtonCompatBase;
        org.xwalk.core.internal.R.style.ButtonCompatBorderless = com.k99k5.k9browser.R.style.ButtonCompatBorderless;
        org.xwalk.core.internal.R.style.ButtonCompatBorderlessOverlay = com.k99k5.k9browser.R.style.ButtonCompatBorderlessOverlay;
        org.xwalk.core.internal.R.style.ButtonCompatOverlay = com.k99k5.k9browser.R.style.ButtonCompatOverlay;
        org.xwalk.core.internal.R.style.DropdownPopupWindow = com.k99k5.k9browser.R.style.DropdownPopupWindow;
        org.xwalk.core.internal.R.style.SelectActionMenuShare = com.k99k5.k9browser.R.style.SelectActionMenuShare;
        org.xwalk.core.internal.R.style.SelectActionMenuWebSearch = com.k99k5.k9browser.R.style.SelectActionMenuWebSearch;
        org.xwalk.core.internal.R.style.SelectPopupDialog = com.k99k5.k9browser.R.style.SelectPopupDialog;
        // Second in-place copy, into the internal R's array, with the same length requirement as
        // the first loop.
        for (int i = 0; i < com.k99k5.k9browser.R.styleable.ButtonCompat.length; i++) {
            org.xwalk.core.internal.R.styleable.ButtonCompat[i] = com.k99k5.k9browser.R.styleable.ButtonCompat[i];
        }

        // The Chromium UI R gets the subset it declares. Select-dialog attributes, the menu, the
        // raw entry, and the share and search entries are not assigned here.
        org.chromium.ui.R.attr.buttonColor = com.k99k5.k9browser.R.attr.buttonColor;
        org.chromium.ui.R.color.color_picker_background_color = com.k99k5.k9browser.R.color.color_picker_background_color;
        org.chromium.ui.R.color.color_picker_border_color = com.k99k5.k9browser.R.color.color_picker_border_color;
        org.chromium.ui.R.color.dropdown_dark_divider_color = com.k99k5.k9browser.R.color.dropdown_dark_divider_color;
        org.chromium.ui.R.color.dropdown_divider_color = com.k99k5.k9browser.R.color.dropdown_divider_color;
        org.chromium.ui.R.dimen.color_button_height = com.k99k5.k9browser.R.dimen.color_button_height;
        org.chromium.ui.R.dimen.color_picker_gradient_margin = com.k99k5.k9browser.R.dimen.color_picker_gradient_margin;
        org.chromium.ui.R.dimen.config_min_scaling_span = com.k99k5.k9browser.R.dimen.config_min_scaling_span;
        org.chromium.ui.R.dimen.config_min_scaling_touch_major = com.k99k5.k9browser.R.dimen.config_min_scaling_touch_major;
        org.chromium.ui.R.dimen.dropdown_item_divider_height = com.k99k5.k9browser.R.dimen.dropdown_item_divider_height;
        org.chromium.ui.R.dimen.dropdown_item_height = com.k99k5.k9browser.R.dimen.dropdown_item_height;
        org.chromium.ui.R.dimen.keyboard_accessory_chip_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_chip_height;
        org.chromium.ui.R.dimen.keyboard_accessory_half_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_half_padding;
        org.chromium.ui.R.dimen.keyboard_accessory_height = com.k99k5.k9browser.R.dimen.keyboard_accessory_height;
        org.chromium.ui.R.dimen.keyboard_accessory_padding = com.k99k5.k9browser.R.dimen.keyboard_accessory_padding;
        org.chromium.ui.R.dimen.keyboard_accessory_text_size = com.k99k5.k9browser.R.dimen.keyboard_accessory_text_size;
        org.chromium.ui.R.drawable.autofill_chip_inset = com.k99k5.k9browser.R.drawable.autofill_chip_inset;
        org.chromium.ui.R.drawable.button_borderless_compat = com.k99k5.k9browser.R.drawable.button_borderless_compat;
        org.chromium.ui.R.drawable.button_compat = com.k99k5.k9browser.R.drawable.button_compat;
        org.chromium.ui.R.drawable.button_compat_shape = com.k99k5.k9browser.R.drawable.button_compat_shape;
        org.chromium.ui.R.drawable.color_button_background = com.k99k5.k9browser.R.drawable.color_button_background;
        org.chromium.ui.R.drawable.color_picker_advanced_select_handle = com.k99k5.k9browser.R.drawable.color_picker_advanced_select_handle;
        org.chromium.ui.R.drawable.color_picker_border = com.k99k5.k9browser.R.drawable.color_picker_border;
        org.chromium.ui.R.drawable.dropdown_label_color = com.k99k5.k9browser.R.drawable.dropdown_label_color;
        org.chromium.ui.R.drawable.dropdown_popup_background = com.k99k5.k9browser.R.drawable.dropdown_popup_background;
        org.chromium.ui.R.drawable.dropdown_popup_background_down = com.k99k5.k9browser.R.drawable.dropdown_popup_background_down;
        org.chromium.ui.R.drawable.dropdown_popup_background_up = com.k99k5.k9browser.R.drawable.dropdown_popup_background_up;
        org.chromium.ui.R.drawable.verify_checkmark = com.k99k5.k9browser.R.drawable.verify_checkmark;
        org.chromium.ui.R.id.ampm = com.k99k5.k9browser.R.id.ampm;
        org.chromium.ui.R.id.autofill_keyboard_accessory_item_label = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_label;
        org.chromium.ui.R.id.autofill_keyboard_accessory_item_sublabel = com.k99k5.k9browser.R.id.autofill_keyboard_accessory_item_sublabel;
        org.chromium.ui.R.id.color_button_swatch = com.k99k5.k9browser.R.id.color_button_swatch;
        org.chromium.ui.R.id.color_picker_advanced = com.k99k5.k9browser.R.id.color_picker_advanced;
        org.chromium.ui.R.id.color_picker_simple = com.k99k5.k9browser.R.id.color_picker_simple;
        org.chromium.ui.R.id.date_picker = com.k99k5.k9browser.R.id.date_picker;
        org.chromium.ui.R.id.date_time_suggestion = com.k99k5.k9browser.R.id.date_time_suggestion;
        org.chromium.ui.R.id.date_time_suggestion_label = com.k99k5.k9browser.R.id.date_time_suggestion_label;
        org.chromium.ui.R.id.date_time_suggestion_value = com.k99k5.k9browser.R.id.date_time_suggestion_value;
        org.chromium.ui.R.id.dropdown_icon = com.k99k5.k9browser.R.id.dropdown_icon;
        org.chromium.ui.R.id.dropdown_label = com.k99k5.k9browser.R.id.dropdown_label;
        org.chromium.ui.R.id.dropdown_label_wrapper = com.k99k5.k9browser.R.id.dropdown_label_wrapper;
        org.chromium.ui.R.id.dropdown_popup_window = com.k99k5.k9browser.R.id.dropdown_popup_window;
        org.chromium.ui.R.id.dropdown_sublabel = com.k99k5.k9browser.R.id.dropdown_sublabel;
        org.chromium.ui.R.id.gradient = com.k99k5.k9browser.R.id.gradient;
        org.chromium.ui.R.id.gradient_border = com.k99k5.k9browser.R.id.gradient_border;
        org.chromium.ui.R.id.hour = com.k99k5.k9browser.R.id.hour;
        org.chromium.ui.R.id.milli = com.k99k5.k9browser.R.id.milli;
        org.chromium.ui.R.id.minute = com.k99k5.k9browser.R.id.minute;
        org.chromium.ui.R.id.more_colors_button = com.k99k5.k9browser.R.id.more_colors_button;
        org.chromium.ui.R.id.more_colors_button_border = com.k99k5.k9browser.R.id.more_colors_button_border;
        org.chromium.ui.R.id.pickers = com.k99k5.k9browser.R.id.pickers;
        org.chromium.ui.R.id.position_in_year = com.k99k5.k9browser.R.id.position_in_year;
        org.chromium.ui.R.id.second = com.k99k5.k9browser.R.id.second;
        org.chromium.ui.R.id.second_colon = com.k99k5.k9browser.R.id.second_colon;
        org.chromium.ui.R.id.second_dot = com.k99k5.k9browser.R.id.second_dot;
        org.chromium.ui.R.id.seek_bar = com.k99k5.k9browser.R.id.seek_bar;
        org.chromium.ui.R.id.selected_color_view = com.k99k5.k9browser.R.id.selected_color_view;
        org.chromium.ui.R.id.selected_color_view_border = com.k99k5.k9browser.R.id.selected_color_view_border;
        org.chromium.ui.R.id.text = com.k99k5.k9browser.R.id.text;
        org.chromium.ui.R.id.time_picker = com.k99k5.k9browser.R.id.time_picker;
        org.chromium.ui.R.id.title = com.k99k5.k9browser.R.id.title;
        org.chromium.ui.R.id.year = com.k99k5.k9browser.R.id.year;
        org.chromium.ui.R.layout.autofill_keyboard_accessory_icon = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_icon;
        org.chromium.ui.R.layout.autofill_keyboard_accessory_item = com.k99k5.k9browser.R.layout.autofill_keyboard_accessory_item;
        org.chromium.ui.R.layout.color_picker_advanced_component = com.k99k5.k9browser.R.layout.color_picker_advanced_component;
        org.chromium.ui.R.layout.color_picker_dialog_content = com.k99k5.k9browser.R.layout.color_picker_dialog_content;
        org.chromium.ui.R.layout.color_picker_dialog_title = com.k99k5.k9browser.R.layout.color_picker_dialog_title;
        org.chromium.ui.R.layout.date_time_picker_dialog = com.k99k5.k9browser.R.layout.date_time_picker_dialog;
        org.chromium.ui.R.layout.date_time_suggestion = com.k99k5.k9browser.R.layout.date_time_suggestion;
        org.chromium.ui.R.layout.dropdown_item = com.k99k5.k9browser.R.layout.dropdown_item;
        org.chromium.ui.R.layout.multi_field_time_picker_dialog = com.k99k5.k9browser.R.layout.multi_field_time_picker_dialog;
        org.chromium.ui.R.layout.two_field_date_picker = com.k99k5.k9browser.R.layout.two_field_date_picker;
        org.chromium.ui.R.string.accessibility_date_picker_month = com.k99k5.k9browser.R.string.accessibility_date_picker_month;
        org.chromium.ui.R.string.accessibility_date_picker_week = com.k99k5.k9browser.R.string.accessibility_date_picker_week;
        org.chromium.ui.R.string.accessibility_date_picker_year = com.k99k5.k9browser.R.string.accessibility_date_picker_year;
        org.chromium.ui.R.string.accessibility_datetime_picker_date = com.k99k5.k9browser.R.string.accessibility_datetime_picker_date;
        org.chromium.ui.R.string.accessibility_datetime_picker_time = com.k99k5.k9browser.R.string.accessibility_datetime_picker_time;
        org.chromium.ui.R.string.accessibility_time_picker_ampm = com.k99k5.k9browser.R.string.accessibility_time_picker_ampm;
        org.chromium.ui.R.string.accessibility_time_picker_hour = com.k99k5.k9browser.R.string.accessibility_time_picker_hour;
        org.chromium.ui.R.string.accessibility_time_picker_milli = com.k99k5.k9browser.R.string.accessibility_time_picker_milli;
        org.chromium.ui.R.string.accessibility_time_picker_minute = com.k99k5.k9browser.R.string.accessibility_time_picker_minute;
        org.chromium.ui.R.string.accessibility_time_picker_second = com.k99k5.k9browser.R.string.accessibility_time_picker_second;
        org.chromium.ui.R.string.autofill_keyboard_accessory_content_description = com.k99k5.k9browser.R.string.autofill_keyboard_accessory_content_description;
        org.chromium.ui.R.string.autofill_popup_content_description = com.k99k5.k9browser.R.string.autofill_popup_content_description;
        org.chromium.ui.R.string.color_picker_button_black = com.k99k5.k9browser.R.string.color_picker_button_black;
        org.chromium.ui.R.string.color_picker_button_blue = com.k99k5.k9browser.R.string.color_picker_button_blue;
        org.chromium.ui.R.string.color_picker_button_cancel = com.k99k5.k9browser.R.string.color_picker_button_cancel;
        org.chromium.ui.R.string.color_picker_button_cyan = com.k99k5.k9browser.R.string.color_picker_button_cyan;
        org.chromium.ui.R.string.color_picker_button_green = com.k99k5.k9browser.R.string.color_picker_button_green;
        org.chromium.ui.R.string.color_picker_button_magenta = com.k99k5.k9browser.R.string.color_picker_button_magenta;
        org.chromium.ui.R.string.color_picker_button_more = com.k99k5.k9browser.R.string.color_picker_button_more;
        org.chromium.ui.R.string.color_picker_button_red = com.k99k5.k9browser.R.string.color_picker_button_red;
        org.chromium.ui.R.string.color_picker_button_set = com.k99k5.k9browser.R.string.color_picker_button_set;
        org.chromium.ui.R.string.color_picker_button_white = com.k99k5.k9browser.R.string.color_picker_button_white;
        org.chromium.ui.R.string.color_picker_button_yellow = com.k99k5.k9browser.R.string.color_picker_button_yellow;
        org.chromium.ui.R.string.color_picker_dialog_title = com.k99k5.k9browser.R.string.color_picker_dialog_title;
        org.chromium.ui.R.string.color_picker_hue = com.k99k5.k9browser.R.string.color_picker_hue;
        org.chromium.ui.R.string.color_picker_saturation = com.k99k5.k9browser.R.string.color_picker_saturation;
        org.chromium.ui.R.string.color_picker_value = com.k99k5.k9browser.R.string.color_picker_value;
        org.chromium.ui.R.string.copy_to_clipboard_failure_message = com.k99k5.k9browser.R.string.copy_to_clipboard_failure_message;
        org.chromium.ui.R.string.date_picker_dialog_clear = com.k99k5.k9browser.R.string.date_picker_dialog_clear;
        org.chromium.ui.R.string.date_picker_dialog_other_button_label = com.k99k5.k9browser.R.string.date_picker_dialog_other_button_label;
        org.chromium.ui.R.string.date_picker_dialog_set = com.k99k5.k9browser.R.string.date_picker_dialog_set;
        org.chromium.ui.R.string.date_picker_dialog_title = com.k99k5.k9browser.R.string.date_picker_dialog_title;
        org.chromium.ui.R.string.date_time_picker_dialog_title = com.k99k5.k9browser.R.string.date_time_picker_dialog_title;
        org.chromium.ui.R.string.low_memory_error = com.k99k5.k9browser.R.string.low_memory_error;
        org.chromium.ui.R.string.month_picker_dialog_title = com.k99k5.k9browser.R.string.month_picker_dialog_title;
        org.chromium.ui.R.string.opening_file_error = com.k99k5.k9browser.R.string.opening_file_error;
        org.chromium.ui.R.string.password_generation_popup_content_description = com.k99k5.k9browser.R.string.password_generation_popup_content_description;
        org.chromium.ui.R.string.time_picker_dialog_am = com.k99k5.k9browser.R.string.time_picker_dialog_am;
        org.chromium.ui.R.string.time_picker_dialog_hour_minute_separator = com.k99k5.k9browser.R.string.time_picker_dialog_hour_minute_separator;
        org.chromium.ui.R.string.time_picker_dialog_minute_second_separator = com.k99k5.k9browser.R.string.time_picker_dialog_minute_second_separator;
        org.chromium.ui.R.string.time_picker_dialog_pm = com.k99k5.k9browser.R.string.time_picker_dialog_pm;
        org.chromium.ui.R.string.time_picker_dialog_second_subsecond_separator = com.k99k5.k9browser.R.string.time_picker_dialog_second_subsecond_separator;
        org.chromium.ui.R.string.time_picker_dialog_title = com.k99k5.k9browser.R.string.time_picker_dialog_title;
        org.chromium.ui.R.string.week_picker_dialog_title = com.k99k5.k9browser.R.string.week_picker_dialog_title;
        org.chromium.ui.R.style.ButtonCompat = com.k99k5.k9browser.R.style.ButtonCompat;
        org.chromium.ui.R.style.ButtonCompatBase = com.k99k5.k9browser.R.style.ButtonCompatBase;
        org.chromium.ui.R.style.ButtonCompatBorderless = com.k99k5.k9browser.R.style.ButtonCompatBorderless;
        org.chromium.ui.R.style.ButtonCompatBorderlessOverlay = com.k99k5.k9browser.R.style.ButtonCompatBorderlessOverlay;
        org.chromium.ui.R.style.ButtonCompatOverlay = com.k99k5.k9browser.R.style.ButtonCompatOverlay;
        org.chromium.ui.R.style.DropdownPopupWindow = com.k99k5.k9browser.R.style.DropdownPopupWindow;
        // Third in-place copy, into the UI R's array. All three loops write the same ids, so a
        // view styled through any of these libraries finds the same attributes.
        for (int i = 0; i < com.k99k5.k9browser.R.styleable.ButtonCompat.length; i++) {
            org.chromium.ui.R.styleable.ButtonCompat[i] = com.k99k5.k9browser.R.styleable.ButtonCompat[i];
        }
    }
}
