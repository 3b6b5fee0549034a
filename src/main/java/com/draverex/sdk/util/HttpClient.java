/*
 * Sends signed form posts with OkHttp and delivers the results on the UI thread. buildSignedBody
 * adds a language if none is given, joins every value in key order, appends a fixed salt from
 * StringUtils.decode, and stores the MD5 of that string under "sign". The whole map is then
 * JSON-encoded, Base64-encoded and sent as the single form field "data". post adds an optional
 * custom User-Agent. Its callback passes the Base64-decoded body, or an IOException, to the
 * listener through SdkManager.runOnUiThread.
 */
package com.draverex.sdk.util;

import android.text.TextUtils;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.SdkManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Created on first use and then shared by every post.
     */
    private static OkHttpClient client;

    /**
     * 获取单例OkHttpClient对象
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }

    /**
     * The caller's map is changed: "language" and "sign" are written into it. A null map is
     * replaced by a new one.
     */
    public static RequestBody buildSignedBody(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (!params.containsKey("language")) {
            params.put("language", DeviceInfo.getLanguage());
        }

        // Keys are sorted by natural String order, so the signature does not depend on the
        // caller's map order. Example: {b="2", a="1"} with language "en" hashes "1" + "2" + "en" +
        // salt.
        Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        treeMap.putAll(params);

        // Signature: values sorted by key, plus salt, hashed with MD5
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            // Only values are hashed; the keys decide the order but are not part of the hashed
            // string.
            String str = iterator.next().getValue();
            sb.append(str);
        }
        sb.append(StringUtils.decode("=YHc2YWc0BVWVdGUS90RTZ2QhVnauJXc2gDMhB1Q6dkc"));
        String sign = HashUtils.md5(sb.toString());
        // Written after hashing, so the signature is not part of its own input. A "sign" key
        // already in the map is hashed as an ordinary value and then overwritten.
        params.put("sign", sign);

        // If JSON encoding fails, JsonUtils returns an empty string, and its Base64 form is sent
        // as data.
        String paramJson = JsonUtils.toJson(params);
        return new FormBody.Builder()
                .add("data", Base64Utils.encode(paramJson))
                .build();
    }

    private static String userAgent;

    public static void setUserAgent(String value) {
        userAgent = value;
    }

    public static void post(String url, HashMap<String, String> params, final NSSdkListener.IHttpListener listener) {
        Request.Builder builder = new Request.Builder()
                .post(buildSignedBody(params))
                .url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            // OkHttp's default User-Agent is replaced only when one was set through setUserAgent.
            builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
        Request request = builder.build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(e.getLocalizedMessage());
                HttpClient.notifyFailure(e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success. Any other code closes the response and
                // reports its message as an IOException.
                if (response.code() == 200) {
                    // OkHttp's string() reads the whole body and closes it.
                    HttpClient.notifySuccess(response.body().string(), listener);
                } else {
                    response.close();
                    HttpClient.notifyFailure(new IOException(response.message()), listener);
                }
            }
        });
    }

    /**
     * Joins entries as key=value pairs separated by '&', following the map's iteration order and
     * without URL-encoding. The trailing '&' is removed, and an empty map gives an empty string.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuffer sb = new StringBuffer("");
        if (!params.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private static void notifyFailure(final IOException exception, final NSSdkListener.IHttpListener listener) {
        if (listener != null) {
            SdkManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.requestFail(exception);
                }
            });
        }
    }

    private static void notifySuccess(final String body, final NSSdkListener.IHttpListener listener) {
        if (listener != null) {
            SdkManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Base64 decoding runs on the UI thread, just before the listener receives
                    // the plain text.
                    listener.requestSuccess(Base64Utils.decode(body));
                }
            });
        }
    }
}
