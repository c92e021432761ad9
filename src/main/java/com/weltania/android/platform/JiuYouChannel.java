/*
 * Connects the WeltaNiaChannel lifecycle to the game SDK reached through UCGameSdk.defaultSdk().
 * Each channel request becomes an SDK call, and each SDK event goes back into the matching
 * superclass callback. onInit must run first, because it registers the event receiver and builds
 * the sdkParams that onLogin reuses. A login event passes the session id to requestUserInfo, which
 * verifies it over HTTP and stores the returned accountId; onPayment later signs that accountId
 * into the order through generationSign. The pay event handlers report the WeltaNiaPay kept by the
 * latest onPayment call, and the activity lifecycle callbacks only log.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.paysdk.common.security.SecurityUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JiuYouChannel extends WeltaNiaChannel implements BRLifecycleListener {

    static final String FLAG = "brjiuyou";
    static final String TAG = "九游";

    /**
     * The last order passed to onPayment; the pay event handlers report this object, so a payment
     * started before the previous one's event arrives replaces it.
     */
    private WeltaNiaPay weltaniaPay;
    private WeltaNiaRole weltaniaRole;
    private Activity activity;
    /**
     * Built in onInit and reused by onLogin; it stays null until onInit reaches that step.
     */
    private SDKParams sdkParams;
    /**
     * Set only by a successful verification in requestUserInfo, and sent as is by onPayment, so it
     * is null until a login has been verified.
     */
    private String accountId;
    
    /**
     * One client with 8-second connect and read timeouts is shared by all session verification
     * requests.
     */
    private OkHttpClient okHttp = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build();

    public JiuYouChannel() {
        // Registers itself so the activity callbacks at the end of the class receive host events.
        this.addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String flag, String sdk) {
        // Ignores both arguments and always passes FLAG with "brjiuyou_sdk".
        super.setSdkCode(FLAG, "brjiuyou_sdk");
    }

    @Override
    public void onInit(WeltaNiaState sdkState) {
        activity = this.getActivity();

        BRLogger.d("onInit...start...");
        // Registered before initSdk below so the init outcome can reach it. Handlers are chosen by
        // the event number in each @Subscribe, and each one forwards to a superclass callback
        // through JiuYouChannel.super because this is an anonymous class.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
            @Subscribe(event = 1)
            private void initSuccess() {
                BRLogger.d("");
                JiuYouChannel.super.onInitSuccess();
            }

            @Subscribe(event = 2)
            private void initFailure(String msg) {
                BRLogger.d("%s", msg);
                JiuYouChannel.super.onInitFailure(msg);
            }

            // This event does not finish login: it starts server verification of the session id,
            // and requestUserInfo's callback reports success or failure.
            @Subscribe(event = 4)
            private void loginSuccess(String sid) {
                BRLogger.d("%s", sid);
                requestUserInfo(sid);
            }

            @Subscribe(event = 5)
            private void loginFailure(String msg) {
                BRLogger.d("%s", msg);
                JiuYouChannel.super.onLoginFailure(msg);
            }

            @Subscribe(event = 7)
            private void paySuccess(OrderInfo order) {
                BRLogger.d("%s", order);
                // Reports the stored weltaniaPay, not the OrderInfo received.
                JiuYouChannel.super.onPaymentSuccess(weltaniaPay);
            }

            @Subscribe(event = 8)
            private void payCancel(OrderInfo order) {
                BRLogger.d("%s", order);
                // Event 8 is reported as a payment failure carrying the stored order.
                JiuYouChannel.super.onPaymentFailure(weltaniaPay);
            }

            @Subscribe(event = 13)
            private void logoutSuccess() {
                BRLogger.d("");
                JiuYouChannel.super.onLogoutSuccess();
            }

            @Subscribe(event = 14)
            private void logoutFailure() {
                BRLogger.d("");
                JiuYouChannel.super.onLogoutFailure();
            }

            @Subscribe(event = 15)
            private void exitSuccess() {
                BRLogger.d("");
                JiuYouChannel.super.onExitSuccess();
            }

            @Subscribe(event = 16)
            private void exitCancel() {
                BRLogger.d("");
                JiuYouChannel.super.onExitCancel();
            }
        });

        try {
            ParamInfo params = new ParamInfo();
            params.setGameId(getParams("GameId",0).intValue());
            // The orientation follows the current screen orientation from BRUtils.isPortrait.
            params.setOrientation(BRUtils.isPortrait()?UCOrientation.PORTRAIT:UCOrientation.LANDSCAPE);
            sdkParams = new SDKParams();
            sdkParams.put("debugMode", getParams("Debug",true));
            sdkParams.put("gameParams", params);
            sdkParams.put("game_had_request_permission", true);
            UCGameSdk.defaultSdk().initSdk(activity,sdkParams);
        } catch (Throwable e) {
            BRLogger.w(e);
            super.onInitFailure(e.getMessage());
        }

        BRLogger.d("onInit....end....");
    }

    private void requestUserInfo(String sid) {
        // The signing input is "sid=", the sid and then the ApiKey with no separator, e.g. sid
        // "abc" and key "K" give "sid=abcK".
        String origin = String.format("%s=%s%s", "sid", sid, getParams("ApiKey",""));
        String sign = BRUtils.getLongMd5(origin);
        
        Map<String, Object> game = new HashMap<>();
        game.put("gameId", getParams("GameId",0));
        
        Map<String, Object> data = new HashMap<>();
        data.put("sid", sid);
        
        Map<String, Object> params = new HashMap<>();
        // The request id is the current Unix time in seconds.
        params.put("id", (System.currentTimeMillis()/1000));
        params.put("game", game);
        params.put("data", data);
        params.put("sign", sign);
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        Request request = new Request.Builder()
                .url(getParams("VerifySessionUrl", "https://sdk.9game.cn/cp/account.verifySession"))
                .header("Content-Type", "application/json")
                .post(body)
                .build();
        // enqueue returns at once, and OkHttp runs these callbacks on its worker thread, not the
        // main thread.
        this.okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                JiuYouChannel.super.onLoginFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject resp = new JSONObject(response.body().string());
                    BRLogger.d("%s", resp.toString());
                    
                    JSONObject status = resp.getJSONObject("state");
                    // Only state code 1 counts as success; any other code becomes an exception
                    // carrying the server's msg, which the catch below reports as a login failure.
                    if(status.getInt("code")==1) {
                        JSONObject info = resp.getJSONObject("data");
                        accountId = info.getString("accountId");
                        JiuYouChannel.super.onLoginSuccess(accountId);
                    } else {
                        throw new RuntimeException(status.getString("msg"));
                    }
                } catch (Throwable e) {
                    BRLogger.w(e);
                    JiuYouChannel.super.onLoginFailure(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onLogin(final boolean isRetry) {
    	activity = this.getActivity();

        BRLogger.d("onLogin...start...%s", String.valueOf(isRetry));
        
        try {
            UCGameSdk.defaultSdk().login(activity, sdkParams);
        } catch (AliNotInitException e) {
            BRLogger.w(e);
            activity.getWindow().getDecorView().postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    onLogin(isRetry);
                }
            }, 500);
        } catch (Throwable e) {
            BRLogger.w(e);
            super.onLoginFailure(e.getMessage());
        }
        
        BRLogger.d("onLogin....end....");
    }
    
    private String fmtNull(String value) {
        // Null or empty role fields are replaced by the placeholder "无".
        return TextUtils.isEmpty(value)?"无":value;
    }

    @Override
    public void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole) {
    	activity = this.getActivity();

        BRLogger.d("onUpRole...start...%s", BRJson.toJson(sdkRole));
        
        weltaniaRole = sdkRole;
        try {
        	SDKParams gd = new SDKParams();
            gd.put("roleId", this.fmtNull(sdkRole.getRoleId()));
            gd.put("roleName", this.fmtNull(sdkRole.getRoleName()));
            gd.put("roleLevel", BRUtils.fmtLong(sdkRole.getRoleLevel()));
            gd.put("roleCTime", BRUtils.fmtLong(sdkRole.getCreateTime()));
            gd.put("zoneId", this.fmtNull(sdkRole.getServerId()));
            gd.put("zoneName", this.fmtNull(sdkRole.getServerName()));

            UCGameSdk.defaultSdk().submitRoleData(activity, gd);
            // Success is reported as soon as submitRoleData returns without throwing.
            super.onUpRoleSuccess(sdkRole);
        } catch (Throwable e) {
            BRLogger.w(e);
            super.onUpRoleFailure(sdkRole);
        }

        BRLogger.d("onUpRole....end....");
    }
    
    /**
     * 生成签名
     */
    public static String generationSign(SDKParams sdkParams, String gameKey) {
        // 将需要的字段放入一个TreeMap中。TreeMap按字段名有序存储，和放入顺序无关。
        Map<String, Object> treeMap = new TreeMap<String, Object>();
        // The fields go into a TreeMap, so they are joined in alphabetical key order: accountId,
        // amount, callbackInfo, cpOrderId, notifyUrl.
        treeMap.put("callbackInfo", sdkParams.get("callbackInfo", ""));
        treeMap.put("notifyUrl", sdkParams.get("notifyUrl", ""));
        treeMap.put("amount", sdkParams.get("amount", ""));
        treeMap.put("cpOrderId", sdkParams.get("cpOrderId", ""));
        treeMap.put("accountId", sdkParams.get("accountId", ""));

        StringBuilder sb = new StringBuilder(1024);
        // 将TreeMap中的所有字段按照字典顺序(字段名首字母a-z顺序)拼接起来，格式为：
        // f1=v1f2=v2.....fn=vn，遍历TreeMap时，按照字典顺序取出字段名和字段值。
        Set<Map.Entry<String, Object>> entrySet = treeMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            // 此处需要过滤掉sign和signType字段。
            if ("sign".equals(entry.getKey()) ||
                    "signType".equals(entry.getKey())) {
                continue;
            }

            // 过滤掉值为null的字段。
            if (entry.getValue() == null) {
                continue;
            }

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        // The key follows the last pair with no separator, e.g. accountId A, amount 6,
        // callbackInfo O, cpOrderId O, notifyUrl N and key K give
        // "accountId=Aamount=6callbackInfo=OcpOrderId=OnotifyUrl=NK".
        sb.append(gameKey);

        // Removes every '&' in the whole string, including any inside values such as a notify URL
        // with a query.
        String finalStr = sb.toString().replaceAll("&", "");

        // The digest is lowercased before it is returned.
        return SecurityUtil.md5(finalStr).toLowerCase();
    }

    @Override
    public void onPayment(WeltaNiaPay sdkPay) {
    	activity = this.getActivity();

        BRLogger.d("onPayment...start...%s", BRJson.toJson(sdkPay));
        
        weltaniaPay = sdkPay;
        try {
            if (BRUtils.isEmpty(activity) || (!(activity instanceof Activity))) {
                throw new java.lang.IllegalArgumentException("Invalid activity.");
            }

            // 缺省的支付金额是有小数点部份的，这边省略
            long amount = BRUtils.fmtInt(sdkPay.getProductPrice());

            SDKParams gd = new SDKParams();
            gd.put("callbackInfo", sdkPay.getOrderNum());
            gd.put("notifyUrl", getParams("PayNotify",""));
            // The integer price is divided by 100 and rounded to a whole number, e.g. 600 gives
            // "6" and 1990 gives 19.9, formatted as "20".
            gd.put("amount", String.format("%.0f", amount / 100f));
            gd.put("cpOrderId", sdkPay.getOrderNum());
            gd.put("accountId", this.accountId);
            gd.put("signType", "MD5");
            // The sign covers only the five fields read by generationSign; the signType entry put
            // above is not part of it.
            gd.put("sign", generationSign(gd, getParams("ApiKey","")));
            BRLogger.d("%s", gd);
            
            // The payment result arrives later through the event 7 or 8 handlers; only an
            // exception thrown here reports failure at once.
            UCGameSdk.defaultSdk().pay(activity, gd);
        } catch (Throwable e) {
            BRLogger.w(e);
            super.onPaymentFailure(sdkPay);
        }

        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState sdkState) {
    	activity = this.getActivity();

        BRLogger.d("onLogout...start...");
        
        try {
            // Only a thrown exception is reported here; otherwise the logout outcome comes through
            // events 13 and 14.
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (Throwable e) {
            BRLogger.w(e);
            super.onLogoutFailure();
        }
        
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        activity = this.getActivity();

        BRLogger.d("onExit...start...");
        try {
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("exitWithUI", true);
            // The exit result comes through events 15 and 16; if this call throws, super.onExit()
            // runs as the fallback.
            UCGameSdk.defaultSdk().exit(activity, sdkParams);
        } catch (Throwable e) {
        	e.printStackTrace();
        	BRLogger.w(e);
            super.onExit();
        }
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isShow) {
        // Only logs; the floating state is not passed to the SDK.
        BRLogger.d("onFloating...start...%s", String.valueOf(isShow));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // This and the remaining lifecycle and result callbacks only log what they receive.
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        BRLogger.d("onConfiguration...start...%s", configuration);
    }

}
