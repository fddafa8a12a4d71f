/*
 * Tests the card-style tab switcher, TaskActivity. openCards launches the browser, opens a second
 * tab through TaskActivity.listener, and gives both tabs snapshot bitmaps. showCards then sets
 * tab_switch to "card", taps the tabs button, and builds TaskActivity from the intent started.
 * part() reaches into a card's view tree by child index, so these tests follow the card layout's
 * nesting. swipe sends a down, move and up gesture 390 px to the right.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /**
     * Not fetched again after tabs close, so the assertions rely on getTabs returning the
     * manager's own list, which changes as tabs close.
     */
    private List<ScriptableWebView> tabs;
    private Activity cards;
    private ViewGroup column;

    /** Two tabs with snapshots, the second shown, and the cards screen opened by the tabs button. */
    private void openCards() {
        Activity browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        TaskActivity.listener.onTaskSelected(-1);
        PageDriver.currentTab().loadUrl("http://example.com/two");
        tabs = BrowserActivity.webViewManager.getTabs();
        // Snapshots are 10 px wide and 240 and 900 px tall, chosen to land on both sides of the
        // 100 px rule checked later.
        for (int i = 0; i < 2; i++) tabs.get(i).setDrawCache(Bitmap.createBitmap(10, 240 + 660 * i, Bitmap.Config.RGB_565));
        showCards(browser);
    }

    private void showCards(Activity browser) {
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("tab_switch", "card").commit();
        browser.findViewById(R.id.imageButton_task).performClick();
        Intent start = shadowOf(browser).getNextStartedActivity();
        cards = Robolectric.buildActivity(TaskActivity.class, start).setup().get();
        column = (ViewGroup) cards.findViewById(R.id.task);
    }

    /** A card's parts: 0 the title, 1 the close button, 2 the snapshot. */
    private View part(int card, int which) {
        ViewGroup body = (ViewGroup) ((ViewGroup) column.getChildAt(card)).getChildAt(0);
        // A card holds a body; the body's first child is a header row (title, close button) and
        // its second child is the snapshot image.
        return which == 2 ? body.getChildAt(1) : ((ViewGroup) body.getChildAt(0)).getChildAt(which);
    }

    private static void swipe(View v) {
        // Events at 0, 10 and 20 ms drag from x 10 to x 400 at a fixed y.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 10, 0));
        PageDriver.settle();
    }

    @Test
    public void oneCardPerTabWithSnapshotAndTitleAndATapSelects() {
        openCards();
        assertEquals(2, column.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(tabs.get(i).getTitle(), ((TextView) part(i, 0)).getText().toString());
            Bitmap shown = ((BitmapDrawable) ((ImageView) part(i, 2)).getDrawable()).getBitmap();
            // a snapshot shows its top third, unless that is under 100 px
            assertEquals(i == 0 ? 240 : 300, shown.getHeight());
        }
        // A tab's tag is its id, the value BrowserActivity.currentTab holds for the selected tab.
        int first = (int) tabs.get(0).getTag();
        // Tapping the snapshot selects its tab and finishes the card screen.
        part(0, 2).performClick();
        PageDriver.settle();
        assertTrue(cards.isFinishing());
        assertEquals(first, BrowserActivity.currentTab);
    }

    @Test
    public void tabsWhosePagesAreStillLoadingGetCards() {
        Activity browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        TaskActivity.listener.onTaskSelected(-1);
        tabs = BrowserActivity.webViewManager.getTabs();
        for (ScriptableWebView tab : tabs) {
            WebView view = PageDriver.bridge(tab);
            // Every tab is put into the page-started state before the cards open, and each must
            // still get a card.
            shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        }
        PageDriver.settle();
        showCards(browser);
        assertEquals(2, column.getChildCount());
    }

    @Test
    public void closeButtonAndSwipeCloseTabs() {
        openCards();
        ScriptableWebView second = tabs.get(1);
        // The second card's title is taken before anything closes, so it can be swiped after the
        // first card is gone.
        View title = part(1, 0);
        part(0, 1).performClick();
        PageDriver.settle();
        assertEquals(List.of(second), tabs);
        // Closing the first card makes the remaining tab the current one.
        assertEquals((int) second.getTag(), BrowserActivity.currentTab);

        // swiping the last card away closes its tab, opens the home page and leaves the screen
        swipe(title);
        assertEquals(1, tabs.size());
        // The only tab afterwards is a new one, not the swiped tab.
        assertNotSame(second, tabs.get(0));
        assertEquals("file:///android_asset/homepage.html", PageDriver.currentTab().getUrl());
        // Four parent hops go title, header, body, card, then the card's parent. null means the
        // card was removed from the column.
        assertNull(title.getParent().getParent().getParent().getParent());
        assertTrue(cards.isFinishing());
    }

    @Test
    public void floatingButtonOpensANewTab() {
        openCards();
        cards.findViewById(R.id.fab).performClick();
        PageDriver.settle();
        assertTrue(cards.isFinishing());
        // The new tab is appended as the third entry and becomes the current tab.
        assertEquals(3, tabs.size());
        assertSame(tabs.get(2), PageDriver.currentTab());
    }
}
