/*
 * Keeps a process-wide set of blocked host names read from a hosts file in the app's files
 * directory, and answers whether a URL's host is in that set. Loading runs on a background thread,
 * which first copies the bundled asset if no file exists. The first instance starts this load, and
 * refreshHosts downloads a new file, empties the set and loads it again. Lookups can run during
 * loading, so a host reads as allowed until its line has been read.
 */
package com.k99k5.k9browser.webview;

import android.content.Context;
import android.content.res.AssetManager;

import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HostsUpdater {
    private static final Locale locale = Locale.getDefault();

    // Filled by the loader thread while pages ask isBlocked.
    private static final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<String>());

    private Context context;

    public HostsUpdater(Context context) {
        this.context = context;

        // Only starts a load while the set is empty, so instances created later share the hosts
        // already read.
        if (blockedHosts.isEmpty()) loadHostsAsync(context);
    }

    public static String normalizeHost(String url) throws URISyntaxException {
        if (url == null) {
            return "";
        }

        String host = url.toLowerCase(locale);

        int index = host.indexOf('/', 8); // -> http(s)://
        if (index != -1) {
            host = host.substring(0, index);
        }

        String uriHost = new URI(host).getHost();
        if (uriHost != null) {
            // Here that becomes "example.com". A string without a scheme has no URI host, so it is
            // returned as cut.
            host = uriHost.startsWith("www.") ? uriHost.substring(4) : uriHost;
        }

        return host;
    }

    public static boolean refreshHosts(Context context) {
        boolean updated = ActivityStyler.downloadFile(new PreferenceStore(context).getString("hosts_url", "https://hosts.example/yhosts/master/hosts"),
                (new File(context.getFilesDir(), "yhosts.txt")).toString());
        // The set is cleared and reloaded from whatever file is on disk, even if the download
        // reported failure.
        blockedHosts.clear();
        loadHostsAsync(context);
        return updated;
    }

    private static void loadHostsAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager manager = context.getAssets();
                try {

                    File defaultHosts = new File(context.getFilesDir(), "yhosts.txt");
                    // The bundled asset is copied only when no file exists yet, so a downloaded
                    // file is never overwritten here.
                    if (!defaultHosts.exists()) {
                        FileUtil.writeFile(new File(context.getFilesDir(), "yhosts.txt"), FileUtil.readStream(manager.open("hosts.txt")));
                    }

                    try (BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), "yhosts.txt"))))) {

                        String line;
                        while ((line = bf.readLine()) != null) {
                            if (line.startsWith("#")) continue;

                            if (line.indexOf(" ") != -1) {
                                line = line.replaceAll("[0-9]{0,3}\\.[0-9]{0,3}\\.[0-9]{0,3}\\.[0-9]{0,3}", "").replace(" ", "");
                            }

                            blockedHosts.add(line.toLowerCase(locale));
                        }
                    }
                } catch (IOException e) { }
            }
        }).start();
    }

    /**
     * Returns false for a URL that URI cannot parse.
     */
    public boolean isBlocked(String url) {
        String host;
        try {
            host = normalizeHost(url);
        } catch (URISyntaxException e) {
            return false;
        }
        // Only exact names match, so an entry "ads.example" does not block "sub.ads.example".
        return blockedHosts.contains(host.toLowerCase(locale));
    }
}
