/*
 * Reads the metadata block of a user script into a header object, decides which page urls a script
 * applies to, and runs script text in a tab's web view. parseHeader fills a UserScriptHeader, and
 * matchesUrl later tests a url against that header's space-joined match list.
 */
package com.k99k5.k9browser.webview.userscript;

import android.util.Log;
import android.webkit.ValueCallback;

import com.k99k5.k9browser.webview.TabManager;

public class UserScriptUtils {


    public static UserScriptHeader parseHeader(String source) {
        UserScriptHeader header = new UserScriptHeader();
        header.source = source;
        try {
            if (source == null)
                source = "";
            String[] lines = source.split("\n");
            for (String line : lines) {
                // Runs of whitespace count as one space, so values keep their words.
                line = line.trim().replaceAll("\\s+", " ");
                line = line.replace("// @", "@").replace("//@", "@");
                line = line.replaceAll("^\\*+ ?", "");
                // @namespace must be tested before @name, since every "@namespace" line also
                // starts with "@name".
                if (line.startsWith("@namespace")) {
                    header.namespace = line.replace("@namespace", "").trim();
                } else if (line.startsWith("@name")) {
                    header.name = line.replace("@name", "").trim();
                } else if (line.startsWith("@version")) {
                    header.version = line.replace("@version", "").trim();
                } else if (line.startsWith("@description")) {
                    header.description = line.replace("@description", "").trim();
                } else if (line.startsWith("@grant")) {
                    header.grant = line.replace("@grant", "").trim();
                } else if (line.startsWith("@author")) {
                    header.author = line.replace("@author", "").trim();
                } else if (line.startsWith("@match")) {
                    header.match = (header.match + " " + line.replace("@match", "").trim()).trim();
                } else if (line.startsWith("@include")) {
                    header.match = (header.match + " " + line.replace("@include", "").trim()).trim();
                }
            }
        } catch (Exception e) {
        }
        return header;
    }

    public static boolean matchesUrl(UserScriptHeader header, String url) {
        boolean match = false;
        // The url matches if one of the patterns, read as a regex with literal dots, matches any
        // part of it. An empty match matches every url, because replaceAll then inserts the marker
        // and the string changes.
        for (String pattern : header.match.split(" ")) {
            String url2 = url.replaceAll(pattern.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*?"), "//*OK*//");
            if (!url2.equals(url)) {
                match = true;
            }
        }
        return match;
    }


    /**
     * Runs the script text in the web view and logs the value it returns under the
     * "Plugin_Callback" tag.
     */
    public static void evaluateScript(TabManager.ScriptableWebView webView, final String fn_script) {
        webView.evaluateJavascript(fn_script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e("Plugin_Callback", s);
            }
        });
    }

    public static class UserScriptHeader {
        public String name = "";
        public String version = "";
        public String description = "";
        public String namespace = "";
        public String grant = "";
        public String author = "";
        /** Every @match and @include pattern, separated by spaces. */
        public String match = "";
        public String source = "";
    }
}
