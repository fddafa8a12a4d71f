/*
 * Keeps browsing history as an HTML page, history.html, in the app's files directory, built from
 * the t_history.html asset. The constructor and reset write the template with its title and
 * clear-button placeholders filled from string resources. recordVisit reads the whole page, adds
 * one entry under a header for today's date, and writes the page back. Days and the entries within
 * each day run newest first, because each insert goes at the top of its section.
 */
package com.k99k5.k9browser.webview;

import android.content.Context;
import android.text.TextUtils;

import com.k99k5.k9browser.R;
import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 歷史紀錄管理
 */
public class HistoryManager {


    Context context;
    File historyFile;

    public HistoryManager(Context context) {
        this.context = context;
        // history file storage location
        historyFile = new File(this.context.getFilesDir(), "history.html");
        // check for history file, generate new template if needed
        if (!historyFile.exists()) {
            writeTemplate();
        }
    }

    /**
     * Clears all history by replacing the page with a fresh template.
     */
    public void reset() {
        // delete the history file if it exists
        if (historyFile.exists()) {
            historyFile.delete();
        }
        // create a new template in its place
        writeTemplate();
    }

    /**
     * Skips the history page itself and the bundled homepage, so opening them adds no entries. The
     * url, title and domain are HTML-escaped before insertion, so characters such as < and & show
     * as text rather than markup.
     */
    public void recordVisit(String url, String title) {

        // don't record the history page itself or the homepage
        if (url.startsWith("file://" + new File(context.getFilesDir(), "history.html"))
                || url.startsWith("file:///android_asset/homepage.html")) {
            return;
        }

        String fileContents = "";
        // if we haven't yet initialized the history file
        if (!historyFile.exists()) {
            // load template file
            try {
                InputStream inputStream = context.getAssets().open("t_history.html");
                fileContents = FileUtil.readStream(inputStream);
                fileContents = fileContents.replace("$history-title", context.getString(R.string.history)).replace("$clear-history", context.getString(R.string.clear_history));
            } catch (Exception e) {
            }

        } else { // else load existing history
            fileContents = FileUtil.readFile(new File(context.getFilesDir(), "history.html"));
        }
        // today's date header
        String template = "<div id=\"date-accessed\" class=\"card-title\">$date</div>"
                .replace("$date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // insert item
        if (fileContents.indexOf(template) != -1) { // if header exists
            fileContents = fileContents.replace(template, template
                    + ("      <div id=\"item-container\">\n"
                    + "        <span id=\"time-accessed\">$time</span>\n"
                    + "<!--         <div class=\"website-icon\" id=\"icon\" style=\"background-image: url('$icon_url')\"></div> -->\n"
                    + "        <div id=\"title-and-domain\">\n"
                    + "          <a id=\"title\" class=\"website-title\" href=\"$url\">$title</a>\n"
                    + "          <span id=\"domain\">$domain</span>\n"
                    + "        </div>\n"
                    + "      </div>")
                    .replace("$time", new SimpleDateFormat("HH:mm").format(new Date()))
                    .replace("$url", TextUtils.htmlEncode(url))
                    .replace("$title", TextUtils.htmlEncode(title))
                    .replace("$domain", TextUtils.htmlEncode(ActivityStyler.getDomain(url))));
        } else { // if header doesn't exist

            // The first visit of a day inserts a new date header and the entry after the
            // template's "<div/>" marker. String.replace acts on every occurrence of the marker,
            // so the block appears after each one.
            fileContents = fileContents.replace("<div/>", "<div/>" + template
                    + ("      <div id=\"item-container\">\n"
                    + "        <span id=\"time-accessed\">$time</span>\n"
                    + "<!--         <div class=\"website-icon\" id=\"icon\" style=\"background-image: url('$icon_url')\"></div> -->\n"
                    + "        <div id=\"title-and-domain\">\n"
                    + "          <a id=\"title\" class=\"website-title\" href=\"$url\">$title</a>\n"
                    + "          <span id=\"domain\">$domain</span>\n"
                    + "        </div>\n"
                    + "      </div>")
                    .replace("$time", new SimpleDateFormat("HH:mm").format(new Date()))
                    .replace("$url", TextUtils.htmlEncode(url))
                    .replace("$title", TextUtils.htmlEncode(title))
                    .replace("$domain", TextUtils.htmlEncode(ActivityStyler.getDomain(url))));
        }
        // write to file
        FileUtil.writeFile(historyFile, fileContents);
    }

    /**
     * Reads the asset, fills the two placeholders from string resources and overwrites
     * history.html. On an IOException the stack trace is printed and the file is left as it was.
     */
    public void writeTemplate() {
        String template = "";
        // load template file
        try {
            InputStream inputStream = context.getAssets().open("t_history.html");
            template = FileUtil.readStream(inputStream);
            template = template.replace("$history-title", context.getString(R.string.history))
                    .replace("$clear-history", context.getString(R.string.clear_history));
            // write template to file
            FileUtil.writeFile(historyFile, template);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
