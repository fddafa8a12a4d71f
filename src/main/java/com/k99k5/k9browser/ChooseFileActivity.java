/*
 * Starts the system content picker from an otherwise empty screen, then finishes once it answers.
 * The callback waits in a static field between start and onActivityResult, which hands it the
 * outcome exactly once.
 */
package com.k99k5.k9browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Lets the user pick content of a type with the system's picker, and hands its Uri, or null when
 * nothing was picked, to the caller's callback.
 */
public class ChooseFileActivity extends Activity {

    public interface UriCallback {
        void onUriSelected(Uri uri);
    }

    /**
     * Only one pick can wait at a time. A second start before the first answers replaces this
     * callback, and the first caller never hears back.
     */
    static UriCallback pending = null;

    public static void start(Activity activity, String title, String mimeType, UriCallback callback) {
        pending = callback;
        activity.startActivity(new Intent(activity, ChooseFileActivity.class)
                .putExtra("title", title).putExtra("type", mimeType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen already has its picker open, so launching it again would stack a
        // second chooser.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(type == null || type.isEmpty() ? "*/*" : type);
            startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra("title")), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UriCallback callback = pending;
        // Cleared before the call, so a callback that starts another pick keeps the new callback
        // it stores.
        pending = null;
        if (callback != null) {
            // A cancelled pick, or RESULT_OK with no data, gives the callback null.
            callback.onUriSelected(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
        finish();
    }
}
