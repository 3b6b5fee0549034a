/*
 * Builds every request URL from one host, the /v1 prefix and a per-call path, so changing the host
 * or API version means editing buildUrl only. The account and login code fill a parameter map and
 * call the matching method here, and the answer arrives on the IHttpListener passed in.
 */
package com.draverex.sdk.account;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.util.HttpClient;
import com.draverex.sdk.util.StringUtils;

import java.util.HashMap;

/**
 * Endpoints on the SDK server. All of them are sent as HttpClient.post calls that report back
 * through IHttpListener.
 */
public class ServerApi {

    private static String buildUrl(String path) {
        return "https://" + StringUtils.decode("t92YuUWbhdWevpGc15iblB3b") + "/v1" + path;
    }

    /**
     * Returns the URL instead of posting, because PayLauncher appends its own query string and
     * opens the result in a browser.
     */
    public static String getServerOrderUrl() {
        return buildUrl("/order/reqserverorder");
    }

    public static void regOrder(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/order/regorder"), params, callback);
    }

    public static void confirmOrder(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/order/confirmorder"), params, callback);
    }

    public static void registerPushToken(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/registerpushtoken"), params, callback);
    }

    public static void loginUser(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/login"), params, callback);
    }

    public static void quickLogin(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/quicklogin"), params, callback);
    }

    public static void registerUser(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/reg"), params, callback);
    }

    public static void bindUser(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/bind"), params, callback);
    }

    public static void uploadExtData(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/extdata"), params, callback);
    }

    public static void sendCode(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/sendcode"), params, callback);
    }

    public static void confirmCode(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/confirmcode"), params, callback);
    }

    public static void resetPassword(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/resetpwd"), params, callback);
    }

    public static void changePassword(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        // Changing the password goes to /user/mofpwd, which is a different path from resetpwd.
        HttpClient.post(buildUrl("/user/mofpwd"), params, callback);
    }

    public static void initUser(HashMap<String, String> params, NSSdkListener.IHttpListener callback) {
        HttpClient.post(buildUrl("/user/init"), params, callback);
    }
}
