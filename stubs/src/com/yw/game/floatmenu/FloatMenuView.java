package com.yw.game.floatmenu;

/** FloatMenu stand-in: the listener of the float menu's items. */
public class FloatMenuView {
    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
