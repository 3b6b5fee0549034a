/*
 * Keeps the known accounts, the ids among them that are guests, and the current user id in memory,
 * and mirrors them to shared preferences. load restores all three from stored JSON and keeps the
 * context that persist later writes with, so load must run before any save. saveUser and
 * updateUser make the saved user current, insert or replace it by user id, and write everything
 * back in one commit.
 */
package com.draverex.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.util.PrefsUtils;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.data.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserCache {
    private volatile static UserCache instance;
    /**
     * Set only by load; persist writes through this context.
     */
    private Context context;

    private ArrayList<UserInfo> users;
    private ArrayList<String> guestIds;
    private String currentUserId;

    private UserCache() {

    }

    public static UserCache getInstance() {
        if (null == instance) {
            synchronized (UserCache.class) {
                if (null == instance) {
                    // Empty defaults let lookups and counts work before load has run.
                    instance = new UserCache();
                    instance.currentUserId = "";
                    instance.users = new ArrayList<>();
                    instance.guestIds = new ArrayList<>();
                }
            }
        }
        return instance;
    }


    /**
     * isGuest true adds the id to the guest list once; saving a former guest id with isGuest false
     * removes it. Either way the user is then stored and made current.
     */
    public void saveUser(UserInfo user, boolean isGuest) {
        if (isGuest) {
            addGuestId(user.getUserId());
        }else{
            if (isGuest(user.getUserId())){
                removeGuestId(user.getUserId());
            }
        }
        updateUser(user);
    }

    public UserInfo getCurrentUser() {
        return findUser(this.currentUserId);
    }

    /**
     * Returns the first user with a matching id, or null for an empty id, an empty list or no
     * match.
     */
    public UserInfo findUser(String userId) {
        if (users.size() <= 0 || TextUtils.isEmpty(userId)) {
            return null;
        }
        for (UserInfo user : users) {
            if (userId.equals(user.getUserId())) {
                return user;
            }
        }
        return null;
    }

    /**
     * The current id is set before persist so the commit stores it along with the list.
     */
    public void updateUser(UserInfo user) {
        setCurrentUserId(user.getUserId());
        upsertUser(user);
        persist();
    }

    public int getGuestCount() {
        return guestIds.size();
    }

    public boolean isGuest(String userId) {
        return guestIds.contains(userId);
    }

    public ArrayList<UserInfo> getUsers() {
        return this.users;
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    /**
     * Every entry with the same id is replaced in place, keeping its position; otherwise the user
     * is appended. Example: [A, B] saving a new B gives [A, B'], and saving C gives [A, B, C].
     */
    private void upsertUser(UserInfo user) {
        boolean isUpdate = false;
        for (int index = 0; index < this.users.size(); index++) {
            if (user.getUserId().equals(users.get(index).getUserId())) {
                users.set(index, user);
                isUpdate = true;
            }
        }
        if (!isUpdate) {
            users.add(user);
        }
    }

    private void addGuestId(String userId) {
        if (!guestIds.contains(userId)) {
            guestIds.add(userId);
        }
    }

    private void removeGuestId(String userId) {
        if (guestIds.contains(userId)) {
            guestIds.remove(userId);
        }
    }

    /**
     * An empty current id is not written, so the stored value stays. Empty lists are written as
     * empty strings, which load reads as nothing stored; commit writes synchronously.
     */
    private void persist() {
        SharedPreferences.Editor editor = PrefsUtils.getEditor(context);
        if (!StringUtils.isEmpty(currentUserId)) {
            editor.putString("ns_curuser", currentUserId);
        }
        if (users.size() > 0) {
            editor.putString("ns_userlist", JsonUtils.toJson(users));
        }else{
            editor.putString("ns_userlist", "");
        }
        if (guestIds.size() > 0){
            editor.putString("ns_guestuserlist", JsonUtils.toJson(guestIds));
        }else{
            editor.putString("ns_guestuserlist", "");
        }
        editor.commit();
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public UserInfo getUser(int pos) {
        return (pos >= 0 && pos < users.size()) ? users.get(pos) : null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Each value is replaced only when its stored string is non-empty; otherwise the in-memory
     * value stays, e.g. the empty defaults on a first run.
     */
    public void load(Context context) {
        this.context = context;
        // Load Current UserId.
        String curUserId = PrefsUtils.getString(context, "ns_curuser", "");
        if (!StringUtils.isEmpty(curUserId)) {
            setCurrentUserId(curUserId);
        }
        // Load Guest Login IDs
        String guestUserListStr = PrefsUtils.getString(context, "ns_guestuserlist", "");
        if (!StringUtils.isEmpty(guestUserListStr)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            guestIds = gson.fromJson(guestUserListStr, listType);
        }
        String userListStr = PrefsUtils.getString(context, "ns_userlist", "");
        if (!StringUtils.isEmpty(userListStr)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<UserInfo>>() {
            }.getType();
            users = gson.fromJson(userListStr, listType);
        }

    }

}
