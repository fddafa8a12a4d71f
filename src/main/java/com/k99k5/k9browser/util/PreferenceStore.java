package com.k99k5.k9browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The settings, kept in the default SharedPreferences that SettingsActivity edits. The
 * preferences are opened on each call, not in the constructor: BrowserActivity builds one before
 * it has a base context.
 */
public class PreferenceStore {

    Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so a following read sees the value.
        prefs().edit().putString(key, value).commit();
    }

    public String getHomepage() {
        return getString("homepage", "file:///android_asset/homepage.html");
    }

    /** The search engine's URL template with the query, URL-encoded, in place of its %s. */
    public String toSearchUrl(String query) {
        try {
            // Spaces become "+" and "&" becomes "%26", so a query like "a&b" stays one value.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Every "%s" in the template is replaced; a template without one ignores the query.
        return getString("search_engine", "https://www.bing.com/search?q=%s").replace("%s", query);
    }

    /** The user agent set in the settings, or null for the web view's own. */
    public String getUserAgent() {
        String ua = getString("user_agent", "");
        // An empty setting means no custom agent.
        return ua.isEmpty() ? null : ua;
    }
}
