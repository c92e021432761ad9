/*
 * Reports role activity to two places: to the payment SDK as a role object tagged with an event,
 * and, for some events, to the game's center server as a JSON post. report takes a numeric
 * subType, fills the role object from UserInfos and picks the event. reportLocal builds the server
 * body from the same UserInfos and Configs values and posts it without waiting for the reply.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.WeltaNiaApi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报逻辑
 */
public class ReportLogic {
    private static String TAG = "TAG_REPORTLOGIC";

    /**
     * 向SDK上报角色信息
     */
    public static void report(int subType) throws JSONException {
        // All fields are copied from UserInfos at call time, so the report reflects whatever
        // values are current at that moment.
        WeltaNiaRole weltaNiaRole = new WeltaNiaRole();

        weltaNiaRole.setRoleId(UserInfos.mSeedId);// 这里的ID不是角色ID 而是 角色SEED
        weltaNiaRole.setRoleName(UserInfos.mRoleName);
        weltaNiaRole.setRoleLevel(UserInfos.mRoleLevel + "");
        // The zone index is used here, not the zone id.
        weltaNiaRole.setServerId(UserInfos.mZoneIndex + "");// 分区ID
        weltaNiaRole.setServerName(UserInfos.mZoneName);
        weltaNiaRole.setBalance(UserInfos.mMoney + "");// 游戏货币
        weltaNiaRole.setCreateTime(UserInfos.mRoleCreateTime + "");// 创建角色对应的时间戳时间
        // The party id is always "0", while the party name comes from the guild name.
        weltaNiaRole.setPartyId("0");
        weltaNiaRole.setPartyName(UserInfos.mGuildName);
        weltaNiaRole.setVipLevel(UserInfos.mRoleVipLevel + "");
        weltaNiaRole.setRolePower(UserInfos.mFight + "");// 角色战力
        weltaNiaRole.setReincarnation(UserInfos.mZsLevel + "");// 转生等级
        weltaNiaRole.setProfession(UserInfos.mJob);// 角色职业
        // The gender is always male.
        weltaNiaRole.setGender(WeltaNiaRole.Gender.male);// 角色性别，male female
        // Mapping: 2 is unknown, 3 create, 4 levelUp, 5 online and 7 offline. Subtype 6 goes only
        // to the center server, and any other value sends the role with no event set.
        switch (subType) {
            case 2:
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.unknown);
                break;
            case 3:
                // 创建角色
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.create);
                break;
            case 4:
                // 角色升级
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.levelUp);
                break;
            case 5:
                // Online is reported to both targets. The local post starts first, but because it
                // is asynchronous, the order in which the two arrive is not fixed.
                reportLocal(subType);
                // 角色上线
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.online);
                break;
            case 6:
                // 只上报到自己的服务器
                reportLocal(subType);
                // Returns before the SDK call, so subtype 6 never reaches the SDK.
                return;
            case 7:
                // 角色下线
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.offline);
                break;
            default:
                break;
        }
        WeltaNiaApi.getInstance().onUpRole(weltaNiaRole);
    }

    private static void reportLocal(int subType) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", YileUtil.getUUID());
            json.put("distPlayerId", UserInfos.mDistPlayerId);
            json.put("loginKey", UserInfos.mUniqueKey);
            // The token, role name and zone name are URL-encoded before being placed in the JSON.
            json.put("token", URLEncoder.encode(UserInfos.mToken));
            json.put("subType", subType + "");
            // roleId here carries the seed name, whereas the SDK report uses mSeedId.
            json.put("roleId", UserInfos.mSeedName);
            json.put("roleName", URLEncoder.encode(UserInfos.mRoleName));
            json.put("roleLevel", UserInfos.mRoleLevel);
            json.put("zoneId", UserInfos.mZoneId);
            json.put("zoneIndex", UserInfos.mZoneIndex);
            json.put("zoneName", URLEncoder.encode(UserInfos.mZoneName));
            json.put("ctime", "" + UserInfos.mRoleCreateTime);
            json.put("utime", "" + UserInfos.mRoleLvUpTime);
            json.put("dist", Configs.mPlatformID);
            json.put("sku", Configs.mSku);
            json.put("vipLevel", UserInfos.mRoleVipLevel);
            json.put("fight", UserInfos.mFight);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.addHeader("Content-Type", "application/json");
            String url = Configs.mCenterUrl + "/notifyRolelog";
            Log.d(TAG, "----------reportLocal----------->" + url);
            // 日志中不输出登录凭据
            JSONObject logJson = new JSONObject(json.toString());
            logJson.remove("token");
            logJson.remove("loginKey");
            Log.d(TAG, "----------reportLocal params----------->" + logJson.toString());
            // Posted in the background, and both callbacks only log, so a failed report is neither
            // retried nor shown to the user.
            httpClient.post(AppActivity.instance, url, new StringEntity(json.toString()), "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d(TAG, "----------report onFailure----------->");
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d(TAG, "----------report onSuccess----------->");
                    super.onSuccess(statusCode, headers, response);
                }
            });
        } catch (NullPointerException e) {
            // These errors are only printed, so the local post never makes report fail.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
