/*
 * Account screen built on BrowserActivity.userAccount. Logout signs the account out and closes the
 * screen. Upload and download each run on a new thread with the app's SharedPreferences folder,
 * then post a completion or failure Snackbar back to the main thread. The toolbar's up arrow is
 * enabled and the theme is applied with BrowserActivity.themeColor.
 */
package com.k99k5.k9browser;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.k99k5.k9browser.util.ActivityStyler;

import java.io.File;

public class UserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is closed right after logging out.
                BrowserActivity.userAccount.logout();
                finish();
            }
        });

        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchorView) {
                // The start message appears at once; the result message is posted later from the
                // worker thread.
                Snackbar.make(anchorView,R.string.sync_start,Snackbar.LENGTH_LONG).show();
                new Thread() {
                    @Override
                    public void run() {
                        // getDir gives its folder an "app_" prefix, for example
                        // ".../app_shared_prefs". Removing that prefix yields ".../shared_prefs",
                        // the folder that holds the app's SharedPreferences files.
                        File sp = getDir("shared_prefs", MODE_PRIVATE);
                        File s = new File(sp.getPath().replace("app_", ""));
                        // The transfer runs off the main thread, and its boolean result chooses
                        // which message is shown.
                        if (BrowserActivity.userAccount.upload(s, true, true)) {
                            // Snackbars are posted through the view so they are shown on the main
                            // thread.
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(anchorView,R.string.sync_complete,Snackbar.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(anchorView,R.string.sync_error,Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchorView) {
                Snackbar.make(anchorView,R.string.sync_start,Snackbar.LENGTH_LONG).show();
                new Thread() {
                    @Override
                    public void run() {
                        File sp = getDir("shared_prefs", MODE_PRIVATE);
                        // The folder path is derived the same way as for upload.
                        File s = new File(sp.getPath().replace("app_", ""));
                        if (BrowserActivity.userAccount.download(s, true, true)) {
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(anchorView,R.string.sync_complete,Snackbar.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // A failed download is reported with the not-found message; no
                            // separate error message is used.
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(anchorView,R.string.sync_not_found,Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }.start();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The theme colour is applied after the toolbar has been set up.
        ActivityStyler.applyTheme(this, BrowserActivity.themeColor);
    }


}
