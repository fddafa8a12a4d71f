/*
 * Robolectric tests for the address bar, the page title, the bottom bar and the floating button,
 * checking what each control does to the tab that is shown. start writes string preferences and
 * launches the main activity through PageDriver. The tests then read the result from the current
 * tab's URL or from the shadow of the WebView behind it, which counts reloads and holds the page
 * clients. history gives that WebView a three-entry stack so back and forward can each be checked
 * by one URL. fabMenu and swipe reach the floating button by a click or by a touch gesture.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserControlsTest {

    /**
     * The home page asset that the home button, the floating menu's home item and a newly opened
     * tab are expected to load.
     */
    static final String HOME = "file:///android_asset/homepage.html";

    /**
     * prefs is read as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key. For example, start("UiMode", "fab") stores UiMode=fab, and the
     * floating-button test then finds the fab visible.
     */
    private static Activity start(String... prefs) {
        for (int i = 0; i < prefs.length; i += 2) {
            // commit() writes synchronously, so each pair is stored before launch runs.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString(prefs[i], prefs[i + 1]).commit();
        }
        // Launches from a plain ACTION_MAIN intent and hands back the created activity from the
        // controller.
        return PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** The current tab's history: a, b, c with b shown. */
    private static ShadowWebView history(ScriptableWebView tab) {
        // The entries go onto the shadow of the tab's underlying WebView, and the tests then check
        // the tab's own getUrl.
        ShadowWebView w = shadowOf(PageDriver.bridge(tab));
        w.pushEntryToHistory("http://a.org/");
        w.pushEntryToHistory("http://b.org/");
        w.pushEntryToHistory("http://c.org/");
        // After three pushes c is shown; goBack leaves b shown with a behind it and c ahead. One
        // back therefore gives a.org, and a forward after that gives b.org again.
        PageDriver.bridge(tab).goBack();
        return w;
    }

    @Test
    public void urlBarLoadsAddressesAndSearchesOtherText() {
        // The search template's %s is where the typed text goes.
        Activity a = start("search_engine", "https://s.example/?q=%s");
        EditText url = a.findViewById(R.id.URL);
        url.setText("example.com/x");
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://example.com/x", PageDriver.currentTab().getUrl());
        url.setText("https://k9.org");
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://k9.org", PageDriver.currentTab().getUrl());
        // Text with a space is treated as a search: it is form-encoded into the template, so "k9
        // browser" becomes q=k9+browser. The Enter key submits just as the IME done action does.
        url.setText("k9 browser");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://s.example/?q=k9+browser", PageDriver.currentTab().getUrl());
    }

    @Test
    public void urlBarAndTitleFollowTheShownTabsPage() {
        Activity a = start();
        TextView url = a.findViewById(R.id.URL);
        TextView title = a.findViewById(R.id.webview_title);
        ScriptableWebView tab = PageDriver.currentTab();
        tab.loadUrl("http://k9.org/");
        // finishLoad completes the load with "K9 page" as the title, and the bar and the title
        // view are checked against it.
        PageDriver.finishLoad(tab, "K9 page");
        assertEquals("http://k9.org/", url.getText().toString());
        assertEquals("K9 page", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        // This second load is driven step by step through the shadow's WebViewClient and
        // WebChromeClient, so the state in the middle of the load can be checked.
        ShadowWebView w = shadowOf(PageDriver.bridge(tab));
        tab.loadUrl("http://k9.org/2");
        w.getWebViewClient().onPageStarted(PageDriver.bridge(tab), "http://k9.org/2", null);
        // At 50% progress the bar already holds the new URL but the title view is GONE; reaching
        // 100 makes it visible again.
        w.getWebChromeClient().onProgressChanged(PageDriver.bridge(tab), 50);
        PageDriver.settle();
        assertEquals("http://k9.org/2", url.getText().toString());
        assertEquals(View.GONE, title.getVisibility());
        w.getWebChromeClient().onProgressChanged(PageDriver.bridge(tab), 100);
        PageDriver.settle();
        assertEquals(View.VISIBLE, title.getVisibility());

        // a tab in the background does not write into the bar
        TaskActivity.listener.onTaskSelected(-1);
        // onTaskSelected(-1) made a new tab current, so the first tab now loads while hidden.
        tab.loadUrl("http://hidden.org/");
        PageDriver.finishLoad(tab, "Hidden");
        // The bar shows the new tab's HOME, and the title keeps the earlier "K9 page"; neither
        // took the hidden tab's "Hidden".
        assertEquals(HOME, url.getText().toString());
        assertEquals("K9 page", title.getText().toString());
    }

    @Test
    public void bottomBarButtonsActOnTheCurrentTab() {
        Activity a = start();
        // In the default UI mode the bottom bar is visible and the floating button is GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
        ScriptableWebView tab = PageDriver.currentTab();
        ShadowWebView w = history(tab);
        // history left b shown, so back moves to a.org and forward returns to b.org.
        a.findViewById(R.id.imageButton_back).performClick();
        assertEquals("http://a.org/", tab.getUrl());
        a.findViewById(R.id.imageButton_next).performClick();
        assertEquals("http://b.org/", tab.getUrl());
        // Home loads HOME into the same tab object rather than opening another one.
        a.findViewById(R.id.imageButton_home).performClick();
        assertEquals(HOME, tab.getUrl());
        a.findViewById(R.id.imageButton_refresh).performClick();
        assertEquals(1, w.getReloadInvocations());
        // while the page loads the same button stops it instead
        w.getWebViewClient().onPageStarted(PageDriver.bridge(tab), HOME, null);
        // onPageStarted marks the tab as loading. A reload count still at 1 is what shows that
        // this click did not reload.
        a.findViewById(R.id.imageButton_refresh).performClick();
        assertEquals(1, w.getReloadInvocations());

        // ids and labels pair by index. Each long click must report that it was consumed and leave
        // a toast with its label.
        int[] ids = {R.id.imageButton_back, R.id.imageButton_next, R.id.imageButton_home,
                R.id.imageButton_refresh, R.id.imageButton_task};
        String[] labels = {"Back", "Forward", "Home", "Refresh", "Tabs"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(a.findViewById(ids[i]).performLongClick());
            assertEquals(labels[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void floatingButtonMenuActsOnTheCurrentTab() {
        // With UiMode=fab the floating button shows and the bottom bar is INVISIBLE, not GONE.
        Activity a = start("UiMode", "fab");
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
        ScriptableWebView tab = PageDriver.currentTab();
        // Menu item ids as the test uses them: 0 new tab, 1 home, 2 back, 3 forward, 4 refresh or
        // stop, 5 tab list; six items in all.
        Menu menu = fabMenu(a).getMenu();
        assertEquals(6, menu.size());
        // Back is disabled here because history() has not yet given the tab anything to go back
        // to.
        assertFalse(menu.findItem(2).isEnabled());
        ShadowWebView w = history(tab);

        // fabMenu clicks the button again before each action, so every item acts on a freshly
        // shown menu.
        fabMenu(a).getMenu().performIdentifierAction(2, 0);
        assertEquals("http://a.org/", tab.getUrl());
        fabMenu(a).getMenu().performIdentifierAction(3, 0);
        assertEquals("http://b.org/", tab.getUrl());
        fabMenu(a).getMenu().performIdentifierAction(1, 0);
        assertEquals(HOME, tab.getUrl());
        fabMenu(a).getMenu().performIdentifierAction(4, 0);
        assertEquals(1, w.getReloadInvocations());
        w.getWebViewClient().onPageStarted(PageDriver.bridge(tab), HOME, null);
        // The menu is fetched again after onPageStarted so that item 4 reads "Stop" and then stops
        // without a reload.
        menu = fabMenu(a).getMenu();
        assertEquals("Stop", menu.findItem(4).getTitle().toString());
        menu.performIdentifierAction(4, 0);
        assertEquals(1, w.getReloadInvocations());

        // Item 5 shows the tab list as a popup window.
        fabMenu(a).getMenu().performIdentifierAction(5, 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Item 0 opens a second tab, which becomes current and shows HOME.
        fabMenu(a).getMenu().performIdentifierAction(0, 0);
        assertEquals(2, BrowserActivity.webViewManager.getTabs().size());
        assertEquals(HOME, PageDriver.currentTab().getUrl());

        // The preference is changed on the running activity without a relaunch, and the next click
        // already shows five items.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("tab_switch", "drawer").commit();
        assertEquals(5, fabMenu(a).getMenu().size());
    }

    /**
     * Clicks the fab and returns the popup menu Robolectric recorded last, so each call yields the
     * menu as shown at that click.
     */
    private static PopupMenu fabMenu(Activity a) {
        a.findViewById(R.id.fab).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void floatingButtonSwipesInTheCenterMode() {
        // FabMode is not set here, so the button is in its center mode.
        Activity a = start("UiMode", "fab");
        ScriptableWebView tab = PageDriver.currentTab();
        history(tab);
        // A leftward swipe goes back to a.org, a rightward one forward to b.org, and an upward one
        // opens a second tab.
        swipe(a, -1000, 0);
        assertEquals("http://a.org/", tab.getUrl());
        swipe(a, 1000, 0);
        assertEquals("http://b.org/", tab.getUrl());
        swipe(a, 0, -1000);
        assertEquals(2, BrowserActivity.webViewManager.getTabs().size());

        // With FabMode=right a leftward swipe leaves b.org shown, while an upward swipe still
        // opens a tab.
        a = start("UiMode", "fab", "FabMode", "right");
        tab = PageDriver.currentTab();
        history(tab);
        swipe(a, -1000, 0);
        assertEquals("http://b.org/", tab.getUrl());
        swipe(a, 0, -1000);
        assertEquals(2, BrowserActivity.webViewManager.getTabs().size());
    }

    /**
     * Sends a DOWN at (1100, 1100) and, 10 ms later, an UP moved by (dx, dy), with no MOVE between
     * them. For example, swipe(a, -1000, 0) lifts at (100, 1100).
     */
    private static void swipe(Activity a, float dx, float dy) {
        View fab = a.findViewById(R.id.fab);
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1100, 1100, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1100 + dx, 1100 + dy, 0));
    }
}
