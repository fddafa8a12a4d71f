/*
 * Tests reader mode and the update check against local HTTP servers bound to ports the OS picks.
 * The reader tests serve a page from a com.sun HttpServer and point the "reader_api" preference at
 * a StandInServer. They then load the page in the current tab, tap the read button, and poll the
 * tab's bridge WebView until its last evaluated script is a document.write call. The update tests
 * store an "update_url" aimed at a StandInServer serving a given version, launch the browser, and
 * wait until no thread runs UpdateChecker code before they inspect the latest alert dialog. Each
 * test stops its servers in a finally block, even when an assertion fails.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderAndUpdateTest {

    @Test
    public void readerModeWritesTheArticleTextAndNextLinkIntoTheTab() throws Exception {
        // The body holds a non-article div, an escaped tag, one backslash and a rel="next" link,
        // so escaping and link resolution can both be checked in the written script.
        HttpServer site = site("<html><head><title>Story</title></head><body><div>menu</div>"
                + "<p>First &lt;b&gt; \\ part</p><p>Second part</p><a rel=\"next\" href=\"/story/2\">more</a></body></html>");
        StandInServer reader = reader();
        try {
            String page = "http://127.0.0.1:" + site.getAddress().getPort() + "/story";
            // The apostrophe in the query makes the heading show it encoded as &#39;.
            BrowserActivity browser = readerMode(page + "?by=Tom's"); // the tab's title is its url here
            String script = waitForScript(PageDriver.bridge(PageDriver.currentTab()));
            assertTrue(script, script.contains("<h1>" + page + "?by=Tom&#39;s</h1>"));
            // The single served backslash shows up doubled because the text sits inside a script
            // string. The two paragraphs are joined by br tags. The relative href "/story/2"
            // resolves against the page URL to page + "/2" and gets the localized "next" label.
            assertTrue(script, script.contains("<div id=\"content\">First &lt;b&gt; \\\\ part<br>Second part<br> <br><a href=\"" + page + "/2\">"
                    + browser.getString(R.string.next) + "</a></div>"));
            // Only the host goes into the domain div; the port is dropped.
            assertTrue(script, script.contains("<div id=\"domain\">127.0.0.1</div>"));
        } finally {
            site.stop(0);
            reader.stop();
        }
    }

    @Test
    public void readerFailureShowsBadUrl() throws Exception {
        StandInServer reader = reader();
        HttpServer site = site("");
        // Starting and then stopping the site leaves its port with no listener, so the page handed
        // to reader mode points nowhere.
        site.stop(0);
        try {
            BrowserActivity browser = readerMode("http://127.0.0.1:" + site.getAddress().getPort() + "/gone");
            String error = browser.getString(android.R.string.httpErrorBadUrl);
            String script = waitForScript(PageDriver.bridge(PageDriver.currentTab()));
            // Any apostrophe in the localized error is expected backslash-escaped, as it sits
            // inside a single-quoted script string.
            assertTrue(script, script.contains("<div id=\"content\">" + error.replace("'", "\\'") + "</div>"));

            // Second round, with the reader server also down: the error must appear among the
            // window's views instead.
            reader.stop();
            // Evaluating an empty script resets the last-evaluated marker, so the final assertion
            // can tell that no new script was written.
            PageDriver.bridge(PageDriver.currentTab()).evaluateJavascript("", null);
            browser.findViewById(R.id.nav_mode_read).performClick();
            // Polls up to 40 settle rounds for the error text to appear in the view tree.
            for (int i = 0; i < 40 && !PageDriver.shows(browser.getWindow().getDecorView(), error); i++) {
                PageDriver.settle();
            }
            assertTrue(PageDriver.shows(browser.getWindow().getDecorView(), error));
            assertEquals("", shadowOf(PageDriver.bridge(PageDriver.currentTab())).getLastEvaluatedJavascript());
        } finally {
            reader.stop();
        }
    }

    @Test
    public void newerServedVersionShowsDialogWhoseButtonLoadsTheStorePage() throws Exception {
        // Read together with the next test, 1.5.10 must count as newer while 1.5.6 does not. So
        // the parts are compared as numbers, not as text, where "10" would sort before "6".
        StandInServer server = updateServer("1.5.10");
        try {
            launchAndAwaitCheck(server);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The dialog title is exactly the served version string.
            assertEquals("1.5.10", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PageDriver.settle();
            // The positive button loads the store's details page for this package into the current
            // tab.
            assertTrue(PageDriver.currentTab().getUrl().endsWith("details?id=com.k99k5.k9browser"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sameOlderOrNoServedVersionShowsNothing() throws Exception {
        // null makes the server serve no version at all. Each case gets its own server and a fresh
        // launch.
        for (String version : new String[] {"1.5.6", "1.5", null}) {
            StandInServer server = updateServer(version);
            try {
                launchAndAwaitCheck(server);
                // The version is the assertion message, so a failure names the case that showed a
                // dialog.
                assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
            } finally {
                server.stop();
            }
        }
    }

    private static HttpServer site(String html) throws Exception {
        // Port 0 on loopback lets the OS pick a free port, which callers read back from
        // getAddress().
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Every path answers 200 with the same HTML, and the declared length is the UTF-8 byte
            // count, not the character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        return site;
    }

    private static StandInServer reader() throws Exception {
        StandInServer reader = new StandInServer(0, null, "", Collections.<String, String>emptyMap());
        reader.start();
        // The stored API URL ends in "url=", so the page URL is appended to it. commit() writes
        // synchronously, so the browser reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("reader_api",
                "http://127.0.0.1:" + reader.getPort() + "/article?token=t&fields=next,text&url=").commit();
        return reader;
    }

    private static BrowserActivity readerMode(String page) {
        BrowserActivity browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        ScriptableWebView tab = PageDriver.currentTab();
        tab.loadUrl(page);
        // Finishes the load with the title "Story", then clears the last-evaluated script before
        // the read button is tapped.
        PageDriver.finishLoad(tab, "Story");
        PageDriver.bridge(tab).evaluateJavascript("", null);
        browser.findViewById(R.id.nav_mode_read).performClick();
        return browser;
    }

    private static String waitForScript(WebView view) {
        // Polls up to 40 settle rounds. If no document.write script ever arrives, whatever ran
        // last is returned so the caller's assertion shows it.
        for (int i = 0; i < 40 && !shadowOf(view).getLastEvaluatedJavascript().startsWith("document.write("); i++) {
            PageDriver.settle();
        }
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static StandInServer updateServer(String version) throws Exception {
        StandInServer server = new StandInServer(0, version, "http://store.example/k9", Collections.<String, String>emptyMap());
        server.start();
        return server;
    }

    private static void launchAndAwaitCheck(StandInServer server) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getPort() + "/update").commit();
        PageDriver.launch(new Intent(Intent.ACTION_MAIN));
        // The check runs off the main thread, so every 20 ms, for up to 500 samples (about 10 s),
        // all live thread stacks are scanned for a frame from UpdateChecker. The loop ends once
        // none is found.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith("com.k99k5.k9browser.util.UpdateChecker"))); i++) {
            Thread.sleep(20);
        }
        // Settling afterwards runs whatever the finished check posted back to the main thread,
        // such as the dialog.
        PageDriver.settle();
    }
}
