package com.yw.game.floatmenu;

import android.graphics.Bitmap;

/** FloatMenu stand-in: one item of the float menu, with the number its badge shows. */
public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
