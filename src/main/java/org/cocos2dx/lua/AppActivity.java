/*
 * Game Activity for the Lua engine. onCreate reads the center URL from meta-data and attaches the
 * channel with a listener that routes results into the game, and only then runs the engine's
 * onCreate. Permission, result and configuration callbacks go on to WeltaNiaApi, and permission
 * answers also go to PlatformSDK.initSdk. On request it registers battery and network receivers
 * that push JSON messages to Lua, and onDestroy unregisters them.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.platform.JiuYouChannel;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

	private static String TAG = "TAG_APPACTIVITY";
	public static AppActivity instance = null;

	private BroadcastReceiver batteryReceiver = null;
	private BroadcastReceiver networkReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first so static code can reach the running activity.
		instance = this;
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// If the key is missing, the current Configs.mCenterUrl value is kept.
			Configs.mCenterUrl = metaData.getString("CenterUrl", Configs.mCenterUrl);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 渠道在super.onCreate之前接入，才能收到onActivityCreated
		WeltaNiaApi.getInstance().init(this, new JiuYouChannel(), new WeltaNiaListener() {
			@Override
			public void onResult(WeltaNiaState state, boolean success, String msg) {
				Log.d(TAG, "SDK结果：" + state + " " + success + " " + msg);
				// Only init, login and pay failures are shown to the player; other failures are
				// only logged.
				if (!success) {
					if (state == WeltaNiaState.init || state == WeltaNiaState.login || state == WeltaNiaState.pay) {
						Toast.makeText(AppActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} else if (state == WeltaNiaState.init) {
					PlatformSDK.onSdkInited();
				} else if (state == WeltaNiaState.login) {
					// 渠道只给出账号ID，同时作为token
					LoginLogic.doLogin(msg, msg, PlatformSDK._extraParam);
				} else if (state == WeltaNiaState.logout) {
					// After a logout the game either quits or starts a new login, depending on
					// Configs.mSwitchAccountExit.
					if (Configs.mSwitchAccountExit) {
						exitGame();
					} else {
						PlatformSDK.loginSDK();
					}
				} else if (state == WeltaNiaState.exit) {
					exitGame();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	private void exitGame() {
		finish();
		// Killing the process after finish ends the app completely instead of leaving it in the
		// background.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 登录成功后LoginLogic（同包）会调用
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A receiver is non-null only if its monitor method ran, so each is unregistered only when
		// it was registered.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission answer, whatever its request code, is passed on to initSdk.
		PlatformSDK.initSdk(requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WeltaNiaApi.getInstance().onConfigurationChanged(newConfig);
	}

	// 电量变化通知Lua
	public void monitorBatteryState() {
		// The null check means repeated calls register only one receiver.
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// Level is turned into a percentage: 21 of scale 50 gives 2100 / 50 = 42.
					// Math.max stops a zero scale from dividing by zero, and a missing level
					// counts as 0.
					pushState("battery", "level", level * 100 / Math.max(scale, 1));
				}
			};
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// state at once.
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	// 网络变化通知Lua
	public void monitorNetworkState() {
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					pushState("network", "netType", LuaJavaBridge.getNetworkType());
				}
			};
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private static void pushState(String cmd, String key, int value) {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			// Values are sent as strings, e.g. {"cmd":"battery","level":"42"}.
			json.put(key, value + "");
			LuaJavaBridge.pushPlatformFunc(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
