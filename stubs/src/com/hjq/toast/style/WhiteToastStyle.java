package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** Toaster stand-in: dark text on a white rounded card. */
public class WhiteToastStyle {
    public TextView createView(Context context) {
        TextView view = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(24);
        view.setBackground(background);
        view.setTextColor(Color.BLACK);
        view.setPadding(40, 24, 40, 24);
        return view;
    }
}
