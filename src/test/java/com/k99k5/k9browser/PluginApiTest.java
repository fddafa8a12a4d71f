/*
 * Tests under Robolectric for Plugin, the object the browser registers as the "plugin" JavaScript
 * interface on each tab. openPage launches the browser and takes the interface from the current
 * tab's WebView; set stores a default preference with commit. Tests call plugin methods directly,
 * as a page would. They check settings, started activities, evaluated JavaScript, stored ad rules,
 * bookmark lists and a script download from a local HTTP server.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.webview.AdBlockManager;
import com.k99k5.k9browser.webview.Plugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PluginApiTest {

    private Activity browser;
    private WebView page;
    private Plugin plugin;

    @Before
    public void openPage() {
        browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        page = PageDriver.bridge(PageDriver.currentTab());
        plugin = (Plugin) shadowOf(page).getJavascriptInterface("plugin");
    }

    private void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString(key, value).commit();
    }

    @Test
    public void pagesReadTheSettingsAndTheHistoryFile() {
        assertEquals("file:///android_asset/homepage.html", plugin.getHomeUrl());
        assertEquals("https://www.bing.com/search?q=a+%26+b", plugin.getSearchUrl("a & b"));
        // With no preferences set, home is the bundled page, search uses Bing with the query
        // URL-encoded, so "a & b" becomes a+%26+b, and there is no user agent.
        assertNull(plugin.getUserAgent());
        set("homepage", "http://home.example/");
        set("search_engine", "http://find.example/?s=%s&x=1");
        set("user_agent", "K9Test");
        assertEquals("http://home.example/", plugin.getHomeUrl());
        assertEquals("http://find.example/?s=k9&x=1", plugin.getSearchUrl("k9"));
        assertEquals("K9Test", plugin.getUserAgent());
        assertTrue(plugin.getHistory().startsWith("file:///"));
        // The history address is a file url of history.html in the files dir.
        assertTrue(plugin.getHistory().endsWith(new File(browser.getFilesDir(), "history.html").getPath()));
    }

    @Test
    public void pagesStartScreensAndShowToasts() {
        plugin.makeToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        plugin.openBookMark();
        assertEquals(BookMarkActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // A true return means the activity was started; the request code, action and component are
        // passed through.
        assertTrue(plugin.startActivityForResult("com.other", "com.other.Pick", "com.other.PICK", 42));
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        assertEquals("com.other.PICK", started.intent.getAction());
        assertEquals("com.other.Pick", started.intent.getComponent().getClassName());
    }

    @Test
    public void resultListenersGetEachResultUntilTheyAnswerTrue() {
        plugin.addActivityResultListener("first");
        plugin.addActivityResultListener("second");
        // The Java literal is it's, a backslash and a newline.
        plugin.dispatchActivityResultListener(7, -1, "it's\\\n");
        PageDriver.settle();
        // The listener added last is called first. The quote becomes \', the backslash becomes \\,
        // and the newline becomes \n inside a single-quoted argument.
        assertEquals("second(7,-1,'it\\'s\\\\\\n');", shadowOf(page).getLastEvaluatedJavascript());
        // Answering "true" drops that listener, so the next result goes to the one added before
        // it.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("true");

        plugin.dispatchActivityResultListener(8, 0, "");
        PageDriver.settle();
        assertEquals("first(8,0,'');", shadowOf(page).getLastEvaluatedJavascript());
        // Answering "false" keeps the listener, so it gets the following result as well.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        plugin.dispatchActivityResultListener(9, 0, "");
        PageDriver.settle();
        assertEquals("first(9,0,'');", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void addAdRuleStoresKeyZeroAsAClassRuleAndOtherKeysAsIdRules() {
        plugin.addAdRule(0, "a.example", "banner");
        // Key 0 stores a class rule; any other key, here 1, stores an id rule.
        plugin.addAdRule(1, "b.example", "top");
        AdBlockManager rules = new AdBlockManager(browser);
        assertEquals("banner", rules.getRules("classname", "a.example").get(0)[2]);
        assertEquals("top", rules.getRules("id", "b.example").get(0)[2]);
        // A rule is stored under one type only.
        assertTrue(rules.getRules("classname", "b.example").isEmpty());
    }

    @Test
    public void bookmarkListsSkipDeletedIdsAndEndEachEntryWithTheSeparator() {
        // Ids 1 and 3 exist while 2 is absent, as after a deletion; id holds 3 and count holds 2.
        browser.getSharedPreferences("bookmark", 0).edit().putInt("id", 3).putInt("count", 2)
                .putString("1_title", "A").putString("1_url", "http://a.example/")
                .putString("3_title", "C").putString("3_url", "http://c.example/").commit();
        // The missing id is skipped, and the separator follows every entry, the last included.
        assertEquals("A(**||&&||**)C(**||&&||**)", plugin.getBookMarkTitle());
        assertEquals("http://a.example/(**||&&||**)http://c.example/(**||&&||**)", plugin.getBookMarkUrl());
    }

    @Test
    public void otherSitesGetNoBookmarksScreensRulesOrScriptsButTheRulesSiteAddsRules() {
        browser.getSharedPreferences("bookmark", 0).edit().putInt("id", 1)
                .putString("1_title", "A").putString("1_url", "http://a.example/").commit();
        // Once the tab shows another site, each call that follows is refused: no bookmarks, no
        // started activity, no download dialog, no stored rule.
        PageDriver.currentTab().loadUrl("http://other.example/");
        assertEquals("", plugin.getBookMarkTitle());
        assertFalse(plugin.startActivityForResult("com.other", "com.other.Pick", "com.other.PICK", 42));
        plugin.openBookMark();
        assertNull(shadowOf(browser).getNextStartedActivity());
        plugin.DownloadPlugin("http://other.example/s.js");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        plugin.addAdRule(0, "a.example", "banner");
        AdBlockManager rules = new AdBlockManager(browser);
        assertTrue(rules.getRules("classname", "a.example").isEmpty());
        // On the rules site the same call does store the rule.
        PageDriver.currentTab().loadUrl("http://rules.example/mad.html");
        plugin.addAdRule(0, "a.example", "banner");
        assertEquals("banner", rules.getRules("classname", "a.example").get(0)[2]);
    }

    @Test
    public void downloadPluginSavesTheScriptAsTheNextNumberAndSaysSo() throws Exception {
        File dir = new File(browser.getObbDir(), "plugin");
        dir.mkdirs();
        // With 1.js already present, the download should be saved as 2.js.
        FileUtil.writeFile(new File(dir, "1.js"), "// @name Old\n");
        // A one-element array lets the handler lambda hand back the query it received.
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/s.js", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "// @name New\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            plugin.DownloadPlugin("http://127.0.0.1:" + server.getAddress().getPort() + "/s.js");
            File saved = new File(dir, "2.js");
            // The progress dialog stays up while the download runs, so the test settles up to 50
            // times until another dialog replaces it.
            for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
                PageDriver.settle();
            }
            assertEquals("// @name New\n", FileUtil.readFile(saved));
            // The request carries a t= query parameter added to the given url.
            assertTrue(query[0].startsWith("t="));
            AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog that replaces the progress dialog reports the install.
            assertEquals(browser.getString(R.string.plugin_installed), shadowOf(said).getMessage().toString());
        } finally {
            server.stop(0);
        }
    }
}
