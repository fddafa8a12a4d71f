/*
 * Tests under Robolectric for three things: the history page that HistoryManager writes into the
 * app's files dir, the plugin call that clears that page, and HostsUpdater's refresh of its
 * blocked-host list. History tests record visits, read the file back, and compare where date
 * headers and links sit using indexOf. Hosts tests go through refresh. It serves a fixed list from
 * a local HTTP server, points the hosts_url preference at it, seeds an old list and calls
 * refreshHosts. Only then does it build a HostsUpdater to query.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.webview.HistoryManager;
import com.k99k5.k9browser.webview.HostsUpdater;
import com.k99k5.k9browser.webview.Plugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.JavascriptInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndHostsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file HistoryManager writes; tests read and rewrite it directly rather than through the
     * manager.
     */
    private final File history = new File(app.getFilesDir(), "history.html");

    /**
     * The exact header markup expected for the current day, formatted as year-month-day with
     * hyphens, so tests can count it and find its position.
     */
    private static String today() {
        return "<div id=\"date-accessed\" class=\"card-title\">"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "</div>";
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end still counts:
        // "xAyA" split on "A" gives three parts, hence 2. Without it the last empty part is
        // dropped and the result is 1. Pattern.quote makes the markup match literally.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void aVisitGoesUnderTodaysHeaderInTheFilledTemplate() {
        HistoryManager manager = new HistoryManager(app);
        // The ampersand in the url and the angle bracket in the title check that both are
        // HTML-escaped in the entry.
        manager.recordVisit("http://a.example/x?p=1&q=2", "A <b>");
        manager.recordVisit("http://b.example/", "B");
        manager.recordVisit("file:///android_asset/homepage.html", "Home");
        String page = FileUtil.readFile(history);
        // Both template placeholders must be replaced by the string resources, not left in the
        // page.
        assertFalse(page.contains("$history-title") || page.contains("$clear-history"));
        assertTrue(page.contains("<title>" + app.getString(R.string.history) + "</title>"));
        assertTrue(page.contains(app.getString(R.string.clear_history)));
        assertEquals(1, count(page, today()));
        assertTrue(page.contains("href=\"http://a.example/x?p=1&amp;q=2\">A &lt;b&gt;</a>"));
        assertTrue(page.contains("<span id=\"domain\">a.example</span>"));
        // B was recorded after A yet appears above it, so the newest entry comes first under the
        // day's header.
        assertTrue(page.indexOf(today()) < page.indexOf(">B</a>"));
        assertTrue(page.indexOf(">B</a>") < page.indexOf(">A &lt;b&gt;</a>"));
        // The bundled homepage asset is visited but leaves no entry.
        assertFalse(page.contains("Home"));
    }

    @Test
    public void aNewDayAddsItsHeaderAboveTheEarlierDays() {
        HistoryManager manager = new HistoryManager(app);
        manager.recordVisit("http://old.example/", "Old");
        // Renaming today's header to an earlier date makes the next visit find no header for
        // today, so it must add one.
        FileUtil.writeFile(history, FileUtil.readFile(history).replace(today(),
                "<div id=\"date-accessed\" class=\"card-title\">2001-02-03</div>"));
        manager.recordVisit("http://new.example/", "New");
        String page = FileUtil.readFile(history);
        // Exactly one new header is added; it sits above New, which in turn sits above the older
        // day and its entry.
        assertEquals(1, count(page, today()));
        assertTrue(page.indexOf(today()) < page.indexOf(">New</a>"));
        assertTrue(page.indexOf(">New</a>") < page.indexOf("2001-02-03"));
        assertTrue(page.indexOf("2001-02-03") < page.indexOf(">Old</a>"));
    }

    @Test
    public void theClearButtonCallsCleanHistoryWhichWritesAFreshTemplate() throws Exception {
        new HistoryManager(app).recordVisit("http://a.example/", "A");
        // The expected empty page is the asset template with its two placeholders filled the same
        // way; the whole file is compared exactly.
        String fresh = FileUtil.readStream(app.getAssets().open("t_history.html"))
                .replace("$history-title", app.getString(R.string.history))
                .replace("$clear-history", app.getString(R.string.clear_history));
        // Launching the browser registers the "plugin" interface on the current tab's WebView,
        // where the test fetches it.
        PageDriver.launch(new Intent(Intent.ACTION_MAIN));
        Plugin plugin = (Plugin) shadowOf(PageDriver.bridge(PageDriver.currentTab()))
                .getJavascriptInterface("plugin");
        assertTrue(FileUtil.readFile(history).contains(">A</a>"));
        plugin.cleanHistory();
        assertEquals(fresh, FileUtil.readFile(history));
        // The template's clear button reaches cleanHistory through its clearHistory handler.
        assertTrue(fresh.contains("onclick=\"clearHistory()\"") && fresh.contains("plugin.cleanHistory();"));
    }

    @Test
    public void theAppsPagesCallOnlyMethodsThatPluginOffersToPages() throws Exception {
        for (String asset : new String[]{"homepage.html", "t_history.html"}) {
            // Group 1 captures the method name of each "plugin.name(" call in the page's text.
            Matcher call = Pattern.compile("plugin\\.(\\w+)\\(")
                    .matcher(FileUtil.readStream(app.getAssets().open(asset)));
            int calls = 0;
            while (call.find()) {
                calls++;
                boolean offered = false;
                // getMethods lists public methods only, including inherited ones; a call counts as
                // offered only if one of them has that name and carries the xwalk
                // JavascriptInterface annotation.
                for (Method m : Plugin.class.getMethods()) {
                    offered |= m.getName().equals(call.group(1))
                            && m.isAnnotationPresent(JavascriptInterface.class);
                }
                assertTrue(asset + " calls " + call.group(1), offered);
            }
            // Without this, a pattern that matched nothing would let the loop pass vacuously.
            assertTrue(calls > 0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a timeout fails the test instead of falling through.
        assertTrue(done.getAsBoolean());
    }

    /** Puts an old list in place, serves a new one at /hosts and refreshes from path. */
    private HostsUpdater refresh(String path, boolean expected) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hosts", exchange -> {
            // A comment line, an entry with an address prefix and a bare host: the tests expect
            // both hosts blocked.
            byte[] body = "# list\n0.0.0.0 fresh.example\nbare.example\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("hosts_url", "http://127.0.0.1:" + server.getAddress().getPort() + path).commit();
            // The old list; a failed refresh must leave it byte for byte.
            FileUtil.writeFile(new File(app.getFilesDir(), "yhosts.txt"), "0.0.0.0 old.example\n");
            // Any path but /hosts matches no context, so the server answers 404 and the refresh
            // should report false.
            assertEquals(expected, HostsUpdater.refreshHosts(app));
            return new HostsUpdater(app);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void refreshHostsDownloadsTheListAndReloadsIt() throws Exception {
        HostsUpdater hosts = refresh("/hosts", true);
        // Callers poll isBlocked because the new updater may not have its list loaded yet.
        waitFor(() -> hosts.isBlocked("http://bare.example/x"));
        // A subdomain of a listed host is blocked too.
        assertTrue(hosts.isBlocked("https://www.fresh.example/page"));
        // The old entry is gone, so the list is replaced, not merged.
        assertFalse(hosts.isBlocked("http://old.example/"));
    }

    @Test
    public void aFailedRefreshKeepsTheOldListAndReturnsFalse() throws Exception {
        HostsUpdater hosts = refresh("/missing", false);
        waitFor(() -> hosts.isBlocked("http://old.example/"));
        assertFalse(hosts.isBlocked("http://fresh.example/"));
        // The failed refresh did not touch the file on disk either.
        assertEquals("0.0.0.0 old.example\n", FileUtil.readFile(new File(app.getFilesDir(), "yhosts.txt")));
    }
}
