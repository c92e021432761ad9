/*
 * Static entry points that Lua calls into Java, plus the path for pushing messages back to Lua.
 * callPlatformFunc parses a JSON command and, on the UI thread, dispatches on its func field to
 * PlatformSDK, LoginLogic and UserInfos. pushPlatformFunc sends a string, on the GL thread, to the
 * Lua function registered through setPlatfromListener. Other methods answer queries about version,
 * storage, screen and network state, or open URLs and install packages. Every method that uses the
 * cached activity context returns early when it is null.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {  
	
	private static String TAG = "QiYou";
	
    /**
     * Read once, when the class first initializes. If AppActivity.getContext() was null at that
     * moment, every method guarded by a null check stays a no-op for the life of the process.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();
    
    /**
     * Lua function handle used by pushPlatformFunc; it stays 0 until setPlatfromListener sets it.
     */
    private static int platformListener = 0;
    
    private static String currentRoom = null;
    
    public static void playAudio(boolean bLoop) { }

    public static void hideActivityIndicator() {
    	
    	if (mContext==null) {
			return;
		}
    }

    public static void showActivityIndicator(String caption,String message) {
    	
    	if (mContext==null) {
			return;
		}
    }

    public static void setPlatfromListener(int listner) {
    	
        platformListener = listner;
        
        // Registering the listener also starts SDK initialization, so Lua does both with one call.
        PlatformSDK.init(); // SDK初始化
    }
    
    public static void loginRoom(String room) {
    	
        // room must not be null, because equals is called on it. Whichever branch runs,
        // currentRoom equals room afterwards.
        if (!room.equals(currentRoom)) {
            
        	currentRoom = room;
        }
    }
    
    public static void logoutRoom() {
    	
        currentRoom = null;       
    }
    
    public static void recordModeSetting(int mode, int value) {
    }

    public static void closeMic() {
    }

    public static void openMic() {
    }

    public static void restartApp() {
    }

    public static void openURL(String strURL) {
    	
    	if (mContext==null) {
			return;
		}
    	
        Uri uri = Uri.parse(strURL);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the URI, startActivity throws ActivityNotFoundException, which is
        // not caught here.
        mContext.startActivity(it);
    }
    
    public static String getSDCardPath() {
        
    	if (ExistSDCard()){
            return Environment.getExternalStorageDirectory().getPath();
        }
        // An empty path means external storage is not mounted read-write.
        return "";
    }

    public static boolean ExistSDCard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void showToast(final String message, final int length) {
        
    	if (mContext==null) {
			return;
		}
    	
        // Toasts need the UI thread, so the work is posted there and the method returns at once.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // A length below 3 gives a short toast and 3 or more a long one. The alert command
                // in callPlatformFunc uses time <= 3, so 3 is long here but short there.
                if (length < 3){
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static String getVersion() {
    	
        String version = "";
        
        if (mContext==null) {
			// Returns an empty string when there is no context or the package lookup fails.
			return version;
		}
        
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return version;
    }

    public static int getVersionCode() {
    	
        int versionCode = 0;
        
        if (mContext==null) {
			// Returns 0 when there is no context or the lookup throws.
			return versionCode;
		}
        
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
            System.out.print(versionCode);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    public static String getConfigString(String key) {  
    	
    	String str = "";
    	
    	if (mContext==null) {
			return str;
		}    	
    	
       // key must not be null. str keeps its initial value for any key whose branch does not
       // assign it.
       if(key.equals("system_code")) {// 系统号
    	   
		  str = YileUtil.getUUID();
 	   }
 	   else if(key.equals("system_name")) { // 系统名称
 		   
		  str = YileUtil.getSystemName();
 	   }
 	   else if(key.equals("platform_name")) { // 平台名称
 	   }
 	   else if(key.equals("platform_tag")) { // 平台标记
 	   }
 	   else if(key.equals("platform_id")) { // 平台编号
 	   }
 	   else if(key.equals("app_sku")) { // SKU
	   }
 	   else if(key.equals("version_name")) { // 版本名称
	   }
 	   else if(key.equals("version_code")) { // 版本号
 	   }
 	   else if(key.equals("assets_code")) { // 资源版本
 	   }
       else if (key.equals("device_size")) {
    	   
    	   DisplayMetrics dm = mContext.getResources().getDisplayMetrics();    
           int w_screen = dm.widthPixels;    
           int h_screen = dm.heightPixels;
           
           // Pixel size as "width|height": 1080 by 1920 gives "1080|1920". The width follows the
           // current orientation.
           str = w_screen + "|" + h_screen;
	   }
        
        return str;
    }
    
    /**
     * params must be a JSON object string with a "func" field. Bad JSON or a missing func is
     * logged, and nothing runs. The work is posted to the UI thread, so this returns before the
     * command runs.
     */
    public static void callPlatformFunc(String params) { 
    	
    	Log.e(TAG, "调用Lua函数");
    	
    	if (mContext==null) {
			return;
		}
    	
    	try {
    		
    		JSONObject jsonObject = new JSONObject(params);
    		final String func = jsonObject.getString("func");
    		
    		mContext.runOnUiThread(new Runnable() {
    			
				@Override
				public void run() {
					
					// An exception in any branch is logged, and the rest of that command is
					// dropped.
					try {
	    		        
					   if(func.equals("login")) // 平台管理登录 
					   {
						  PlatformSDK.loginSDK();
					   }							
					   else if(func.equals("testlogin")) // 自定义登录
					   {
						   // Skips SDK login: the given account and token go straight to the login
						   // server with an empty extParam.
						   String account = jsonObject.optString("account");
						   String token = jsonObject.optString("token");
						   LoginLogic.doLogin(account, token, "");
					   }
					   else if(func.equals("logout")) // 平台管理注销 
					   {			
						  PlatformSDK.logoutSDK(mContext);
					   }
					   else if(func.equals("lianxikefu")) // 平台管理联系客服 
					   {			
						  PlatformSDK.lianXiKeFu();
					   }
					   else if(func.equals("pay")) // 平台管理支付
					   {						
						  // The order id is read from the "account" field and the product id is
						  // passed as the extension argument. A missing price or quantity becomes
						  // 0 through optInt.
						  String _orderId = jsonObject.optString("account");
						  String _goodsName = jsonObject.optString("goodsname");
						  int _goodsPrice = jsonObject.optInt("goodsprice");
						  int _quantity = jsonObject.optInt("goodsnumber");
						  String _ext = jsonObject.optString("productid");
						  
						  // The cached balance changes only when hasmoney is present; otherwise
						  // the earlier value stays.
						  if (jsonObject.has("hasmoney")) {
							  
							  UserInfos.mMoney = jsonObject.optInt("hasmoney");
						  }
	
						  PlatformSDK.payForVcoin(mContext, _goodsName, _goodsPrice, _quantity, _orderId, _ext);
					   }
					   else if(func.equals("submitExtendDataExtend")) 
					   {						        	  
						   try {	
							   
							   // Required fields use getX and throw when missing. The catch below
							   // then logs, UserInfos may keep only the fields set before the
							   // missing one, and the report is skipped.
							   int subType = jsonObject.getInt("subType");
						       UserInfos.mSeedId = jsonObject.getString("seedId"); // 服务器编号									
						       UserInfos.mSeedName = jsonObject.getString("roleId");
							   UserInfos.mRoleName  = jsonObject.getString("roleName"); // 角色名称
							   UserInfos.mRoleLevel  = jsonObject.getInt("roleLevel"); // 角色等级
							   UserInfos.mRoleCreateTime  = jsonObject.getLong("roleCreateTime"); // 角色创建时间
							   UserInfos.mRoleLvUpTime  = jsonObject.getLong("roleLevelUpTime"); // 角色升级时间
							   UserInfos.mZoneId  = jsonObject.getString("zoneId"); // 游戏区编号
							   UserInfos.mZoneIndex  = jsonObject.getString("zoneIndex"); // 游戏区序号
							   UserInfos.mZoneName  = jsonObject.getString("zoneName");	// 游戏区名
							   // Optional fields default to 0 when missing, which overwrites any
							   // earlier value.
							   UserInfos.mRoleVipLevel  = jsonObject.optInt("viplevel");
							   UserInfos.mFight  = jsonObject.optLong("fight");
							   
							   
							   if (jsonObject.has("guildName")) {	 						   
								   UserInfos.mGuildName = jsonObject.getString("guildName");
							   }
							   
							   if (jsonObject.has("money")) {
								   UserInfos.mMoney  = jsonObject.optInt("money");   
							   }
							   
							   if (jsonObject.has("zsLevel")) {
								    UserInfos.mZsLevel  = jsonObject.optInt("zsLevel"); // 转生等级
							   }       
							    				       
							   // Runs only after every required field has been parsed.
							   ReportLogic.report(subType); // 上报数据
						   } 
						   catch (Exception e) {
							   Log.e(TAG, "【-----原始数据错误-----】");
							   e.printStackTrace();
							   Log.e(TAG, "【-----end-----】");
						   }
					   }
					   else if(func.equals("showExit")) // 平台退出确认
					   {							
						   PlatformSDK.showExit(mContext, true);	
					   }
					   else if(func.equals("setPlayerLevel")) 
					   {						       
					   }
					   else if(func.equals("relogin")) // 平台切换账号
					   {						        	
							// Passes AppActivity.instance here rather than the cached mContext.
							PlatformSDK.reloginSDK(AppActivity.instance);
							
					   }
					   else if (func.equals("onEvent")) {		
					   }
					   else if (func.equals("startLevel")) {
					   }
					   else if (func.equals("alert")) {
						   
						   String msg = jsonObject.getString("msg");
						   int time = jsonObject.getInt("time");
						   
						   // A time of 3 or less gives a short toast; anything larger gives a long
						   // one.
						   Toast.makeText(mContext, msg, time <= 3 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
					   }
					   else if (func.equals("failLevel")) {
					   }
					   else if (func.equals("finishLevel")) {						   
					   }
					   else if (func.equals("ktplay")) {						   
					   }
					   else if (func.equals("showToolBar")) {						   
						   // showToolBar and hideToolBar share one SDK call, told apart by the
						   // boolean.
						   PlatformSDK.switchToolBar(mContext, true);	
					   }
					   else if (func.equals("hideToolBar")) {						   
						   PlatformSDK.switchToolBar(mContext, false);	
					   }
					} 
					catch (Exception e) {
						Log.e(TAG,"出错了");
						e.printStackTrace();
						return;
					}
					
				}
			});

    	}
    	catch (JSONException e) 
    	{	
    		Log.e(TAG,"Json解析出错");
	    	e.printStackTrace();
	    }
	    	
    } 
    
    public static void pushPlatformFunc(String params) { 
    	
    	if (mContext==null) {
			return;
		}
    	
    	// Lua code runs on the GL thread in this engine, so the call is queued there. params is
    	// captured as it is and sent unchanged.
    	mContext.runOnGLThread(new Runnable() {  
            @Override  
            public void run() {  
            	
            	if(platformListener != 0){
            		Log.e(TAG,"往客户端推送消息");
            	}
            	
                // The call is made whether or not a listener was registered; the check above
                // controls only the log line.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, params);  
            } 
        }); 
    }
    
    public static void setCustomDialog() {
    	return;
    }
    
    public static void installApk(String filePath) {
    	if (mContext==null) {
			return ;
		}
		File file = new File(filePath);
		// A missing file returns without any message.
		if (!file.exists())
			return;

		try {
			// Mode 604 lets other users read the file, so the system installer, running as another
			// user, can open it. exec is not waited on.
			String[] command = { "chmod", "604", filePath };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the installer in its own task, which matters because this process is
		// killed right after.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// Ends the app's own process as soon as the install screen has been started.
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public static void startSdkWorkflow(String uniqueKey) {
    	
    	// 已有权限则直接初始化SDK，否则先申请权限
    	AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if (PlatformSDK.hasPermissions()) {
					PlatformSDK.initSdk(0);
				} else {
					PlatformSDK.checkPermissions(0);
				}
			}
		});
    	
    	
    }
    
    /**
     * 0：无网络，1：有网络但WIFI未开启，2：WIFI已开启
     */
    public static int getNetState() {
    	
    	ConnectivityManager connManager = (ConnectivityManager)Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);       
        if (connManager != null){
        	boolean available;
        	try {
        		// getActiveNetworkInfo returns null when there is no active network. The resulting
        		// exception is caught and reported as 0.
        		available = connManager.getActiveNetworkInfo().isAvailable();
        	} catch (Exception e) {
        		return 0;
			}
        	if (!available) {
        		return 0;
        		//网络断开或关闭
        	}
        	// Uses the application context so the WifiManager is not tied to the activity.
        	WifiManager wifiMgr = (WifiManager)Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        	// This checks that the Wi-Fi radio is on, not that Wi-Fi carries the active
        	// connection, so mobile data with Wi-Fi switched on still returns 2.
        	if (wifiMgr != null && wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        		return 2;
        		//WIFI已Enabled
        	}
        	return 1;
        }   
        return 0;
    }
    
    /**
     * Return codes of getNetworkType; 0 means no connection or an unrecognized connection type.
     */
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_CMNET = 4;
    public static final int NETWORK_WIFI = 5;
    public static final int NETWORK_CMWAP = 6;
    
    public static int getNetworkType() {
    	
        int netType = 0;
        
        ConnectivityManager connMgr = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no default network, which the check below treats as disconnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        
        if (networkInfo == null || !networkInfo.isConnected()) { // 断网对策
            return netType;
        }
        
        int nType = networkInfo.getType();
        
        if (nType == ConnectivityManager.TYPE_MOBILE) {
          
            // The extra info of a mobile connection is the APN name. "cmnet" in any case picks
            // CMNET and anything else picks CMWAP, but the subtype switch below overwrites this
            // for every subtype it lists. Example: LTE on a "cmnet" APN returns NETWORK_4G, which
            // is 3.
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = NETWORK_CMNET;
            } else {
                netType = NETWORK_CMWAP;
            }
            
            int nSubType = networkInfo.getSubtype();
 
            switch (nSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = NETWORK_2G;
                    break; // ~ 50-100 kbps
                
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = NETWORK_2G;	
                    break; // ~ 14-64 kbps
                
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = NETWORK_2G;	
                    break; // ~ 50-100 kbps
                
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netType = NETWORK_3G;
                    break; // ~ 400-1000 kbps
                
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netType = NETWORK_3G;
                    break; // ~ 600-1400 kbps
                
                case TelephonyManager.NETWORK_TYPE_GPRS:
                	netType = NETWORK_2G;
                    break; // ~ 100 kbps
                
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                	netType = NETWORK_3G;
                    break; // ~ 2-14 Mbps
                
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = NETWORK_3G;
                    break; // ~ 700-1700 kbps
                
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = NETWORK_3G;
                    break; // ~ 1-23 Mbps
                
                case TelephonyManager.NETWORK_TYPE_UMTS:
                	netType = NETWORK_3G;	    
                	break; // ~ 400-7000 kbps
                
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                	netType = NETWORK_3G;
                	break; // ~ 1-2 Mbps
                
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                	netType = NETWORK_3G;
                	break; // ~ 5 Mbps
                
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                	netType = NETWORK_3G;
                	break; // ~ 10-20 Mbps
                
                case TelephonyManager.NETWORK_TYPE_IDEN:
                	netType = NETWORK_2G;
                	break; // ~25 kbps
               
                case TelephonyManager.NETWORK_TYPE_LTE:
                	netType = NETWORK_4G;
                	break; // ~ 10+ Mbps

                default: {
                	// 未知子类型按名称判断是否为3G，否则保留 CMNET/CMWAP
                	String subtypeName = networkInfo.getSubtypeName();
                	// Example: an unlisted subtype named "WCDMA" gives NETWORK_3G; any other name
                	// keeps the CMNET or CMWAP value set above.
                	if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                			|| subtypeName.equalsIgnoreCase("CDMA2000")) {
                		netType = NETWORK_3G;
                	}
                	break;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETWORK_WIFI;
        } 
        else{
            // Connection types other than mobile and Wi-Fi return 0, the same value as no
            // connection.
            netType = 0;	
        }
        
        return netType;
    }
}
