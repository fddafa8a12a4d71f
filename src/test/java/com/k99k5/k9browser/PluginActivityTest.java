/*
 * Tests under Robolectric for PluginActivity, the list of user scripts kept as numbered .js files
 * in PageDriver's script folder. install writes scripts with a header block, and rows reads each
 * row as title, bar, text and semicolon. Deleting a script after confirmation removes its file and
 * renumbers the rest so the names run from 1 without gaps.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.k99k5.k9browser.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    /** Writes scripts 1.js..n.js, one per name, with a header like the ones DownloadPlugin saves. */
    private static File install(String... names) {
        // scriptDir gives each test its own folder.
        File dir = PageDriver.scriptDir();
        for (int i = 0; i < names.length; i++) {
            // Script i+1 gets version 1.i, so S1 is v1.0 and S3 is v1.2; the description is the
            // lower-cased name.
            FileUtil.writeFile(new File(dir, (i + 1) + ".js"), "// ==UserScript==\n// @name " + names[i]
                    + "\n// @version 1." + i + "\n// @author kay\n// @description " + names[i].toLowerCase()
                    + "\n// ==/UserScript==\nvoid 0;\n");
        }
        return dir;
    }

    private static String rows(PluginActivity a) {
        ListView list = a.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText()).append('|')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.list_text)).getText()).append(';');
        }
        return s.toString();
    }

    private static String header(File script) {
        // The second line of a script is its @name line.
        return FileUtil.readFile(script).split("\n")[1];
    }

    @Test
    public void listsEachScriptsNameVersionAuthorAndDescription() {
        install("Dim");
        PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
        // The title is the name, two spaces and "v" plus the version; the text is the author and
        // the description on two lines.
        assertEquals("Dim  v1.0|kay\ndim;", rows(a));
    }

    @Test
    public void aConfirmedTapDeletesThatRowsScriptAndRenumbersTheRest() {
        File dir = install("S1", "S2", "S3", "S4", "S5", "S6", "S7", "S8", "S9", "S10", "S11");
        // After the rename, S2 lives in 12.js, and the list shows S1, S3, S4 in file-number order.
        assertTrue(new File(dir, "2.js").renameTo(new File(dir, "12.js"))); // a gap in the numbering
        PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
        assertTrue(rows(a), rows(a).startsWith("S1  v1.0|kay\ns1;S3  v1.2|kay\ns3;S4  v1.3"));
        ListView list = a.findViewById(R.id.listView);

        shadowOf(list).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps all 11 files.
        assertEquals(11, dir.list().length);

        // Row 1 is now S3 (3.js); this time the deletion is confirmed.
        shadowOf(list).performItemClick(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageDriver.settle();
        assertEquals(10, dir.list().length);
        // The ten files left were 1, 4 to 11 and 12; taken in that order they become 1.js to
        // 10.js, so S2, formerly 12.js, ends as 10.js.
        String[] expected = {"S1", "S4", "S5", "S6", "S7", "S8", "S9", "S10", "S11", "S2"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("// @name " + expected[i], header(new File(dir, (i + 1) + ".js")));
        }
    }

    @Test
    public void theButtonOpensTheScriptsPageInTheCurrentTabAndReturnsToTheBrowser() {
        PageDriver.launch(new Intent(Intent.ACTION_MAIN));
        PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
        a.findViewById(R.id.fab).performClick();
        // The button loads the scripts page, with a query, into the current tab, then returns to
        // the browser with CLEAR_TOP and finishes.
        assertTrue(PageDriver.currentTab().getUrl().startsWith("http://rules.example/index.html?"));
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }
}
