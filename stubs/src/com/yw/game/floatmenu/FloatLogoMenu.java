package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * FloatMenu stand-in: a floating logo over the activity's content, at the left (location 0) or
 * right edge. Tapping the logo opens the row of items (icon, title, and a red badge with the item's
 * dot number when it has one other than "0"); tapping an item closes the row and calls
 * onItemClick(position, title). The logo itself carries no red point here, whatever
 * drawRedPointNum asks.
 */
public class FloatLogoMenu {
    private final Builder builder;
    private final FrameLayout container;
    private final LinearLayout row;

    private FloatLogoMenu(Builder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        container = new FrameLayout(activity);
        LinearLayout bar = new LinearLayout(activity);
        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(builder.logo);
        logo.setBackground(builder.bgDrawable);
        bar.addView(logo, new LinearLayout.LayoutParams(120, 120));
        row = new LinearLayout(activity);
        row.setVisibility(View.GONE);
        GradientDrawable rowBackground = new GradientDrawable();
        rowBackground.setColor(builder.backMenuColor);
        rowBackground.setCornerRadius(builder.circleMenuBg ? 60 : 0);
        row.setBackground(rowBackground);
        bar.addView(row);
        logo.setOnClickListener(v -> toggle());
        int side = builder.location == 0 ? Gravity.LEFT : Gravity.RIGHT;
        container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, side | Gravity.CENTER_VERTICAL));
        // The menu sits in the activity's content view at a fixed spot by the chosen edge, while
        // the FloatMenu library floats it in a window that the user can drag along the screen
        // edges.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void toggle() {
        if (row.getVisibility() == View.VISIBLE) {
            row.setVisibility(View.GONE);
            builder.listener.dismiss();
            return;
        }
        row.removeAllViews();
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final FloatItem item = builder.items.get(i);
            LinearLayout cell = new LinearLayout(builder.activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setBackgroundColor(item.bgColor);
            ImageView icon = new ImageView(builder.activity);
            icon.setImageBitmap(item.icon);
            cell.addView(icon, new LinearLayout.LayoutParams(90, 90));
            TextView title = new TextView(builder.activity);
            title.setText(item.title);
            title.setTextColor(Color.WHITE);
            cell.addView(title);
            if (item.dotNum != null && !"0".equals(item.dotNum)) {
                TextView badge = new TextView(builder.activity);
                badge.setText(item.dotNum);
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(Color.RED);
                badge.setMinWidth(24);
                badge.setMinHeight(24);
                cell.addView(badge);
            }
            cell.setOnClickListener(v -> {
                row.setVisibility(View.GONE);
                builder.listener.onItemClick(position, item.title);
            });
            row.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void destoryFloat() {
        ((ViewGroup) container.getParent()).removeView(container);
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean circleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> items;
        private int location;
        private FloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity value) {
            activity = value;
            return this;
        }

        public Builder logo(Bitmap value) {
            logo = value;
            return this;
        }

        public Builder drawCicleMenuBg(boolean value) {
            circleMenuBg = value;
            return this;
        }

        public Builder backMenuColor(int value) {
            backMenuColor = value;
            return this;
        }

        public Builder setBgDrawable(Drawable value) {
            bgDrawable = value;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> value) {
            items = value;
            return this;
        }

        public Builder defaultLocation(int value) {
            location = value;
            return this;
        }

        public Builder drawRedPointNum(boolean value) {
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener value) {
            listener = value;
            return new FloatLogoMenu(this);
        }
    }
}
