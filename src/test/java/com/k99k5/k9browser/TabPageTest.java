/*
 * Exercises the WebViewClient and WebChromeClient that the browser installs on a tab, calling
 * their callbacks directly instead of loading real pages. open() launches the browser, loads URL
 * in the current tab, and returns the client from the tab's bridge WebView. It also stores
 * activity, tab and view, which chrome(), lastScript() and the assertions read, so each test calls
 * open() first. Callbacks that ask the user are answered by pressing a button on the latest
 * AlertDialog, with a settle after each press. Preferences, the static hosts set and the default
 * ProxySelector are changed through calls shared by the whole process, and the proxy test restores
 * its selector.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.webview.HostsUpdater;
import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TabPageTest {

    /**
     * The host example.com is what the ad rules, the icon file name and the link checks below key
     * on.
     */
    private static final String URL = "http://example.com/a";

    /**
     * Set by open(); null until it has run.
     */
    private ActivityController<BrowserActivity> controller;
    private Activity activity;
    private ScriptableWebView tab;
    private WebView view;

    /** The browser with URL in its tab; returns the tab's installed WebViewClient. */
    private WebViewClient open() {
        controller = PageDriver.launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        tab = PageDriver.currentTab();
        tab.loadUrl(URL);
        // The bridge WebView, not the ScriptableWebView itself, is the view whose shadow holds the
        // installed clients and the evaluated scripts.
        view = PageDriver.bridge(tab);
        return shadowOf(view).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(view).getWebChromeClient();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static AlertDialog dialog() {
        // Settles first, so a dialog posted by the callback is shown before the latest one is
        // taken.
        PageDriver.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        PageDriver.settle();
    }

    private String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void loadRefreshesAndSnapshotsEveryTab() {
        WebViewClient client = open();
        // Starting a page is expected to turn on the pull-to-refresh indicator, and progress 100
        // turns it off and stores a snapshot in the tab's draw cache.
        client.onPageStarted(view, URL, null);
        assertTrue(isRefreshing());
        chrome().onProgressChanged(view, 100);
        PageDriver.settle();
        assertFalse(isRefreshing());
        assertNotNull(tab.getDrawCache());

        ScriptableWebView hidden = tab;
        // Opens a new tab, which becomes current, so the earlier tab is now hidden.
        TaskActivity.listener.onTaskSelected(-1);
        hidden.setDrawCache(null);
        // Progress still reaches the hidden tab's view, and the hidden tab must get a fresh
        // snapshot even though it is not shown.
        chrome().onProgressChanged(view, 100);
        PageDriver.settle();
        assertNotSame(hidden, PageDriver.currentTab());
        assertNotNull(hidden.getDrawCache());
    }

    private boolean isRefreshing() {
        // The tab's parent is cast to RefreshableLayout; the cast fails if the tab is not placed
        // in one.
        return ((com.k99k5.k9browser.ui.RefreshableLayout) tab.getParent()).isRefreshing();
    }

    @Test
    public void finishedLoadHidesRuledElementsAndRunsMatchingScripts() {
        // Rules are split by [] into flag, host and element id. The script evaluated last after
        // the finish hides the element whose id is banner, from the entry with flag 1 on
        // example.com.
        prefs().putString("Mark_AD", "0,example.com,ad[]1,example.com,banner[]0,other.org,x").commit();
        WebViewClient client = open();
        client.onPageFinished(view, URL);
        assertEquals("javascript:document.getElementById('banner').style.visibility='hidden';void(0);", lastScript());

        // while the window is away the user scripts wait for it; those whose @match fits and the
        // "main" ones run then
        File script = new File(PageDriver.scriptDir(), "1.js");
        // Each code snippet is written in turn as 1.js in the script folder and run through the
        // same focus-loss cycle.
        for (String code : new String[] {"// @match other.org\nno();", "// @match main\nmain();", "// @match example.com\nyes();"}) {
            FileUtil.writeFile(script, code);
            controller.windowFocusChanged(false);
            client.onPageFinished(view, URL);
            controller.windowFocusChanged(true);
            // Settles up to 20 rounds while the last script is still a javascript: URL, such as
            // the ad-hiding one.
            for (int i = 0; i < 20 && lastScript().startsWith("javascript:"); i++) PageDriver.settle();
            // For the other.org snippet, whose match does not fit, the last script is a helper
            // containing String.prototype.startWith. Both sides map that helper to "helper". For
            // the main and example.com snippets, the last script must be the snippet text itself.
            assertEquals(code.contains("other") ? "helper" : code,
                    lastScript().contains("String.prototype.startWith") ? "helper" : lastScript());
            client.onPageFinished(view, URL);
        }
    }

    @Test
    public void siteIconIsSavedAndTitleRecorded() {
        open();
        chrome().onReceivedIcon(view, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        File icon = new File(activity.getDir("icon", 0), "example.com.bmp");
        // The icon is saved in the app's "icon" folder under the page host plus ".bmp"; decoding
        // it back must give the 16 px width.
        assertEquals(16, android.graphics.BitmapFactory.decodeFile(icon.getPath()).getWidth());

        File history = new File(activity.getFilesDir(), "history.html");
        // A received title is written into history.html in the files folder.
        chrome().onReceivedTitle(view, "Example Title");
        assertTrue(FileUtil.readFile(history).contains("Example Title"));
    }

    @Test
    public void listedHostsAreAnsweredEmptyWhileAdblockIsOn() throws Exception {
        // blockedHosts is a private static set, reached by reflection and cleared so this test
        // starts with no hosts from earlier tests.
        Field f = HostsUpdater.class.getDeclaredField("blockedHosts");
        f.setAccessible(true);
        Set<?> hosts = (Set<?>) f.get(null);
        hosts.clear();
        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yhosts.txt");
        // Lines starting with # are comments, and the rest pair an address with a host name.
        FileUtil.writeFile(list, "# mine\n127.0.0.1 ads.test\n");
        WebViewClient client = open();
        // A subdomain of a listed host is blocked too. It is answered with an empty body, so the
        // first read returns -1.
        assertEquals(-1, client.shouldInterceptRequest(view, "http://www.ads.test/x.js").getData().read());
        assertNull(client.shouldInterceptRequest(view, "http://example.com/x.js"));
        // doubleclick.net passes while the custom file exists, so only the file's hosts are
        // loaded, not the shipped list.
        assertNull(client.shouldInterceptRequest(view, "http://doubleclick.net/x.js"));
        prefs().putBoolean("adblock", false).commit();
        // With adblock off, even a listed host is not intercepted, and null lets the WebView load
        // it normally.
        assertNull(client.shouldInterceptRequest(view, "http://ads.test/x.js"));

        // without files/yhosts.txt the shipped list is copied there and used
        prefs().clear().commit();
        hosts.clear();
        list.delete();
        client = open();
        // The shipped list, which includes doubleclick.net, is copied to the missing file and then
        // blocks that host.
        assertTrue(FileUtil.readFile(list).contains("doubleclick.net"));
        assertNotNull(client.shouldInterceptRequest(view, "http://doubleclick.net/x.js"));
    }

    @Test
    public void jsAlertConfirmAndPromptAnswerThePage() {
        open();
        // A JsPromptResult with a no-op receiver records how it was answered, so one type serves
        // alert, confirm and prompt.
        JsPromptResult alert = new JsPromptResult(r -> { });
        // true tells WebView that the client handles the alert itself with its own dialog.
        assertTrue(chrome().onJsAlert(view, URL, "hello", alert));
        assertEquals("hello", shadowOf(dialog()).getMessage().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsPromptResult confirm = new JsPromptResult(r -> { });
        assertTrue(chrome().onJsConfirm(view, URL, "sure?", confirm));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button cancels the confirm, so the page sees false.
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(r -> { });
        assertTrue(chrome().onJsPrompt(view, URL, "name?", "", prompt));
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText("Ann");
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ann", prompt.getStringResult());
    }

    @Test
    public void httpAuthSslAndGeolocationAskTheUser() {
        WebViewClient client = open();
        List<String> got = new ArrayList<>();
        client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { got.add(user + ":" + password); }
            @Override public void cancel() { got.add("cancel"); }
        }, "example.com", "realm");
        AlertDialog d = dialog();
        // The auth dialog's view is a group whose first two children are the user and password
        // fields; the handler receives them as user and password.
        ViewGroup form = (ViewGroup) shadowOf(d).getView();
        ((EditText) form.getChildAt(0)).setText("ann");
        ((EditText) form.getChildAt(1)).setText("pw");
        press(d, AlertDialog.BUTTON_POSITIVE);

        SslErrorHandler ssl = new SslErrorHandler() {
            @Override public void proceed() { got.add("proceed"); }
            @Override public void cancel() { got.add("refuse"); }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), URL);
        // The same error is raised twice: the negative button refuses the first time and the
        // positive button proceeds the second time, so "refuse" is recorded before "proceed".
        client.onReceivedSslError(view, ssl, error);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        client.onReceivedSslError(view, ssl, error);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        chrome().onGeolocationPermissionsShowPrompt("http://example.com", (o, allow, retain) -> got.add(o + allow + retain));
        // The geolocation prompt appears as a bar in the window; the button found by that label
        // text grants the origin and asks to keep the grant.
        PageDriver.find(activity.getWindow().getDecorView(), "允许").performClick();
        PageDriver.settle();
        // The order of entries reflects the order of answers: auth, SSL refusal, SSL proceed, then
        // geolocation with both allow and retain true.
        assertEquals(List.of("ann:pw", "refuse", "proceed", "http://example.comtruetrue"), got);
        chrome().onGeolocationPermissionsShowPrompt("http://b.org", (o, allow, retain) -> got.add(o + allow));
        for (int i = 0; i < 3; i++) PageDriver.settle(); // the bar times out
        // An unanswered prompt ends with allow false for that origin.
        assertEquals("http://b.orgfalse", got.get(got.size() - 1));
    }

    @Test
    public void fileUploadGoesThroughChooseFileActivity() {
        open();
        Uri picked = Uri.parse("content://docs/1");
        List<Uri[]> got = new ArrayList<>();
        // got::add serves as the ValueCallback, and true means the browser will deliver the result
        // later through it.
        assertTrue(chrome().onShowFileChooser(view, got::add, null));
        Intent start = shadowOf(activity).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(ChooseFileActivity.class, start).setup().get();
        // ChooseFileActivity starts a picker for a result. Returning RESULT_OK with a data URI
        // hands that single URI to the page's callback.
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got.get(0));
    }

    @Test
    public void downloadsAreEnqueued() {
        open();
        shadowOf(view).getDownloadListener().onDownloadStart("http://example.com/f?id=1", "UA/1",
                "attachment; filename=\"doc.pdf\"", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://example.com/f?id=1", request.getUri().toString());
        assertEquals("application/pdf", request.getMimeType());
        // The user agent goes into the request as its first header, and .second is that header's
        // value.
        assertEquals("UA/1", request.getRequestHeaders().get(0).second);
        assertEquals("doc.pdf", request.getDestination().getLastPathSegment());
    }

    @Test
    public void linksToOtherAppsAreOfferedInABar() {
        WebViewClient client = open();
        // An https link stays in the WebView (false), while a market: link is claimed (true) and
        // offered in the bar.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/b"));
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        PageDriver.find(activity.getWindow().getDecorView(), "打开").performClick();
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;component=com.other/.Scan;end"));
        PageDriver.find(activity.getWindow().getDecorView(), "打开").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertNull(started.getComponent()); // the system picks the app
    }

    @Test
    public void greasyforkScriptLinkInstallsTheScript() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Answers any request with a line naming the requested host. Through an HTTP proxy the
            // request line carries the absolute URI, so the host is the one the browser asked for.
            byte[] body = ("// @name got " + ex.getRequestURI().getHost()).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ProxySelector old = ProxySelector.getDefault();
        // Every URI is routed through the local server as an HTTP proxy, so connections that
        // consult the default selector reach it instead of the real site.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, server.getAddress())); }
            @Override public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) { }
        });
        try {
            File dir = PageDriver.scriptDir();
            WebViewClient client = open();
            // A .user.js link on another host loads normally; only the greasyfork one is claimed
            // and fetched.
            assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/x.user.js"));
            assertTrue(client.shouldOverrideUrlLoading(view, "http://greasyfork.org/scripts/1/code/x.user.js"));
            // The script is fetched off the main thread, so the test settles up to 10 rounds for
            // the installed dialog to appear.
            for (int i = 0; i < 10 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) PageDriver.settle();
            assertEquals(activity.getString(R.string.plugin_installed), shadowOf(dialog()).getMessage().toString());
            // The script is saved as 1.js in the script folder, and its content shows the request
            // asked for the greasyfork host.
            assertEquals("// @name got greasyfork.org", FileUtil.readFile(new File(dir, "1.js")));
        } finally {
            ProxySelector.setDefault(old);
            server.stop(0);
        }
    }

    @Test
    public void newWindowRequestOpensAShownTab() {
        open();
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // Arguments: not a dialog, started by a user gesture. Returning true tells WebView the
        // transport will be filled in.
        assertTrue(chrome().onCreateWindow(view, false, true, Message.obtain(new Handler(), 0, transport)));
        ScriptableWebView opened = PageDriver.currentTab();
        assertEquals(2, BrowserActivity.webViewManager.getTabs().size());
        assertNotSame(tab, opened);
        // The new tab becomes current, and its bridge WebView is the one put into the transport
        // for WebView to use.
        assertSame(PageDriver.bridge(opened), transport.getWebView());
    }

    @Test
    public void fullscreenTogglesWindowFlagsAndOrientation() {
        open();
        chrome().onShowCustomView(new View(activity), () -> { });
        // Showing a custom view sets the fullscreen window flag and requests landscape.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome().onHideCustomView();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hiding it clears the flag and requests portrait, not the unspecified orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
