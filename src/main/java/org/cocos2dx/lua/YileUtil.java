/*
 * Helpers used from Lua: a device ID that persists across launches, the system name, reads from
 * the engine's preferences, and MD5.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltania.android.utils.BRUtils;

import java.util.UUID;

public class YileUtil {

	private static String uuid = null;

	/**
	 * 设备号：首次生成后保存，之后每次启动都相同
	 */
	public static String getUUID() {
		// The static cache is checked first, then the "YileUtil" preferences; a new random UUID is
		// made only when both are empty.
		if (uuid == null) {
			SharedPreferences prefs = AppActivity.getContext().getSharedPreferences("YileUtil", Context.MODE_PRIVATE);
			uuid = prefs.getString("uuid", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				// apply writes in the background, but the static field already holds the value for
				// the rest of this process.
				prefs.edit().putString("uuid", uuid).apply();
			}
		}
		return uuid;
	}

	public static String getSystemName() {
		return "android";
	}

	/**
	 * 读取引擎的UserDefault（Cocos2dxPrefsFile）
	 */
	public static String getStringForKey(Context context, String key, String defaultValue) {
		// Reads the preferences file that the Cocos2d-x engine uses for its UserDefault store.
		return context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static String MD5(String value) {
		return BRUtils.getLongMd5(value);
	}
}
