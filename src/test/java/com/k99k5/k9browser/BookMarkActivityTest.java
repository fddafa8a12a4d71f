/*
 * Robolectric tests of the bookmark screen. They cover adding through the floating button's
 * dialog, listing, the long-press menu by position (edit, delete, send to desktop) and the
 * create-shortcut mode. A browser is launched before each test, so opening a bookmark can be
 * checked against the current tab. Helpers fill dialogs by child position and read rows from the
 * list's populated children.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {

    @Before
    public void startBrowser() {
        // Launched first so there is a current tab for opened bookmarks to load into.
        PageDriver.launch(new Intent(Intent.ACTION_MAIN));
    }

    private static BookMarkActivity open(Intent intent) {
        return Robolectric.buildActivity(BookMarkActivity.class, intent).setup().get();
    }

    /**
     * The dialog's first field is the title and the second the URL. Settling afterwards lets the
     * list show the new row.
     */
    private static void add(BookMarkActivity a, String title, String url) {
        a.findViewById(R.id.fab).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(d).getView();
        ((EditText) fields.getChildAt(0)).setText(title);
        ((EditText) fields.getChildAt(1)).setText(url);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageDriver.settle();
    }

    private static ListView list(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // Robolectric does not lay out the list by itself; populating creates the row views read
        // by titles and choose.
        shadowOf(list).populateItems();
        return list;
    }

    private static String titles(Activity a) {
        ListView list = list(a);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText()).append(';');
        }
        return s.toString();
    }

    /** Long-presses a row and picks a choice of its menu. */
    private static void choose(BookMarkActivity a, int row, int choice) {
        ListView list = list(a);
        // The listener is called directly with the row's view and position; the id argument is 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // choice is the menu item's position. These tests use 0 as edit, 1 as delete and 2 as send
        // to desktop.
        MenuItem item = menu.getMenu().getItem(choice);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        PageDriver.settle();
    }

    @Test
    public void addedBookmarkIsListedAndATapOpensItInTheCurrentTab() {
        BookMarkActivity a = open(new Intent());
        add(a, "Example", "http://example.com/");
        assertEquals("Example;", titles(a));
        // A tap loads the bookmark into the current tab and closes the screen.
        shadowOf(list(a)).performItemClick(0);
        assertEquals("http://example.com/", PageDriver.currentTab().getUrl());
        assertTrue(a.isFinishing());
    }

    @Test
    public void idsOnlyGrowAndEditAndDeleteActOnTheRowsBookmark() {
        BookMarkActivity a = open(new Intent());
        add(a, "A", "http://a.example/");
        add(a, "B", "http://b.example/");
        add(a, "C", "http://c.example/");
        // A, B and C take ids 1, 2 and 3. Deleting B leaves id 2 unused, so D is stored as 4_url
        // instead of reusing a freed id.
        choose(a, 1, 1); // delete B
        assertEquals("A;C;", titles(a));
        add(a, "D", "http://d.example/");
        assertEquals("http://d.example/",
                a.getSharedPreferences("bookmark", 0).getString("4_url", null));
        assertEquals("A;C;D;", titles(a));

        // Row 1 now shows C, so the edit dialog must hold C's values, not those of B, which sat
        // there earlier.
        choose(a, 1, 0); // edit C
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(d).getView();
        assertEquals("http://c.example/", ((EditText) fields.getChildAt(1)).getText().toString());
        ((EditText) fields.getChildAt(0)).setText("C2");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageDriver.settle();
        assertEquals("A;C2;D;", titles(a));
    }

    @Test
    public void sendToDesktopBroadcastsAShortcutWithTheSiteIconOrTheLauncherIcon() {
        // The current tab receives a 16x16 icon for icon.example. The bookmark added below shares
        // the domain but not the path, and icons are stored by domain.
        WebView page = PageDriver.bridge(PageDriver.currentTab());
        page.loadUrl("http://icon.example/home");
        shadowOf(page).getWebChromeClient().onReceivedIcon(page,
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        BookMarkActivity a = open(new Intent());
        add(a, "Icon", "http://icon.example/page");
        add(a, "Plain", "http://plain.example/");
        // Sends row 0 (Icon) and then row 1 (Plain) to the desktop, giving two broadcasts in that
        // order.
        choose(a, 0, 2);
        choose(a, 1, 2);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        Intent withIcon = sent.get(0), plain = sent.get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", withIcon.getAction());
        assertEquals("Icon", withIcon.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // A bookmark whose domain has a stored icon sends it as a bitmap; one without falls back
        // to the launcher icon resource.
        assertNotNull(withIcon.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent opens = withIcon.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BrowserActivity.class.getName(), opens.getComponent().getClassName());
        // The shortcut opens BrowserActivity with the bookmark's URL in the OPEN extra.
        assertEquals("http://icon.example/page", opens.getStringExtra("OPEN"));
        assertNull(plain.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent.ShortcutIconResource res = plain.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(res.resourceName.endsWith("ic_launcher"));
    }

    @Test
    public void createShortcutModeReturnsTheTappedBookmarkAsTheResult() {
        // In ACTION_CREATE_SHORTCUT mode a tap returns a shortcut as the result instead of opening
        // the page.
        BookMarkActivity a = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        add(a, "Example", "http://example.com/");
        shadowOf(list(a)).performItemClick(0);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Example", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("http://example.com/", opens.getStringExtra("OPEN"));
        // The current tab keeps the homepage and nothing is broadcast: in this mode the tap only
        // sets the result.
        assertEquals("file:///android_asset/homepage.html", PageDriver.currentTab().getUrl());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
