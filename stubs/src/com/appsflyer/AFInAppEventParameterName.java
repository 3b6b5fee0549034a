package com.appsflyer;

/** AppsFlyer stand-in: event parameter names. */
public class AFInAppEventParameterName {
    /**
     * AppsFlyer's own values carry an af_ prefix, such as af_level.
     */
    public static final String LEVEL = "level";
    public static final String TUTORIAL_ID = "tutorial_id";
    public static final String ACHIEVEMENT_ID = "achievement_id";
    public static final String REVENUE = "revenue";
    public static final String CURRENCY = "currency";
    public static final String CONTENT_ID = "content_id";
}
