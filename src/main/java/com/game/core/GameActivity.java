/*
 * Hosts the game engine's activity and keeps device status that native code polls. A battery
 * receiver and a signal-strength listener are registered in onCreate and removed in onDestroy.
 * They write their last reading into static fields, which static getters return. onCreate also
 * hands the activity to GameHelper and AudioRecorder. GameHelper's dispatchers call back into the
 * instance methods here, including SDK hooks that do nothing or return empty or false values by
 * default.
 */
package com.game.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	/**
	 * Static so GameHelper can read both values through the static getters without an activity
	 * reference; each stays 0 until its first callback arrives.
	 */
	private static int m_signal_strength = 0;
	private static int m_battery_level = 0;
	private WifiManager m_wifiManager;
	private BatteryBroadcastReceiver m_batteryReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "===================onCreate()=======start====");
		// GameHelper.init stores this activity before super.onCreate runs, so GameHelper's
		// dispatchers already have an activity from this point on.
		GameHelper.init(this);
		super.onCreate(savedInstanceState);// super.onCreate 放在中间
		AudioRecorder.getInstance().setCurrentActivity(this);
		IntentFilter bat = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The receiver is registered for the sticky battery broadcast, so it fires once at
		// registration and again on each change; onDestroy unregisters it.
		m_batteryReceiver = new BatteryBroadcastReceiver();
		this.registerReceiver(m_batteryReceiver, bat);
		// The listener is registered for signal strengths, which getSignalStrength then reports.
		m_myListener = new MyPhoneStateListener();
		m_tel_mgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		Log.d(TAG, "===================onCreate()=======end====");
	}

	protected void onDestroy() {
		// Undoes both registrations made in onCreate; LISTEN_NONE stops further signal callbacks,
		// after which the static fields keep their last values.
		unregisterReceiver(m_batteryReceiver);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	protected void onLoadNativeLibraries() {
		super.onLoadNativeLibraries();
	}

	/**
	 * Returns the manifest meta-data bundle, which is null when the app declares none, and also
	 * null if the package lookup throws.
	 */
	public Bundle getBundle() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			return appInfo.metaData;
		} catch (Exception e) {
			return null;
		}
	}

	class BatteryBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// The level is stored as a percentage of the scale.
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 获得当前电量
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// 获得总电量
				// Integer math truncates: level 150 on scale 200 gives 15000 / 200 = 75, and level
				// 1 on scale 3 gives 33.
				m_battery_level = current * 100 / total;
			}
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// The GSM reading is an ASU value from 0 to 31, or 99 when unknown, and is stored
			// unchanged.
			m_signal_strength = signalStrength.getGsmSignalStrength();
		}
	};

	private MyPhoneStateListener m_myListener;
	private TelephonyManager m_tel_mgr;

	public static int getSignalStrength() {
		return m_signal_strength;
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	public static int getBatteryLevel() {
		return m_battery_level;
	}

	/**
	 * Looks up the label through the package manager; any failure leaves the empty string as the
	 * result.
	 */
	public String getApplicationName() {  
		String applicationName = "";  
	    try {  
	        PackageManager packageManager = this.getApplicationContext()  
	                .getPackageManager();  
	        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);  
	        applicationName = (String) packageManager  
	                .getApplicationLabel(applicationInfo);  
	    } catch (Exception e) {  
	    }  
	    return applicationName;  
	}
	
	public void sdklog(String msg) {
		Log.d(TAG, "sdklog:" + msg);
	}

	/**
	 * Joins language and country with a dash, so en and US give en-US; a locale without a country
	 * gives en-.
	 */
	public String getDeviceLanguage() {
		Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(),
				l.getCountry());
	}
	// SDK接口的默认空实现
	public void login(){}
	public void sdkInit(){}
	public void switchAccount(){}
	/**
	 * A false here reaches native code as 0 through GameHelper.sdkCallFunc.
	 */
	public boolean isSwitchAccount(){return false;}
	public boolean isShowAccountCenter(){return false;}
	public void showAccountCenter(){}
	public void exit(){}
	public void sdkexit(){}
	public void submitExtraData(String json){}
	public void pay(String json){}
	public void payok(String channel){}
	public void trackingIOEvent(String trackingId,String jsonData){}
	public void sdkevent(String msg){}
	public void reviewApp(){}
	/**
	 * Returned to native code by GameHelper.callFunc for the channel request.
	 */
	public String getChannel(){return "";}
	public void bindPhone(String phone, String index){}
	public String getBindPhone(){return "";}

	public String getSdkUserAgent() {
		return "";
	}

	/**
	 * Receives every callFunc name that GameHelper does not handle itself, with all five arguments
	 * unchanged; the default answer is empty.
	 */
	public String callFunc(String func,String arg1,int arg2,float arg3,String arg4){
		return "";
	}
}
