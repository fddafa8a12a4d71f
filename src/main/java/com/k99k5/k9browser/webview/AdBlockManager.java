/*
 * Keeps per-site element-hiding rules in one preference string under "Mark_AD" and applies them to
 * a page by running JavaScript. Each rule is stored as "mark,domain,selector", with mark "0" for a
 * class name and "1" for an id, and rules are joined by "[]". addRule appends to that string,
 * removeRule rebuilds it, and getRules parses it for hideElements.
 */
package com.k99k5.k9browser.webview;

import android.content.Context;
import android.util.Log;

import com.k99k5.k9browser.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 暴力元素過濾
 */
public class AdBlockManager {

    Context context;
    PreferenceStore prefs;

    public AdBlockManager(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
    }

    /**
     * Returns the stored rules of one kind as {mark, domain, selector}: "classname" picks mark "0"
     * and any other type picks "1". An empty domain returns rules for every domain. For example,
     * with "0,a.com,banner[]1,a.com,top" stored, getRules("id", "a.com") yields only {"1",
     * "a.com", "top"}.
     */
    public ArrayList<String[]> getRules(String type, String domain) {
        String mark = type.equals("classname") ? "0" : "1";
        String mAd = prefs.getString("Mark_AD", "");
        ArrayList<String[]> list = new ArrayList<>();
        if (!mAd.equals("")) {
            if (mAd.indexOf("[]") == -1)
                mAd = mAd + "[]";
            String[] s_ad = mAd.split("\\[\\]");
            for (String s : s_ad) {
                // An entry with no domain field throws here and is skipped instead of ending the
                // scan.
                try {
                    String[] ss = s.split(",");
                    if (!ss[0].equals(mark)) {
                        continue;
                    }
                    if (domain.equals("") || domain.equals(ss[1]))
                        list.add(ss);
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * For each class rule, only the first element with that class is hidden. Both class and id
     * rules set display to none and visibility to hidden.
     */
    public void hideElements(TabManager.ScriptableWebView webView, String domain) {
        for (String[] str : getRules("classname", domain)) {
            Log.e("classname",str[2]);
            webView.evaluateJavascript("javascript:document.getElementsByClassName('" + str[2] + "')[0].style.display='none';void(0);", null);
            webView.evaluateJavascript("javascript:document.getElementsByClassName('" + str[2] + "')[0].style.visibility='hidden';void(0);", null);
        }
        for (String[] str : getRules("id", domain)) {
            webView.evaluateJavascript("javascript:document.getElementById('" + str[2] + "').style.display='none';void(0);", null);
            webView.evaluateJavascript("javascript:document.getElementById('" + str[2] + "').style.visibility='hidden';void(0);", null);
        }
    }

    /**
     * Appends without looking for an equal rule, so the same rule can be stored twice.
     */
    public void addRule(String type, String domain, String selector) {
        String item;
        if (type.equals("classname")) {
            item = "0" + "," + domain + "," + selector;
        } else {
            item = "1" + "," + domain + "," + selector;
        }

        String mAd = prefs.getString("Mark_AD", "");
        String mark = !mAd.equals("") ? mAd + "[]" + item : item;
        prefs.putString("Mark_AD", mark);
    }

    public void removeRule(String type, String domain, String item) {
        Log.e("ad",type);
        Log.e("ad",domain);
        Log.e("ad",item);
        // Only the exact type "[classname]" selects class rules here; any other value, including
        // "classname", selects id rules.
        String mark = type.equals("[classname]") ? "0" : "1";
        String mAd = prefs.getString("Mark_AD", "");
        if(!mAd.equals("")) {
            if (mAd.indexOf("[]") == -1)
                mAd = mAd + "[]";
            String[] s_ad = mAd.split("\\[\\]");
            String mAd_n = "";
            // Keeps each three-field entry that differs from the target in domain, mark or
            // selector, so all copies of the target are removed at once. Entries without exactly
            // three fields are dropped. The rebuilt string ends with "[]".
            for (String mAd_s : s_ad) {
                String[] info = mAd_s.split(",");
                if (info.length == 3) {
                    if (!domain.equals(info[1])|| !mark.equals(info[0]) || !item.equals(info[2])) {
                        mAd_n += info[0] + "," + info[1] + "," + info[2] + "[]";
                    }
                }
            }
            prefs.putString("Mark_AD", mAd_n);
        }
    }
}
