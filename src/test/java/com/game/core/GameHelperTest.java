/*
 * Calls GameHelper the way native code does, through sdkCallFunc for int answers (via call) and
 * callFunc for string answers (via func), and checks each answer against the Robolectric shadows
 * each test sets up. Device facts come from shadowed StatFs, WifiManager, TelephonyManager, secure
 * settings and the battery sticky broadcast; SDK hooks are checked by which activity opens next.
 * Unknown or failing sdkCallFunc names are expected to answer -1 and leave a log line, found
 * through ShadowLog.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.draverex.sdk.view.NSAccountView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Every name that native code hands GameHelper, against the running AppActivity. */
public class GameHelperTest extends AppTestBase {

    /**
     * Passes empty strings, zero and 0f, for names that read no input.
     */
    private static String func(String name) {
        return GameHelper.callFunc(name, "", 0, 0f, "");
    }

    @Test
    public void sdkHooksReachAppActivityAndTheDefaults() throws Exception {
        // Both capability queries answer 1 even before init and login.
        assertEquals(1, call("isSwitchAccount", "", 0, ""));
        assertEquals(1, call("isShowAccountCenter", "", 0, ""));
        loggedIn(server.addUser("ann@mail.com", "abc123", 2));
        // Account center and switch account both open NSAccountView; next() fails unless that is
        // the class of the activity started last.
        call("showAccountCenter", "", 0, "");
        next(NSAccountView.class);
        call("switchAccount", "", 0, "");
        next(NSAccountView.class);
        // payok, sdkevent and sdklog answer -1, and sdklog still logs its argument after
        // "sdklog:".
        assertEquals(-1, call("payok", "google", 0, ""));
        assertEquals(-1, call("sdkevent", "level", 0, ""));
        assertEquals(-1, call("sdklog", "hello", 0, ""));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("sdklog:hello")));
    }

    @Test
    public void deviceStatusAnswersFromStorageWifiSignalAndBattery() throws Exception {
        // Registers 1000 total, 400 free and 300 available blocks for the data directory;
        // freeSpace answers the available count times the block size, not the free count, and
        // totalSpace the total count times it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        assertEquals(300 * ShadowStatFs.BLOCK_SIZE, call("freeSpace", "", 0, ""));
        assertEquals(1000 * ShadowStatFs.BLOCK_SIZE, call("totalSpace", "", 0, ""));
        ((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        assertEquals(WifiManager.WIFI_STATE_ENABLED, call("wifiState", "", 0, ""));
        // Only the GSM part carries a value, -73; the other technologies are left empty.
        SignalStrength signal = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(signal);
        // until() idles the main looper and repeats the call until it matches the strength
        // SignalStrength reports; the next assert rules out both being zero.
        until(() -> call("signalStrength", "", 0, "") == signal.getGsmSignalStrength());
        assertTrue(signal.getGsmSignalStrength() > 0);
        // batteryLevel is expected to read the "level" extra of the sticky ACTION_BATTERY_CHANGED
        // broadcast; until() waits for it to answer 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        until(() -> call("batteryLevel", "", 0, "") == 57);
    }

    @Test
    public void voiceRecordingStartsOnlyAfterInitAndStops() throws Exception {
        String file = new File(app.getCacheDir(), "voice.amr").getPath();
        // Recording refuses (0) before audioInit has a file and 8000 as its int argument.
        assertEquals(0, call("audioStart", "", 0, ""));
        assertEquals(1, call("audioInit", file, 8000, ""));
        assertEquals(0, call("audioIsRecording", "", 0, ""));
        assertEquals(1, call("audioStart", "", 0, ""));
        assertEquals(1, call("audioIsRecording", "", 0, ""));
        call("audioStop", "", 0, "");
        assertEquals(0, call("audioIsRecording", "", 0, ""));
        // After audioStop, audioStart refuses again, so each recording needs a new audioInit.
        assertEquals(0, call("audioStart", "", 0, ""));
        // The volume goes in as the int argument and is read back unchanged.
        call("audioSetVolume", "", 5, "");
        assertEquals(5, call("audioGetVolume", "", 0, ""));
    }

    /**
     * Asks for a picture under the cache dir with the given base name, checks the request
     * WebcamActivity starts, feeds the picture back and returns the one file written. Odd modes
     * ask the camera and even ones the gallery; modes up to 2 write .png and higher ones .jpg, so
     * mode 1 gives shot.png and mode 4 gives pick.jpg.
     */
    private byte[] webcam(int mode, String name, Intent picture) throws Exception {
        File dir = app.getCacheDir();
        call("webcam", dir.getPath(), mode, name);
        WebcamActivity webcam = next(WebcamActivity.class);
        ShadowActivity.IntentForResult asked = shadowOf(webcam).getNextStartedActivityForResult();
        assertEquals(mode % 2 == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
        // Delivers RESULT_OK with the picture to the request WebcamActivity made; it is expected
        // to finish after writing.
        shadowOf(webcam).receiveResult(asked.intent, Activity.RESULT_OK, picture);
        assertTrue(webcam.isFinishing());
        // Filtering on the base name plus "." finds the file whatever extension was written.
        File[] written = dir.listFiles((d, n) -> n.startsWith(name + "."));
        assertEquals(1, written.length);
        assertEquals(name + (mode <= 2 ? ".png" : ".jpg"), written[0].getName());
        return Files.readAllBytes(written[0].toPath());
    }

    @Test
    public void webcamWritesThePictureFromTheCameraOrTheGallery() throws Exception {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A camera result carries the bitmap in its "data" extra.
        byte[] png = webcam(1, "shot", new Intent().putExtra("data", photo));
        // The first two bytes are checked against the start of the PNG signature, 0x89 then 'P'.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, source);
        // A gallery result carries only a content URI; the shadow resolver serves PNG bytes under
        // it, and mode 4 must write them as JPEG, whose files start 0xFF 0xD8.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(source.toByteArray()));
        byte[] jpeg = webcam(4, "pick", new Intent().setData(picked));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void openUrlStartsAViewIntentAndUnknownOrFailingNamesAnswerMinusOne() {
        call("openUrl", "https://game01.com/news", 0, "");
        Intent view = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game01.com/news", view.getDataString());
        // An unknown name logs "sdkCallFunc_todo==" plus the name and answers -1.
        assertEquals(-1, call("noSuchCall", "", 0, ""));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("sdkCallFunc_todo==noSuchCall")));
        // A null URL makes openUrl fail inside; the failure is logged as "Exception===openUrl" and
        // answered -1.
        assertEquals(-1, call("openUrl", null, 0, ""));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Exception===openUrl")));
    }

    @Test
    public void callFuncAnswersDeviceAndAppFacts() {
        // With READ_PHONE_STATE granted, idfa answers the telephony device id.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");
        assertEquals("356938035643809", func("idfa"));
        // carrier_name answers one fixed text with no SIM operator set and another once the
        // operator is 46001.
        assertEquals("无卡", func("carrier_name"));
        shadowOf(phone).setSimOperator("46001");
        assertEquals("中国联通", func("carrier_name"));
        assertEquals("Game", func("app_name"));
        assertEquals("com.draverex.sdk", func("package_name"));
        assertEquals("1.0.0", func("package_version"));
        // The expected version and language follow the Robolectric device this run emulates.
        assertEquals("android_15", func("system_version"));
        assertEquals("en-US", func("device_language"));
        assertTrue(func("getDeviceName").endsWith("(" + android.os.Build.MODEL + ")"));
        assertEquals("0.0.0.0", func("ip"));
        assertEquals("", func("getuiId"));
        assertEquals("", func("channel"));
        assertEquals("", GameHelper.callFunc("bindPhone", "5551234", 0, 0f, "1"));
        assertEquals("", func("getBindPhone"));
        assertEquals("", func("anotherName"));
    }

    @Test
    public void idfaFallsBackToTheAndroidIdWhenTheDeviceRefusesItsId() {
        // Without read-phone-state permission the device id cannot be read, so idfa falls back to
        // ANDROID_ID.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", func("idfa"));
    }

    @Test
    public void speechRecognizeLogsWhatItIsGiven() {
        // The log line joins the path and the two sizes given, both 3, with "==" and "===".
        GameHelper.speechRecognize("/tmp/voice.amr", new byte[3], 3);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("/tmp/voice.amr==3===3")));
    }
}
