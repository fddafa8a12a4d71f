package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserDrawerTest {

    /**
     * Launches from ACTION_MAIN and loads a known page into the first tab before any item is
     * tapped.
     */
    private static Activity start() {
        Activity a = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        PageDriver.currentTab().loadUrl("http://k9.org/");
        return a;
    }

    /** Opens the drawer, taps the item and tells that the tap closed the drawer again. */
    private static void tap(Activity a, int id) {
        // The drawer is opened on the left before every click, and the final assert makes closing
        // it part of each item's expected behaviour.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        a.findViewById(id).performClick();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    /**
     * Each call takes the next started intent from the shadow's queue, so calls must follow the
     * order of the starts; with none queued, getComponent fails on null.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPages() {
        Activity a = start();
        tap(a, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), started(a));
        tap(a, R.id.nav_bookmark);
        assertEquals(BookMarkActivity.class.getName(), started(a));
        tap(a, R.id.nav_plugin);
        assertEquals(PluginActivity.class.getName(), started(a));
        tap(a, R.id.nav_share);
        // Share starts a chooser, and the actual send intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the page URL written twice, on two lines.
        assertEquals("http://k9.org/\nhttp://k9.org/", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(a, R.id.nav_history);
        String url = PageDriver.currentTab().getUrl();
        assertTrue(url.startsWith("file:///"));
        // Dropping "file:" leaves a path that begins with "///". java.io.File collapses repeated
        // separators, so it compares equal to filesDir/history.html.
        File history = new File(url.substring("file:".length()));
        assertEquals(new File(a.getFilesDir(), "history.html"), history);
        // the history page is not itself recorded as a visit
        PageDriver.finishLoad(PageDriver.currentTab(), "History");
        assertFalse(FileUtil.readFile(history).contains("history.html"));
    }

    @Test
    public void exitFinishesTheBrowser() throws Exception {
        // The exit click runs inside PageDriver.refusingExit, and the test checks only that the
        // activity is finishing.
        PageDriver.refusingExit(() -> {
            Activity a = start();
            a.findViewById(R.id.nav_exit).performClick();
            assertTrue(a.isFinishing());
        });
    }

    @Test
    public void addBookmarkSavesWhatTheBookmarkScreenReads() {
        Activity a = start();
        // The same page is bookmarked twice, with different titles.
        for (String title : new String[]{"K9", "K9 again"}) {
            tap(a, R.id.nav_add_bookmark);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup fields = (ViewGroup) shadowOf(d).getView();
            // Both fields start filled with the page URL; child 0 is then overwritten with the
            // title, so child 1 keeps the URL.
            assertEquals("http://k9.org/", ((EditText) fields.getChildAt(0)).getText().toString());
            assertEquals("http://k9.org/", ((EditText) fields.getChildAt(1)).getText().toString());
            ((EditText) fields.getChildAt(0)).setText(title);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PageDriver.settle();
        }
        // The bookmark screen reads the "bookmark" preferences. Entries are keyed "<id>_title" and
        // "<id>_url" with ids counting from 1, so the two saves give count 2, id 2, and keys 1_
        // and 2_, even though the URL is the same.
        SharedPreferences b = a.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        assertEquals(2, b.getInt("count", 0));
        assertEquals(2, b.getInt("id", 0));
        assertEquals("K9", b.getString("1_title", null));
        assertEquals("K9 again", b.getString("2_title", null));
        assertEquals("http://k9.org/", b.getString("2_url", null));
    }

    @Test
    public void nightModeAndIncognitoToggle() {
        Activity a = start();
        View root = a.findViewById(R.id.coordinatorLayout);
        View veil = a.findViewById(R.id.nightmode_view);
        tap(a, R.id.night_mode);
        // Night mode on gives the overlay a background of black with alpha 0xaa; off sets it to 0,
        // which is fully transparent.
        assertEquals(0xaa000000, ((ColorDrawable) veil.getBackground()).getColor());
        assertTrue(PageDriver.shows(root, "Night mode on"));
        tap(a, R.id.night_mode);
        assertEquals(0, ((ColorDrawable) veil.getBackground()).getColor());
        assertTrue(PageDriver.shows(root, "Night mode off"));

        // A cookie set before incognito is turned on must be gone once it is on.
        CookieManager.getInstance().setCookie("http://k9.org/", "a=b");
        tap(a, R.id.incognito_mode);
        assertTrue(BrowserActivity.incognitoMode);
        assertNull(CookieManager.getInstance().getCookie("http://k9.org/"));
        assertTrue(PageDriver.shows(root, "Incognito mode on: no history is recorded"));
        File history = new File(a.getFilesDir(), "history.html");
        ScriptableWebView tab = PageDriver.currentTab();
        // While incognito, a finished load adds nothing to history.html; the same tab's load after
        // incognito is turned off is recorded.
        PageDriver.finishLoad(tab, "Secret page");
        assertFalse(FileUtil.readFile(history).contains("Secret page"));
        tap(a, R.id.incognito_mode);
        assertFalse(BrowserActivity.incognitoMode);
        PageDriver.finishLoad(tab, "Open page");
        assertTrue(FileUtil.readFile(history).contains("Open page"));
    }

    @Test
    public void resourceSniffingListsSourcesAndDownloadsTheTappedOne() {
        Activity a = start();
        // Tapping the item evaluates a script in the current tab and shows the list dialog before
        // any answer arrives.
        tap(a, R.id.nav_ziyuanxiutan);
        PageDriver.settle(); // the empty list is shown before the page answers
        ScriptableWebView tab = PageDriver.currentTab();
        String script = shadowOf(PageDriver.bridge(tab)).getLastEvaluatedJavascript();
        assertTrue(script.contains("getElementsByTagName(\"audio\")"));
        // The value comes back JSON-quoted, with each URL followed by "|||||||". The trailing
        // separator does not add an empty row, so two rows are expected.
        shadowOf(PageDriver.bridge(tab)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"http://k9.org/a.mp3|||||||http://k9.org/b.ogg|||||||\"");
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        PageDriver.settle();
        assertEquals(2, list.getChildCount()); // the list shows the rows that came in
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Row 1 is the .ogg source; its subtitle names its type as "Audio".
        View second = rows.getView(1, null, list);
        assertEquals("http://k9.org/b.ogg", ((TextView) second.findViewById(R.id.list_title)).getText().toString());
        assertEquals("Audio", ((TextView) second.findViewById(R.id.list_text)).getText().toString());

        // A tap both loads the source in the tab and queues exactly one DownloadManager request
        // for that URI.
        list.performItemClick(second, 1, 1);
        assertEquals("http://k9.org/b.ogg", tab.getUrl());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("http://k9.org/b.ogg"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void headerImageIsPickedAndCancelRestoresTheDefault() {
        Activity a = start();
        View header = a.findViewById(R.id.header);
        File saved = new File(a.getFilesDir(), "header.png");
        Bitmap picked = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked.png");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        // RESULT_OK with that URI gives the header a BitmapDrawable background and saves
        // header.png in the files directory.
        pick(a, header, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(header.getBackground() instanceof BitmapDrawable);
        assertTrue(saved.exists());
        // RESULT_CANCELED brings back the side_nav_bar drawable and deletes the saved file.
        pick(a, header, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.side_nav_bar, shadowOf(header.getBackground()).getCreatedFromResId());
        assertFalse(saved.exists());
    }

    /**
     * Clicking the header starts ChooseFileActivity. That activity is built from the queued
     * intent, and the result goes to the request the chooser itself started, so the header changes
     * only through what the chooser does with that result.
     */
    private static void pick(Activity a, View header, int result, Intent data) {
        header.performClick();
        Activity chooser = Robolectric.buildActivity(ChooseFileActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), result, data);
    }

    @Test
    public void moreMenuRunsTheMainScripts() {
        // The scripts are written before start, so the browser finds both when it launches.
        File dir = PageDriver.scriptDir();
        // The @namespace value k9tool also names the entry function, k9tool_Main.
        String tool = "// @name Tool\n// @namespace k9tool\n// @match main\nfunction k9tool_Main(){}";
        File[] scripts = {new File(dir, "1.js"), new File(dir, "2.js")};
        FileUtil.writeFile(scripts[0], tool);
        FileUtil.writeFile(scripts[1], "// @name Page\n// @match *\n");
        Activity a = start();
        a.findViewById(R.id.nav_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Of the two scripts only 1.js, marked "@match main", is listed; 2.js, with "@match *", is
        // not.
        assertEquals(1, menu.getMenu().size());
        assertEquals("Tool", menu.getMenu().getItem(0).getTitle().toString());
        menu.getMenu().performIdentifierAction(0, 0);
        // The evaluated code is the script's full text followed by a newline and a call to the
        // namespace's _Main function.
        assertEquals(tool + "\nk9tool_Main();",
                shadowOf(PageDriver.bridge(PageDriver.currentTab())).getLastEvaluatedJavascript());
    }
}
