// Stand-in for the support library class android.support.v7.widget.CardView, handing on to
// android.widget.FrameLayout with a rounded android.graphics.drawable.GradientDrawable background
// and outline clipping.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    /**
     * Unlike the support CardView, each call resets the color to white.
     */
    public void setRadius(float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius);
        setBackground(background);
        setClipToOutline(true);
    }
}
