/*
 * Plain holder for two text views and an int position, with no behaviour.
 */
package com.k99k5.k9browser.ui.a;

import android.widget.TextView;

public class BookmarkHolder {
    public TextView titleView;
    public TextView subtitleView;
    public int position;
}
