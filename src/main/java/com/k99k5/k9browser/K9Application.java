package com.k99k5.k9browser;

import android.app.Application;

/** The application object. Finishing the browser screen releases what holds on to it. */
public class K9Application extends Application {

    /**
     * Created with the application, so every screen reaches the same holder through it.
     */
    public final ContextHolder contextHolder = new ContextHolder();

    public static class ContextHolder {
        /** Drops the static reference to the finishing browser screen. */
        public void release() {
            BrowserActivity.appContext = null;
        }
    }
}
