/*
 * Bridges a web view's pages to the app. Its @JavascriptInterface methods give pages settings,
 * history, bookmarks, activity launching and script downloads, and a static loader runs saved user
 * scripts in the view. Methods that act outside the page first call fromOwnPage, which reads the
 * view's URL on the main thread while the bridge thread waits. DownloadPlugin saves scripts as
 * numbered .js files in the plugin folder under the OBB directory, and LoadPlugin evaluates files
 * from that same folder. addActivityResultListener fills the listeners list, and
 * dispatchActivityResultListener calls and prunes it.
 */
package com.k99k5.k9browser.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.k99k5.k9browser.BookMarkActivity;
import com.k99k5.k9browser.R;
import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.util.PreferenceStore;
import com.k99k5.k9browser.webview.userscript.UserScriptUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.xwalk.core.JavascriptInterface;

public class Plugin {

    Context context;

    TabManager.ScriptableWebView webView;

    PreferenceStore settings;
    AdBlockManager markAdBlock;

    /**
     * JavaScript function expressions added by own pages. Each dispatch calls every one and drops
     * those that return true.
     */
    ArrayList<String> listeners = new ArrayList<String>();

    public Plugin(Context context, TabManager.ScriptableWebView webView) {
        this.context = context;
        this.webView = webView;
        settings = new PreferenceStore(context);
        markAdBlock= new AdBlockManager(context);
    }

    /**
     * The context must be an Activity, since it is cast for its window and main thread.
     */
    public static void LoadPlugin(final Context context, final TabManager.ScriptableWebView webView) {
        final Runnable runLoad = new Runnable() {
            @Override
            public void run() {
                // Adds startWith and endWith to String.prototype before any script runs.
                // "abc".startWith("ab") is true, and a null, empty or longer argument gives false.
                webView.evaluateJavascript("        String.prototype.startWith=function(str){  \n" +
                        "            if(str==null||str==\"\"||this.length==0||str.length>this.length)  \n" +
                        "              return false;  \n" +
                        "            if(this.substr(0,str.length)==str)  \n" +
                        "              return true;  \n" +
                        "            else  \n" +
                        "              return false;  \n" +
                        "            return true;  \n" +
                        "        }  \n" +
                        "        String.prototype.endWith=function(str){  \n" +
                        "            if(str==null||str==\"\"||this.length==0||str.length>this.length)  \n" +
                        "              return false;  \n" +
                        "            if(this.substring(this.length-str.length)==str)  \n" +
                        "              return true;  \n" +
                        "            else  \n" +
                        "              return false;  \n" +
                        "            return true;  \n" +
                        "        }  ", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                // listFiles returns null when the folder is missing. It also returns files in no
                // defined order, so scripts run in no set order.
                File[] scripts = (new File(context.getObbDir(), "plugin")).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".js");
                    }
                });
                Log.e("Plugin", "load");
                if (scripts != null) {
                    for (File script : scripts) {
                        Log.e("Plugin", script.toString());
                        String code = FileUtil.readFile(script);
                        UserScriptUtils.UserScriptHeader header = UserScriptUtils.parseHeader(code);
                        Log.e("Plugin_name", header.name);
                        Log.e("Plugin_match", header.match);
                        // A match of "main" runs the script on every page; any other header must
                        // pass matchesUrl against the view's current URL.
                        if ("main".equals(header.match))
                            UserScriptUtils.evaluateScript(webView, code);
                        else if (UserScriptUtils.matchesUrl(header, webView.getUrl())) {
                            Log.e("Plugin_match", "ok");
                            UserScriptUtils.evaluateScript(webView, code);
                        }
                    }
                }
            }
        };
        // Without window focus, a thread sleeps one second, then polls once a second until focus
        // arrives or the activity finishes. It then hands runLoad to the main thread.
        if (!((Activity)context).getWindow().getDecorView().hasWindowFocus()) {
            new Thread() {

                @Override
                public void run() {
                    // before execute task, wait 1000ms
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    while (!((Activity) context).getWindow().getDecorView().hasWindowFocus()) {
                        if (((Activity) context).isFinishing()) return;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ((Activity)context).runOnUiThread(runLoad);
                }

            }.start();
        } else if (webView.hasFocus()) {
            // If the window already has focus, scripts run at once only when the view itself has
            // focus; otherwise nothing is loaded.
            runLoad.run();
        }
    }

    /**
     * Whether the tab shows one of the browser's own pages: its assets and files, or the rules
     * site. Only these may use the bridge's methods that reach beyond the page.
     */
    boolean fromOwnPage() {
        FutureTask<String> page = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        // Bridge calls come on their own thread; the view answers on the main thread only.
        ((Activity) context).runOnUiThread(page);
        try {
            // get blocks until the main thread has run the task. Any failure, interruption
            // included, counts as not an own page.
            String url = page.get();
            return url != null && (url.startsWith("file:///android_asset/")
                    || url.startsWith("file://" + context.getFilesDir() + "/")
                    || "rules.example".equals(ActivityStyler.getDomain(url)));
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public String getHistory() {
        return "file:///" + new File(context.getFilesDir(), "history.html").toString();
    }

    @JavascriptInterface
    public String getUserAgent() {
        return settings.getUserAgent();
    }

    /**
     * Clears history through HistoryManager, for own pages only.
     */
    @JavascriptInterface
    public void cleanHistory() {
        if (!fromOwnPage()) return;
        HistoryManager manager = new HistoryManager(context);
        manager.reset();
    }

    @JavascriptInterface
    public String getHomeUrl() {
        return settings.getHomepage();
    }

    /**
     * Has no own-page check, so any page can show a long toast with its own text.
     */
    @JavascriptInterface
    public void makeToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public String getSearchUrl(String str) {
        return settings.toSearchUrl(str);
    }

    /**
     * Starts an explicit component with the given action. A true result only means the call did
     * not throw, not that a result will arrive.
     */
    @JavascriptInterface
    public boolean startActivityForResult(String packageName, String className, String action, int requestCode) {
        boolean res = false;
        if (!fromOwnPage()) return res;

        try {
            Intent intent = new Intent(action);
            ((Activity) context).startActivityForResult(intent.setClassName(packageName, className), requestCode);
            res = true;
        } catch (Exception e) { }

        return res;
    }

    /**
     * The string is later evaluated with call arguments appended, so it must be a function
     * expression or name.
     */
    @JavascriptInterface
    public void addActivityResultListener(String listener) {
        if (!fromOwnPage()) return;
        listeners.add(listener);
    }

    /**
     * Has no own-page check and runs on the view's thread via post.
     */
    @JavascriptInterface
    public void dispatchActivityResultListener(final int requestCode, final int resultCode, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0;i < listeners.size();i++) {
                    final String listener = listeners.get(i);

                    // For data a'b, request 1 and result -1, a listener f becomes
                    // "f(1,-1,'a\'b');". Backslashes are escaped first so the backslashes added
                    // afterwards are not doubled. Removal happens in the async callback, after the
                    // loop has finished.
                    webView.evaluateJavascript(listeners.get(i)
                            + "(" + requestCode
                            + "," + resultCode
                            + ",'" + data.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r")
                            + "');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if ("true".equals(value)) {
                                listeners.remove(listener);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A key of 0 stores a "classname" rule and any other key an "id" rule.
     */
    @JavascriptInterface
    public void addAdRule(int key, String title,String value){
        if (!fromOwnPage()) return;
        markAdBlock.addRule(key==0?"classname":"id",title,value);
    }

    /**
     * Ids run from 1 to the stored "id" value, and an id counts only if its "<n>_url" exists,
     * which the sentinel default detects. Each title is followed by "(**||&&||**)", so ids 1 and 3
     * titled A and C give "A(**||&&||**)C(**||&&||**)". No bookmarks give "".
     */
    @JavascriptInterface
    public String getBookMarkTitle(){
        SharedPreferences bookmark_pref=context.getSharedPreferences("bookmark",Context.MODE_PRIVATE);
        String titles="";
        if (!fromOwnPage()) return titles;
        final String ERROR="#*#*#*#*#*#KKK";
        //1.获取最新的ID
        int id=bookmark_pref.getInt("id",0);
        ArrayList<Integer> ids=new ArrayList<Integer>();
        for (int i=1;i<=id;i++){
            String url=bookmark_pref.getString(i+"_url",ERROR);
            if (!(url.equals(ERROR))) ids.add(i);
        }
        ArrayList<String> bookmark_title=new ArrayList<String>();
        ArrayList<String> bookmark_url=new ArrayList<String>();
        int i=0;
        for (Iterator ite=ids.iterator();ite.hasNext();) {
            int this_id=(int) ite.next();
            String title=bookmark_pref.getString(this_id+"_title","a");
            bookmark_title.add(title);
            String url=bookmark_pref.getString(this_id+"_url","a");
            bookmark_url.add(url);
        }
        for (Iterator ite=bookmark_title.iterator();ite.hasNext();){
            String t=(String)ite.next();
            titles+=t+"(**||&&||**)";
            i++;
        }
        return titles;

    }

    /**
     * Uses the same id scan as getBookMarkTitle, so the n-th URL here pairs with the n-th title
     * there.
     */
    @JavascriptInterface
    public String getBookMarkUrl(){
        SharedPreferences bookmark_pref=context.getSharedPreferences("bookmark",Context.MODE_PRIVATE);
        String titles="";
        if (!fromOwnPage()) return titles;
        final String ERROR="#*#*#*#*#*#KKK";
        //1.获取最新的ID
        int id=bookmark_pref.getInt("id",0);
        ArrayList<Integer> ids=new ArrayList<Integer>();
        for (int i=1;i<=id;i++){
            String url=bookmark_pref.getString(i+"_url",ERROR);
            if (!(url.equals(ERROR))) ids.add(i);
        }
        ArrayList<String> bookmark_title=new ArrayList<String>();
        ArrayList<String> bookmark_url=new ArrayList<String>();
        int i=0;
        for (Iterator ite=ids.iterator();ite.hasNext();) {
            int this_id=(int) ite.next();
            String title=bookmark_pref.getString(this_id+"_title","a");
            bookmark_title.add(title);
            String url=bookmark_pref.getString(this_id+"_url","a");
            bookmark_url.add(url);
        }
        for (Iterator ite=bookmark_url.iterator();ite.hasNext();){
            String t=(String)ite.next();
            titles+=t+"(**||&&||**)";
            i++;
        }
        return titles;

    }

    /**
     * Opens BookMarkActivity, for own pages only.
     */
    @JavascriptInterface
    public void openBookMark(){
        if (!fromOwnPage()) return;
        context.startActivity(new Intent().setClass(context,BookMarkActivity.class));
    }

    @JavascriptInterface
    public void DownloadPlugin(String url) {
        // Other pages may only hand on scripts from the scripts site, as following its links does.
        if (!fromOwnPage() && !"greasyfork.org".equals(ActivityStyler.getDomain(url))) return;
        // Requests storage permission with request code 0 before downloading.
        ActivityStyler.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        // Appends a t parameter holding the time to the minute, using "&" when the URL already has
        // a query, so the URL changes each minute.
        final String pluginUrl = url.indexOf("?") == -1
                ? url + "?t=" + (new SimpleDateFormat("yyMMddHHmm")).format(new Date())
                : url + "&t=" + (new SimpleDateFormat("yyMMddHHmm")).format(new Date());
        Log.e("dPlugin", pluginUrl);
        // The dialog stays up until the download thread's result reaches the main thread.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Loading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the same folder that LoadPlugin reads.
                File pluginDir = new File(context.getObbDir(), "plugin");
                if (!pluginDir.exists()) pluginDir.mkdirs();
                File[] files = pluginDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".js");
                    }
                });
                if (files == null) files = new File[]{};
                // The new file is named by count plus one. With 1.js and 3.js present, 3.js
                // exists, so the loop moves on to 4.js.
                File file = new File(pluginDir, files.length + 1 + ".js");
                // After a gap in the numbering, the next free number is taken.
                for (int n = files.length + 2; file.exists(); n++) file = new File(pluginDir, n + ".js");
                // downloadFile's result alone decides between the installed and failed messages.
                final boolean installed = ActivityStyler.downloadFile(pluginUrl, file.toString());
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        new AlertDialog.Builder(context)
                                .setTitle(android.R.string.dialog_alert_title)
                                .setMessage(installed ? R.string.plugin_installed : R.string.plugin_failed)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
            }
        }).start();
    }
}
