/*
 * Bridges native game code to Android. Native code calls sdkCallFunc by name to run an action or
 * get an int, and callFunc to get a string; callLuaFunction goes the other way, into native code.
 * Both dispatchers compare the name against a fixed chain of cases and use the activity stored by
 * init, usually cast to GameActivity, whose status getters and SDK hooks they forward to. init
 * must therefore run first, and GameActivity calls it in onCreate. Exceptions never leave either
 * dispatcher: sdkCallFunc answers -1 and callFunc answers error.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

public class GameHelper {

	private static String TAG = "cocos2dx";
	private static GameHelper instance = null;
	/**
	 * Set by init and read by both dispatchers; a cast to GameActivity throws ClassCastException
	 * for any other activity, which the dispatchers catch.
	 */
	private static Activity sActivity = null;

	// getter
	public static GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}

		return instance;
	}

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static void callLuaFunction(String jsonString, int nHandle,
			String npcName) {
		// Forwards to the native implementation, which a loaded native library must provide, or
		// the call throws UnsatisfiedLinkError.
		nativeCallLuaFunc(jsonString, nHandle, npcName);
	}

	private static native void nativeCallLuaFunc(String jsonString, int nHandle,
			String npcName);
	
	/**
	 * Returns 1 or 0 for boolean queries and a number for status queries. It returns -1 for
	 * actions with no result, for unknown names and on any exception, so -1 cannot tell these
	 * cases apart. arg1 and arg4 carry strings, arg2 an integer option, and arg3 is only logged.
	 */
	public static int sdkCallFunc(String func,String arg1,int arg2,float arg3,String arg4){
		Log.d(TAG,"== sdkCallFunc ==" +func+",arg1:"+arg1+",arg2:"+String.valueOf(arg2)+",arg3:"+String.valueOf(arg3)+",arg4:"+arg4);
		try{
			if(func.equals("login")){
				GameActivity activity = (GameActivity)sActivity;
				activity.login();
			} else if(func.equals("sdkInit")){
				GameActivity activity = (GameActivity)sActivity;
				activity.sdkInit();
			} else if(func.equals("switchAccount")){
				GameActivity activity = (GameActivity)sActivity;
				activity.switchAccount();
			} else if(func.equals("isSwitchAccount")){
				GameActivity activity = (GameActivity)sActivity;
				// Boolean results become 1 for true and 0 for false.
				return activity.isSwitchAccount() ? 1 : 0;
			} else if(func.equals("isShowAccountCenter")){
				GameActivity activity = (GameActivity)sActivity;
				return activity.isShowAccountCenter() ? 1 : 0;
			} else if(func.equals("showAccountCenter")){
				GameActivity activity = (GameActivity)sActivity;
				activity.showAccountCenter();
			} else if(func.equals("exit")){
				GameActivity activity = (GameActivity)sActivity;
				activity.exit();
			} else if(func.equals("sdkexit")){
				GameActivity activity = (GameActivity)sActivity;
				activity.sdkexit();
			} else if(func.equals("submitExtraData")){
				GameActivity activity = (GameActivity)sActivity;
				activity.submitExtraData(arg1);
			} else if(func.equals("pay")){
				GameActivity activity = (GameActivity)sActivity;
				activity.pay(arg1);
			} else if(func.equals("payok")){
				GameActivity activity = (GameActivity)sActivity;
				activity.payok(arg1);
			} else if(func.equals("TrackingIO_event")){
				GameActivity activity = (GameActivity)sActivity;
				// The event id travels in arg1 and its JSON data in arg4.
				activity.trackingIOEvent(arg1,arg4);
			}
			else if (func.equals("freeSpace")) {
				// The cast narrows the result to int, so a size must fit in an int to come back
				// intact.
				return (int)ApiForCocos2d.freeSpace();
			}
			else if (func.equals("totalSpace")) {
				return (int)ApiForCocos2d.totalSpace();
			}else if(func.equals("wifiState")){
				GameActivity activity = (GameActivity)sActivity;
				// Returns one of WifiManager's WIFI_STATE constants, which are non-negative and so
				// never collide with -1.
				return activity.getWifiManager().getWifiState();
			}else if(func.equals("signalStrength")){
				// Returns the last cached value, which is 0 if no signal callback has arrived yet.
				return GameActivity.getSignalStrength();
			}else if(func.equals("batteryLevel")){
				return GameActivity.getBatteryLevel();
			}
			else if(func.equals("audioInit")){
				// The integer option arg2 goes first and the string arg1 second.
				return AudioRecorder.getInstance().init(arg2,arg1) ? 1 : 0;
			} else if(func.equals("audioStart")){
				return AudioRecorder.getInstance().start() ? 1 : 0;
			} else if(func.equals("audioStop")){
				AudioRecorder.getInstance().stop();
			} else if(func.equals("audioSetVolume")){
				AudioRecorder.getInstance().setVolume(arg2);
			} else if(func.equals("audioGetVolume")){
				return AudioRecorder.getInstance().getVolume();
			} else if(func.equals("audioIsRecording")){
				return AudioRecorder.getInstance().isRecording() ? 1 : 0;
			}
			else if(arg2==1 && func.equals("webcam"))
			{
				// arg2 selects the mode: 1 takes a photo as png, 2 picks from the gallery as png,
				// and 3 and 4 do the same as jpg. Any other arg2 falls through to the unknown-name
				// log and -1.
				WebcamActivity.startService(sActivity,"TakePhoto",arg1,arg4,"png");
			}
			else if(arg2==2 && func.equals("webcam"))
			{
				WebcamActivity.startService(sActivity,"OpenPhotoGallery",arg1,arg4,"png");
			}
			else if(arg2==3 && func.equals("webcam"))
			{
				WebcamActivity.startService(sActivity,"TakePhoto",arg1,arg4,"jpg");
			}
			else if(arg2==4 && func.equals("webcam"))
			{
				WebcamActivity.startService(sActivity,"OpenPhotoGallery",arg1,arg4,"jpg");
			}
			else if(func.equals("openUrl")){//URL跳转
			    Intent intent = new Intent(Intent.ACTION_VIEW); 
			    intent.setData(Uri.parse(arg1));
			    // If no installed app handles the URI, startActivity throws
			    // ActivityNotFoundException, which is caught and answered with -1.
			    sActivity.startActivity(intent);
			}
			else if(func.equals("sdklog")){
				GameActivity activity = (GameActivity)sActivity;
				activity.sdklog(arg1);
			} else if(func.equals("sdkevent")){
				GameActivity activity = (GameActivity)sActivity;
				activity.sdkevent(arg1);
			} else if(func.equals("reviewApp")){
				GameActivity activity = (GameActivity)sActivity;
				activity.reviewApp();
			}else{
				// Unknown names are only logged, then answered with -1 below.
				Log.i(TAG,"sdkCallFunc_todo==" +func);
			}
		} catch(Exception e){
			Log.i(TAG,"Exception===" +func);
		} 
		return -1;
	}
	/**
	 * Mirrors sdkCallFunc for queries that return text. Names not matched here go to
	 * GameActivity.callFunc with all arguments. Any exception, such as a missing activity in a
	 * branch that uses it, returns error.
	 */
	public static String callFunc(String func,String arg1,int arg2,float arg3,String arg4){
		Log.d("gamecore","== callFunc ==" +func+",arg1:"+arg1+",arg2:"+String.valueOf(arg2)+",arg3:"+String.valueOf(arg3)+",arg4:"+arg4);
		try {
			if(func.equals("idfa")){//获取手机IMEI号
				TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);  
				// getDeviceId throws without the phone-state permission (from Android 10, without a
				// privileged one); then the ANDROID_ID branch below answers.
				String imeiId = null;
				try {
					imeiId = tm.getDeviceId();
				} catch (SecurityException e) {
				}
				// A null or empty id from getDeviceId also falls back to the ANDROID_ID value from
				// secure settings.
				if(imeiId==null || imeiId.equals("")){
					imeiId = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
				}
				return imeiId;
			}else if(func.equals("getuiId")){//获取个推ID
				// Always answers empty.
				return "";
			}else if(func.equals("getDeviceName")){
				// Joins brand, device and model, so brand A, device b and model C give A_b(C).
				return android.os.Build.BRAND + "_" + android.os.Build.DEVICE + "(" + android.os.Build.MODEL + ")";
			}else if(func.equals("ip")){
				GameActivity activity = (GameActivity)sActivity;
				// formatIpAddress turns the int from getIpAddress into dotted form; with no Wi-Fi
				// connection that int is 0, giving 0.0.0.0.
				return Formatter.formatIpAddress(activity.getWifiManager().getConnectionInfo().getIpAddress());
			}else if(func.equals("app_name")){
				GameActivity activity = (GameActivity)sActivity;
				return activity.getApplicationName(); 
			}else if(func.equals("package_name")){
				return sActivity.getPackageName();	
			}else if(func.equals("package_version")){
				// A missing package raises NameNotFoundException, which the catch below answers
				// with error.
				PackageInfo pInfo = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);  
				return pInfo.versionName;
			}else if(func.equals("system_version")){
				return "android_" + android.os.Build.VERSION.RELEASE;
			}else if(func.equals("carrier_name")){//运营商getSimOperator
				TelephonyManager telephonyManager = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);  
		        // The operator string holds the MCC and MNC digits. A null or empty value maps to
		        // the no-SIM label, the listed prefixes map to fixed carrier labels (46000 and
		        // 46002 share one), and anything else maps to the fallback label.
		        String simOperator = telephonyManager.getSimOperator(); 
				if(simOperator==null || simOperator.equals("")){
					return "无卡";
				}else if(simOperator.startsWith("46000") ||simOperator.startsWith("46002") ){
					return "中国移动";
				}else if(simOperator.startsWith("46001")){
					return "中国联通";
				}else if(simOperator.startsWith("46003")){
					return "中国电信";
				}else{
					return "其它";
				}
			}else if(func.equals("channel")){
				GameActivity activity = (GameActivity)sActivity;
				return activity.getChannel();
			}else if(func.equals("bindPhone")){
				GameActivity activity = (GameActivity)sActivity;
				// Passes arg1 and arg4 and always answers empty, since the hook returns nothing.
				activity.bindPhone(arg1, arg4);
				return "";
			}else if(func.equals("getBindPhone")){
				GameActivity activity = (GameActivity)sActivity;
				return activity.getBindPhone();
			}else if(func.equals("getSdkUserAgent")){
				GameActivity activity = (GameActivity)sActivity;
				return activity.getSdkUserAgent();
			}else if(func.equals("device_language")){//获取设备语言
				GameActivity activity = (GameActivity)sActivity;
				return activity.getDeviceLanguage();
			} else {
				GameActivity activity = (GameActivity)sActivity;
				// Every unmatched name ends here, so new string queries can be handled in
				// GameActivity without touching this chain.
				return activity.callFunc(func,arg1,arg2,arg3,
						arg4);
			}
		} catch(Exception e){
			Log.i(TAG,"Exception===" +func);
			return "error";
		} 
	}	
	public static void speechRecognize(String filepath,byte[] audoByteData, int size){
		// Only logs the path, the array length and the given size; nothing is recognized or
		// returned.
		Log.v(TAG,filepath + "==" + audoByteData.length + "===" + size);
	}
}
