/*
 * Binds GameActivity's SDK hooks to NSSdk and forwards each lifecycle callback. onCreate first
 * initialises the Application with the AppsFlyer, OneSignal and Firebase settings from getBundle,
 * and only then calls NSSdk.onCreate. sdkInit reads the app id and key from that same bundle. JSON
 * arriving from the game is parsed into RoleInfo, OrderInfo or a HashMap before it reaches the
 * SDK. Every asynchronous answer goes back through toGame under the name of the hook that started
 * it.
 */
package com.game.core;

import android.os.Bundle;

import com.draverex.sdk.NSSdk;
import com.draverex.sdk.NSSdkApplication;
import com.draverex.sdk.NSSdkEvents;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.data.model.OrderInfo;
import com.draverex.sdk.data.model.RoleInfo;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's launcher: serves the SDK hooks of GameActivity with NSSdk and hands every result to
 * the game as JSON {"result": callback name, "data": ...} under the hook's name.
 */
public class AppActivity extends GameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle meta = getBundle();
		((NSSdkApplication) getApplication()).init(meta.getString("ns_appsflyer_key"),
				meta.getString("ns_onesignal_app_id"), meta.getBoolean("ns_firebase_enable"));
		NSSdk.getInstance().onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NSSdk.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NSSdk.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		// NSSdk is torn down before super.onDestroy, the reverse of the order used in onCreate.
		NSSdk.getInstance().onDestroy();
		super.onDestroy();
	}

	private static void toGame(String hook, String result, Object data) {
		Map<String, Object> json = new HashMap<>();
		json.put("result", result);
		json.put("data", data);
		// For example, toGame("pay", "payFail", "x") sends {"result":"payFail","data":"x"} to the
		// "pay" hook. A null data, as in loginError or exitCancel, is passed into the map as it
		// is.
		GameHelper.callLuaFunction(JsonUtils.toJson(json), 0, hook);
	}

	@Override
	public void sdkInit() {
		Bundle meta = getBundle();
		NSSdk.getInstance().init(this, meta.getString("ns_app_id"), meta.getString("ns_app_key"),
				new NSSdkListener.IInitListener() {
					public void initSuccess(String val) {
						toGame("sdkInit", "initSuccess", val);
					}

					public void initFail(String val) {
						toGame("sdkInit", "initFail", val);
					}
				});
	}

	@Override
	public void login() {
		NSSdk.getInstance().login(this, new NSSdkListener.ILoginListener() {
			public void loginSuccess(UserInfo userInfo) {
				toGame("login", "loginSuccess", userInfo);
			}

			public void loginFail(UserInfo userInfo) {
				toGame("login", "loginFail", userInfo);
			}

			public void loginError() {
				toGame("login", "loginError", null);
			}
		});
	}

	@Override
	public void switchAccount() {
		NSSdk.getInstance().switchAccount(this);
	}

	@Override
	public boolean isSwitchAccount() {
		return true;
	}

	@Override
	public boolean isShowAccountCenter() {
		return true;
	}

	@Override
	public void showAccountCenter() {
		// The account center opens the same flow as the switchAccount hook.
		NSSdk.getInstance().switchAccount(this);
	}

	@Override
	public void exit() {
		NSSdk.getInstance().exit(this, new NSSdkListener.IExitListener() {
			public void exitSuccess(String msg) {
				toGame("exit", "exitSuccess", msg);
				// The activity finishes only after the game has been told exitSuccess; on
				// exitCancel it keeps running.
				finish();
			}

			public void exitCancel() {
				toGame("exit", "exitCancel", null);
			}
		});
	}

	@Override
	public void sdkexit() {
		// sdkexit is an alias, so its answers also arrive under the "exit" hook.
		exit();
	}

	@Override
	public void submitExtraData(String json) {
		NSSdkEvents.trackRole(this, JsonUtils.fromJson(json, RoleInfo.class));
	}

	@Override
	public void pay(String json) {
		NSSdk.getInstance().pay(this, JsonUtils.fromJson(json, OrderInfo.class), new NSSdkListener.IPayListener() {
			public void paySuccess(String msg) {
				toGame("pay", "paySuccess", msg);
			}

			public void payFail(String msg) {
				toGame("pay", "payFail", msg);
			}

			public void payError(String msg) {
				toGame("pay", "payError", msg);
			}

			public void payClose(String msg) {
				toGame("pay", "payClose", msg);
			}
		});
	}

	@Override
	public void trackingIOEvent(String trackingId, String jsonData) {
		NSSdkEvents.trackEvent(this, trackingId, JsonUtils.fromJson(jsonData, HashMap.class));
	}

	@Override
	public void reviewApp() {
		NSSdk.getInstance().review(this);
	}

	@Override
	public String getSdkUserAgent() {
		return NSSdk.getInstance().getUserAgent(this);
	}
}
