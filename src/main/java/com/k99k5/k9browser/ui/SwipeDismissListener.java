package com.k99k5.k9browser.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener that lets the user swipe a view sideways to dismiss it. The touches may come
 * from a child of the view; the view follows the finger, and a release more than a third of its
 * width away dismisses it, any shorter one puts it back.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    public interface SwipeCallback {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    View view;
    Object token;
    SwipeCallback callback;
    float downX;
    boolean swiping = false;

    public SwipeDismissListener(View view, Object token, SwipeCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stale on ACTION_DOWN, but only read in the later cases, after downX has been set.
        float deltaX = event.getRawX() - downX;
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                // Returning false on down lets the child still receive the press.
                return false;
            case MotionEvent.ACTION_MOVE:
                // The finger must move past the touch slop before a swipe starts, and canDismiss
                // can refuse it for this token.
                if (!swiping && Math.abs(deltaX) > slop && callback.canDismiss(token)) {
                    swiping = true;
                    // the child stops treating the gesture as a press or click
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Reset before onDismiss, so the view is back in place whatever the callback
                    // does with it.
                    view.setTranslationX(0);
                    // Example: a view 900 px wide needs a release more than 300 px away; the slop
                    // is the floor for very narrow views.
                    if (Math.abs(deltaX) > Math.max(view.getWidth() / 3, slop)) {
                        callback.onDismiss(view, token);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                view.setTranslationX(0);
                return false;
        }
        return false;
    }
}
