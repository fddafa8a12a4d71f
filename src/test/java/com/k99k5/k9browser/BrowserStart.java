package com.k99k5.k9browser;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the browser where Robolectric hosts it (mvn -q test -Dtest=BrowserStart [-Durl=...]):
 * the launcher start, or a VIEW intent for the url; then it finishes the page load as a renderer
 * would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserStart {

    @Test
    public void start() {
        // Without -Durl the launcher intent is used.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity browser = PageDriver.launch(intent).get();
        ScriptableWebView tab = PageDriver.currentTab();
        // Robolectric renders nothing, so the title is supplied here as a finished load would
        // report it.
        PageDriver.finishLoad(tab, titleOf(tab.getUrl()));
        System.out.println("tab url:  " + tab.getUrl());
        System.out.println("url bar:  " + ((TextView) browser.findViewById(R.id.URL)).getText());
        System.out.println("title:    " + ((TextView) browser.findViewById(R.id.webview_title)).getText());
        System.out.println("tabs:     " + BrowserActivity.webViewManager.getTabs().size());
    }

    /** The page's title, read the way a renderer would; the url when the page cannot be read. */
    static String titleOf(String url) {
        try {
            // Jsoup cannot fetch android_asset urls, so the file is read from the assets by the
            // path after the prefix, for example "homepage.html".
            if (url.startsWith("file:///android_asset/")) {
                return Jsoup.parse(RuntimeEnvironment.getApplication().getAssets()
                        .open(url.substring("file:///android_asset/".length())), "UTF-8", url).title();
            }
            // Any failure here, such as no network or an unreadable page, falls back to the url.
            return Jsoup.connect(url).get().title();
        } catch (Exception e) {
            return url;
        }
    }
}
