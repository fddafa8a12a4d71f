/*
 * Lists the user scripts stored as .js files in a "plugin" folder and lets the user delete them.
 * The files are sorted by their numeric names, and each script's parsed header supplies a row's
 * title (name and version) and text (author and description). Tapping a row asks for confirmation,
 * deletes that file, renames the remaining scripts back to 1.js…n.js, and recreates the activity
 * to rebuild the list. The floating button loads the script page in the browser's current tab and
 * returns to BrowserActivity.
 */
package com.k99k5.k9browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.webview.userscript.UserScriptUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginActivity extends AppCompatActivity {

    // Scripts are named 1.js, 2.js and so on: a shorter name is a smaller number.
    static final Comparator<File> BY_NUMBER = Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the rule menu: load the script page with a timestamp query, then go
                // back to BrowserActivity with FLAG_ACTIVITY_CLEAR_TOP.
                BrowserActivity.webViewManager.getTab(BrowserActivity.currentTab)
                        .loadUrl("http://rules.example/index.html?"+new Date().toString());
                Intent intent = new Intent();
                intent.setClass(PluginActivity.this, BrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The scripts live in a "plugin" folder under the app's OBB directory.
        final File pluginDir = new File(getObbDir(),"plugin");
        // listFiles returns null when the folder is missing or cannot be read, a case the null
        // check below handles.
        File[] files = pluginDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".js");
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        List<Map<String,String>> data = new ArrayList<>();
        // With no folder, no adapter is set and the list stays empty.
        if (files != null) {
            // Sorting keeps row order equal to script number: "9.js" (4 characters) comes before
            // "10.js" (5 characters), and names of equal length fall back to name order.
            Arrays.sort(files, BY_NUMBER);
            for (File file : files) {

                // Each file is read in full only so its header can be parsed.
                String source = FileUtil.readFile(file);
                UserScriptUtils.UserScriptHeader scriptHeader = UserScriptUtils.parseHeader(source);
                Map<String, String> item = new HashMap<>();
                // For example, the name "Foo" and version "1.2" give the title "Foo  v1.2"; author
                // and description fill the second view on two lines.
                item.put("title", scriptHeader.name+"  v"+scriptHeader.version);
                item.put("text", scriptHeader.author + "\n" + scriptHeader.description);
                data.add(item);
            }
            // The keys "title" and "text" map to the row layout's title and text views.
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.bookmark_list_layout, new String[]{"title", "text"}, new int[]{R.id.list_title, R.id.list_text});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PluginActivity.this);
                    // Any tap asks whether to delete that row's script.
                    dialog.setTitle("是否删除").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Row i shows files[i], listed in number order.
                            files[i].delete();
                            // The folder is listed again after the delete so that only the
                            // surviving scripts are renumbered.
                            File[] files = pluginDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".js");
                                }
                            });
                            // Surviving scripts are renumbered from 1 in number order to
                            // restore the 1..n naming; listFiles promises no order.
                            Arrays.sort(files, BY_NUMBER);
                            // Renaming follows number order. With 1.js, 2.js and 3.js, deleting
                            // 2.js leaves 1.js unchanged and renames 3.js to 2.js.
                            int index = 1;
                            for (File file : files) {
                                file.renameTo(new File(file.getParentFile(), index + ".js"));
                                index++;
                            }
                            // Recreating reruns onCreate, which rereads the folder and rebuilds
                            // both the list and the files array that the rows index into.
                            PluginActivity.this.recreate();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }
    }
}
