/*
 * Contract for a push service: reads device id and permission and subscription state, sets
 * external id, tags and disabling, and syncs registration.
 */
package com.draverex.sdk.push;

public interface PushModel {

    String getUserId();

    //设置外部User ID
    void setExternalUserId(String uid);

    void sendTag(String key, String value);

    //设置是否禁用推送
    void setPushDisabled(boolean disabled);

    //推送授权状态
    boolean isNotificationEnabled();

    //已授权且已订阅时，上报推送ID和token
    void syncPushInfo();

    boolean isSubscribed();
}
