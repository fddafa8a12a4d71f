/*
 * Robolectric tests of the account flow, driven through the browser's screens. The drawer's avatar
 * opens a login dialog or the user screen, and the user screen uploads, downloads and logs out.
 * Before each test a local server is started and the account_server setting is pointed at its
 * port; then a fresh browser is launched. Results are read as text on screen through waitFor.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.k99k5.k9browser.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    StandInServer server;
    BrowserActivity browser;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, null, "", Collections.singletonMap("alice", "secret"));
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_server", "http://127.0.0.1:" + server.getPort()).commit();
        browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rightLoginOpensUserScreenShowsNameAndLastsAcrossRestart() {
        login("alice", "secret");
        TextView name = browser.findViewById(R.id.username);
        // The name appears only after the login finishes, so up to 40 settles are allowed before
        // the assertion.
        for (int i = 0; i < 40 && !"alice".contentEquals(name.getText()); i++) {
            PageDriver.settle();
        }
        assertEquals("alice", name.getText().toString());
        // A right login also opens UserActivity straight away.
        assertEquals(UserActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // A second launch must still show the name and open the user screen, so the login has to
        // outlive the first browser.
        browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        ((DrawerLayout) browser.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        assertEquals("alice", ((TextView) browser.findViewById(R.id.username)).getText().toString());
        browser.findViewById(R.id.imageView).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesShortNameOrPasswordAndWrongPassword() {
        // Each row gives a name, a password and the name of the string resource expected on
        // screen. The first two rows expect lesslength and the last expects wrong_password.
        String[][] tries = {{"bob", "secret", "lesslength"}, {"alice", "abc", "lesslength"}, {"alice", "wrong", "wrong_password"}};
        for (String[] t : tries) {
            login(t[0], t[1]);
            // The message is looked up by resource name, so the table can hold plain strings.
            int res = browser.getResources().getIdentifier(t[2], "string", browser.getPackageName());
            waitFor(browser, browser.getString(res));
            assertFalse(BrowserActivity.userAccount.isLoggedIn());
            // No refused try may open the user screen.
            assertNull(shadowOf(browser).getNextStartedActivity());
        }
    }

    @Test
    public void uploadThenDownloadBringsPreferencesBackAndLogoutEnds() throws Exception {
        // Logging in through the account object skips the dialog, so the user screen below starts
        // logged in.
        assertTrue(BrowserActivity.userAccount.login("alice", "secret"));
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("homepage", "http://kept.example/").commit();
        // The default preferences file on disk is what this test expects upload to send and
        // download to restore. Its bytes before upload are the expected final state.
        File prefs = new File(browser.getDataDir(), "shared_prefs/" + browser.getPackageName() + "_preferences.xml");
        byte[] uploaded = FileUtil.readBytes(prefs);
        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.upload).performClick();
        waitFor(user, user.getString(R.string.sync_complete));

        // Changing the homepage after upload means the byte comparison below holds only if
        // download wrote the uploaded file back.
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("homepage", "http://changed.example/").commit();
        user.findViewById(R.id.download).performClick();
        waitFor(user, user.getString(R.string.sync_complete));
        assertArrayEquals(uploaded, FileUtil.readBytes(prefs));

        user.findViewById(R.id.logout).performClick();
        assertTrue(user.isFinishing());
        browser = PageDriver.launch(new Intent(Intent.ACTION_MAIN)).get();
        // After logout the avatar must open the login dialog instead of the user screen.
        browser.findViewById(R.id.imageView).performClick();
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void downloadOfNothingStoredAndUploadToStoppedServerReportFailure() {
        assertTrue(BrowserActivity.userAccount.login("alice", "secret"));
        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.download).performClick();
        // A download before anything was uploaded must report sync_not_found.
        waitFor(user, user.getString(R.string.sync_not_found));
        // With the server stopped, the upload cannot connect and must report sync_error.
        server.stop();
        user.findViewById(R.id.upload).performClick();
        waitFor(user, user.getString(R.string.sync_error));
    }

    /**
     * Opens the login dialog from the drawer avatar and submits it. The dialog's view holds the
     * name field first and the password field second.
     */
    private void login(String name, String password) {
        browser.findViewById(R.id.imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits up to 40 settles for the text, asserts it appeared, then settles until it is gone. A
     * later waitFor for the same text therefore sees a new message, not the old one.
     */
    private static void waitFor(Activity activity, String text) {
        for (int i = 0; i < 40 && !PageDriver.shows(activity.getWindow().getDecorView(), text); i++) {
            PageDriver.settle();
        }
        assertTrue(text, PageDriver.shows(activity.getWindow().getDecorView(), text));
        while (PageDriver.shows(activity.getWindow().getDecorView(), text)) {
            PageDriver.settle();
        }
    }
}
