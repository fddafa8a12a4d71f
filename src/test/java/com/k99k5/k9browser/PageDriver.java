package com.k99k5.k9browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

/** Plays the renderer's part for a tab under Robolectric: the client callbacks of a page load. */
final class PageDriver {

    /**
     * Starts the browser as the system would, shown and focused. The browser's static state lives
     * as long as its process, which here outlasts one test, so it starts fresh.
     */
    static ActivityController<BrowserActivity> launch(Intent intent) {
        // Must run before the activity starts, so the scripts' folder exists when it is read.
        scriptDir();
        // These static fields would otherwise carry tabs and modes over from an earlier test.
        BrowserActivity.webViewManager = null;
        BrowserActivity.currentTab = 0;
        BrowserActivity.incognitoMode = false;
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, intent).setup().windowFocusChanged(true);
        settle();
        return controller;
    }

    /**
     * The user scripts' folder. Robolectric gives no obb dir, where it lies, without an external
     * storage dir: each test gets its own.
     */
    static File scriptDir() {
        // The external dir is added only once; later calls reuse it.
        if (RuntimeEnvironment.getApplication().getObbDir() == null) {
            ShadowEnvironment.addExternalDir(RuntimeEnvironment.getTempDirectory().create("storage").toString());
        }
        File dir = new File(RuntimeEnvironment.getApplication().getObbDir(), "plugin");
        dir.mkdirs();
        return dir;
    }

    static ScriptableWebView currentTab() {
        return BrowserActivity.webViewManager.getTab(BrowserActivity.currentTab);
    }

    static WebView bridge(ScriptableWebView tab) {
        return (WebView) tab.getBridge();
    }

    /** Loads of the tab's current url start, get their title, reach 100 % and finish. */
    static void finishLoad(ScriptableWebView tab, String title) {
        WebView view = bridge(tab);
        ShadowWebView shadow = shadowOf(view);
        // Settle between start and title, so work the start posts runs before the title arrives.
        shadow.getWebViewClient().onPageStarted(view, view.getUrl(), null);
        settle();
        shadow.getWebChromeClient().onReceivedTitle(view, title);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, view.getUrl());
        settle();
    }

    /** Runs the main looper, with its clock, while the app's worker threads post back to it. */
    static void settle() {
        // Five rounds: each real 40 ms sleep lets worker threads post back, then idleFor advances
        // the looper clock 250 ms so delayed posts run too. That is about 200 ms of wall time and
        // 1.25 s of looper time.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The view under root that shows text, or null. */
    static View find(View root, String text) {
        // contentEquals because getText can return a styled CharSequence, which equals on a String
        // would never match. The search is depth-first and returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /**
     * Runs a job that finishes the browser, which ends the process 800 ms later: the exit is
     * refused until the exiting thread has tried.
     */
    static void refusingExit(Runnable job) throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission leaves everything else allowed; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            job.run();
            // 1200 ms outlasts the 800 ms exit delay, so the exit is tried while it is still
            // refused.
            Thread.sleep(1200);
        } finally {
            // The previous manager is restored even if the job throws.
            System.setSecurityManager(before);
        }
    }
}
