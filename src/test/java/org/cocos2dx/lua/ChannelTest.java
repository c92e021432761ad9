/*
 * Drives the channel's login, pay, role-report, logout and exit jobs through LuaJavaBridge, then
 * reads the results back from the request bodies CenterServer kept, the "UCGameSdk" logs and the
 * strings that reached Lua. Each test starts from GameTestBase's new server and activity, and most
 * first log in. Answers that come later are waited for with await; settle is used where the check
 * is that something never happens.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's jobs through JiuYouChannel and the UC SDK stand-in.
 */
public class ChannelTest extends GameTestBase {

    @Test
    public void startSdkWorkflowVerifiesTheSessionAndLogsInToTheCenter() throws Exception {
        loginThroughSdk();
        // The verify request carries the SDK session id and a sign that CenterServer.verifySession
        // recomputes as MD5("sid=" + sid + apiKey). Only on a match does the server answer an
        // accountId.
        JSONObject verify = new JSONObject(server.lastBody("/cp/account.verifySession"));
        String sid = verify.getJSONObject("data").getString("sid");
        assertEquals(YileUtil.MD5("sid=" + sid + API_KEY), verify.getString("sign"));
        assertEquals(123456, verify.getJSONObject("game").getInt("gameId"));

        JSONObject login = new JSONObject(server.lastBody("/playerAuth"));
        // The server's account id is the first 16 hex digits of MD5(sid), and the channel must
        // pass it on as both accountId and token.
        String accountId = YileUtil.MD5(sid).substring(0, 16);
        assertEquals(accountId, login.getString("accountId"));
        assertEquals(accountId, login.getString("token"));
        assertTrue(luaCount("cleanGame") > 0);
        // playerAuth answers loginKey MD5("key" + accountId), and exactly one onLogin string
        // carrying it must reach Lua.
        assertEquals(1, luaCount("onLogin|" + YileUtil.MD5("key" + accountId) + "|"));
    }

    @Test
    public void aRefusedSessionEndsInAToastAndNoCenterLogin() throws Exception {
        // The key is changed after the activity is built, and the server still checks against
        // API_KEY. It therefore answers state code 10 "sign error", and that msg is the awaited
        // toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ApiKey", "wrong-key");
        LuaJavaBridge.startSdkWorkflow("key");
        await(() -> "sign error".equals(ShadowToast.getTextOfLatestToast()));
        // The server is new for each test, so null means the center login was never requested.
        assertNull(server.lastBody("/playerAuth"));
    }

    @Test
    public void payCreatesTheOrderThenPaysItThroughTheSdk() throws Exception {
        loginThroughSdk();
        String accountId = new JSONObject(server.lastBody("/playerAuth")).getString("accountId");
        // A price of 6 for 2 units gives money "1200" at the center and amount "12" at the SDK.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"account\":\"uk1\",\"goodsname\":\"Gold\","
                + "\"goodsprice\":6,\"goodsnumber\":2,\"productid\":\"p1\"}");
        // The SDK answers pay with event 8 (cancelled) unless answerPaid(true) was called, so the
        // awaited toast is the unfinished-payment one.
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject order = new JSONObject(server.lastBody("/order/createOrder"));
        assertEquals("1200", order.getString("money"));
        assertEquals("uk1", order.getString("uniqueKey"));
        // The ticket is rebuilt from these keys in String sort order, as key=value pairs joined by
        // '&', prefixed with the order secret and MD5-hashed.
        String[] keys = {"sku", "distributorid", "uniqueKey", "seedname", "roleName", "serverid", "deviceid",
                "money", "goodname", "time", "doit"};
        Arrays.sort(keys);
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(order.getString(key));
        }
        assertEquals(YileUtil.MD5("ORDER_SECRET_KEY_PLACEHOLDER" + signed), order.getString("ticket"));

        String pay = logs("UCGameSdk").stream().filter(m -> m.startsWith("pay ")).findFirst().get();
        String orderId = param(pay, "cpOrderId");
        // createOrder returns the new order id in its message field, as "ORDER", the time and a
        // counter. The channel must use it as both cpOrderId and callbackInfo.
        assertTrue(orderId.startsWith("ORDER"));
        assertEquals(orderId, param(pay, "callbackInfo"));
        assertEquals("12", param(pay, "amount"));
        String notifyUrl = "http://127.0.0.1:" + server.port() + "/pay/notify";
        // The SDK pay sign is the five params in alphabetical key order, as key=value with no
        // separator, then the API key, hashed. notifyUrl must equal GameTestBase's PayNotify
        // setting.
        assertEquals(YileUtil.MD5("accountId=" + accountId + "amount=12callbackInfo=" + orderId + "cpOrderId=" + orderId
                + "notifyUrl=" + notifyUrl + API_KEY), param(pay, "sign"));
    }

    @Test
    public void anOrderRefusedByTheCenterToastsItsMessage() throws Exception {
        // With price 0, money is 0, so createOrder answers code 1 "money is 0". The toast joins
        // the failure prefix and that message.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"account\":\"uk1\",\"goodsname\":\"Gold\","
                + "\"goodsprice\":0,\"goodsnumber\":1,\"productid\":\"p1\"}");
        await(() -> "创建订单失败:money is 0".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logs("UCGameSdk").isEmpty());

        // A 502 with a body that is not JSON must end in the general failure toast, not a server
        // message.
        HttpServer proxy = plainTextErrorServer();
        Configs.mCenterUrl = "http://127.0.0.1:" + proxy.getAddress().getPort();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"account\":\"uk1\",\"goodsname\":\"Gold\","
                + "\"goodsprice\":6,\"goodsnumber\":1,\"productid\":\"p1\"}");
        await(() -> "创建订单失败，请尝试重新发起充值。多次未成功 请联系管理员。".equals(ShadowToast.getTextOfLatestToast()));
        proxy.stop(0);
    }

    @Test
    public void submitExtendDataReportsRolesToTheSdkAndTheCenter() throws Exception {
        loginThroughSdk();
        String role = "\"seedId\":\"seed9\",\"roleId\":\"r1\",\"roleLevel\":3,\"roleCreateTime\":100,"
                + "\"roleLevelUpTime\":200,\"zoneId\":\"z1\",\"zoneIndex\":\"1\",\"zoneName\":\"Zone\"";
        // subType 3 goes only to the SDK, whose roleId param is the seedId (seed9), not r1.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendDataExtend\",\"subType\":3,\"roleName\":\"Ann\"," + role + "}");
        settle();
        String data = logs("UCGameSdk").stream().filter(m -> m.startsWith("submitRoleData ")).findFirst().get();
        assertEquals("seed9", param(data, "roleId"));
        assertEquals("3", param(data, "roleLevel"));
        assertNull(server.lastBody("/notifyRolelog"));

        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendDataExtend\",\"subType\":5,\"roleName\":\"Ann\"," + role + "}");
        await(() -> server.lastBody("/notifyRolelog") != null);
        JSONObject report = new JSONObject(server.lastBody("/notifyRolelog"));
        assertEquals("5", report.getString("subType"));
        assertEquals("r1", report.getString("roleId"));

        // The count is taken after the subType 5 call, so the two calls below must add no SDK log.
        int reports = logs("UCGameSdk").size();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendDataExtend\",\"subType\":5," + role + "}");
        settle();
        assertEquals(reports, logs("UCGameSdk").size());

        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendDataExtend\",\"subType\":6,\"roleName\":\"Ann\"," + role + "}");
        await(() -> server.lastBody("/notifyRolelog").contains("\"subType\":\"6\""));
        settle();
        assertEquals(reports, logs("UCGameSdk").size());
    }

    @Test
    public void logoutLogsInAgainAndShowExitFinishes() throws Exception {
        loginThroughSdk();
        int cleans = luaCount("cleanGame");
        String firstSid = new JSONObject(server.lastBody("/cp/account.verifySession")).getJSONObject("data").getString("sid");
        LuaJavaBridge.callPlatformFunc("{\"func\":\"logout\"}");
        // On logout the SDK clears its session and answers 13. The game is then cleaned once more,
        // and a second login with a new random sid reaches Lua.
        await(() -> luaCount("onLogin|") == 2);
        assertEquals(cleans + 1, luaCount("cleanGame"));
        assertTrue(!server.lastBody("/cp/account.verifySession").contains(firstSid));

        LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        await(() -> activity.isFinishing());
    }

    /** A value of the SDK params as the stand-in logs them. */
    private static String param(String logged, String key) {
        // The pattern matches HashMap.toString output: a key after '{' or a space, with its value
        // up to the next ',' or '}'. A value containing a comma would be cut short.
        Matcher m = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(logged);
        assertTrue(key, m.find());
        assertNotNull(m.group(1));
        return m.group(1);
    }
}
