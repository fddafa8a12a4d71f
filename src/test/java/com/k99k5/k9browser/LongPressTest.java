/*
 * Tests under Robolectric for the long-press menu of a browser tab, as it acts on links and
 * images. press imitates the renderer. It sets the shadow WebView's hit-test result, sends a
 * touch-down at a point and calls the long-click listener, then returns the newest popup window.
 * choose clicks a menu entry by its visible text and runs the main looper. The tests then check
 * the tab list and BrowserActivity.currentTab, the clipboard, DownloadManager requests, started
 * intents and the downloaded file.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LongPressTest {

    /**
     * The base link; tests append "2" or "3" so each menu's target can be told apart.
     */
    private static final String LINK = "http://example.com/next";

    private Activity activity;
    /**
     * The tab that press acts on; after the current tab changes, a test must reassign it.
     */
    private ScriptableWebView tab;

    private void open() {
        activity = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        tab = PageDriver.currentTab();
    }

    /** Touches the page at (x, y) over something of the given hit-test type and holds; returns the menu. */
    private PopupWindow press(int type, String extra, float x, float y) {
        WebView view = PageDriver.bridge(tab);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // The touch-down comes before the long click so the menu can be placed at the touch point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(view).getOnLongClickListener().onLongClick(view); // what a renderer's long press reaches
        // The menu is the latest popup window the application shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(PopupWindow menu, String item) {
        // Items are found by their shown text, so tests use the same string resources; settle then
        // runs any posted work.
        PageDriver.find(menu.getContentView(), item).performClick();
        PageDriver.settle();
    }

    private static WindowManager.LayoutParams where(PopupWindow menu) {
        // The popup's window position is read from the layout params of its content's root view.
        return (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
    }

    private String clip() {
        // getPrimaryClip is null when nothing was copied, so a missing copy fails with an
        // exception rather than a mismatch.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void linkMenuOpensInBackgroundOrNewTabAndCopies() {
        open();
        int first = BrowserActivity.currentTab;
        PopupWindow menu = press(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK, 100, 300);
        WindowManager.LayoutParams at1 = where(menu);
        choose(menu, activity.getString(R.string.open_in_background));
        // Opening in the background adds the link as tab 1 but leaves the current tab as it was.
        assertEquals(2, BrowserActivity.webViewManager.getTabs().size());
        assertEquals(first, BrowserActivity.currentTab);
        assertEquals(LINK, BrowserActivity.webViewManager.getTabs().get(1).getUrl());

        // the menu follows the touch
        menu = press(WebView.HitTestResult.ANCHOR_TYPE, LINK + "2", 150, 400);
        // The second press is 50 right and 100 down from the first, at (150, 400) against (100,
        // 300), and the menu moves by exactly that much.
        assertEquals(50, where(menu).x - at1.x);
        assertEquals(100, where(menu).y - at1.y);
        choose(menu, activity.getString(R.string.open_in_new_tabs));
        // Opening in a new tab makes that tab current.
        assertEquals(LINK + "2", PageDriver.currentTab().getUrl());

        tab = PageDriver.currentTab();
        choose(press(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK + "3", 10, 10), activity.getString(R.string.copy_links));
        assertEquals(LINK + "3", clip());
    }

    @Test
    public void imageMenuViewsCopiesSavesAndShares() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "JPEG".getBytes();
            // The body is sent with either status, so only the 200 or 404 code tells success from
            // failure.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/a.jpg") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg";
        try {
            open();
            choose(press(WebView.HitTestResult.IMAGE_TYPE, image, 10, 10), activity.getString(R.string.copy_links));
            assertEquals(image, clip());
            choose(press(WebView.HitTestResult.IMAGE_TYPE, image, 10, 10), activity.getString(R.string.save_image));
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Saving an image queues exactly one DownloadManager request.
            assertEquals(1, shadowOf(dm).getRequestCount());

            choose(press(WebView.HitTestResult.IMAGE_TYPE, image, 10, 10), activity.getString(R.string.share));
            Intent viewer = null;
            // Sharing downloads first, so the test settles up to 10 times until the viewer intent
            // appears.
            for (int i = 0; i < 10 && viewer == null; i++) {
                PageDriver.settle();
                viewer = shadowOf(activity).getNextStartedActivity();
            }
            File saved = new File(activity.getExternalCacheDir(), "s.jpg");
            assertEquals(android.net.Uri.fromFile(saved), viewer.getData());
            assertEquals("image/*", viewer.getType());
            assertEquals(4, saved.length());

            // Appending "x" makes the path /a.jpgx, which the server answers with 404, so a
            // failure message should appear in the activity's window.
            choose(press(WebView.HitTestResult.IMAGE_TYPE, image + "x", 10, 10), activity.getString(R.string.share));
            View failed = null;
            for (int i = 0; i < 10 && failed == null; i++) {
                PageDriver.settle();
                failed = PageDriver.find(activity.getWindow().getDecorView(), "下载失败");
            }
            assertNotNull(failed);

            choose(press(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image, 10, 10), activity.getString(R.string.view_image));
            // Viewing an image loads its url in the current tab.
            assertEquals(image, PageDriver.currentTab().getUrl());
        } finally {
            server.stop(0);
        }
    }
}
