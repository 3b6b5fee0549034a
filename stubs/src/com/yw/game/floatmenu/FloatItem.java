package com.yw.game.floatmenu;

import android.graphics.Bitmap;

/**
 * FloatMenu stand-in: one item of the float menu, with the number its badge shows. The menu draws
 * every title in white on the item's background, so the title colour is not kept.
 */
public class FloatItem {
    final String title;
    final int bgColor;
    final Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
