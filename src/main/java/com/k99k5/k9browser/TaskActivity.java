/*
 * Shows one card per open tab of a TabManager. Each card has a title row with a close button and a
 * preview cut from the tab's draw cache. Both the manager and the selection listener are static
 * fields: start sets the manager, and the listener must already be set, otherwise onCreate throws.
 * Tapping a card finishes the activity and reports that tab's tag to the listener. Closing a tab,
 * by the close button or by swiping, reports -1 once no tabs remain, and otherwise reports the
 * last remaining tab's tag. The floating button finishes the activity and reports -1 after 100 ms.
 */
package com.k99k5.k9browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k99k5.k9browser.util.ActivityStyler;
import com.k99k5.k9browser.ui.SwipeDismissListener;
import com.k99k5.k9browser.webview.TabManager;

public class TaskActivity extends Activity {

    /**
     * Set by start before launch and read in onCreate.
     */
    public static TabManager tabs = null;
    /**
     * Never assigned in this class; it has to be set before the activity is created.
     */
    public static OnTaskSelectedListener listener = null;

    /**
     * Keeps the manager in the static field, so the new activity reads it directly instead of from
     * intent extras.
     */
    public static void start(Context context, TabManager tabManager) {
        tabs = tabManager;
        Intent intent = new Intent().setClass(context, TaskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at once if either static field was not set before launch.
        if (tabs == null || listener == null)
            throw new NullPointerException();
        setContentView(R.layout.activity_task);
        LinearLayout task = (LinearLayout) findViewById(R.id.task);
        // Builds one card per open tab, in the order TabManager returns them.
        for (final TabManager.ScriptableWebView webView : tabs.getTabs()) {
            final CardView cardView = new CardView(this);
            cardView.setRadius(ActivityStyler.dpToPx(this, 5));
            final ImageView imageView = new ImageView(this);

            // One listener is shared by the image, the card and the title, so a tap on any of them
            // selects the tab.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskActivity.this.finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // The selection is posted to the tab view's queue, so it runs after this click
                    // handler and the finish call return. The tab's tag serves as its index.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaskSelected((Integer) webView.getTag());
                        }
                    });
                }
            };

            imageView.setOnClickListener(onClickListener);
            cardView.setOnClickListener(onClickListener);

            Bitmap bitmap = webView.getDrawCache();
            // Keeps the top third of the cache unless that third is under 100 px. A height of 1200
            // gives a 400 px strip; a height of 240 (a third is 80, under 100) keeps the whole
            // image.
            if (bitmap.getHeight() / 3 < 100) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 3);
            }
            imageView.setImageBitmap(bitmap);
            // The image carries the same tag as its tab.
            imageView.setTag(webView.getTag());
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout title = new LinearLayout(this);
            title.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(this);
            textView.setText(webView.getTitle());
            textView.setGravity(Gravity.CENTER);
            // Alpha 0 makes the title's background fully transparent.
            textView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            textView.setOnClickListener(onClickListener);
            title.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            ImageView close = new ImageView(this);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The tag is read before the tab is closed; it is the index closeTab is given.
                    final int index = (int) webView.getTag();
                    tabs.closeTab(index);
                    AnimationSet animationSet = new AnimationSet(true);
                    // Slides the card left by its own full width over 500 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);
                    // If that was the last tab, the listener gets -1 and the activity finishes
                    // once the slide ends.
                    if (tabs.getTabs().size() <= 0) {
                        listener.onTaskSelected(-1);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animator) {
                                TaskActivity.this.finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                        });
                    } else {
                        // Otherwise the last remaining tab is reported and this screen stays open;
                        // only this card is removed.
                        int lastIndex = (int) tabs.getTabs().get(tabs.getTabs().size() - 1).getTag();
                        listener.onTaskSelected(lastIndex);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animator) {
                                // The removal is posted so it runs after the animation callback
                                // returns. It climbs from the close button through the title row,
                                // the inner layout and the card, then removes the card from the
                                // task container.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ViewGroup) ((ViewGroup) view.getParent()).getParent().getParent().getParent()).removeView((View) ((View) ((ViewGroup) view.getParent()).getParent()).getParent());
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                        });
                    }
                    // The animation runs on the card, three parents above the close button.
                    animationSet.addAnimation(translateAnimation);
                    ((View) ((ViewGroup) view.getParent()).getParent().getParent()).startAnimation(animationSet);
                }
            });
            close.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
            // The close button is 50 dp wide and has weight 1 within the title row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActivityStyler.dpToPx(this, 50), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity = Gravity.RIGHT;
            title.addView(close, layoutParams);
            linearLayout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Swiping the card dismisses it. canDismiss always returns true, so every card can be
            // swiped away.
            SwipeDismissListener swipeDismissListener = new SwipeDismissListener(cardView, null, new SwipeDismissListener.SwipeCallback() {
                @Override
                public boolean canDismiss(Object o) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object o) {
                    // Follows the same tab-closing rules as the close button, but the card is
                    // removed at once with no slide.
                    final int index = (int) webView.getTag();
                    tabs.closeTab(index);
                    ((ViewGroup) cardView.getParent()).removeView(cardView);
                    if (tabs.getTabs().size() <= 0) {
                        listener.onTaskSelected(-1);
                        TaskActivity.this.finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        int lastIndex = (int) tabs.getTabs().get(tabs.getTabs().size() - 1).getTag();
                        listener.onTaskSelected(lastIndex);
                    }
                }
            });
            // The swipe listener is attached to the title text and the image, which fill the
            // card's surface.
            textView.setOnTouchListener(swipeDismissListener);
            imageView.setOnTouchListener(swipeDismissListener);
            cardView.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Each card gets a 5 dp margin on every side.
            cardParams.setMargins(ActivityStyler.dpToPx(this, 5), ActivityStyler.dpToPx(this, 5), ActivityStyler.dpToPx(this, 5), ActivityStyler.dpToPx(this, 5));
            task.addView(cardView, cardParams);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // The -1 is reported 100 ms after finishing rather than right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskSelected(-1);
                    }
                }, 100);
            }
        });
        // Applies the fade transition when this screen opens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same fade used elsewhere.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Receives a tab's tag, or -1 from the close, swipe and floating-button paths.
     */
    public interface OnTaskSelectedListener {
        void onTaskSelected(int index);
    }

}
