/*
 * Drives SettingsActivity the way a user would and checks that the running BrowserActivity and its
 * tabs pick up the changes. openSettings launches the browser, taps the settings item, and builds
 * SettingsActivity from the intent that tap started. click finds a preference's row in the list
 * adapter by identity and clicks it, and choose then picks an item in the dialog that row opens.
 * Each test calls settings.pause() before reading the browser's state.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.k99k5.k9browser.webview.TabManager.ScriptableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both fields are set by openSettings, which every test calls first.
     */
    BrowserActivity browser;
    ActivityController<SettingsActivity> settings;

    @Test
    public void changedSettingsAreWhatTheBrowserThenReads() {
        openSettings();
        // After index 1 of tab_switch is chosen, the tabs button is expected to open the drawer on
        // the start side instead of another screen.
        choose("tab_switch", 1);
        // One click flips the JavaScript checkbox, which the assertion below expects to end up
        // off.
        click("JavascriptEnable");
        settings.pause();

        assertFalse(PageDriver.bridge(PageDriver.currentTab()).getSettings().getJavaScriptEnabled());
        browser.findViewById(R.id.imageButton_task).performClick();
        assertTrue(((DrawerLayout) browser.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void listAndTextSettingsReachEveryOpenTabAndTheScreen() {
        openSettings();
        // Opens a second tab, so the loop at the end checks more than one tab.
        TaskActivity.listener.onTaskSelected(-1);
        // Per the assertion below, index 4 of TextSizeZoom gives a text zoom of 150.
        choose("TextSizeZoom", 4);
        choose("orientation", 1);
        // The click opens the edit dialog; the text is typed into its field and the OK button
        // confirms it.
        click("user_agent");
        ((EditTextPreference) settings.get().findPreference("user_agent")).getEditText().setText("K9Test/1.0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageDriver.settle();
        settings.pause();

        // Every open tab must carry both the zoom and the user agent, not just the current one.
        for (ScriptableWebView w : BrowserActivity.webViewManager.getTabs()) {
            assertEquals(150, w.getSettings().getTextZoom());
            assertEquals("K9Test/1.0", w.getSettings().getUserAgentString());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
    }

    private void openSettings() {
        browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        browser.findViewById(R.id.nav_settings).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** Clicks the preference's row in the list, as the user does. */
    private void click(String key) {
        // Rows are matched by reference to the preference object, not by key or title.
        Preference preference = settings.get().findPreference(key);
        ListView list = settings.get().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // The view is null, and the position doubles as the row id.
                list.performItemClick(null, i, i);
                PageDriver.settle();
                return;
            }
        }
        // Reaching here means the key has no row in the list; the key becomes the failure message.
        throw new AssertionError(key);
    }

    /** Opens a list preference and picks the entry at index. */
    private void choose(String key, int index) {
        click(key);
        // Picks the item in whichever alert dialog is latest, which is the one the row just
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        PageDriver.settle();
    }
}
