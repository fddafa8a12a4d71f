package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabsTest {

    static final String HOME = "file:///android_asset/homepage.html";

    /**
     * The preference is committed before launch, and the first tab gets a known URL to tell it
     * apart from new HOME tabs.
     */
    private static Activity start(String tabSwitch) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("tab_switch", tabSwitch).commit();
        Activity a = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        PageDriver.currentTab().loadUrl("http://zero.org/");
        return a;
    }

    /** Presses the bottom bar's tabs button and gives the rows of the tab list it shows. */
    private static ViewGroup tabList(Activity a, boolean popup) {
        a.findViewById(R.id.imageButton_task).performClick();
        // In drawer mode the rows live in the browser_task view; in popup mode they are the first
        // child of the latest popup window's content.
        if (!popup) {
            return a.findViewById(R.id.browser_task);
        }
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(0);
    }

    private static View row(ViewGroup list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    /**
     * A horizontal drag at y=5 from x=0 through 500 to 1000, rightward over 20 ms.
     */
    private static void swipe(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1000, 5, 0));
    }

    private static List<ScriptableWebView> tabs() {
        return BrowserActivity.webViewManager.getTabs();
    }

    /** Runs the same switch / close / swipe / new-tab session over the popup list or the drawer. */
    private static void useTabList(Activity a, boolean popup) {
        TextView url = a.findViewById(R.id.URL);
        ViewGroup list = tabList(a, popup);
        // One tab gives two rows, and clicking the last row opens a second tab showing HOME as
        // index 1.
        assertEquals(2, list.getChildCount());
        row(list, 1, R.id.item_task).performClick();
        assertEquals(2, tabs().size());
        assertEquals(1, BrowserActivity.currentTab);
        assertEquals(HOME, url.getText().toString());

        list = tabList(a, popup);
        assertEquals(3, list.getChildCount());
        assertEquals("http://zero.org/", ((TextView) row(list, 0, R.id.item_task)).getText().toString());
        // Choosing row 0 shows the first tab and hides the other with INVISIBLE.
        row(list, 0, R.id.item_task).performClick();
        assertEquals(0, BrowserActivity.currentTab);
        assertEquals("http://zero.org/", url.getText().toString());
        assertEquals(View.VISIBLE, tabs().get(0).getVisibility());
        assertEquals(View.INVISIBLE, tabs().get(1).getVisibility());

        list = tabList(a, popup);
        // Closing row 0 while index 0 is current leaves one tab and currentTab equal to 1, and the
        // same list now has two rows.
        row(list, 0, R.id.item_close).performClick();
        assertEquals(1, tabs().size());
        assertEquals(1, BrowserActivity.currentTab);
        assertEquals(View.VISIBLE, tabs().get(0).getVisibility());
        assertEquals(2, list.getChildCount());

        // swiping the last tab away leaves a fresh home-page tab
        swipe(row(list, 0, R.id.item_task));
        assertEquals(1, tabs().size());
        // After the swipe, currentTab reads 2 while a single tab remains.
        assertEquals(2, BrowserActivity.currentTab);
        assertEquals(HOME, PageDriver.currentTab().getUrl());
    }

    @Test
    public void listPopupSwitchesClosesAndOpensTabs() {
        Activity a = start("list");
        useTabList(a, true);
        // After the session the popup is no longer showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void drawerListSwitchesClosesAndOpensTabs() {
        Activity a = start("drawer");
        useTabList(a, false);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer is closed again after the session.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // the back key closes the open drawer and nothing else
        tabList(a, false);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        a.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(1, tabs().size());
    }

    @Test
    public void otherTabSwitchValuesOpenTheCardsScreen() {
        Activity a = start("cards");
        a.findViewById(R.id.imageButton_task).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        // TaskActivity is started for "cards" and shares the very same tab manager object.
        assertSame(BrowserActivity.webViewManager, TaskActivity.tabs);
    }
}
