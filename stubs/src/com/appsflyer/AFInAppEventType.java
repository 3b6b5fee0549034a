package com.appsflyer;

/** AppsFlyer stand-in: event names. */
public class AFInAppEventType {
    /**
     * AppsFlyer's own values carry an af_ prefix, such as af_login.
     */
    public static final String COMPLETE_REGISTRATION = "complete_registration";
    public static final String LOGIN = "login";
    public static final String LEVEL_ACHIEVED = "level_achieved";
    public static final String TUTORIAL_COMPLETION = "tutorial_completion";
    public static final String ACHIEVEMENT_UNLOCKED = "achievement_unlocked";
    public static final String PURCHASE = "purchase";
}
