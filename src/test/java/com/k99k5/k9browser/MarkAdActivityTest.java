/*
 * Tests under Robolectric for MarkAdActivity, the list of ad-blocking rules stored by
 * AdBlockManager. Rules are stored before the activity is built. rows renders each row as its
 * title, a space, its text and a semicolon, so a whole list is compared as one string. fabChoice
 * opens the floating button's popup menu and runs the item with the given id.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.k99k5.k9browser.webview.AdBlockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MarkAdActivityTest {

    private static MarkAdActivity open() {
        // setup takes the activity through create, start and resume, so its list is filled.
        return Robolectric.buildActivity(MarkAdActivity.class).setup().get();
    }

    private static String rows(MarkAdActivity a) {
        ListView list = a.findViewById(R.id.listView);
        // Without layout the ListView has no child views; populateItems creates one per adapter
        // item so rows can read them.
        shadowOf(list).populateItems();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.list_text)).getText()).append(';');
        }
        return s.toString();
    }

    private static void fabChoice(MarkAdActivity a, int id) {
        a.findViewById(R.id.fab).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        PageDriver.settle();
    }

    @Test
    public void listsIdRulesThenClassRulesAndAddsAClassRule() {
        AdBlockManager rules = new AdBlockManager(RuntimeEnvironment.getApplication());
        rules.addRule("classname", "a.example", "banner");
        rules.addRule("id", "b.example", "top-ad");
        MarkAdActivity a = open();
        // The class rule was stored first, yet the id rule is listed first.
        assertEquals("[id]b.example top-ad;[classname]a.example banner;", rows(a));

        fabChoice(a, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog's view holds two fields: the domain, then the rule's value.
        ViewGroup fields = (ViewGroup) shadowOf(d).getView();
        ((EditText) fields.getChildAt(0)).setText("c.example");
        ((EditText) fields.getChildAt(1)).setText("popup");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageDriver.settle();
        // The new class rule goes to the end, after the existing class rule.
        assertEquals("[id]b.example top-ad;[classname]a.example banner;[classname]c.example popup;", rows(a));
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesOnlyThatRule() {
        AdBlockManager rules = new AdBlockManager(RuntimeEnvironment.getApplication());
        rules.addRule("classname", "x.example", "ad");
        // Same domain and value under both types, so a delete must tell them apart by type.
        rules.addRule("id", "x.example", "ad");
        rules.addRule("classname", "y.example", "ad");
        MarkAdActivity a = open();
        // Removes from the middle, then the end, then the start of the list.
        for (String removed : new String[]{"[id]x.example", "[classname]y.example", "[classname]x.example"}) {
            ListView list = a.findViewById(R.id.listView);
            int row = shadowOf(list).findIndexOfItemContainingText(removed);
            // The first item of the row's long-press menu is the one that deletes.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
            PageDriver.settle();
            // The current rows are the failure message, so a wrong delete shows what remained.
            assertFalse(rows(a), rows(a).contains(removed));
        }
        assertEquals("", rows(a));
        // The rules are gone from storage too, not only from the list.
        assertTrue(rules.getRules("id", "").isEmpty() && rules.getRules("classname", "").isEmpty());
    }

    @Test
    public void getRulesOpensTheRulesPageInTheCurrentTabAndReturnsToTheBrowser() {
        // A browser must be running so there is a current tab for the rules page.
        PageDriver.launch(new Intent(Intent.ACTION_MAIN));
        MarkAdActivity a = open();
        fabChoice(a, 0);
        // Item 0 loads the rules page, with a query, into that tab.
        assertTrue(PageDriver.currentTab().getUrl().startsWith("http://rules.example/mad.html?"));
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The activity brings the browser forward with CLEAR_TOP and finishes itself.
        assertTrue(a.isFinishing());
    }
}
