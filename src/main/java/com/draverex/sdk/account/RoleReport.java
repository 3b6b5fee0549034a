/*
 * Uploads the player's role details through ServerApi.uploadExtData, together with the current
 * user id, app id and package name. The call is fire-and-forget: both callbacks return
 * immediately, and the caller gets no result or error.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;

/**
 * @description: 用户角色信息上传
 */
public class RoleReport {
    final Context context;
    public RoleReport(Context context) {
        this.context = context;
    }


    /**
     * 用户角色信息上传
     * @param args 需要传参的数据
     *             roleId 角色 ID
     *             roleName 角色名称
     *             zoneId 区服 ID
     *             zoneName 区服名称
     *             level 等级
     *             vipLevel 当前 VIP 等级
     */
    public void reportRole(String... args){

        // args needs six entries in the documented order; fewer throw
        // ArrayIndexOutOfBoundsException. Values are sent as given, including empty ones.
        HashMap<String,String> params = new HashMap<>();
        params.put("roleId",args[0]);
        params.put("roleName",args[1]);
        params.put("zoneId",args[2]);
        params.put("zoneName",args[3]);
        params.put("level",args[4]);
        params.put("vipLevel",args[5]);
        // userId is read from UserCache at call time, so the report is tied to whichever user is
        // current then.
        params.put("userId", UserCache.getInstance().getCurrentUserId());
        params.put("appid",SdkManager.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));

        ServerApi.uploadExtData(params,new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                return;
            }

            @Override
            public void requestSuccess(String result) {
                return;
            }
        });

    }
}
