package com.k99k5.k9browser.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/** The pull-to-refresh frame around each tab; pulling can be switched off. */
public class RefreshableLayout extends SwipeRefreshLayout {

    public RefreshableLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeRefresh(boolean enable) {
        // A disabled SwipeRefreshLayout does not start a refresh when pulled.
        setEnabled(enable);
    }
}
