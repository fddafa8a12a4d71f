/*
 * Shows a popup whose text items sit side by side in one row with rounded ends, with an optional
 * extra view stacked under the row, placed near a touch point. setup must run first. It stores the
 * context, anchor and items, drops any built window, and rebuilds the pressed and normal
 * backgrounds and text colours that showAt reads. showAt builds the PopupWindow on its first call
 * after setup and measures it once, then on every call shifts the extra view sideways and places
 * the window. Clicking an item reports its index to the listener and dismisses the popup.
 */
package com.k99k5.k9browser.ui.b;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class ListPopupMenu {
    private Context context;

    private List<String> items;

    /**
     * Both default to white, so pressed text looks unchanged unless one is altered before setup.
     */
    private int normalTextColor = Color.WHITE;
    private int pressedTextColor = Color.WHITE;

    /**
     * In scaled pixels, applied to each item view as it is built.
     */
    private float textSize = 15f;

    /**
     * Built by setTextColors from the two colours above and shared by every item view.
     */
    private ColorStateList textColors;

    private int normalBackgroundColor = Color.DKGRAY;
    /**
     * Opaque grey, with alpha FF in the top byte.
     */
    private int pressedBackgroundColor = 0xFF777777;

    /**
     * Touch point recorded by showAt and read when the popup is placed and the extra view is
     * shifted.
     */
    private float touchX, touchY;
    private View anchorView;
    private PopupWindow popupWindow;
    private ItemClickListener listener;
    private View sourceView;
    private int listenerTag;
    /**
     * Read from the display only while 0, so each instance keeps the first size it sees across
     * later setup calls.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Raw pixels, not dp. It is also the margin that keeps the extra view clear of the popup's
     * rounded ends.
     */
    private int cornerRadius = 30;

    /**
     * 0 means not measured yet; showAt measures only when these are 0.
     */
    private int popupWidth;
    private int popupHeight;
    private View extraView;
    /**
     * Measured once and not reset by setup, so these sizes are kept across setup calls.
     */
    private int extraWidth;
    private int extraHeight;

    private int dividerColor = Color.GRAY;
    /**
     * Divider thickness and height in raw pixels, drawn between neighbouring items.
     */
    private int dividerWidth = 1;
    private int dividerHeight = 20;

    /**
     * Built by initBackgrounds. Because the row is horizontal, the top and bottom backgrounds go
     * on the leftmost and rightmost items.
     */
    private StateListDrawable topItemBackground;
    private StateListDrawable middleItemBackground;
    private StateListDrawable bottomItemBackground;
    private StateListDrawable singleItemBackground;

    /**
     * Receives the stored sourceView and listenerTag together with the clicked item's index.
     */
    public static interface ItemClickListener {
        public void onItemClick(View v, int listenerTag, int position);
    }

    /**
     * Scales by densityDpi/160 and adds 0.5 to round: 7 dp at 480 dpi gives 7*3+0.5 = 21.5, which
     * truncates to 21 px.
     */
    private int dpToPx(float dp) {
        return (int)(dp * (context.getResources().getDisplayMetrics().densityDpi / 160f) + 0.5f);
    }

    /**
     * UNSPECIFIED specs let the view report its natural size, even before it is attached to a
     * window.
     */
    private int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The pressed entry comes first because a ColorStateList takes the first state set that
     * matches, and the empty set matches every state.
     */
    private void setTextColors(int pressed, int normal) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] {}
        };

        int[] colors = new int[] {
                pressed,
                normal
        };

        textColors = new ColorStateList(states, colors);
    }

    /**
     * Each end piece pairs a pressed and a normal GradientDrawable with the same corner radii, so
     * only the colour changes on touch.
     */
    private void initBackgrounds() {
        GradientDrawable topItemBackgroundPressed = new GradientDrawable();
        topItemBackgroundPressed.setColor(pressedBackgroundColor);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. This
        // array rounds only the two left corners, for the item at the row's left end.
        topItemBackgroundPressed.setCornerRadii(new float[] {
                cornerRadius, cornerRadius, 0, 0,
                0, 0, cornerRadius, cornerRadius});

        GradientDrawable topItemBackgroundNormal = new GradientDrawable();
        topItemBackgroundNormal.setColor(normalBackgroundColor);
        topItemBackgroundNormal.setCornerRadii(new float[] {
                cornerRadius, cornerRadius, 0, 0,
                0, 0, cornerRadius, cornerRadius});

        // Pressed must be added before the empty state set; otherwise the empty set would match
        // first and the pressed colour would never show.
        topItemBackground = new StateListDrawable();
        topItemBackground.addState(new int[] { android.R.attr.state_pressed }, topItemBackgroundPressed);
        topItemBackground.addState(new int[] {}, topItemBackgroundNormal);

        middleItemBackground = createItemBackground();

        GradientDrawable bottomItemBackgroundPressed = new GradientDrawable();
        bottomItemBackgroundPressed.setColor(pressedBackgroundColor);
        // Rounds only the top-right and bottom-right corners, for the item at the row's right end.
        bottomItemBackgroundPressed.setCornerRadii(new float[] {
                0, 0, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, 0, 0});

        GradientDrawable bottomItemBackgroundNormal = new GradientDrawable();
        bottomItemBackgroundNormal.setColor(normalBackgroundColor);
        bottomItemBackgroundNormal.setCornerRadii(new float[] {
                0, 0, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, 0, 0});

        bottomItemBackground = new StateListDrawable();
        bottomItemBackground.addState(new int[] { android.R.attr.state_pressed }, bottomItemBackgroundPressed);
        bottomItemBackground.addState(new int[] {}, bottomItemBackgroundNormal);

        GradientDrawable singleItemBackgroundPressed = new GradientDrawable();
        singleItemBackgroundPressed.setColor(pressedBackgroundColor);
        // All four corners are rounded, both for a lone item and for the row behind all items.
        singleItemBackgroundPressed.setCornerRadii(new float[] {
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        GradientDrawable singleItemBackgroundNormal = new GradientDrawable();
        singleItemBackgroundNormal.setColor(normalBackgroundColor);
        singleItemBackgroundNormal.setCornerRadii(new float[] {
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        singleItemBackground = new StateListDrawable();
        singleItemBackground.addState(new int[] { android.R.attr.state_pressed }, singleItemBackgroundPressed);
        singleItemBackground.addState(new int[] {}, singleItemBackgroundNormal);
    }

    /**
     * Square-cornered background for items between the ends. Every call returns a new instance, so
     * no two middle items share a drawable.
     */
    private StateListDrawable createItemBackground() {
        StateListDrawable background = new StateListDrawable();

        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setColor(pressedBackgroundColor);

        GradientDrawable normalBackground = new GradientDrawable();
        normalBackground.setColor(normalBackgroundColor);

        background.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
        background.addState(new int[] {}, normalBackground);
        return background;
    }

    /**
     * Queries the default display through the window service, returning the full width in pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Must be called before showAt. Calling it again replaces the items. A popup that is already
     * showing is not dismissed here, and afterwards dismiss no longer reaches it.
     */
    public void setup(Context context,
                      View anchorView,
                      List<String> items,
                      ItemClickListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.items = items;
        this.listener = listener;
        this.popupWindow = null;
        // New items are measured again when shown.
        this.popupWidth = 0;
        this.popupHeight = 0;

        if (screenWidth == 0) screenWidth = getScreenWidth();
        if (screenHeight == 0) screenHeight = getScreenHeight();

        // Backgrounds and text colours are rebuilt from the current fields, so colour and radius
        // values take effect at setup.
        initBackgrounds();
        setTextColors(pressedTextColor, normalTextColor);
    }

    /**
     * Does nothing while the activity is finishing or when no built window is showing.
     */
    public void dismiss() {
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        }
    }

    public void showAt(float x, float y) {
        // Returns without showing anything once the activity is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;

        // The window is built once per setup; later calls reuse it and only reposition it.
        if (popupWindow == null) {
            // Vertical outer layout: the item row comes first and the extra view goes beneath it.
            LinearLayout popupLayout = new LinearLayout(context);
            popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            popupLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // The row carries the fully rounded background. Because dividers are only
            // dividerHeight tall, this colour shows above and below each divider.
            layout.setBackgroundDrawable(singleItemBackground);

            popupLayout.addView(layout);

            if (extraView != null) {
                LinearLayout.LayoutParams params;
                // Any existing layout params must be LinearLayout.LayoutParams, or the cast below
                // throws.
                if (extraView.getLayoutParams() == null)
                    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                else params = (LayoutParams)extraView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                extraView.setLayoutParams(params);
                popupLayout.addView(extraView);
            }

            // Builds one clickable TextView per item with padding in dp and the shared colour
            // list; an empty list leaves the row with no children.
            for (int i = 0;i < items.size();i++) {
                TextView textItem = new TextView(context);
                textItem.setTextColor(textColors);
                textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textItem.setPadding(dpToPx(7), dpToPx(5), dpToPx(7), dpToPx(5));
                textItem.setClickable(true);

                final int itemIndex = i;
                textItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, a click neither reports the item nor closes the popup.
                        if (listener != null) {
                            listener.onItemClick(sourceView, listenerTag, itemIndex);
                            dismiss();
                        }
                    }
                });

                textItem.setText(items.get(i));
                // The background depends on the item's place in the row. With 3 items, items 0, 1
                // and 2 get top, a new middle and bottom. With 1 item, that item gets single.
                if (items.size() > 1 && i == 0) {
                    textItem.setBackgroundDrawable(topItemBackground);
                } else if (items.size() > 1 && i == items.size() - 1) {
                    textItem.setBackgroundDrawable(bottomItemBackground);
                } else if (items.size() == 1) {
                    textItem.setBackgroundDrawable(singleItemBackground);
                } else {
                    // i > 0 && i < items.size() - 1
                    textItem.setBackgroundDrawable(createItemBackground());
                }
                layout.addView(textItem);

                // A divider follows every item except the last, so 3 items get 2 dividers.
                if (items.size() > 1 && i != items.size() - 1) {
                    View line = new View(context);
                    LinearLayout.LayoutParams params = new LayoutParams(dividerWidth, dividerHeight);
                    params.gravity = Gravity.CENTER;
                    line.setLayoutParams(params);
                    line.setBackgroundColor(dividerColor);
                    layout.addView(line);
                }
            }

            // The width comes from the row alone; the extra view does not add to it.
            if (popupWidth == 0)
                popupWidth = measureWidth(layout);

            if (extraView != null && extraWidth == 0) {
                // A positive layout width is taken as an explicit pixel size. MATCH_PARENT and
                // WRAP_CONTENT are negative constants, so they fall through to measuring.
                if (extraView.getLayoutParams().width > 0)
                    extraWidth = extraView.getLayoutParams().width;
                else extraWidth = measureWidth(extraView);
            }

            if (extraView != null && extraHeight == 0) {
                if (extraView.getLayoutParams().height> 0)
                    extraHeight = extraView.getLayoutParams().height;
                else extraHeight = measureHeight(extraView);
            }

            // Total height is row plus extra view; a 60 px row with a 24 px extra view gives 84.
            if (popupHeight == 0)
                popupHeight = measureHeight(layout) + extraHeight;

            // Passing true makes the window focusable, so it takes input focus while shown.
            popupWindow = new PopupWindow(popupLayout,
                    popupWidth, popupHeight, true);
            popupWindow.setTouchable(true);
            // An empty background drawable gives PopupWindow a background, which it needs on older
            // platforms to close on outside touches.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Shifts the extra view sideways from its centred spot so that it lines up with the stored
        // touch x when the popup is pushed near a screen edge.
        if (extraView != null) {
            float leftX = touchX;
            float rightX = screenWidth - touchX;

            // Example with popupWidth 300, extraWidth 40 and cornerRadius 30. When leftX is 20
            // (less than 150 and less than 50), the shift is 50-150 = -100, so the extra view's
            // centre sits 50 px from the popup's left edge and clears the rounded corner. When
            // leftX is 80, the shift is 80-150 = -70. The right-side branch mirrors this with
            // positive shifts.
            if (leftX < popupWidth / 2f) {
                // extraView will at the left corner, no enough space for extraView width
                if (leftX < extraWidth / 2f + cornerRadius)
                    extraView.setTranslationX(extraWidth / 2f + cornerRadius - popupWidth / 2f);
                else extraView.setTranslationX(leftX - popupWidth / 2f);
            } else if (rightX < popupWidth / 2f) {
                // extraView will at the right corner, no enough space for extraView width
                if (rightX < extraWidth / 2f + cornerRadius)
                    extraView.setTranslationX(popupWidth / 2f - extraWidth / 2f - cornerRadius);
                else extraView.setTranslationX(popupWidth / 2f - rightX);
            } else {
                // Enough room on both sides, so the extra view stays centred under the row.
                extraView.setTranslationX(0f);
            }
        }

        touchX = x;
        touchY = y;

        // Gravity.CENTER offsets are measured from the anchor window's centre. For a 1080x1920
        // screen, touch (300, 1000), popupHeight 84 and extraHeight 24, the offsets are (-240,
        // 1000-960-84+24 = -20), which centres the popup horizontally on the touch x.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER,
                (int)touchX - (screenWidth / 2),
                (int)touchY - (screenHeight / 2) - popupHeight + extraHeight);
    }
}
