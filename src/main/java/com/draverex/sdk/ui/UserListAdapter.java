/*
 * List adapter over the users saved in UserCache. The count and every row are read from the cache
 * on each call, so the list shows whatever the cache holds when it redraws. Each row shows the
 * user's display name, and the row of the current user id gets a highlight background. selectUser
 * changes that id in the cache, which is how a click in AccountPopupWindow moves the highlight.
 */
package com.draverex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverex.sdk.R;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.Logger;

public class UserListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public interface OnAccountSelectedListener {
        void onSelected(int position);
    }

    public UserListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Makes the user at this position the current user and redraws the list so the highlight
     * moves.
     */
    public void selectUser(int position) {
        // When the cache returns null for this position, the current user is left unchanged and no
        // redraw happens.
        UserInfo user = UserCache.getInstance().getUser(position);
        if (user != null) {
            UserCache.getInstance().setCurrentUserId(user.getUserId());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return UserCache.getInstance().getUsers().size();
    }

    @Override
    public Object getItem(int position) {
        // An empty cache returns null without asking it for a position.
        if (getCount() > 0) {
            return UserCache.getInstance().getUser(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled. The ViewHolder stored as the tag saves looking
        // up the name view again.
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                convertView = this.inflater.inflate(R.layout.ns_layout_user, null);
                ImageView headImage = convertView.findViewById(R.id.head_img);
                holder.nameView = convertView.findViewById(R.id.user_name);
                convertView.setTag(holder);
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo user = UserCache.getInstance().getUser(position);
        if (user != null) {
            try {
                holder.nameView.setText(user.getShowName());
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
            // The current user's row gets the fixed highlight colour and every other row is set
            // back to white. Recycled rows would otherwise keep the previous background.
            if (user.getUserId().equals(UserCache.getInstance().getCurrentUserId())) {
                convertView.setBackgroundColor(-1052684);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }
        return convertView;
    }

    /**
     * Holds the name view of a recycled row.
     */
    class ViewHolder {
        TextView nameView;

        ViewHolder() {
        }
    }
}
