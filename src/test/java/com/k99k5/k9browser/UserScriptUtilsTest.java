package com.k99k5.k9browser;

import static org.junit.Assert.*;

import com.k99k5.k9browser.webview.userscript.UserScriptUtils;
import com.k99k5.k9browser.webview.userscript.UserScriptUtils.UserScriptHeader;

import org.junit.Test;

public class UserScriptUtilsTest {

    private static boolean matches(String pattern, String url) {
        return UserScriptUtils.matchesUrl(UserScriptUtils.parseHeader("// @match " + pattern + "\n"), url);
    }

    @Test
    public void headerFieldsComeFromLineAndBlockCommentsAndEveryMatchCounts() {
        UserScriptHeader h = UserScriptUtils.parseHeader("// ==UserScript==\n"
                + "// @name        Dimmer\n// @namespace   k9\n// @version 2.1\n"
                + "// @description dims\n// @author kay\n// @grant none\n"
                + "// @include     https://first.example/*\n// @match https://second.example/*\n"
                + "// ==/UserScript==\nvar a = 1 * 2;\n");
        assertEquals("Dimmer", h.name);
        assertEquals("k9", h.namespace);
        assertEquals("2.1", h.version);
        assertEquals("dims", h.description);
        assertEquals("kay", h.author);
        assertEquals("none", h.grant);
        assertEquals("https://first.example/* https://second.example/*", h.match);
        assertTrue(UserScriptUtils.matchesUrl(h, "https://second.example/b"));

        UserScriptHeader block = UserScriptUtils.parseHeader("/**\n * @name Block Script\n * @match main\n */\n");
        assertEquals("Block Script", block.name);
        assertEquals("main", block.match);
        assertEquals("", UserScriptUtils.parseHeader(null).name);
    }

    @Test
    public void aStarMatchesAnythingAndThePatternMayMatchAnyPartOfTheUrl() {
        assertTrue(matches("*://*.example.com/*", "https://www.example.com/news/1"));
        assertTrue(matches("https://www.example.com/*", "https://www.example.com/"));
        assertTrue(matches("example.com/news", "http://example.com/news/2?x=1"));
        assertTrue(matches("*", "http://any.example/"));
        assertTrue(UserScriptUtils.matchesUrl(UserScriptUtils.parseHeader("// @name none"), "http://a.example/"));
        assertFalse(matches("*://*.example.com/*", "https://example.org/"));
        assertFalse(matches("https://www.example.com/news", "https://www.example.com/sport"));
    }
}
