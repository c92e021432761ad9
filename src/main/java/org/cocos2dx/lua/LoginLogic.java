/*
 * Checks an account with the login server and hands the result to Lua. doLogin stores the account
 * in UserInfos, posts device, token and version data as JSON, and gets the reply later through an
 * asynchronous handler. On success it writes the server list to a private file as a Lua table
 * literal, saves the login key and pushes an onLogin message through LuaJavaBridge. A failed
 * request or a bad reply shows a dialog whose confirm button exits the process, and a nonzero code
 * shows the server's message as a toast.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic {
	
	static String TAG = "TAG_LOGINLOGIC";

	/**
	 * Returns as soon as the request is queued, and the outcome arrives only in the handler
	 * callbacks. The UserInfos fields are set first, so they hold the new account even if the
	 * check later fails. The testlogin path passes an empty extParam, which is sent as exparam.
	 */
	public static void doLogin(String account, String token, String extParam) {

		UserInfos.mAccount = account; // 用户账号
		UserInfos.mToken = token; // 用户TOKEN
		// Starts out as the account; a nickname in a successful reply replaces it.
		UserInfos.mDistPlayerId = account; // 渠道用户ID

		AppActivity instance = AppActivity.instance;
		
		try {
			
			String url = Configs.mCenterUrl + "/playerAuth";
			
			JSONObject params = new JSONObject();
			
			params.put("deviceOs", android.os.Build.VERSION.RELEASE);
			params.put("deviceVender", android.os.Build.MANUFACTURER);
			params.put("deviceId", YileUtil.getUUID());
			params.put("deviceType", android.os.Build.MODEL);
			
			params.put("token", token);
			params.put("exparam", extParam);
			params.put("accountId", account);
			
			params.put("sku", Configs.mSku);
			
			// Versions saved earlier in YileUtil storage, sent with a default of "0" when nothing
			// has been stored yet.
			params.put("serverVersion", YileUtil.getStringForKey(instance, "serverVersion", "0"));
			params.put("anncVersion", YileUtil.getStringForKey(instance, "anncVersion", "0"));
			params.put("dist", Configs.mPlatformID);
			params.put("versionCode", APNUtil.getVersionCode(AppActivity.instance));
			params.put("versionName", APNUtil.getVersionName(AppActivity.instance));
			
			AsyncHttpClient client = new AsyncHttpClient();
			StringEntity entity;

			// 验证账号有效性，日志中不输出token
			JSONObject logParams = new JSONObject(params.toString());
			// The copy is built by parsing the serialized params, so taking the token out here
			// leaves the request body as it was.
			logParams.remove("token");
			Log.e(TAG, "=========doLogin=======>>"+logParams.toString());
			client.addHeader("Content-Type", "application/json");
			// The StringEntity constructor can throw UnsupportedEncodingException, which is caught
			// at the end of the method and only printed.
			entity = new StringEntity(params.toString());
			// If building the request throws before this point, the exception is only printed:
			// nothing is sent and no dialog appears.
			client.post(instance, url, entity, "application/json", new JsonHttpResponseHandler() {
				
				// 失败回调
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
					
					// Confirm exits the process, while dismissing the dialog (it is cancelable)
					// leaves the app running without a login.
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setTitle("提示");
					builder.setMessage("登录验证出现异常，请联系管理员。");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
					builder.setCancelable(true);
					builder.show();
					
					Log.d(TAG,"failure"  + statusCode);
				}
				
				// 非JSON的错误响应同样提示
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Sends failures with a non-JSON body to the JSON overload with a null object,
					// so both kinds show the same dialog.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				
				// 成功回调
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
					
					try {
						
						// If "code" is missing, getInt throws JSONException and the failure dialog
						// below is shown.
						int code = object.getInt("code");

						if (code == 0) {

							JSONObject data = object.getJSONObject("data");
							
							// A missing "data" or "player" object ends in the JSONException
							// handler below, which shows the failure dialog.
							if(!data.isNull("serverInfo")) {
								
								JSONObject serverInfo = data.optJSONObject("serverInfo");
								// If "servers" is missing or serverInfo is not an object, the null
								// reaches serverList.length() and throws NullPointerException.
								// That catch only logs, so the player step is skipped as well.
								JSONArray serverList = serverInfo.optJSONArray("servers");
	
								 // MODE_PRIVATE replaces the file, so each successful login
								 // overwrites the previous list.
								 FileOutputStream serverList_write = instance.openFileOutput("serverList.json", Context.MODE_PRIVATE);
								 try {
	
								 // 服务器列表写成 Lua 表格式
								 String serverListString = "{";
								 for (int i = 0; i < serverList.length(); i++){
								  
							   JSONObject element = serverList.getJSONObject(i);
							   serverListString += "{";
							   for (Iterator<String> iterator = element.keys(); iterator.hasNext();){
									   String key = iterator.next();
									   // Every value is written as a quoted string. Backslashes
									   // are escaped before quotes so the backslashes added for
									   // quotes are not doubled. Example: {"id":1,"name":"a\"b"}
									   // becomes {id="1",name="a\"b"}.
									   serverListString += key+"=\"" + element.get(key).toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
								   }
								   serverListString = serverListString.substring(0,serverListString.length()-1);
								   serverListString += "},";
								 }
								 // Two servers give {{...},{...},}. A trailing comma is allowed in
								 // a Lua table constructor.
								 serverListString += "}";

								serverList_write.write(serverListString.getBytes());
								 } finally {
								serverList_write.close();
								 }
							}

							JSONObject player = data.getJSONObject("player");
							// optString returns "" when the field is missing. The length check
							// below then skips the Lua push.
							String key = player.optString("loginKey");
							String token = player.optString("token");     

							{
								UserInfos.mUniqueKey = key; // 用户唯一标识
								
								if(player.has("nickname") ){
									  UserInfos.mDistPlayerId = player.optString("nickname");
								}

								if (key.length() > 0) {

									// Example: key "k1", server token "t1" and id "p" give
									// "onLogin|k1|t1|p". This token comes from the reply and hides
									// the method parameter of the same name.
									String param = "onLogin|" + key + "|" + token + "|" + UserInfos.mDistPlayerId;
									
									LuaJavaBridge.pushPlatformFunc(param);
									
									AppActivity.instance.onResume();
								}
							}

						} else {

							// If "message" is missing, getString throws and the JSONException
							// dialog is shown instead of the toast.
							Toast.makeText(instance, object.getString("message"), Toast.LENGTH_LONG).show();
						}
					} 
					catch (JSONException e) {
						// Same exit on confirm as the request failure dialog, but here a cancel
						// button only closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setTitle("提示");
						builder.setMessage("登录验证失败");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						builder.setCancelable(true);
						builder.show();
						e.printStackTrace();
					} 
					catch (FileNotFoundException e) {
						 // Caught before IOException because it is a subclass of it. File errors
						 // are only logged: no dialog appears and the player step does not run.
						 Log.e(TAG, "文件未找到");
					  e.printStackTrace();
					} 
					catch (IOException e) {
						Log.e(TAG, "文件写入出错");
						e.printStackTrace();
					}catch (NullPointerException e){
					 Log.e(TAG, "出现了空对象");
					 e.printStackTrace();
					}

				}
			});
		} 
		catch (JSONException e) {
			// Errors while building the JSON request are only printed; no request is sent.
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
