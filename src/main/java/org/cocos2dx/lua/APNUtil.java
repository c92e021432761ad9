/*
 * Reads the app's own version code and name, falling back to 0 and "" when the package lookup
 * fails. It also checks whether the display has a cutout.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

public class APNUtil {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 屏幕是否有刘海（挖孔）
	 */
	public static boolean hasNotchScreen(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getCutout needs API 29 and returns null when the display has no cutout.
		return windowManager.getDefaultDisplay().getCutout() != null;
	}
}
