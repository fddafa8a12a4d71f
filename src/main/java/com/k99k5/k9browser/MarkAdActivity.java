/*
 * Lists the page-element ad rules stored by AdBlockManager and lets the user add or delete them.
 * The "id" rules come first, then the "classname" rules. AdRuleAdapter reloads both rule lists in
 * getCount, and getView maps a row position onto one of those lists, so any change only needs
 * notifyDataSetChanged. The floating button's menu either loads a rule page in the browser's
 * current tab and returns to BrowserActivity, or opens a dialog that stores a new classname rule.
 * A long press offers deletion, which rebuilds the rule's type and fields from the text shown in
 * the row.
 */
package com.k99k5.k9browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.ui.a.BookmarkHolder;
import com.k99k5.k9browser.webview.AdBlockManager;

import java.util.ArrayList;
import java.util.Date;

public class MarkAdActivity extends AppCompatActivity {


    /**
     * Builds one row per stored rule. The title is "[type]" plus the rule's field 1, and the
     * subtitle is its field 2.
     */
    private class AdRuleAdapter extends BaseAdapter {

        Context context;
        /**
         * The adapter's own AdBlockManager, queried on every getCount so the list follows the
         * stored rules.
         */
        AdBlockManager ruleStore;
        public AdRuleAdapter(Context context){
            this.context = context;
            ruleStore = new AdBlockManager(context);
        }

        /**
         * Filled by getCount and read by getView, so binding relies on getCount having run since
         * the rules last changed.
         */
        ArrayList<String[]> idRules,classRules;

        @Override
        public int getCount() {
            // Reloaded here because notifyDataSetChanged makes the ListView ask for the count
            // again before it binds any rows.
            idRules = ruleStore.getRules("id","");
            classRules = ruleStore.getRules("classname","");
            // Total rows are the id rules plus the classname rules; for example, 3 id rules and 2
            // classname rules give 5 rows.
            return ruleStore.getRules("id","").size()+ruleStore.getRules("classname","").size();
        }

        /**
         * Rows carry no item objects; the long-press handler reads the row holder's text instead.
         */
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
            // classindex stays -1 for id rows; for classname rows it holds the offset to subtract.
            // Example: with 3 id rules, position 4 sets classindex to 3 and shows
            // classRules.get(1).
            int classindex = -1;
            String idc = "id";
            // Positions 0 to idRules.size()-1 are id rules; any later position is a classname
            // rule.
            if(i > idRules.size()-1){
                classindex = idRules.size();
                idc = "classname";
            }
            // The bracketed type prefix is what the delete handler later searches for in the
            // title.
            final String idclass = "["+idc+"]";
            if(view == null){
                // A new row is inflated only when the ListView has no recycled view to pass in.
                view = LayoutInflater.from(context).inflate(R.layout.bookmark_list_layout, null);
                BookmarkHolder holder = new BookmarkHolder();
                holder.subtitleView = (TextView) view.findViewById(R.id.list_text);
                holder.titleView = (TextView) view.findViewById(R.id.list_title);
                holder.position = i;
                if(classindex!=-1){
                    holder.titleView.setText(idclass+classRules.get(i-classindex)[1]);
                    holder.subtitleView.setText(classRules.get(i-classindex)[2]);
                }else{
                    holder.titleView.setText(idclass+idRules.get(i)[1]);
                    holder.subtitleView.setText(idRules.get(i)[2]);
                }
                // The holder is stored as the tag so recycled rows and the long-press handler can
                // reach its text views.
                view.setTag(holder);
            }//holder 为空
            else{
                // For a recycled row, the binding is the same as above but reuses the holder's
                // views.
                BookmarkHolder holder = (BookmarkHolder) view.getTag();
                holder.position = i;
                if(classindex!=-1){
                    holder.titleView.setText(idclass+classRules.get(i-classindex)[1]);
                    holder.subtitleView.setText(classRules.get(i-classindex)[2]);
                }else{
                    holder.titleView.setText(idclass+idRules.get(i)[1]);
                    holder.subtitleView.setText(idRules.get(i)[2]);
                }
                view.setTag(holder);
            }//holder不为空
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_ad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ListView list = (ListView) findViewById(R.id.listView);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(MarkAdActivity.this, view);
                // Item ids 0 and 1 are the values the switch below dispatches on.
                menu.getMenu().add(0, 0, 0, R.string.get_ad_rule);
                menu.getMenu().add(0, 1, 0, R.string.add_ad_rule);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case 0:
                                // Opens the rule page in the current tab; the timestamp query
                                // makes each URL distinct. Then it returns to BrowserActivity,
                                // clearing activities above it, so the page is visible.
                                BrowserActivity.webViewManager.getTab(BrowserActivity.currentTab)
                                        .loadUrl("http://rules.example/mad.html?"+new Date().toString());
                                Intent intent = new Intent();
                                intent.setClass(MarkAdActivity.this, BrowserActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            case 1:
                                // The first field takes a domain and the second a mark sign; they
                                // become the new rule's two values.
                                final EditText idEditText = new EditText(MarkAdActivity.this);
                                final EditText classEditText = new EditText(MarkAdActivity.this);
                                LinearLayout ll = new LinearLayout(MarkAdActivity.this);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                // Each field gets its own params object, so each keeps its own
                                // margins.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(ActivityStyler.dpToPx(MarkAdActivity.this, 20), ActivityStyler.dpToPx(MarkAdActivity.this, 24), ActivityStyler.dpToPx(MarkAdActivity.this, 20), ActivityStyler.dpToPx(MarkAdActivity.this, 20));
                                ll.addView(idEditText, layoutParams);
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(ActivityStyler.dpToPx(MarkAdActivity.this, 20), ActivityStyler.dpToPx(MarkAdActivity.this, 20), ActivityStyler.dpToPx(MarkAdActivity.this, 20), ActivityStyler.dpToPx(MarkAdActivity.this, 16));
                                ll.addView(classEditText, layoutParams);
                                idEditText.setHint(R.string.domain);
                                classEditText.setHint(R.string.mark_ad_sign);
                                // OK stores the rule and refreshes the list; Cancel only closes
                                // the dialog.
                                new AlertDialog.Builder(MarkAdActivity.this).setTitle("添加标记拦截").setView(ll).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AdBlockManager manager = new AdBlockManager(MarkAdActivity.this);
                                        // This dialog only ever creates classname rules.
                                        String type = "classname";
                                        // Both field texts are passed as typed, including empty
                                        // strings.
                                        manager.addRule(type,idEditText.getText().toString(),classEditText.getText().toString());
                                        ((AdRuleAdapter)list.getAdapter()).notifyDataSetChanged();
                                    }
                                }).setNegativeButton(android.R.string.cancel,null).show();
                                break;
                        }
                        // Both items are handled before this point, and false is returned either
                        // way.
                        return false;
                    }
                });
                menu.show();
            }
        });
        // The casts to AdRuleAdapter in the listeners hold because this is the adapter the list is
        // given.
        list.setAdapter(new AdRuleAdapter(MarkAdActivity.this));
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View itemView, int i, long l) {
                PopupMenu menu = new PopupMenu(MarkAdActivity.this, itemView);
                // There is a single item, and its title is matched below to choose the action.
                menu.getMenu().add("删除");
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if(menuItem.getTitle().equals("删除")) {
                            AdBlockManager manager = new AdBlockManager(MarkAdActivity.this);
                            // The tag set in getView gives the text this row currently shows.
                            BookmarkHolder holder = (BookmarkHolder) itemView.getTag();
                            // the rule type prefix sits in front of the title
                            String type = holder.titleView.getText().toString().indexOf("[id]")==-1?"classname":"id";
                            // The type is bracketed again so it can be cut out of the title.
                            // "[classname]ads" yields the type "[classname]" and the value "ads";
                            // the subtitle supplies the other field.
                            type = "["+type+"]";
                            manager.removeRule(type, holder.titleView.getText().toString().replace(type, ""), holder.subtitleView.getText().toString());
                        }
                        ((AdRuleAdapter)list.getAdapter()).notifyDataSetChanged();
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                menu.show();
                // Returning true consumes the long press, so no ordinary item click follows.
                return true;
            }
        });


        // Shows the toolbar's up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;
        // The up arrow closes this screen; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

}
