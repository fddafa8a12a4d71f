/*
 * Robolectric tests for the intents the browser receives at launch and later through
 * ActivityController.newIntent, and for the back key and activity results. url() settles and then
 * reads the current tab's address, so each check follows the intent just delivered. The background
 * test reads the single notification's text to see which URL was announced. The last test starts
 * an activity through the page's "plugin" JavaScript interface and checks the script call that
 * hands the result back to the page.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.k99k5.k9browser.webview.Plugin;
import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class BrowserIntentsTest {

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Settles pending work first, so a URL opened by a just-delivered intent is visible.
     */
    private static String url() {
        PageDriver.settle();
        return PageDriver.currentTab().getUrl();
    }

    @Test
    public void viewIntentsOpenTheirUrlInTheCurrentTab() {
        // The VIEW intent given at launch opens its URL; a later newIntent opens its own in the
        // same tab.
        ActivityController<BrowserActivity> c = PageDriver.launch(view("http://k9.org/a"));
        assertEquals("http://k9.org/a", url());
        c.newIntent(view("http://k9.org/b"));
        assertEquals("http://k9.org/b", url());
        // the same address handed over again is not opened again
        PageDriver.currentTab().loadUrl("http://k9.org/c");
        c.newIntent(view("http://k9.org/b"));
        assertEquals("http://k9.org/c", url());
        // a bookmark shortcut
        c.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("OPEN", "http://k9.org/mark")
                .putExtra("BackGround", false));
        // An "OPEN" extra with BackGround=false loads the bookmark's address in the current tab.
        assertEquals("http://k9.org/mark", url());
        c.newIntent(new Intent("view.history"));
        assertEquals("file://" + new File(c.get().getFilesDir(), "history.html"), url());
    }

    @Test
    public void searchIntentsSearchTheirQuery() {
        // No search_engine preference is set here, so the query goes to the Bing URL.
        ActivityController<BrowserActivity> c = PageDriver.launch(
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "k9 browser"));
        assertEquals("https://www.bing.com/search?q=k9+browser", url());
        c.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "a&b"));
        // The query is form-encoded, so '&' becomes %26 and does not split the parameter.
        assertEquals("https://www.bing.com/search?q=a%26b", url());
    }

    @Test
    public void backgroundLoadNotifiesWhileTheWindowIsNotFocused() {
        // a link from another app starts the browser before its window has focus
        ActivityController<BrowserActivity> c = PageDriver.launch(view("http://k9.org/later"));
        // The URL is both loaded and announced in a notification.
        assertEquals("http://k9.org/later", url());
        assertEquals("http://k9.org/later", notified());
        // A second VIEW while the browser is launched still loads, but the notification keeps
        // "later".
        c.newIntent(view("http://k9.org/now"));
        assertEquals("http://k9.org/now", url());
        assertEquals("http://k9.org/later", notified());
        // Once window focus is lost, the next URL replaces the notification text.
        c.windowFocusChanged(false);
        c.newIntent(view("http://k9.org/away"));
        assertEquals("http://k9.org/away", notified());

        // With backgroundLoad off the URL still loads, but the notification keeps "away".
        PreferenceManager.getDefaultSharedPreferences(c.get()).edit().putBoolean("backgroundLoad", false).commit();
        c.newIntent(view("http://k9.org/off"));
        assertEquals("http://k9.org/off", url());
        assertEquals("http://k9.org/away", notified());
    }

    private static String notified() {
        PageDriver.settle();
        ShadowNotificationManager n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification must exist, so each announcement has to replace the earlier one
        // rather than add another.
        assertEquals(1, n.size());
        // "android.text" is the extras key under which a notification keeps its content text.
        return n.getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
    }

    private static void back(Activity a) {
        // Sends a full press, DOWN then UP.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyClosesDrawerThenGoesBackThenClosesTabs() throws Exception {
        // DrawerMode=right puts the drawer on the right edge, so the back key's first use is
        // checked against Gravity.RIGHT.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("DrawerMode", "right").commit();
        Activity a = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        ScriptableWebView first = PageDriver.currentTab();
        ShadowWebView w = shadowOf(PageDriver.bridge(first));
        w.pushEntryToHistory("http://a.org/");
        w.pushEntryToHistory("http://b.org/");
        drawer.openDrawer(Gravity.RIGHT);
        // The first back only closes the drawer, so b.org stays shown; the second goes back to
        // a.org.
        back(a);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("http://b.org/", first.getUrl());
        back(a);
        assertEquals("http://a.org/", first.getUrl());

        // A new tab is made current; it has no history, so the next back closes it, and the first
        // tab comes back with a.org in the bar.
        TaskActivity.listener.onTaskSelected(-1);
        back(a);
        assertEquals(1, BrowserActivity.webViewManager.getTabs().size());
        assertEquals(first, PageDriver.currentTab());
        assertEquals("http://a.org/", ((android.widget.TextView) a.findViewById(R.id.URL)).getText().toString());

        PageDriver.refusingExit(() -> {
            // With one tab left and nothing behind a.org, back finishes the activity.
            back(a);
            assertTrue(a.isFinishing());
        });
    }

    @Test
    public void activityResultsGoToThePagesListeners() {
        Activity a = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowWebView w = shadowOf(PageDriver.bridge(PageDriver.currentTab()));
        // The page's "plugin" interface is fetched from the shadow and asks for an activity with
        // request code 7.
        Plugin plugin = (Plugin) w.getJavascriptInterface("plugin");
        plugin.startActivityForResult("com.other", "com.other.Pick", "com.other.PICK", 7);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7, asked.requestCode);
        // The data "it's", a backslash and a newline is escaped for a single-quoted JS string: '
        // becomes \', \ becomes \\, and the newline becomes \n. RESULT_OK arrives as -1.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", "it's\\\n"));
        assertEquals("plugin.dispatchActivityResultListener(7,-1,'it\\'s\\\\\\n');", w.getLastEvaluatedJavascript());

        plugin.startActivityForResult("com.other", "com.other.Pick", "com.other.PICK", 8);
        // A cancelled result with no data gives code 0 and an empty string.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("plugin.dispatchActivityResultListener(8,0,'');", w.getLastEvaluatedJavascript());
    }
}
