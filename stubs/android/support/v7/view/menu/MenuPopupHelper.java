// Stand-in for the support library class android.support.v7.view.menu.MenuPopupHelper, handing on
// to android.widget.PopupMenu (setForceShowIcon).
package android.support.v7.view.menu;

import android.widget.PopupMenu;

public class MenuPopupHelper {

    private final PopupMenu popupMenu;

    public MenuPopupHelper(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        popupMenu.setForceShowIcon(forceShowIcon);
    }
}
