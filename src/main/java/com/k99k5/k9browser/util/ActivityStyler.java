package com.k99k5.k9browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.k99k5.k9browser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Screen styling and the small platform jobs the screens share. */
public class ActivityStyler {

    /** Colours the screen's toolbar and status bar. */
    public static void applyThemeColor(Activity activity, int color) {
        View toolbar = activity.findViewById(R.id.toolbar);
        // Null on screens whose layout has no R.id.toolbar; only the status bar is coloured then.
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        // setStatusBarColor exists from API 21; older systems keep their own status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** The theme of the screens opened from the browser: the same colouring. */
    public static void applyTheme(Activity activity, int color) {
        applyThemeColor(activity, color);
    }

    public static void setTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Truncated toward zero: 16 dp at density 1.5 gives 24 px, 10 dp at 1.33 gives 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the system chooser its default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Asks the user for a runtime permission that the app does not hold yet. */
    public static void requestPermission(Context context, String permission, int requestCode) {
        // Below API 23 permissions are granted at install, and only an Activity can ask; otherwise
        // nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity
                && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Saves what the url serves at path. True when it was saved; on any failure the file at path
     * is left as it was.
     */
    public static boolean downloadFile(String url, String path) {
        File target = new File(path);
        // The body goes to path + ".part" first and is renamed only after it has fully arrived, so
        // the file at path changes only on success.
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status outside 200–299 fails before anything is written.
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return part.renameTo(target);
        } catch (Exception e) {
            // Drops a partly written ".part" file.
            part.delete();
            return false;
        }
    }

    /** The host of the url, or "" when it has none. */
    public static String getDomain(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** The name a site's files are stored under: its domain, as TabManager saves its icon. */
    public static String urlToFileName(String url) {
        return getDomain(url);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // False with no active network, and on a connected mobile network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
