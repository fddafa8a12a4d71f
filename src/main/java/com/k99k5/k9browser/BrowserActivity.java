/*
 * Runs the browser's main screen. Each tab is a scriptable web view inside a refresh layout placed
 * below the URL bar, and the drawer, bottom bar, floating button and URL field are all wired to
 * whichever tab is current. The static fields webViewManager and currentTab are the shared state:
 * nearly every handler acts on webViewManager.getTab(currentTab), and the tab-switch listener
 * installed into TaskActivity.listener is the one place that hides the other tabs and updates
 * currentTab. onCreate must run first, because it builds the views and the listener and only then
 * creates the first tab and passes the launch intent to handleIntent. Later intents arrive through
 * onNewIntent, and the lifecycle methods pause or resume every tab unless background running is
 * enabled.
 */
package com.k99k5.k9browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.k99k5.k9browser.account.CloudSync;
import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.BitmapCodec;
import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.util.LongClickToast;
import com.k99k5.k9browser.util.PreferenceStore;
import com.k99k5.k9browser.util.UpdateChecker;
import com.k99k5.k9browser.ui.RefreshableLayout;
import com.k99k5.k9browser.ui.SwipeDismissListener;
import com.k99k5.k9browser.webview.HistoryManager;
import com.k99k5.k9browser.webview.Plugin;
import com.k99k5.k9browser.webview.TabManager;
import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;
import com.k99k5.k9browser.webview.userscript.UserScriptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The navigation-view callback only returns true. Each drawer entry gets its own click listener in
 * onCreate instead.
 */
public class BrowserActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built during field initialisation, before onCreate runs. It is read throughout for the
     * theme, the UI modes, the homepage, search URLs and the tab-switch style.
     */
    public PreferenceStore settings = new PreferenceStore(this);
    /**
     * Flipped by the drawer's incognito button. Each flip also clears every cookie through the tab
     * manager.
     */
    static public boolean incognitoMode = false;
    /**
     * Static and created lazily by the first createTab call. TaskActivity.start receives this same
     * instance, so both screens see one tab list.
     */
    static public TabManager webViewManager = null;
    /**
     * Index of the visible tab, which is also the integer tag of that tab's web view.
     * onTaskSelected sets it, and so does the first createTab call at the end of onCreate.
     */
    static public int currentTab = 0;
    /**
     * Assigned in onCreate. Its login state and user name drive the drawer's user label and the
     * login dialog.
     */
    static public CloudSync userAccount = null;
    /**
     * Points at this activity once onCreate has started.
     */
    static public Context appContext = null;
    /**
     * Created in onCreate for this activity instance.
     */
    public HistoryManager historyManager = null;
    /**
     * ARGB colour read from the "ThemecColor" key, with that spelling, defaulting to an opaque
     * colour. It feeds the drawer header background, the navigation bar colour and
     * applyThemeColor.
     */
    static public int themeColor = 0;

    /**
     * "center", "left" or "right". Swipe navigation on the floating button only acts in "center".
     */
    public String fabMode = "";
    /**
     * "dl" shows the bottom bar and hides the floating button. Any other value does the reverse.
     */
    public String uiMode = "";
    /**
     * "left" or "right". It decides which edge the drawer uses, both for opening it and for every
     * close call.
     */
    public String drawerMode = "";

    /**
     * Kept as a field so that closing a tab from the drawer list can call onDrawerOpened again and
     * rebuild that list.
     */
    private ActionBarDrawerToggle drawerToggle = null;

    /**
     * Opens a tab through the manager and loads the URL into it. The web view goes inside a
     * RefreshableLayout, which is added below the URL field in Browser_content. The method returns
     * the index from openTab but does not change currentTab or hide the other tabs; callers do
     * that. The first call also creates the manager.
     */
    public int createTab(String url) {
        if (webViewManager == null) {
            webViewManager = new TabManager(this);
        }
        // The callback updates the shared URL bar and title only for the tab that is visible. A
        // tab loading in the background therefore never overwrites what the user sees.
        final int index = webViewManager.openTab(new ScriptableWebView.WebViewCallback() {
            @Override
            public void onUrlChanged(int window, WebView view) {
                // Returns before super as well, so a hidden tab's URL changes reach neither the
                // bar nor the base callback.
                if (webViewManager.getTab(window).getVisibility() != View.VISIBLE) return;
                super.onUrlChanged(window, view);
                ((TextView) findViewById(R.id.URL)).setText(webViewManager.getTab(window).getUrl());
            }

            @Override
            public void onTitleChanged(int window, String title) {
                // Same visibility guard as onUrlChanged. A hidden tab's title never replaces the
                // shown one.
                if (webViewManager.getTab(window).getVisibility() != View.VISIBLE) return;
                super.onTitleChanged(window, title);
                ((TextView) findViewById(R.id.webview_title)).setText(title);
                ((TextView) findViewById(R.id.webview_title)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(int window, int progress) {
                // Progress from hidden tabs is dropped here before the compact-layout check.
                if (webViewManager.getTab(window).getVisibility() != View.VISIBLE) return;
                super.onProgressChanged(window, progress);
                // While the wrapper is refreshing and progress lies between 11 and 99, the title
                // is hidden and the URL text grows to 18sp. For example, progress 50 gives the
                // compact layout, while 100 or 8 leaves the views alone. onRefreshingChanged
                // undoes this.
                if (((RefreshableLayout) webViewManager.getTab(window).getParent()).isRefreshing() &&
                        progress != 100 && progress > 10) {
                    ((TextView) findViewById(R.id.webview_title)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.URL)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }

            @Override
            public void onRefreshingChanged(int window, boolean refreshing) {
                if (webViewManager.getTab(window).getVisibility() != View.VISIBLE) return;
                super.onRefreshingChanged(window, refreshing);
                // When refreshing stops, the title comes back and the URL text returns to 15sp,
                // matching the unfocused URL-bar style.
                if (!refreshing) {
                    ((TextView) findViewById(R.id.webview_title)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.URL)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
        });
        final ScriptableWebView w = webViewManager.getTab(index);
        // Loading starts before the view is attached to the layout.
        w.loadUrl(url);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.Browser_content);
        final RefreshableLayout refreshLayout = new RefreshableLayout(this);
        // Pull-to-refresh is turned off. The layout's isRefreshing state still serves as the
        // loading flag that the refresh button, the floating menu and the URL bar read.
        refreshLayout.setEnableSwipeRefresh(false);
        refreshLayout.addView(w, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT
                )
        );
        // Only reachable if swipe refresh is enabled again. It reloads the page and clears the
        // spinner at once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page in the tab.
                w.refresh();
                // The spinner is cleared immediately rather than after loading finishes.
                refreshLayout.setRefreshing(false);
            }
        });

        // The wrapper is laid out with the BELOW rule against the URL field, so every tab sits
        // under the bar.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        params.addRule(RelativeLayout.BELOW, R.id.URL);
        layout.addView(refreshLayout, params);

        // Exposes a Plugin to page scripts as the global "plugin". onActivityResult relies on this
        // name when it calls plugin.dispatchActivityResultListener.
        w.addJavascriptInterface(new Plugin(this, w), "plugin");
        ((View) w.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch on the wrapper is passed to the web view's own handler. Returning
                // false lets normal touch handling and scrolling go on.
                w.handleTouch(motionEvent);
                return false;
            }
        });

        // The index returned here is the value later stored in currentTab and compared with view
        // tags.
        return index;
    }

    /**
     * Works out a URL from the intent and opens it in the current tab. The sources are checked in
     * order: the history action, the "OPEN" extra, the data string, then a search query. It then
     * may move the app to the background and post a notification. The current tab must already
     * exist, since it is used without a null check.
     */
    public void handleIntent(Intent intent) {
        // Intents with no action, such as a plain relaunch, are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Skips a different Intent object that carries the same data string as getIntent(). The
        // very same object passes, as when onCreate hands in its launch intent. onNewIntent calls
        // this before setIntent, so the comparison is with the previous intent.
        if (intent.getDataString() != null &&
                getIntent() != null &&
                intent.getDataString().equals(getIntent().getDataString()) &&
                intent != getIntent()) {
            return;
        }
        final PreferenceStore prefs = new PreferenceStore(this);
        String extraUrl;
        // The history action is rewritten to ACTION_VIEW so the switch below opens it. It gets
        // BackGround=false, so the notification block is skipped; the extra is now present, so the
        // load is still posted instead of run at once.
        if ("view.history".equals(intent.getAction())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("BackGround", false);
            // The local history page, the same file the drawer's history entry loads.
            extraUrl = "file://" + new File(getFilesDir(), "history.html").toString();
        } else if (intent.hasExtra("OPEN")) {
            extraUrl = intent.getStringExtra("OPEN");
        } else if (intent.getDataString() != null) {
            extraUrl = intent.getDataString();
        } else if (intent.hasExtra(SearchManager.QUERY)) {
            extraUrl = intent.getStringExtra(SearchManager.QUERY);
        } else {
            extraUrl = null;
        }
        // Nothing can be opened, so the current tab is left as it is.
        if (extraUrl == null) return;
        // Starts as a no-op so that actions other than view or search run nothing without needing
        // a null check.
        Runnable task = new Runnable() {
            @Override
            public void run() {
            }
        };
        // Chooses what to do with the URL: ACTION_VIEW opens it directly, the two search actions
        // run it through the search URL builder.
        switch (intent.getAction()) {
            case Intent.ACTION_VIEW:
                Log.e("extraUrl", extraUrl);
                final String viewUrl = extraUrl;
                task = new Runnable() {
                    @Override
                    public void run() {
                        // Opens through the tab's callback openUrl rather than loadUrl, so the
                        // same handling as in-page navigation applies.
                        webViewManager.getTab(currentTab).getCallback().openUrl(viewUrl);
                    }
                };

                break;
            case Intent.ACTION_SEARCH:
            case Intent.ACTION_WEB_SEARCH:
                final String query = extraUrl;
                task = new Runnable() {
                    @Override
                    public void run() {
                        // The query is turned into a full search URL by prefs.toSearchUrl before
                        // it is opened.
                        webViewManager.getTab(currentTab).getCallback().openUrl(prefs.toSearchUrl(query));
                    }
                };
                break;
        }
        // If the BackGround extra is present at all, even as false, the current load stops and the
        // task goes onto the web view's message queue. Otherwise the task runs at once.
        if (intent.hasExtra("BackGround")) {
            webViewManager.getTab(currentTab).stopLoading();
            webViewManager.getTab(currentTab).post(task);
        } else {
            task.run();
        }

        // The notification path needs the backgroundLoad preference (default true) and a
        // BackGround extra that is absent or true. getBooleanExtra falls back to true, so ordinary
        // external intents qualify.
        if (prefs.getBoolean("backgroundLoad", true) &&
                intent.getBooleanExtra("BackGround", true)) {

            switch (intent.getAction()) {
                case Intent.ACTION_SEARCH:
                case Intent.ACTION_WEB_SEARCH:
                case Intent.ACTION_VIEW:
                    final String notifyText = extraUrl;
                    // Runs 1 ms later on the main looper. If the window does not have focus by
                    // then, the task moves to the back and a notification showing the URL or query
                    // is posted.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getWindow().getDecorView().hasWindowFocus()) {
                                moveTaskToBack(true);
                                Intent viewintent = new Intent();
                                viewintent.setClass(BrowserActivity.this, BrowserActivity.class);
                                // Tapping the notification starts this activity class again. The
                                // request code is 1 and the pending intent can be used only once.
                                PendingIntent pendingIntent = PendingIntent.getActivity(BrowserActivity.this, 1
                                        , viewintent
                                        , PendingIntent.FLAG_ONE_SHOT);
                                Notification notify = new NotificationCompat.Builder(BrowserActivity.this)
                                        .setContentIntent(pendingIntent)
                                        .setContentTitle(getString(R.string.background_run_title))
                                        .setContentText(notifyText)
                                        .setTicker(getString(R.string.app_name) + ":" + notifyText)
                                        .setDefaults(Notification.DEFAULT_VIBRATE)
                                        .setPriority(Notification.PRIORITY_DEFAULT)
                                        .setAutoCancel(true)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .build();
                                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                // Notification id 0 is reused, so each background open replaces
                                // the previous notification.
                                manager.notify(0, notify);
                            }
                        }
                    }, 1);
            }
        }
    }

    /**
     * "right" closes the right drawer. Every other value closes the start drawer, which matches
     * the gravity onCreate gives the drawer.
     */
    public void closeDrawerForMode(DrawerLayout drawerLayout) {
        if (drawerMode.equals("right")) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * After the application's context holder is released and the activity finishes, a background
     * thread waits 800 ms and then calls System.exit(0). That ends the whole process, including
     * the static tab manager.
     */
    @Override
    public void finish() {
        ((K9Application) getApplication()).contextHolder.release();
        super.finish();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        }.start();
    }

    /**
     * Passes a result back to page scripts through the plugin object. The text comes from the
     * "data" extra, or is empty. Backslashes are escaped first, then single quotes, newlines and
     * carriage returns, so the text stays one single-quoted JavaScript literal. For example, it's
     * becomes 'it\'s'.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        String result = "";
        if (data != null && data.hasExtra("data")) {
            result = data.getStringExtra("data");
        }
        Log.e("result", requestCode + "|" + result);
        // Sent to the current tab only, with the request code and the result code.
        webViewManager.getTab(currentTab).evaluateJavascript(
                "plugin.dispatchActivityResultListener(" + requestCode + "," + resultCode + ",'" + result.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r") + "');"
                , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });
    }

    /**
     * Back handling, in order: an open drawer on the configured side closes; otherwise the tab
     * steps back in its history; otherwise the tab closes. If no tabs remain the activity
     * finishes; otherwise the first remaining tab is selected.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerMode.equals("left") && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
        if (drawerMode.equals("right") && drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else if (webViewManager.getTab(currentTab).canGoBack2()) {
            webViewManager.getTab(currentTab).goBack();
        } else if (!webViewManager.getTab(currentTab).canGoBack2()) {
            // Closing the last tab leaves an empty list, which the size check below turns into
            // finish().
            webViewManager.closeTab(currentTab);
            if (webViewManager.getTabs().size() == 0) {
                finish();
            } else {
                // Tags hold each tab's integer index, the same value onTaskSelected expects.
                int next = (int) webViewManager.getTabs().get(0).getTag();
                TaskActivity.listener.onTaskSelected(next);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any other setup.
        appContext = this;
        File log = new File("/sdcard/_k9.log");
        if (log.exists()) {
            startActivity(new Intent().setClass(this, BrowserActivity.class));
            finish();
            return;
        }

        // Created before setContentView because the drawer code below reads it.
        userAccount = new CloudSync(this);
        historyManager = new HistoryManager(this);

        // Mode fields are loaded before any views are wired, because the listeners below read
        // them.
        themeColor = settings.getInt("ThemecColor", 0xff3F51B5);
        fabMode = settings.getString("FabMode", "center");
        uiMode = settings.getString("UiMode", "dl");

        // Must come before any findViewById call.
        setContentView(R.layout.activity_browser);

        // Outside the two KitKat API levels (19 and 20), translucency is always turned on. On
        // KitKat it only happens when the "translucent" preference is set.
        if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH)) {
            ActivityStyler.setTranslucent(this, true);
        } else if (settings.getBoolean("translucent", false)) {
            findViewById(R.id.drawer_layout).setFitsSystemWindows(false);
            findViewById(R.id.coordinatorLayout).setFitsSystemWindows(false);
            findViewById(R.id.toolbar).setFitsSystemWindows(true);

            final Toolbar t = ((Toolbar) findViewById(R.id.toolbar));
            // The toolbar grows by a 25dp status-bar allowance and is padded by the same amount at
            // the top. For example, 56dp plus 25dp gives an 81dp bar whose content starts 25dp
            // down.
            t.getLayoutParams().height = ActivityStyler.dpToPx(this, 56) + ActivityStyler.dpToPx(this, 25);
            t.setPadding(t.getPaddingLeft()
                    , ActivityStyler.dpToPx(this, 25)
                    , t.getPaddingRight()
                    , t.getPaddingBottom());

            // Pan mode keeps the focused field visible when the keyboard opens over the
            // translucent layout.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ActivityStyler.setTranslucent(this, true);
        }

        // The single tab-switch path. Drawer rows, the popup list, floating-menu items, the
        // swipe-up gesture, the back key and TaskActivity all call it. An index of -1 opens a new
        // tab on the homepage; any other index shows that tab and refreshes the URL bar and title.
        TaskActivity.listener = new TaskActivity.OnTaskSelectedListener() {
            @Override
            public void onTaskSelected(final int index) {
                // Every tab and its wrapper are hidden first, so afterwards only the created or
                // chosen tab is visible.
                for (ScriptableWebView w : webViewManager.getTabs()) {
                    ((View) w.getParent()).setVisibility(View.INVISIBLE);
                    w.setVisibility(View.INVISIBLE);
                }

                //createTab
                if (index == -1) {
                    // A new tab's index becomes current right away, and the URL field shows the
                    // homepage before the page reports its own URL.
                    currentTab = createTab(settings.getHomepage());
                    ((TextView) findViewById(R.id.URL)).setText(settings.getHomepage());
                } else {
                    // switchTab
                    currentTab = index;
                    ((View) webViewManager.getTab(index).getParent()).setVisibility(View.VISIBLE);
                    webViewManager.getTab(index).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.URL)).setText(webViewManager.getTab(index).getUrl());
                    ((TextView) findViewById(R.id.webview_title)).setText(webViewManager.getTab(index).getTitle());
                    ((TextView) findViewById(R.id.webview_title)).setVisibility(View.VISIBLE);
                    // After 200 ms, when the tab is visible and passes the callback's guard, a
                    // progress of 100 is sent to the tab's callback. At 100 the compact-layout
                    // branch is skipped.
                    webViewManager.getTab(index).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webViewManager.getTab(index).getCallback().onProgressChanged(index, 100);
                        }
                    }, 200);
                }

            }
        };

        /*--------------------------Navigation Start-----------------------------*/
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar title is blanked; the URL field and title view take its place.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Read here, before the listeners that call closeDrawerForMode are created.
        drawerMode = settings.getString("DrawerMode", "left");


        // Shares the current tab's title and URL on two lines, then closes the drawer.
        findViewById(R.id.nav_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStyler.shareText(BrowserActivity.this,
                        webViewManager.getTab(currentTab).getTitle() + "\n" +
                                webViewManager.getTab(currentTab).getUrl().toString());
                closeDrawerForMode(drawerLayout);
            }
        });
        findViewById(R.id.nav_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent().setClass(BrowserActivity.this, SettingsActivity.class));
                closeDrawerForMode(drawerLayout);
            }
        });
        // Exit goes through the overridden finish, which also ends the process.
        findViewById(R.id.nav_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.nav_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent().setClass(BrowserActivity.this, BookMarkActivity.class));
                closeDrawerForMode(drawerLayout);
            }
        });
        findViewById(R.id.nav_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the local history file into the current tab, not a new one.
                webViewManager.getTab(currentTab).loadUrl("file://" + new File(getFilesDir(), "history.html").toString());
                closeDrawerForMode(drawerLayout);
            }
        });
        findViewById(R.id.nav_mode_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // URL and title are read on the main thread before the worker thread starts,
                // because the worker must not touch the web view.
                final ScriptableWebView w = webViewManager.getTab(currentTab);
                final String url = w.getUrl();
                final String title = w.getTitle();
                // This dialog is cancelled by the last post at the end of the worker, whether it
                // succeeded or failed.
                final ProgressDialog p = ProgressDialog.show(BrowserActivity.this, "", "Loading...");

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The reader endpoint comes from the "reader_api" preference, with the
                            // page URL appended as is. The tab's cookies for that URL are sent as
                            // a header.
                            HttpGet httpGet = new HttpGet(settings.getString("reader_api", "http://api.url2io.com/article?token=YOUR_URL2IO_TOKEN&fields=next,text&url=") + url);
                            HttpClient httpClient = new DefaultHttpClient();
                            httpGet.setHeader("Cookie", webViewManager.cookieManager.getCookie(url));
                            String result = FileUtil.readStream(httpClient.execute(httpGet).getEntity().getContent());
                            Gson gson = new Gson();
                            final String art;
                            // The response is JSON mapped onto ArticleBean by field name. Only
                            // text and next are used.
                            ArticleBean article = gson.fromJson(result, new TypeToken<ArticleBean>() {
                            }.getType());
                            // The article is plain text: its markup characters are shown as text.
                            if (article.text != null && article.next != null) {
                                // Text and any link target are HTML-encoded, so markup in them
                                // shows as text. The "next" link follows two line breaks. Without
                                // text, the platform's bad-URL message is used as the article
                                // instead.
                                art = TextUtils.htmlEncode(article.text) + "\n \n<a href=\"" + TextUtils.htmlEncode(article.next) + "\">" + getString(R.string.next) + "</a>";
                            } else if (article.text != null) {
                                art = TextUtils.htmlEncode(article.text);
                            } else {
                                art = getString(android.R.string.httpErrorBadUrl);
                            }
                            w.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("content", art);
                                }
                            });
                            // The bundled content.html template has its $title, $content and
                            // $domain markers replaced. quoteReplacement stops a "$" or "\" inside
                            // the title or article from being read as a regex group reference.
                            // Newlines in the article become <br>.
                            result = FileUtil.readStream(getAssets().open("content.html"));
                            result = result.replaceAll("\\$title", Matcher.quoteReplacement(TextUtils.htmlEncode(title)))
                                    .replaceAll("\\$content",
                                            Matcher.quoteReplacement(
                                                    art.replaceAll("\\n", "<br>").replaceAll("\n", "<br>")))
                                    .replaceAll("\\$domain", ActivityStyler.getDomain(url));

                            final String page = result;

                            // Back on the main thread the page stops loading and document.write
                            // replaces it with the built page, escaped the same way as in
                            // onActivityResult.
                            w.post(new Runnable() {
                                @Override
                                public void run() {
                                    w.stopLoading();
                                    w.evaluateJavascript("document.write('" + page.replace("\\", "\\\\").replace("'", "\\'")
                                            .replace("\n", "\\n").replace("\r", "\\r") + "');document.close();", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {

                                        }
                                    });
                                }
                            });
                        } catch (Exception ex) {
                            // Any failure, whether network, JSON or a null parse result, shows a
                            // Snackbar with the bad-URL message on the tab.
                            ex.printStackTrace();
                            w.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(w, android.R.string.httpErrorBadUrl, Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Posted after both branches, so the progress dialog always closes.
                        w.post(new Runnable() {
                            @Override
                            public void run() {
                                p.cancel();
                            }
                        });
                    }
                });
                t.start();
                closeDrawerForMode(drawerLayout);
            }

            // Gson fills these fields from the JSON keys of the same names. Keys missing from the
            // response leave the field null, which the branches above check.
            class ArticleBean {
                public String url;
                public String text;
                public String date;
                public String next;
            }
        });

        // Each time the drawer opens, it rebuilds the tab list in browser_task when tab_switch is
        // "drawer", then refreshes the user label and version text. Other tab_switch values leave
        // the list empty.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                final LinearLayout browser_task = (LinearLayout) findViewById(R.id.browser_task);

                // Clearing first stops repeated openings from stacking duplicate rows.
                if (browser_task.getChildCount() > 0) {
                    browser_task.removeAllViews();
                }
                switch (settings.getString("tab_switch", "list")) {
                    case "drawer":
                        for (final ScriptableWebView w : webViewManager.getTabs()) {
                            final View item = BrowserActivity.this.getLayoutInflater().inflate(R.layout.nav_task_item, null);
                            // Swiping a row away closes that tab. canDismiss always allows it.
                            final SwipeDismissListener swipeDismissListener = new SwipeDismissListener(item, new Object(),
                                    new SwipeDismissListener.SwipeCallback() {
                                        @Override
                                        public boolean canDismiss(Object token) {
                                            return true;
                                        }

                                        @Override
                                        public void onDismiss(View view, Object token) {
                                            // After a close, the last remaining tab is selected
                                            // and onDrawerOpened runs again to rebuild the rows.
                                            // If no tab is left, a homepage tab opens and the
                                            // drawer closes.
                                            webViewManager.closeTab((int) w.getTag());
                                            if (webViewManager.getTabs().size() > 0) {
                                                int next = (int) webViewManager.getTabs().get(webViewManager.getTabs().size() - 1).getTag();
                                                TaskActivity.listener.onTaskSelected(next);
                                                drawerToggle.onDrawerOpened(drawerLayout);
                                            } else {
                                                TaskActivity.listener.onTaskSelected(-1);
                                                closeDrawerForMode(drawerLayout);
                                            }
                                        }
                                    });
                            // The current tab's row is shaded. A clicked row gets a darker shade
                            // after all rows are reset to white.
                            if (((int) w.getTag()) == currentTab) {
                                item.setBackgroundColor(0xffCDCBC9);
                            }
                            final Button task = (Button) item.findViewById(R.id.item_task);
                            task.setText(w.getTitle());
                            task.setOnTouchListener(swipeDismissListener);
                            task.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Switches through the shared listener, then updates the row
                                    // shading and closes the drawer.
                                    TaskActivity.listener.onTaskSelected((int) w.getTag());
                                    for (int i = 0; i < browser_task.getChildCount(); i++) {
                                        browser_task.getChildAt(i).setBackgroundColor(Color.WHITE);
                                    }
                                    item.setBackgroundColor(0xffBDBBB9);
                                    DrawerLayout d = (DrawerLayout) findViewById(R.id.drawer_layout);
                                    closeDrawerForMode(d);
                                }
                            });
                            // The close button behaves like a swipe dismiss.
                            item.findViewById(R.id.item_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    webViewManager.closeTab((int) w.getTag());
                                    if (webViewManager.getTabs().size() > 0) {
                                        int next = (int) webViewManager.getTabs().get(webViewManager.getTabs().size() - 1).getTag();
                                        TaskActivity.listener.onTaskSelected(next);
                                        drawerToggle.onDrawerOpened(drawerLayout);
                                    } else {
                                        TaskActivity.listener.onTaskSelected(-1);
                                        closeDrawerForMode(drawerLayout);
                                    }
                                }
                            });
                            browser_task.addView(item, LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        }

                        // A trailing "new tab" row with its close button hidden. Centered text
                        // needs API 17, which is where setTextAlignment first exists.
                        View item = BrowserActivity.this.getLayoutInflater().inflate(R.layout.nav_task_item, null);
                        ((Button) item.findViewById(R.id.item_task)).setText(getString(R.string.new_tab) + "    ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            item.findViewById(R.id.item_task).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        item.findViewById(R.id.item_task).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TaskActivity.listener.onTaskSelected(-1);
                                closeDrawerForMode(drawerLayout);
                            }
                        });
                        item.findViewById(R.id.item_close).setVisibility(View.GONE);
                        browser_task.addView(item, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        break;
                    default:
                        break;
                }
                // Shows the account name when logged in, otherwise the login prompt.
                if (userAccount.isLoggedIn()) {
                    ((TextView) findViewById(R.id.username)).setText(userAccount.userName);
                } else {
                    ((TextView) findViewById(R.id.username)).setText(R.string.click_login);
                }

                ((TextView) findViewById(R.id.k9Verison)).setText(getString(R.string.app_name) + " 1.5.6");
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        drawerToggle.syncState();

        // Night mode switches the overlay view between transparent and 0xaa000000, a partly opaque
        // black. The current state is read back from the overlay's colour, so its background has
        // to be a ColorDrawable.
        findViewById(R.id.night_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = findViewById(R.id.nightmode_view);
                if (((ColorDrawable) v.getBackground()).getColor() == 0xaa000000) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    ((ImageButton) view).setImageResource(R.drawable.ic_brightness_3_blank_24dp);
                    Snackbar.make(findViewById(R.id.bottom_bar)
                            , R.string.night_mode_off, Snackbar.LENGTH_LONG
                    ).show();
                } else {
                    v.setBackgroundColor(0xaa000000);
                    ((ImageButton) view).setImageResource(R.drawable.ic_brightness_5_blank_24dp);
                    Snackbar.make(findViewById(R.id.bottom_bar)
                            , R.string.night_mode_on, Snackbar.LENGTH_LONG
                    ).show();
                }
                closeDrawerForMode(drawerLayout);
            }
        });

        findViewById(R.id.incognito_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cookies are cleared on every toggle, whether turning incognito on or off.
                incognitoMode = !incognitoMode;
                if (incognitoMode) {
                    ((ImageButton) view).setImageResource(R.drawable.ic_visibility_blank_24dp);
                    Snackbar.make(findViewById(R.id.bottom_bar)
                            , R.string.incognito_mode_on, Snackbar.LENGTH_LONG
                    ).show();
                } else {
                    ((ImageButton) view).setImageResource(R.drawable.ic_visibility_off_blank_24dp);
                    Snackbar.make(findViewById(R.id.bottom_bar)
                            , R.string.incognito_mode_off, Snackbar.LENGTH_LONG
                    ).show();
                }
                webViewManager.cookieManager.removeAllCookie();
                closeDrawerForMode(drawerLayout);
            }
        });


        // Opens a dialog prefilled with the tab's title and URL. On OK it writes "<id>_title" and
        // "<id>_url" into the "bookmark" preferences, where id is the stored id plus one, and
        // raises count by one. For example, stored id 3 and count 2 give keys 4_title and 4_url,
        // then id 4 and count 3.
        findViewById(R.id.nav_add_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences bookmarks = getSharedPreferences("bookmark", MODE_PRIVATE);
                final EditText title = new EditText(BrowserActivity.this);
                final EditText addr = new EditText(BrowserActivity.this);
                final SharedPreferences.Editor e = bookmarks.edit();

                LinearLayout l = new LinearLayout(BrowserActivity.this);

                l.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(ActivityStyler.dpToPx(BrowserActivity.this, 20),
                        ActivityStyler.dpToPx(BrowserActivity.this, 24),
                        ActivityStyler.dpToPx(BrowserActivity.this, 20),
                        ActivityStyler.dpToPx(BrowserActivity.this, 20));
                l.addView(title, params);
                params.setMargins(ActivityStyler.dpToPx(BrowserActivity.this, 20),
                        ActivityStyler.dpToPx(BrowserActivity.this, 20),
                        ActivityStyler.dpToPx(BrowserActivity.this, 20),
                        ActivityStyler.dpToPx(BrowserActivity.this, 16));
                l.addView(addr, params);


                title.setHint(R.string.title);
                addr.setHint(R.string.address);
                title.setText(webViewManager.getTab(currentTab).getTitle());
                addr.setText(webViewManager.getTab(currentTab).getUrl());
                new AlertDialog.Builder(BrowserActivity.this).setTitle(R.string.add_bookmark).setView(l)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int count = bookmarks.getInt("count", 0) + 1;
                                int id = bookmarks.getInt("id", 0) + 1;
                                e.putString(id + "_title", title.getText().toString());
                                e.putString(id + "_url", addr.getText().toString());
                                e.putInt("count", count);
                                e.putInt("id", id);
                                // commit writes synchronously on the main thread. Both keys and
                                // both counters are saved in one edit.
                                e.commit();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                closeDrawerForMode(drawerLayout);
            }
        });


        // Gathers the src of video elements, then of audio elements, in two scripts. Each
        // element's own src is used, or else the src of its nested source elements. Each script
        // returns the sources joined by a run of seven pipe characters. Both callbacks add rows to
        // the shared data list.
        findViewById(R.id.nav_ziyuanxiutan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListView listView = new ListView(BrowserActivity.this);
                SimpleAdapter adapter;
                final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                final ProgressDialog p = new ProgressDialog(BrowserActivity.this);
                p.setMessage(getString(R.string.ziyuanxiutanzhong));
                p.show();
                webViewManager.getTab(currentTab).evaluateJavascript(
                        "var d=document.getElementsByTagName(\"video\");var r=\"\";for(var i=0;i<d.length;i++){if(d[i].src!=\"\"){r+=d[i].src+\"|||||||\";}else{var sc=d[i].getElementsByTagName(\"source\");for(var j=0;j<sc.length;j++){if(sc[j].src!=\"\"){r+=sc[j].src+\"|||||||\";}}}}r;"
                        , new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String sources) {
                                // The script result arrives JSON-encoded, wrapped in double
                                // quotes, so quotes are stripped from each piece. The empty piece
                                // after the final separator is dropped. For example,
                                // "a.mp4|||||||b.mp4|||||||" gives the rows a.mp4 and b.mp4.
                                for (String u : sources.split("\\|\\|\\|\\|\\|\\|\\|")) {
                                    u = u.replaceAll("\"", "");
                                    if (!u.equals("")) {
                                        Map<String, String> item = new HashMap<String, String>();
                                        item.put("title", u);
                                        item.put("text", getString(R.string.video));
                                        data.add(item);
                                    }
                                }
                                ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
                                // Each callback dismisses the same dialog. The first result to
                                // arrive closes it.
                                p.dismiss();
                            }
                        });
                p.show();
                webViewManager.getTab(currentTab).evaluateJavascript(
                        "var d=document.getElementsByTagName(\"audio\");var r=\"\";for(var i=0;i<d.length;i++){if(d[i].src!=\"\"){r+=d[i].src+\"|||||||\";}else{var sc=d[i].getElementsByTagName(\"source\");for(var j=0;j<sc.length;j++){if(sc[j].src!=\"\"){r+=sc[j].src+\"|||||||\";}}}}r;"
                        , new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String sources) {
                                for (String u : sources.split("\\|\\|\\|\\|\\|\\|\\|")) {
                                    u = u.replaceAll("\"", "");
                                    if (!u.equals("")) {
                                        Map<String, String> item = new HashMap<String, String>();
                                        item.put("title", u);
                                        item.put("text", getString(R.string.audio));
                                        data.add(item);
                                    }
                                }
                                ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
                                p.dismiss();
                            }
                        });
                // The adapter is built and attached after both scripts start. evaluateJavascript
                // callbacks arrive asynchronously on the main thread, so they only run once this
                // click handler has returned and the adapter is in place.
                adapter = new SimpleAdapter(BrowserActivity.this, data,
                        R.layout.bookmark_list_layout, new String[]{"title", "text"},
                        new int[]{R.id.list_title, R.id.list_text});
                listView.setAdapter(adapter);
                AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this).setView(listView)
                        .setTitle(getString(R.string.result))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                d.dismiss();
                            }
                        }).create();
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                        // Tapping a row opens that media URL in the current tab and also passes it
                        // to the callback's download handler. The remaining download arguments are
                        // empty strings, a fixed label and a length of 0.
                        webViewManager.getTab(currentTab).getCallback()
                                .openUrl(((TextView) v.findViewById(R.id.list_title)).getText().toString());
                        webViewManager.getTab(currentTab).getCallback()
                                .onDownloadStart(currentTab, ((TextView) v.findViewById(R.id.list_title)).getText().toString()
                                        , "", "", "未知", 0);
                    }
                });
                dialog.show();
                closeDrawerForMode(drawerLayout);
            }
        });


        // The avatar view may be absent from the layout, so its listener is attached only if the
        // view is found.
        if (findViewById(R.id.imageView) != null) {
            findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in users go to their account screen. Everyone else gets a username
                    // and password dialog.
                    if (userAccount.isLoggedIn()) {
                        startActivity(new Intent().setClass(BrowserActivity.this, UserActivity.class));
                    } else {
                        final EditText username = new EditText(BrowserActivity.this);
                        final EditText password = new EditText(BrowserActivity.this);

                        LinearLayout l = new LinearLayout(BrowserActivity.this);

                        l.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                        , LinearLayout.LayoutParams.MATCH_PARENT
                                );
                        params.setMargins(
                                ActivityStyler.dpToPx(BrowserActivity.this, 20)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 24)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 20)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 20)
                        );
                        l.addView(username, params);
                        params.setMargins(
                                ActivityStyler.dpToPx(BrowserActivity.this, 20)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 20)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 20)
                                , ActivityStyler.dpToPx(BrowserActivity.this, 16)
                        );
                        l.addView(password, params);

                        username.setHint(R.string.username);
                        password.setHint(R.string.password);

                        new AlertDialog.Builder(BrowserActivity.this)
                                .setTitle(getString(R.string.cloud_login)).setView(l)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Login runs on a worker thread. Names or passwords
                                                // shorter than 4 characters are rejected before any
                                                // login call. Every UI change is posted through the
                                                // floating button's view so it runs on the main
                                                // thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.e("登录", "开始");
                                                        if (username.getText().length() < 4) {
                                                            findViewById(R.id.fab).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Snackbar.make(
                                                                            findViewById(R.id.fab)
                                                                            , R.string.lesslength
                                                                            , Snackbar.LENGTH_LONG
                                                                    ).show();
                                                                }
                                                            });
                                                        } else if (password.getText().length() < 4) {
                                                            findViewById(R.id.fab).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Snackbar.make(
                                                                            findViewById(R.id.fab)
                                                                            , R.string.lesslength
                                                                            , Snackbar.LENGTH_LONG
                                                                    ).show();
                                                                }
                                                            });
                                                        } else if (userAccount.login(username.getText().toString()
                                                                , password.getText().toString())) {
                                                            Log.e("登录", "成功");
                                                            // On success the account screen starts, and the
                                                            // drawer label is updated on the main thread.
                                                            startActivity(new Intent().setClass(BrowserActivity.this, UserActivity.class));
                                                            findViewById(R.id.fab).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((TextView) findViewById(R.id.username)).
                                                                            setText(userAccount.userName);
                                                                }
                                                            });
                                                        } else {
                                                            Log.e("登录", "失败");
                                                            findViewById(R.id.fab).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Snackbar.make(
                                                                            findViewById(R.id.fab)
                                                                            , R.string.wrong_password
                                                                            , Snackbar.LENGTH_LONG
                                                                    ).show();

                                                                    // A failed login shows the message and closes the
                                                                    // drawer on the configured side.
                                                                    if (drawerMode.equals("right")) {
                                                                        drawerLayout.closeDrawer(Gravity.RIGHT);
                                                                    } else {
                                                                        drawerLayout.closeDrawer(Gravity.START);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).start();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                }
            });
        }


        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result clears the custom header: the default drawable is restored and
                // header.png is deleted. Otherwise the chosen image is compressed into header.png
                // and shown centered. Failures are only printed.
                ChooseFileActivity.start(BrowserActivity.this
                        , getString(R.string.select_image)
                        , "image/*"
                        , new ChooseFileActivity.UriCallback() {
                            @Override
                            public void onUriSelected(Uri result) {
                                if (result == null) {
                                    findViewById(R.id.header).setBackgroundResource(R.drawable.side_nav_bar);
                                    new File(getFilesDir(), "header.png").delete();
                                } else {
                                    try {
                                        Bitmap bmp = MediaStore.Images.Media
                                                .getBitmap(getContentResolver(), result);
                                        byte[] thumb = BitmapCodec.compress(bmp);
                                        FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "header.png"));
                                        out.write(thumb, 0, thumb.length);
                                        out.close();

                                        BitmapDrawable d = new BitmapDrawable(bmp);

                                        d.setGravity(Gravity.CENTER);
                                        d.setDither(true);

                                        findViewById(R.id.header).setBackground(d);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        });
        // At startup a saved header image is restored. Without one, the header is filled with the
        // theme colour.
        File header = new File(getFilesDir(), "header.png");
        if (header.exists()) {
            Drawable d = BitmapDrawable.createFromPath(header.toString());
            BitmapDrawable bd = new BitmapDrawable(BitmapCodec.toBitmap(d));
            bd.setGravity(Gravity.CENTER);
            bd.setDither(true);
            findViewById(R.id.header).setBackground(bd);
        } else {
            findViewById(R.id.header).setBackground(new ColorDrawable(themeColor));
        }

        // Color.rgb drops the theme colour's alpha. For example, 0x803F51B5 becomes the opaque
        // 0xFF3F51B5 for the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    Color.rgb(Color.red(themeColor)
                            , Color.green(themeColor)
                            , Color.blue(themeColor))
            );
        }

        // The drawer side is set through the layout params of the navigation view's parent. In
        // right mode the toolbar button gets its own handler that toggles the right drawer.
        DrawerLayout.LayoutParams layoutParams =
                (DrawerLayout.LayoutParams) ((View) findViewById(R.id.nav_view).getParent()).getLayoutParams();
        if (drawerMode.equals("right")) {
            layoutParams.gravity = Gravity.RIGHT;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }else{
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });
        } else {
            layoutParams.gravity = Gravity.LEFT;
        }

        final FloatingActionButton button = (FloatingActionButton) findViewById(R.id.fab);


        // Picks the button's horizontal gravity from FabMode. An unknown value keeps the layout's
        // gravity. Bottom is then added in every case.
        switch (settings.getString("FabMode", "center")) {
            case "center":
                ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.CENTER;
                break;
            case "right":
                ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.RIGHT;
                break;
            case "left":
                ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.LEFT;
                break;
        }
        ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).gravity |= Gravity.BOTTOM;

        /*--------------------------Navigation End-----------------------------*/

        /*-------------------------Bottom Nav Start----------------------------*/

        final LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        // The bottom-bar buttons act on the current tab. Each one shows its label as a toast on
        // long press.
        View backButton = bottomBar.findViewById(R.id.imageButton_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webViewManager.getTab(currentTab).goBack();
            }
        });
        LongClickToast.attachLongClickToast(backButton, getString(R.string.back));

        View nextButton = bottomBar.findViewById(R.id.imageButton_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webViewManager.getTab(currentTab).goForward();
            }
        });
        LongClickToast.attachLongClickToast(nextButton, getString(R.string.forward));

        View taskButton = bottomBar.findViewById(R.id.imageButton_task);
        // Opens the tab switcher in the style set by tab_switch: "list" shows a popup above the
        // bottom bar, "drawer" opens the drawer (which builds its list when opened), and any other
        // value starts TaskActivity. Item 5 of the floating menu calls this listener too.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (settings.getString("tab_switch", "list")) {
                    case "list":
                        // A focusable popup as wide as the screen, anchored to the bottom bar.
                        final PopupWindow popupWindow
                                = new PopupWindow(bottomBar
                                , LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT
                                , true);
                        // A new column is built for each opening, so the rows always match the
                        // current tab list.
                        final LinearLayout taskLayout = new LinearLayout(BrowserActivity.this);
                        taskLayout.setOrientation(LinearLayout.VERTICAL);
                        taskLayout.setBackgroundColor(Color.WHITE);
                        if (taskLayout.getChildCount() > 0) {
                            taskLayout.removeAllViews();
                        }
                        for (final ScriptableWebView w : webViewManager.getTabs()) {
                            final View task = getLayoutInflater().inflate(R.layout.nav_task_item, null);
                            final SwipeDismissListener swipeDismissListener
                                    = new SwipeDismissListener(task, new Object()
                                    , new SwipeDismissListener.SwipeCallback() {
                                @Override
                                public boolean canDismiss(Object token) {
                                    return true;
                                }

                                @Override
                                public void onDismiss(View view, Object token) {
                                    // Closing a tab here selects the last remaining tab, removes
                                    // its row and moves the popup up or down to fit the shorter
                                    // list. With no tabs left a homepage tab opens and the popup
                                    // closes.
                                    webViewManager.closeTab((int) w.getTag());
                                    if (webViewManager.getTabs().size() > 0) {
                                        int next = (int) webViewManager.getTabs().get(webViewManager.getTabs().size() - 1).getTag();
                                        TaskActivity.listener.onTaskSelected(next);
                                        taskLayout.removeView(task);
                                        int[] location = new int[2];
                                        bottomBar.getLocationOnScreen(location);
                                        // The top edge is placed 47dp per row above the bar,
                                        // counting the remaining tabs plus the new-tab row. For
                                        // example, 3 tabs left gives 4 × 47 = 188dp above the
                                        // bar's top.
                                        popupWindow.update(0, location[1] - ActivityStyler.dpToPx(BrowserActivity.this, 47) * (webViewManager.getTabs().size() + 1)
                                                , LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        TaskActivity.listener.onTaskSelected(-1);
                                        popupWindow.dismiss();
                                    }
                                }
                            });
                            // Same shading as the drawer rows: the current tab is marked, and a
                            // clicked row gets the darker shade.
                            if (((int) w.getTag()) == currentTab) {
                                task.setBackgroundColor(0xffCDCBC9);
                            }
                            ((Button) task.findViewById(R.id.item_task)).setText(w.getTitle());
                            task.findViewById(R.id.item_task).setOnTouchListener(swipeDismissListener);
                            task.findViewById(R.id.item_task).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Switches through the shared listener and then dismisses the
                                    // popup.
                                    TaskActivity.listener.onTaskSelected((int) w.getTag());
                                    for (int i = 0; i < taskLayout.getChildCount(); i++) {
                                        taskLayout.getChildAt(i).setBackgroundColor(Color.WHITE);
                                    }
                                    task.setBackgroundColor(0xffBDBBB9);
                                    popupWindow.dismiss();
                                }
                            });
                            task.findViewById(R.id.item_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    webViewManager.closeTab((int) w.getTag());
                                    if (webViewManager.getTabs().size() > 0) {
                                        int next = (int) webViewManager.getTabs().get(webViewManager.getTabs().size() - 1).getTag();
                                        TaskActivity.listener.onTaskSelected(next);
                                        taskLayout.removeView(task);
                                        int[] location = new int[2];
                                        bottomBar.getLocationOnScreen(location);
                                        popupWindow.update(0, location[1] - ActivityStyler.dpToPx(BrowserActivity.this, 47) * (webViewManager.getTabs().size() + 1)
                                                , LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        TaskActivity.listener.onTaskSelected(-1);
                                        popupWindow.dismiss();
                                    }
                                }
                            });
                            taskLayout.addView(task,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        // The last row opens a new homepage tab and has no close button.
                        View item = BrowserActivity.this.getLayoutInflater().inflate(R.layout.nav_task_item, null);
                        ((Button) item.findViewById(R.id.item_task)).setText(getString(R.string.new_tab) + "    ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            item.findViewById(R.id.item_task).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        item.findViewById(R.id.item_task).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TaskActivity.listener.onTaskSelected(-1);
                                popupWindow.dismiss();
                            }
                        });
                        item.findViewById(R.id.item_close).setVisibility(View.GONE);
                        taskLayout.addView(item, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // A scroll view wraps the column, so a long tab list can scroll inside the
                        // popup.
                        ScrollView s = new ScrollView(BrowserActivity.this);
                        s.addView(taskLayout);
                        popupWindow.setContentView(s);
                        popupWindow.setFocusable(true);
                        popupWindow.setTouchable(true);
                        popupWindow.setAnimationStyle(R.style.popup_anim);
                        // An empty drawable gives the popup a non-null background, which
                        // PopupWindow needs on older platform versions to close on outside touches
                        // and the back key.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        int[] location = new int[2];
                        bottomBar.getLocationOnScreen(location);
                        // Shown at x 0 and y = bar top − 47dp × (tabs + 1). For example, with 2
                        // tabs, the bar at y 1800px and a density of 3 (47dp = 141px), y = 1800 −
                        // 423 = 1377.
                        popupWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY,
                                0,
                                location[1] - ActivityStyler.dpToPx(BrowserActivity.this, 47) * (webViewManager.getTabs().size() + 1));
                        break;
                    case "drawer":
                        if (drawerMode.equals("right")) {
                            drawerLayout.openDrawer(Gravity.RIGHT);
                        } else {
                            drawerLayout.openDrawer(Gravity.LEFT);
                        }
                        break;
                    default:
                        TaskActivity.start(BrowserActivity.this, webViewManager);
                        break;
                }
            }
        };

        taskButton.setOnClickListener(listener);
        LongClickToast.attachLongClickToast(taskButton, getString(R.string.tab));

        View homeButton = bottomBar.findViewById(R.id.imageButton_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the homepage in the current tab rather than opening a new one.
                webViewManager.getTab(currentTab).loadUrl(settings.getHomepage());
            }
        });
        LongClickToast.attachLongClickToast(homeButton, getString(R.string.homepage));

        View refreshButton = bottomBar.findViewById(R.id.imageButton_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ScriptableWebView w = webViewManager.getTab(currentTab);
                // The refresh layout's state decides: while refreshing, the button stops loading;
                // otherwise it reloads.
                if (((RefreshableLayout) w.getParent()).isRefreshing()) {
                    w.stopLoading();
                }else
                    w.refresh();
            }
        });
        LongClickToast.attachLongClickToast(refreshButton, getString(R.string.refresh));

        // In "dl" mode the bottom bar shows and the floating button hides. Otherwise the bar is
        // made INVISIBLE, not GONE, so it keeps its place in the layout.
        if (settings.getString("UiMode", "dl").equals("dl")) {
            button.hide();
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            button.show();
            bottomBar.setVisibility(View.INVISIBLE);
        }

        // Builds a fresh popup menu on each tap, with item ids 0 to 5 handled by the switch below:
        // new tab, home, back, forward, stop or refresh, and tabs.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PreferenceStore prefs = new PreferenceStore(BrowserActivity.this);
                PopupMenu popupMenu = new PopupMenu(BrowserActivity.this, button);
                Menu menu = popupMenu.getMenu();
                menu.add(0, 0, 0, R.string.create).setIcon(R.drawable.ic_add_black_24dp);
                menu.add(0, 1, 0, R.string.homepage).setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                // Back and forward are enabled according to canGoBack2 and canGoForward2 at the
                // moment the menu is built.
                menu.add(0, 2, 0, R.string.back).setEnabled(webViewManager.getTab(currentTab).canGoBack2())
                        .setIcon(R.drawable.ic_arrow_back_black_24dp);
                menu.add(0, 3, 0, R.string.forward).setEnabled(webViewManager.getTab(currentTab).canGoForward2())
                        .setIcon(R.drawable.ic_arrow_forward_black_24dp);
                // Item 4 is labelled stop or refresh according to the loading state. The click
                // handler reads the label back to decide which action to run.
                if (((RefreshableLayout) webViewManager.getTab(currentTab).getParent()).isRefreshing()){
                    menu.add(0, 4, 0, R.string.stop).setIcon(R.drawable.ic_close_black_24dp);
                }else{
                    menu.add(0, 4, 0, R.string.refresh).setIcon(R.drawable.ic_refresh_black_24dp);
                }
                // The tab item is left out in drawer mode and shown for every other tab_switch
                // value.
                switch (prefs.getString("tab_switch", "list")) {
                    case "drawer":
                        break;
                    default:
                        menu.add(0, 5, 0, R.string.tab);
                        break;
                }

                // force the popup menu to show item icons
                try {
                    // Reads PopupMenu's private mPopup field by reflection to force icons on. If
                    // the field or cast fails, the error is printed and the menu shows without
                    // icons.
                    Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
                    mPopup.setAccessible(true);
                    ((MenuPopupHelper) mPopup.get(popupMenu)).setForceShowIcon(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem v) {
                        switch (v.getItemId()) {
                            case 0:
                                TaskActivity.listener.onTaskSelected(-1);
                                break;
                            case 1:
                                webViewManager.getTab(currentTab).loadUrl(prefs.getHomepage());
                                break;
                            case 2:
                                webViewManager.getTab(currentTab).goBack();
                                break;
                            case 3:
                                webViewManager.getTab(currentTab).goForward();
                                break;
                            case 4:
                                if (v.getTitle().equals(getString(R.string.stop))){
                                    webViewManager.getTab(currentTab).stopLoading();
                                }else {
                                    webViewManager.getTab(currentTab).refresh();
                                }
                                break;
                            case 5:
                                // Reuses the tab-switch listener exactly as the bottom bar's tab
                                // button does.
                                listener.onClick(button);
                                break;
                        }
                        // Returns false, so the menu does not report the click as consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        button.setLongClickable(true);
        // Registers a long-click listener that never consumes the event.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // Reads swipe gestures on the floating button. The press position is stored, and on
        // release the movement is compared with the button height, or 168px if that cannot be
        // read. A swipe right or left of more than the height, with less than the height of
        // downward movement, goes forward or back, in center mode only. A swipe up of more than
        // the height opens a new tab.
        button.setOnTouchListener(new View.OnTouchListener() {
            float mX = 0;
            float mY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mX = motionEvent.getX();
                        mY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float height = 168;
                        try {
                            height = view.getHeight();
                        } catch (Exception e) {
                        }
                        // Checks go in this order. For example, with height 168: dx 200 and dy 10
                        // go forward; dx 0 and dy −200 open a new tab; dx 200 and dy −300 still go
                        // forward, because the horizontal check comes first.
                        if (motionEvent.getY() - mY < height &&
                                motionEvent.getX() - mX > height) {
                            if (fabMode.equals("center")) {
                                webViewManager.getTab(currentTab).goForward();
                            }
                        } else if (motionEvent.getY() - mY < height &&
                                motionEvent.getX() - mX < -height) {
                            if (fabMode.equals("center")) {
                                webViewManager.getTab(currentTab).goBack();
                            }
                        } else if (motionEvent.getY() - mY < -height) {
                            TaskActivity.listener.onTaskSelected(-1);
                        }
                        break;
                }
                // Returning false leaves the click and long-click handling to the button.
                return false;
            }
        });
        /*-------------------------Bottom Nav End----------------------------*/

        /*--------------------------URL Bar Start-----------------------------*/

        final TextView titleView = (TextView) findViewById(R.id.webview_title);
        final EditText urlInput = (EditText) findViewById(R.id.URL);

        // On focus, the URL field grows to 18sp, shows the tab's full URL selected, hides the
        // title and opens the keyboard. On losing focus, the keyboard closes, the title and 15sp
        // text come back unless the tab is refreshing, and touch focus is turned off so the next
        // tap goes through the click listeners.
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                InputMethodManager m = ((InputMethodManager) BrowserActivity
                        .this.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (focused) {
                    urlInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    urlInput.setText(webViewManager.getTab(currentTab).getUrl());
                    urlInput.selectAll();
                    titleView.setVisibility(View.GONE);
                    m.showSoftInput(view, 0);
                } else {
                    m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ScriptableWebView w = webViewManager.getTab(currentTab);
                    // A missing tab stops the handler before the refresh check and before touch
                    // focus is turned off.
                    if (w == null) return;
                    // The wrapper is read as a SwipeRefreshLayout here. Its refreshing state
                    // decides whether the compact layout stays.
                    if (!((SwipeRefreshLayout) w.getParent()).isRefreshing()) {
                        titleView.setVisibility(View.VISIBLE);
                        urlInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                    view.setFocusableInTouchMode(false);
                }
            }
        });
        // Tapping the title gives focus to the URL field, whose focus handler then switches to the
        // editing layout.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlInput.setFocusableInTouchMode(true);
                urlInput.requestFocus();
            }
        });
        urlInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touch focus is turned off whenever the field loses focus, so each tap has to
                // turn it back on before asking for focus.
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        });

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the Done action, and also a hardware Enter key for devices that send a
                // key event instead.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) BrowserActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.HIDE_NOT_ALWAYS, 0);

                    if (v.getText().toString().indexOf(".") != -1) {
                        try {
                            // A number with a point, such as a version, is searched for.
                            Double.parseDouble(v.getText().toString());
                            webViewManager.getTab(currentTab).loadUrl(settings.toSearchUrl(v.getText().toString()));
                            webViewManager.getTab(currentTab).requestFocus();
                            return true;
                        } catch (Exception e) {
                        }

                        if (v.getText().toString().indexOf("://") == -1) {
                            // The field itself is rewritten, so the user sees the scheme that was
                            // added.
                            v.setText("http://" + v.getText());
                        }

                        webViewManager.getTab(currentTab).loadUrl(v.getText().toString());
                    } else {
                        webViewManager.getTab(currentTab).loadUrl(settings.toSearchUrl(v.getText().toString()));
                    }
                    // Moving focus to the web view takes it from the URL field, which runs the
                    // field's unfocused branch and restores the normal bar.
                    webViewManager.getTab(currentTab).requestFocus();
                    return true;
                }
                return false;
            }
        });
        /*--------------------------URL Bar End-----------------------------*/


        findViewById(R.id.nav_plugin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the plugin screen and closes the drawer.
                startActivity(new Intent().setClass(BrowserActivity.this, PluginActivity.class));
                closeDrawerForMode(drawerLayout);
            }
        });

        View more = findViewById(R.id.nav_more);

        // A menu item's id is its index in this list, because each item is added with
        // listPlugin.size() just before the header is appended.
        final ArrayList<UserScriptUtils.UserScriptHeader> listPlugin = new ArrayList<>();
        final PopupMenu moreMenu = new PopupMenu(this, more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.show();
            }
        });
        // Scans the plugin folder under the app's OBB directory for .js files. listFiles returns
        // null when the folder is missing, which the check below covers.
        File[] plugins = new File(getObbDir(), "plugin").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".js");
            }
        });
        if (plugins != null)
            for (File u : plugins) {
                UserScriptUtils.UserScriptHeader scriptHeader = UserScriptUtils.parseHeader(FileUtil.readFile(u));
                // Only scripts whose header match is "main" appear in the more-menu.
                if ("main".equals(scriptHeader.match)) {
                    moreMenu.getMenu().add(0, listPlugin.size(), 0, scriptHeader.name);
                    listPlugin.add(scriptHeader);
                }
            }

        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                closeDrawerForMode(drawerLayout);
                UserScriptUtils.UserScriptHeader u = listPlugin.get(item.getItemId());
                // Runs the script source in the current tab, then calls its entry function, named
                // after the namespace plus "_Main". For example, namespace foo calls foo_Main().
                webViewManager.getTab(currentTab).evaluateJavascript(u.source + "\n" + u.namespace + "_Main();"
                        , new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                return true;
            }
        });

        // Applies the orientation preference. Any value other than the three listed keeps the
        // activity's default.
        switch (settings.getString("orientation", "portrait")) {
            case "portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "landscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "user":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
        }
        ActivityStyler.applyThemeColor(this, themeColor);

        // The first tab is created after the listener and views are ready. currentTab is set
        // directly here, without going through onTaskSelected.
        currentTab = createTab(settings.getHomepage());

        // Runs after the first tab exists, because handleIntent opens its URL in
        // getTab(currentTab).
        handleIntent(getIntent());

        UpdateChecker updateChecker = new UpdateChecker(this);
        // When a newer version is reported, a dialog shows its name and URL. Accepting loads an
        // app store page for this package in the current tab, chosen by the device locale.
        updateChecker.check(new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdate(String vName, String vUrl) {
                new AlertDialog.Builder(BrowserActivity.this).setTitle(vName).setMessage(vUrl)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webViewManager.getTab(currentTab).loadUrl("http://www.coolapk.com/apk/" + getPackageName());
                                if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                                    webViewManager.getTab(currentTab).loadUrl("http://www.coolapk.com/apk/" + getPackageName());
                                } else {
                                    webViewManager.getTab(currentTab).loadUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the toolbar shows no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Every open tab's web view gets its own onDestroy.
        super.onDestroy();
        for (ScriptableWebView w : webViewManager.getTabs()) {
            w.onDestroy();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handled before setIntent, so the duplicate check in handleIntent compares against the
        // previous intent, not this one.
        handleIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.a_2.a(this);
        // Unless background_run is on, each tab's timers are paused and onHide is called. The
        // pauseTimers call on WebView applies to every web view in the process.
        if (!settings.getBoolean("background_run", false)) {
            for (ScriptableWebView w : webViewManager.getTabs()) {
                w.pauseTimers();
                w.onHide();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.a_2.b(this);
        // Mirrors onPause: with background_run off, timers resume and each tab gets onShow.
        if (!settings.getBoolean("background_run", false)) {
            for (ScriptableWebView w : webViewManager.getTabs()) {
                w.resumeTimers();
                w.onShow();
            }
        }
    }
}
