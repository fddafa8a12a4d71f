/*
 * Lists, adds, edits and deletes browser bookmarks kept in the private "bookmark"
 * SharedPreferences, and turns a chosen bookmark into a home-screen shortcut. Each bookmark lives
 * under the keys "<id>_title" and "<id>_url", next to a "count" of live entries and an "id"
 * counter that only grows, so deleted ids leave gaps. The adapter sizes the list from "count" and,
 * on every getView, rescans ids 1..id for surviving url keys to map a row to its id, which it
 * stores in the row's BookmarkHolder tag. The click, long-click menu and shortcut handlers all
 * read that tag, and after writing they call notifyDataSetChanged. When started with
 * ACTION_CREATE_SHORTCUT, a tap returns the shortcut as the activity result instead of opening the
 * page.
 */
package com.k99k5.k9browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.k99k5.k9browser.ui.a.BookmarkHolder;
import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.BitmapCodec;
import com.k99k5.k9browser.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class BookMarkActivity extends AppCompatActivity {

    /**
     * Shared with the dialog and menu listeners, which call notifyDataSetChanged after their
     * commits so rows are rebuilt from the preferences.
     */
    BookmarkAdapter adapter;
    SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before any listener is set, and the adapter opens the same "bookmark" file, so
        // every reader and writer here works on one store.
        preferences = this.getSharedPreferences("bookmark", MODE_PRIVATE);
        setContentView(R.layout.activity_book_mark);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_book_mark);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Add dialog: two fields stacked in a vertical layout, with margins converted from
                // dp through ActivityStyler.dpToPx.
                final EditText title = new EditText(BookMarkActivity.this);
                final EditText url = new EditText(BookMarkActivity.this);
                LinearLayout layout = new LinearLayout(BookMarkActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                layoutParams.setMargins(ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,24),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20));
                layout.addView(title,layoutParams);
                layoutParams.setMargins(ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,16));
                layout.addView(url,layoutParams);
                title.setHint(R.string.title);
                url.setHint(R.string.address);
                new AlertDialog.Builder(BookMarkActivity.this).setTitle(R.string.add_bookmark).setView(layout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // Both counters are read and bumped together: with count 2 and id
                                // 5 (ids 1, 3 and 4 deleted earlier), the new entry takes id 6 and
                                // count becomes 3, so keys "6_title" and "6_url" are written and
                                // no deleted id is reused.
                                int count = preferences.getInt("count", 0) + 1;
                                int id = preferences.getInt("id", 0) + 1;
                                editor.putString(id + "_title", title.getText().toString());
                                editor.putString(id + "_url", url.getText().toString());
                                editor.putInt("count", count);
                                editor.putInt("id", id);
                                // commit writes synchronously, so the adapter refresh on the next
                                // line already reads the new count and keys.
                                editor.commit();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new BookmarkAdapter(this);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Long-click menu with three text items; the click handler below tells them apart
                // by comparing the item title with the same strings, so the labels must stay
                // distinct.
                PopupMenu menu = new PopupMenu(BookMarkActivity.this, view);
                menu.getMenu().add(getString(R.string.edit));
                menu.getMenu().add(getString(R.string.delete));
                menu.getMenu().add(R.string.send_desktop);
                // 设置菜单项点击监听器
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.delete))) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // holder.position is the bookmark id set in getView, not the row
                            // index, so the keys addressed here are "<id>_title" and "<id>_url".
                            BookmarkHolder holder = (BookmarkHolder) view.getTag();
                            // Putting null removes the key in SharedPreferences, so getView's scan
                            // no longer finds this id; count is lowered by one in the same commit
                            // to match.
                            editor.putString(holder.position + "_title", null);
                            editor.putString(holder.position + "_url", null);
                            editor.putInt("count", preferences.getInt("count", 0) - 1);
                            editor.commit();
                        } else if (item.getTitle().equals(getString(R.string.edit))) {
                            final EditText title = new EditText(BookMarkActivity.this);
                            final EditText url = new EditText(BookMarkActivity.this);
                            final BookmarkHolder holder = (BookmarkHolder) view.getTag();
                            // The editor is taken now but committed only when the dialog is
                            // confirmed, so cancelling writes nothing; an edit keeps the
                            // bookmark's id.
                            final SharedPreferences.Editor editor = preferences.edit();
                            LinearLayout layout = new LinearLayout(BookMarkActivity.this);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                            layoutParams.setMargins(ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,24),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20));
                            layout.addView(title,layoutParams);
                            layoutParams.setMargins(ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,20),ActivityStyler.dpToPx(BookMarkActivity.this,16));
                            layout.addView(url,layoutParams);
                            title.setHint(R.string.title);
                            url.setHint(R.string.address);
                            // Fields start with the stored values, or empty if a key is missing.
                            title.setText(preferences.getString(holder.position + "_title", ""));
                            String u = preferences.getString(holder.position + "_url", "");
                            url.setText(u);
                            new AlertDialog.Builder(BookMarkActivity.this).setTitle("编辑书签").setView(layout)
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            editor.putString(holder.position + "_title", title.getText().toString());
                                            editor.putString(holder.position + "_url", url.getText().toString());
                                            editor.commit();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }).show();
                        } else if (item.getTitle().equals(getString(R.string.send_desktop))) {
                            BookmarkHolder holder = (BookmarkHolder) view.getTag();
                            String ttl = preferences.getString(holder.position + "_title", "");
                            String u = preferences.getString(holder.position + "_url", "");
                            // Legacy install-shortcut broadcast for the launcher; the extras carry
                            // the name, the icon and the intent the shortcut fires.
                            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ttl);
                            shortcutIntent.putExtra("duplicate", true);
                            // Icons are looked up in the private "icon" directory under a name
                            // derived from the URL by ActivityStyler.urlToFileName plus ".bmp".
                            File f = getDir("icon", MODE_PRIVATE);
                            if (new File(f, ActivityStyler.urlToFileName(u) + ".bmp").exists()) {
                                try {
                                    // A stored file of exactly 726 bytes, a missing file, or any
                                    // read or decode exception all fall back to the app's launcher
                                    // icon; any other file is decoded by BitmapCodec and sent as
                                    // the shortcut bitmap.
                                    if (FileUtil.readBytes(new File(f, ActivityStyler.urlToFileName(u) + ".bmp")).length == 726) {
                                        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                                    } else {
                                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapCodec.encode(FileUtil.readBytes(new File(f, ActivityStyler.urlToFileName(u) + ".bmp"))));
                                    }
                                } catch (Exception e) {
                                    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                                }
                            } else {
                                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                            }

                            // Intent the shortcut fires: it starts BrowserActivity with the
                            // bookmark URL in the "OPEN" extra and "BackGround" set to false.
                            Intent intent = new Intent();
                            intent.setClass(BrowserActivity.appContext, BrowserActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.putExtra("OPEN", u);
                            intent.putExtra("BackGround", false);
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                            sendBroadcast(shortcutIntent);
                        }
                        // Runs after every menu choice, including send to desktop, so deletes show
                        // at once; an edit shows when its dialog is confirmed.
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
                menu.show();
                return true;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL comes from the row's subtitle text, which getView fills from "<id>_url";
                // it loads in the tab BrowserActivity marks as current, and then this screen
                // closes.
                BookmarkHolder holder = (BookmarkHolder) view.getTag();
                BrowserActivity.webViewManager.getTab(BrowserActivity.currentTab).loadUrl(holder.subtitleView.getText().toString());
                BookMarkActivity.this.finish();
            }
        });
        // The theme is applied after all views exist, using BrowserActivity's static themeColor.
        ActivityStyler.applyTheme(this, BrowserActivity.themeColor);

        // Called last so that, for a create-shortcut launch, its item-click listener replaces the
        // one set just above.
        handleShortcutRequest(getIntent());
    }

    /**
     * If the intent's action is ACTION_CREATE_SHORTCUT, rewires the list so a tap builds the same
     * shortcut extras as the send-to-desktop menu item but hands them back with setResult instead
     * of broadcasting them. Any other or null intent leaves the normal listeners in place.
     */
    private void handleShortcutRequest(Intent shortcutIntent)
    {
        if (shortcutIntent != null && Intent.ACTION_CREATE_SHORTCUT.equals(shortcutIntent.getAction()))
        {
            // 创建快捷方式请求：点击书签后把快捷方式信息作为结果返回
            ListView list = (ListView) findViewById(R.id.listView);
            // This list-level long-click listener returns false, so it does not consume the event.
            list.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BookmarkHolder holder = (BookmarkHolder) view.getTag();
                    String ttl = preferences.getString(holder.position + "_title", "");
                    String u = preferences.getString(holder.position + "_url", "");
                    // Same name, duplicate flag, icon choice and launch intent as the menu's
                    // send-to-desktop branch; only the delivery differs.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ttl);
                    shortcutIntent.putExtra("duplicate", true);
                    File f = getDir("icon", MODE_PRIVATE);
                    if (new File(f, ActivityStyler.urlToFileName(u) + ".bmp").exists()) {
                        try {
                            if (FileUtil.readBytes(new File(f, ActivityStyler.urlToFileName(u) + ".bmp")).length == 726) {
                                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                            } else {
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapCodec.encode(FileUtil.readBytes(new File(f, ActivityStyler.urlToFileName(u) + ".bmp"))));
                            }
                        } catch (Exception e) {
                            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                        }
                    } else {
                        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(BrowserActivity.appContext, R.mipmap.ic_launcher);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                    }

                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.appContext, BrowserActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra("OPEN", u);
                    intent.putExtra("BackGround", false);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                    // RESULT_OK with the shortcut extras goes back to the caller that asked for a
                    // shortcut, and finish closes the picker.
                    setResult(RESULT_OK, shortcutIntent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handled before setIntent so that a second create-shortcut request reaching a running
        // instance also rewires the list; setIntent makes later getIntent calls return it.
        handleShortcutRequest(intent);
        setIntent(intent);
    }

    /**
     * Serves rows straight from the "bookmark" preferences, with no cached list between calls.
     * getCount trusts the stored "count" while getView maps a row index to an id by a fresh scan,
     * so the two must stay in step; the add and delete handlers above change count in the same
     * commit as the keys. getItem and getItemId return placeholders, and callers read the
     * BookmarkHolder tag instead.
     */
    private class BookmarkAdapter extends BaseAdapter {

        Context context;
        SharedPreferences preferences;
        /**
         * Ids that still have a url, in ascending order; rebuilt on each getView call.
         */
        ArrayList<Integer> positions = null;

        public BookmarkAdapter(Context context) {
            super();
            this.context = context;
            preferences = context.getSharedPreferences("bookmark", MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            return preferences.getInt("count", 0);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            positions = new ArrayList<>();
            // Scans every id ever allocated, from 1 to the stored "id" counter, keeping those
            // whose url key exists. The default string is only a marker: a missing key returns it
            // and the id is skipped. Example: id 5 with urls left at 2, 4 and 5 gives [2, 4, 5],
            // so row 1 shows id 4.
            for (int x = 1; x <= preferences.getInt("id", 0); x++) {
                if (!preferences.getString(x + "_url", "#*#*#*#*#*#KKK").equals("#*#*#*#*#*#KKK")) {
                    positions.add(x);
                }
            }
            // With no surviving urls the list is empty, and i is left as the row index.
            if (positions.size() > 0) {
                i = positions.get(i);
            }
            if (view == null) {
                // Inflated with a null parent; the holder caches both TextViews so recycled rows
                // skip findViewById.
                view = LayoutInflater.from(context).inflate(R.layout.bookmark_list_layout, null);
                BookmarkHolder holder = new BookmarkHolder();
                holder.subtitleView = (TextView) view.findViewById(R.id.list_text);
                holder.titleView = (TextView) view.findViewById(R.id.list_title);
                // position holds the bookmark id, which the menu, click and shortcut handlers use
                // to build preference keys.
                holder.position = i;
                holder.titleView.setText(preferences.getString(i + "_title", "a"));
                holder.subtitleView.setText(preferences.getString(i + "_url", "a"));
                view.setTag(holder);
            } else {
                // Recycled row: the holder is rebound to the new id and texts, with empty strings
                // as defaults where the new-view branch uses "a".
                BookmarkHolder holder = (BookmarkHolder) view.getTag();
                holder.position = i;
                holder.titleView.setText(preferences.getString(i + "_title", ""));
                holder.subtitleView.setText(preferences.getString(i + "_url", ""));
                view.setTag(holder);
            }

            return view;
        }
    }
}
