// Stand-in for the support library class android.support.v7.widget.PopupMenu, handing on to
// android.widget.PopupMenu. Callers read the field mPopup by reflection.
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    private final MenuPopupHelper mPopup;

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
        mPopup = new MenuPopupHelper(this);
    }
}
