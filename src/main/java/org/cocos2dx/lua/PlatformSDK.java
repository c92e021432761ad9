/*
 * Connects the game's Lua layer to the payment platform SDK on Android. Lua calls these static
 * methods, and results and state go back as strings through LuaJavaBridge.pushPlatformFunc, either
 * pipe-delimited commands or JSON with a cmd field. Startup runs through checkPermissions, which
 * either requests runtime permissions or calls initSdk. initSdk calls the SDK's onInit at most
 * once, and onSdkInited then marks the SDK ready and starts login. The static flags _sdkInited and
 * _sdkInitCalled hold that state for the whole process, and most methods read the current activity
 * from AppActivity.instance, so it must be set before they run.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.weltania.android.core.WeltaNiaApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台SDK接入：权限、初始化、登录、充值、退出等，供Lua层调用
 */
public class PlatformSDK {

    private static String TAG = "TAG_PLATFORMSDK";
    /**
     * Set only in onSdkInited; once it is true, loginSDK goes straight to the SDK login.
     */
    public static boolean _sdkInited = false;// 初始化是否完成
    /**
     * Prevents a second onInit call while initialization is still pending; it is never reset.
     */
    public static boolean _sdkInitCalled = false;// 初始化是否调用
    public static PlatformSDK _instance = null;// 自己
    private String userToken;
    public static String _extraParam = "";

    /**
     * Creates the instance on the first call. All other members are static, so the instance
     * carries only userToken.
     */
    public static PlatformSDK getInstance() {
        if (null == _instance) {
            _instance = new PlatformSDK();
        }
        return _instance;
    }

    public static void cleanGame() {
        // Tells Lua to reset game state; this is sent at the start of every login attempt.
        LuaJavaBridge.pushPlatformFunc("cleanGame");
    }

    public static void enterWaitingScene() {
        LuaJavaBridge.pushPlatformFunc("onEnterWaiting|true");
    }

    /*****************************************************
     * 权限相关
     ********************************************************/
    @TargetApi(23)
    // 判断权限
    public static void checkPermissions(int p) {
        Log.d(TAG, "——————checkPermissions——————>" + p);
        // When Configs.mNeedPermissions is off, permission state is not checked at all and the SDK
        // starts immediately.
        if (isNeedPermissions()) {
            try {
                // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must be in state 1. A state of
                // 0 or -1 for either one triggers a request, and in that case initSdk does not run
                // from this call.
                if (getReadPhonePermissionState() != 1 || getWriteExternalStoragePermissionState() != 1) {
                    requestPermission();
                } else {
                    initSdk(p);
                }
            } catch (Exception e) {
                // Any failure while checking, such as a null AppActivity.instance, is treated as a
                // missing permission.
                requestPermission();
            }
        } else {
            initSdk(p);
        }
    }

    // 返回 1 已授权，0 未授权但需说明理由，-1 未授权
    @TargetApi(23)
    public static int getWriteExternalStoragePermissionState() {
        Activity activity = AppActivity.instance;
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            return 1;
        } else {
            // Returns 0 when Android suggests showing a rationale, typically after an earlier
            // denial. Otherwise it returns -1, which covers both never having asked and "don't ask
            // again".
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    @TargetApi(23)
    public static int getReadPhonePermissionState() {
        Activity activity = AppActivity.instance;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    static public boolean hasPermissions() {
        // True only when both checked permissions are granted; READ_EXTERNAL_STORAGE is not part
        // of this test.
        return getReadPhonePermissionState() == 1
                && getWriteExternalStoragePermissionState() == 1;
    }

    // 申请所需的危险权限
    @TargetApi(23)
    public static void requestPermission() {
        // Asks for three permissions, one more than the state checks above look at.
        String permissions[] = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        requestItem(permissions);
    }

    /**
     * 只申请尚未授予的权限
     */
    @TargetApi(23)
    private static void requestItem(String[] permissions) {
        ArrayList<String> applyList = new ArrayList<String>();
        for (String per : permissions) {
            // Skips permissions that are already granted, so the system dialog lists only the
            // missing ones.
            if (ActivityCompat.checkSelfPermission(AppActivity.instance.getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                applyList.add(per);
            }
        }
        // If everything is already granted, no request is made, so no permission-result callback
        // follows.
        if (applyList.size() > 0) {
            String tmpList[] = applyList.toArray(new String[applyList.size()]);
            // Request code 1 is the same code initPlatformParams uses.
            ActivityCompat.requestPermissions(AppActivity.instance, tmpList, 1);
        }
    }

    /*****************************************************
     * 权限相关
     ********************************************************/

    // -------核心逻辑 开始-------------------------------
    public static Boolean isNeedPermissions() {
        return Configs.mNeedPermissions;
    }

    // 通知Lua层配置参数和初始化状态
    public static void init() {
        // Sends two JSON messages in order: first "configs" with device, version and Configs
        // values, then "onInited" with hasPermissions as "1" or "0". A JSON error in the first
        // message is only printed and does not stop the second.
        Log.d(TAG, "通知客户端初始化");
        // Battery and network monitoring start before either message is sent.
        AppActivity.instance.monitorBatteryState();
        AppActivity.instance.monitorNetworkState();
        Log.d(TAG, "设置电池、网络状态成功");
        try {
            String mDeviceOs = Build.VERSION.RELEASE;
            String mDeviceVender = Build.MANUFACTURER;
            String mDeviceId = YileUtil.getUUID();
            String mDeviceType = Build.MODEL;
            JSONObject json = new JSONObject();

            json.put("cmd", "configs");
            json.put("mDeviceOs", mDeviceOs);
            json.put("mDeviceVender", mDeviceVender);
            json.put("mDeviceId", mDeviceId);
            json.put("mDeviceType", mDeviceType);
            json.put("mVersionCode", APNUtil.getVersionCode(AppActivity.instance));
            json.put("mVersionName", APNUtil.getVersionName(AppActivity.instance));
            json.put("mSku", Configs.mSku);

            json.put("mPlatformName", Configs.mPlatformName);
            json.put("mDebug", Configs.mDebug);
            json.put("mPlatformID", Configs.mPlatformID);
            json.put("mPlatformFlag", Configs.mPlatformFlag);
            json.put("mFenBao", Configs.mFenBao);
            // Sent as the string "1" for a notched screen and "0" otherwise, the same form used
            // for hasPermissions.
            json.put("mLiuHai", APNUtil.hasNotchScreen(AppActivity.instance.getApplicationContext()) ? "1" : "0");// 是否刘海屏幕
            json.put("mBaiBao", Configs.mBaiBao);
            json.put("mLianXiKeFu", Configs.mLianXiKeFu);// 联系客服

            LuaJavaBridge.pushPlatformFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置初始化状态成功
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "onInited");
            json.put("hasPermissions", hasPermissions() ? "1" : "0");
            LuaJavaBridge.pushPlatformFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // /////配置方法
    public static void initPlatformParams(Activity activity) {
        Log.d(TAG, "——————initPlatformParams——————");

        // Checks the same two permissions as hasPermissions, but directly, without the rationale
        // state.
        boolean isPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);// 读取设备识别码
        boolean isExternalPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);// 读取外置存储

        if (isPermission && isExternalPermission) {
            String mVersionName = "";
            String mVersionCode = "";

            try {
                // If the package lookup fails, the version name and code stay empty strings
                // instead of aborting.
                PackageInfo packinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                mVersionName = packinfo.versionName;
                mVersionCode = packinfo.versionCode + "";
            } catch (Exception e) {
            }

            String mDeviceOs = Build.VERSION.RELEASE;
            String mDeviceVender = Build.MANUFACTURER;
            String mDeviceId = YileUtil.getUUID();
            String mDeviceType = Build.MODEL;

            String backstageUrl = Configs.mCenterUrl;

            // The fields are pipe-separated in a fixed order: platform name, platform id, sku, OS
            // version, manufacturer, device id, model, center URL, version name, version code,
            // then the literals 0 and 1, then the notch flag.
            LuaJavaBridge.pushPlatformFunc("onInit|" + Configs.mPlatformName + "|" + Configs.mPlatformID + "|" + Configs.mSku + "|" + mDeviceOs + "|" + mDeviceVender + "|" + mDeviceId
                    + "|" + mDeviceType + "|" + backstageUrl + "|" + mVersionName + "|" + mVersionCode
                    + "|0|1|" + (APNUtil.hasNotchScreen(activity.getApplicationContext()) ? "1" : "0"));
        } else {

            String permissions[] = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // Without both permissions nothing is pushed to Lua; only the permission request is
            // made.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    // 当有权限时，初始化属性,并执行初始化
    public static void initSdk(int p) {
        Log.d(TAG, "——————intSdk——————>1" + p + "|" + _sdkInited);
        // Once initialized, repeated calls go to onSdkInited. Because _sdkInited is already true
        // there, it only keeps the screen on and does not log in again.
        if (_sdkInited) {
            onSdkInited();
        } else {
            // Before initialization finishes, only the first call reaches the SDK; later calls
            // just log and return.
            if (!_sdkInitCalled) {
                _sdkInitCalled = true;
                WeltaNiaApi.getInstance().onInit();// 初始化SDK
                Log.d(TAG, "——————intSdk end——————");
            }
        }
    }

    // SDK初始化完成后登录
    public static void onSdkInited() {
        // The flag check makes login run only on the first call; later calls only refresh
        // keep-screen-on.
        if (!_sdkInited) {
            _sdkInited = true;
            loginSDK();
        }
        // Keep-screen-on is set only when the GL surface view exists.
        if (AppActivity.instance.getGLSurfaceView() != null) {
            AppActivity.instance.setKeepScreenOn(true);
        }
    }

    // SDK登录
    public static void loginSDK() {
        Log.d(TAG, "——————loginSDK——————>" + hasPermissions() + " " + _sdkInited);
        // If the SDK is not ready yet, this falls back to initSdk(0), and login then starts from
        // onSdkInited.
        cleanGame();
        if (!_sdkInited) {
            initSdk(0);
        } else {
            // 调用SDK登录
            WeltaNiaApi.getInstance().onLogin();
        }
    }

    public static void logoutSDK(Activity activity) {
        WeltaNiaApi.getInstance().onLogout();
    }

    /**
     * 重新登录
     */
    public static void reloginSDK(Activity activity) {
        // This method only logs out; nothing here starts a new login.
        WeltaNiaApi.getInstance().onLogout();// 注销成功后重新登录
    }

    // 切换导航栏显示
    public static void switchToolBar(Activity activity, boolean show) {
        WeltaNiaApi.getInstance().onFloating(show);
    }

    // 返回键：调用SDK退出
    public static void onBackPressed() {
        Log.d(TAG, "————onBackPressed，退出游戏————");
        // Exit is left entirely to the SDK; no game state is cleaned up here.
        WeltaNiaApi.getInstance().onExit();
    }

    /**
     * SDK充值接口
     *
     * @param activity
     * @param itemName
     * @param itemPrice
     * @param itemCount
     * @param orderInfo
     * @param goodsId
     */
    public static void payForVcoin(Activity activity, String itemName, int itemPrice, int itemCount, String orderInfo, String goodsId) {
        // orderInfo becomes createOrder's uniqueKey, so it is one of the signed order fields.
        PayLogic.createOrder(activity, itemName, itemPrice, itemCount, orderInfo, goodsId);
    }

    // 退出游戏
    public static void showExit(Activity activity, boolean antiSwitch) {
        // Follows the same path as the back button, ending in the SDK exit call.
        onBackPressed();
    }

    // 联系客服
    public static void lianXiKeFu() {
        // Only logs; no SDK call is made.
        Log.d(TAG, "——————lianXiKeFu——————");
    }
    // ---------核心接口结束-------------------------------------
}
