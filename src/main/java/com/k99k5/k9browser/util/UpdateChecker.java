package com.k99k5.k9browser.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update service (the "update_url" setting) for the newest version, served as JSON
 * {"versionName": "...", "url": "..."}, and reports it on the main thread when it is newer than
 * the installed one. No answer, or the same or an older version, reports nothing.
 */
public class UpdateChecker {

    public interface UpdateListener {
        void onUpdate(String versionName, String url);
    }

    static class VersionInfo {
        String versionName;
        String url;
    }

    Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void check(final UpdateListener listener) {
        final String address = new PreferenceStore(context).getString("update_url", "http://127.0.0.1:8686/update");
        // The request runs on its own thread because network calls on the main thread are refused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Gson leaves missing fields null; a missing url is passed on as null.
                    final VersionInfo info = new Gson().fromJson(FileUtil.readStream(connection.getInputStream()), VersionInfo.class);
                    String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (info != null && info.versionName != null && isNewer(info.versionName, installed)) {
                        // Posted to the main looper so the listener may touch views.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdate(info.versionName, info.url);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static boolean isNewer(String served, String installed) {
        // Splits on any run of non-digits: "v1.10-beta" gives "", "1", "10", and the empty first
        // part counts as 0.
        String[] a = served.split("\\D+");
        String[] b = installed.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A part too large for int throws, and check then reports nothing.
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            // Example: "1.10" is newer than "1.9" because 10 > 9; "2.0" against "2" is equal, so
            // not newer.
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
