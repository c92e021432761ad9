/*
 * Robolectric tests of the Lua bridge around AppActivity, built on GameTestBase's running
 * activity, local HTTP server and captured Lua messages. They cover the startup push of configs
 * and onInited, and battery broadcasts. They also cover config lookups, and the test login against
 * the server along with its failure paths. Further tests check the permission step before SDK
 * init, plain bridge calls, the platform init push and the mapping of network types.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends GameTestBase {

    @Test
    public void setPlatfromListenerPushesConfigsAndInitedThenBatteryChanges() throws Exception {
        // 7 is the Lua listener handle, and each push is logged with it as a prefix, which
        // substring(2) removes before parsing.
        LuaJavaBridge.setPlatfromListener(7);
        await(() -> luaCount("{\"cmd\":\"onInited\"") == 1);
        assertTrue(logs("Lua").get(0).startsWith("7 "));
        String configs = logs("Lua").stream().filter(m -> m.contains("\"configs\"")).findFirst().get();
        JSONObject json = new JSONObject(configs.substring(2));
        assertEquals(1, json.getInt("mVersionCode"));
        assertEquals("1.0.1", json.getString("mVersionName"));
        assertEquals(YileUtil.getUUID(), json.getString("mDeviceId"));

        // Sent after startup, so the battery receiver registered by then gets it, and 21 of scale
        // 50 is pushed as level "42".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        await(() -> luaCount("{\"cmd\":\"battery\",\"level\":\"42\"}") == 1);
    }

    @Test
    public void getConfigStringAnswersDeviceIdSizeAndEmptyForUnknownKeys() {
        String id = LuaJavaBridge.getConfigString("system_code");
        assertFalse(id.isEmpty());
        // The device ID must be the same on a second call.
        assertEquals(id, LuaJavaBridge.getConfigString("system_code"));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // device_size is the width and height in pixels joined by "|".
        assertEquals(dm.widthPixels + "|" + dm.heightPixels, LuaJavaBridge.getConfigString("device_size"));
        assertEquals("", LuaJavaBridge.getConfigString("no_such_key"));
    }

    @Test
    public void testloginPostsTheLoginWritesServerListAndPushesOnLogin() throws Exception {
        // The login body's serverVersion is read from the engine's preferences, so the value is
        // seeded there first.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("serverVersion", "9").commit();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"acc1\",\"token\":\"tok1\"}");
        await(() -> luaCount("onLogin|") == 1);

        JSONObject body = new JSONObject(server.lastBody("/playerAuth"));
        assertEquals("acc1", body.getString("accountId"));
        assertEquals("tok1", body.getString("token"));
        // Values the caller does not give go out as defaults: exparam empty and anncVersion "0".
        assertEquals("", body.getString("exparam"));
        assertEquals("9", body.getString("serverVersion"));
        assertEquals("0", body.getString("anncVersion"));
        assertEquals("1274", body.getString("dist"));
        assertEquals(1, body.getInt("versionCode"));
        assertEquals(YileUtil.getUUID(), body.getString("deviceId"));

        // The server list is saved in the app's files as Lua table text.
        try (FileInputStream in = activity.openFileInput("serverList.json")) {
            assertEquals("{{id=\"1\",name=\"S1\"},{id=\"2\",name=\"S2\"},}",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // onLogin carries the MD5 of "key" plus the account, the MD5 of "token" plus the account,
        // then Player_acc1.
        assertEquals(1, luaCount("onLogin|" + YileUtil.MD5("keyacc1") + "|" + YileUtil.MD5("tokenacc1") + "|Player_acc1"));
    }

    @Test
    public void testloginShowsTheServerMessageOrTheDialogOnFailure() throws Exception {
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"\",\"token\":\"t\"}");
        // An empty account is rejected, and the server's message is shown as a toast.
        await(() -> "accountId is empty".equals(ShadowToast.getTextOfLatestToast()));

        // A path the server does not have makes the request fail, which shows the error dialog and
        // never pushes onLogin.
        Configs.mCenterUrl = "http://127.0.0.1:" + server.port() + "/missing";
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"acc1\",\"token\":\"t\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录验证出现异常，请联系管理员。", shadowOf(dialog).getMessage().toString());
        assertEquals(0, luaCount("onLogin|"));

        // A server that answers with plain text also ends in the error dialog.
        HttpServer proxy = plainTextErrorServer();
        Configs.mCenterUrl = "http://127.0.0.1:" + proxy.getAddress().getPort();
        // Reset so the wait below sees the new dialog, not the one from the step before.
        ShadowAlertDialog.reset();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"acc1\",\"token\":\"t\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        proxy.stop(0);
    }

    @Test
    public void startSdkWorkflowAsksFirstAndInitsTheSdkOnTheAnswer() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS); // first launch: never asked, so no rationale either
        LuaJavaBridge.startSdkWorkflow("key");
        settle();
        // With permissions denied, the workflow asks for them and does not start SDK init yet.
        assertFalse(PlatformSDK._sdkInitCalled);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(PERMISSIONS)));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The answer reaches PlatformSDK.initSdk through AppActivity.onRequestPermissionsResult.
        // The called flag is set at once, while the inited flag arrives later.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        assertTrue(PlatformSDK._sdkInitCalled);
        await(() -> PlatformSDK._sdkInited);
    }

    @Test
    public void plainBridgeCallsAnswerFromTheApp() throws Exception {
        assertEquals("1.0.1", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the SD path is the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());

        LuaJavaBridge.showToast("hi", 1);
        await(() -> "hi".equals(ShadowToast.getTextOfLatestToast()));
        LuaJavaBridge.openURL("http://127.0.0.1/news");
        assertEquals("http://127.0.0.1/news", shadowOf(activity).getNextStartedActivity().getDataString());

        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        LuaJavaBridge.installApk(apk.getPath());
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        // installApk starts the package installer and then kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void initPlatformParamsAndEnterWaitingScenePushToLua() throws Exception {
        PlatformSDK.initPlatformParams(activity);
        PlatformSDK.enterWaitingScene();
        await(() -> luaCount("onEnterWaiting|true") == 1);
        // onInit is pushed with fixed channel values, and the first log ends with the center URL,
        // version name, version code and further flags.
        assertEquals(1, luaCount("onInit|XinYou|1274|MYSC|"));
        assertTrue(logs("Lua").get(0).endsWith("|" + Configs.mCenterUrl + "|1.0.1|1|0|1|0"));
    }

    @Test
    public void networkTypeAndState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An active Wi-Fi network maps to NETWORK_WIFI, and mobile LTE maps to NETWORK_4G.
        assertEquals(LuaJavaBridge.NETWORK_WIFI, LuaJavaBridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(LuaJavaBridge.NETWORK_4G, LuaJavaBridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, both the state and the type are 0.
        assertEquals(0, LuaJavaBridge.getNetState());
        assertEquals(0, LuaJavaBridge.getNetworkType());
    }
}
