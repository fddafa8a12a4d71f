package com.k99k5.k9browser.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.k99k5.k9browser.util.FileUtil;
import com.k99k5.k9browser.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The user's account on the sync service (the "account_server" setting): login, logout, and
 * upload or download of a folder's files as one zip. The login is kept in the "account"
 * preferences, so it lasts across restarts. Network calls block: callers run them on a thread.
 */
public class CloudSync {

    public String userName = null;
    String token = null;
    Context context;

    /**
     * The stored login is read once here; an instance built earlier does not see a later login.
     */
    public CloudSync(Context context) {
        this.context = context;
        SharedPreferences account = account();
        userName = account.getString("name", null);
        token = account.getString("token", null);
    }

    SharedPreferences account() {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    String server() {
        // Read on every request, so a change of the setting applies to the next call.
        return new PreferenceStore(context).getString("account_server", "http://127.0.0.1:8686");
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    /** True when the service knows the name with that password. */
    public boolean login(String name, String password) {
        try {
            HttpURLConnection connection = open("/login", "POST");
            OutputStream out = connection.getOutputStream();
            // Form-encoded body: a space in the name or password is sent as "+".
            out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            // The trimmed response body is the token that later requests carry.
            token = FileUtil.readStream(connection.getInputStream()).trim();
            userName = name;
            // commit writes synchronously, so the login is on disk before true is returned.
            account().edit().putString("name", name).putString("token", token).commit();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void logout() {
        userName = null;
        token = null;
        // Clears every key in the "account" preferences, not only name and token.
        account().edit().clear().commit();
    }

    /**
     * Sends the files of dir (and of its subfolders when recursive). With overwrite they replace
     * all that the account stores; without, they are added to it. True when the service took them.
     */
    public boolean upload(File dir, boolean recursive, boolean overwrite) {
        try {
            // The whole zip is built in memory before anything is sent.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            addFiles(out, dir, "", recursive);
            out.close();
            HttpURLConnection connection = open("/upload?token=" + token + "&replace=" + overwrite, "POST");
            OutputStream body = connection.getOutputStream();
            body.write(zip.toByteArray());
            body.close();
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    void addFiles(ZipOutputStream out, File dir, String prefix, boolean recursive) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; no entries are added then, and
        // an empty zip is sent.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    // Entry names are relative to the top folder, e.g. "sub/a.txt".
                    addFiles(out, file, prefix + file.getName() + "/", true);
                }
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                out.write(FileUtil.readBytes(file));
                out.closeEntry();
            }
        }
    }

    /**
     * Brings the account's stored files into dir: those in subfolders only when recursive, and
     * files that dir already has only with overwrite. False when the account stores nothing or
     * the service cannot be reached.
     */
    public boolean download(File dir, boolean recursive, boolean overwrite) {
        try {
            HttpURLConnection connection = open("/download?token=" + token, "GET");
            // Any status but 200, including the answer when nothing is stored, counts as failure.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            ZipInputStream in = new ZipInputStream(connection.getInputStream());
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                File file = new File(dir, name);
                if (entry.isDirectory() || name.contains("..") || (!recursive && name.contains("/"))
                        || (!overwrite && file.exists())) {
                    continue;
                }
                // Creates dir itself when needed, and for nested names such as "sub/a.xml" their
                // subfolders.
                file.getParentFile().mkdirs();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the current entry, not of the whole zip.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                FileUtil.writeBytes(file, bytes.toByteArray());
            }
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    HttpURLConnection open(String path, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        connection.setRequestMethod(method);
        // Output is enabled only for POST; getOutputStream needs it.
        connection.setDoOutput("POST".equals(method));
        // Connecting and reading may each take up to 10 seconds, so one call can block for about
        // 20.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
