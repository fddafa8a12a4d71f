/*
 * Checks that a launcher start opens exactly one tab, and that the tab shows the bundled home page
 * asset.
 */
package com.k99k5.k9browser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsTheHomePageInOneTab() {
        // The CATEGORY_LAUNCHER category makes this the intent a home screen sends.
        PageDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(1, BrowserActivity.webViewManager.getTabs().size());
        assertEquals("file:///android_asset/homepage.html", PageDriver.currentTab().getUrl());
    }
}
