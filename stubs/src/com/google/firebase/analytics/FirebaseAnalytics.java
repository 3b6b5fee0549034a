package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Firebase Analytics stand-in (no analytics service here): keeps the events logged (by name,
 * latest parameters) and the user id where a test can read them.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public final Map<String, Bundle> events = new LinkedHashMap<>();
    public String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // A second event of the same name overwrites the first here, while Firebase records each
        // call as an event of its own.
        events.put(name, params);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String LEVEL = "level";
        public static final String INDEX = "index";
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
    }
}
