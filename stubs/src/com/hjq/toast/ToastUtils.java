package com.hjq.toast;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.WhiteToastStyle;

/** Toaster stand-in: shows real Android toasts in the given style and place. */
public class ToastUtils {
    private static Application application;
    private static WhiteToastStyle style;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application app, WhiteToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void setGravity(int value, int x, int y) {
        gravity = value;
        xOffset = x;
        yOffset = y;
    }

    public static void show(int resId) {
        show(application.getText(resId));
    }

    public static void show(CharSequence text) {
        // This stub needs a thread with a Looper, while Toaster's show can be called from any
        // thread.
        Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        TextView view = style.createView(application);
        view.setText(text);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
