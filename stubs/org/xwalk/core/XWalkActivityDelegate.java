// Stand-in for Crosswalk's org.xwalk.core.XWalkActivityDelegate (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import android.app.Activity;

/**
 * Crosswalk used this to make sure its runtime was present before the first view was set up. The
 * framework WebView is always present, so the delegate is ready as soon as activation completes and
 * there is never anything to download or cancel.
 */
public class XWalkActivityDelegate {

    private final Runnable completeCommand;
    private boolean ready;

    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        this.completeCommand = completeCommand;
    }

    /** Marks the runtime ready and runs the completion command. */
    public void onActivateCompleted() {
        ready = true;
        completeCommand.run();
    }

    /** Runs the completion command only if activation has not completed yet. */
    public void onResume() {
        if (!ready) {
            onActivateCompleted();
        }
    }
}
