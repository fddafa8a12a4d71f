/*
 * Replaces any long-click listener the view had with one that shows the label as a short toast.
 * Returning true consumes the long press.
 */
package com.k99k5.k9browser.util;

import android.view.View;
import android.widget.Toast;

/** Shows a control's label when it is long-pressed. */
public class LongClickToast {

    public static void attachLongClickToast(View view, final String label) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), label, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
