/*
 * Holds build-time settings read by the login and bridge code: the platform id and SKU go into the
 * login request as dist and sku. The few non-final fields can be changed at run time, for example
 * the login server base URL.
 */
package org.cocos2dx.lua;

public class Configs {
	public final static String mPlatformID = "1274";
	public final static String mPlatformName = "XinYou";
	public final static String mPlatformFlag = "jqxkcqfgyh";
	public final static String mFenBao = "1";//1:是  0:否
	public final static String mLianXiKeFu = "0";
	public final static String mDebug = "0"; // 1：是 0：否
	public final static String mBaiBao = "0"; // 1:是 0:否
	public final static String mVersionCode = "1";
	public final static String mVersionName = "1.0.1";
	public final static String mSku = "MYSC";
	public final static String BuglyAppId = "YOUR_BUGLY_APP_ID";
	
	/**
	 * Not final: doLogin appends the endpoint path to this value when it builds each request URL,
	 * so it has to be set before login starts.
	 */
	public static String mCenterUrl = "";
	public static String mGoodsUnit = "元宝";
	public static int mMoneyRate = 100; // 兑换倍率
	
	public final static String AppID = "YOUR_APP_ID";
	public final static String AppKey = "YOUR_APP_KEY";
	
	// 是否需要动态申请权限
	public final static Boolean mNeedPermissions = true;
	
	// 切换账号时是否退出
	public final static Boolean mSwitchAccountExit = false;
}
