package com.k99k5.k9browser;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen over the default preferences; leaving it applies them to the open tabs. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onPause() {
        // Runs each time the screen leaves the foreground, not only when it closes.
        super.onPause();
        // Null until a browser screen has set it; nothing is applied then.
        if (BrowserActivity.webViewManager != null) {
            BrowserActivity.webViewManager.applySettingsToAll();
        }
    }
}
