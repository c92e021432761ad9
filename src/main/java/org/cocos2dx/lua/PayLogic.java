/*
 * Creates a purchase order on the game's own server, then hands it to the payment SDK. createOrder
 * gathers item, player and device fields from Configs and UserInfos into one JSON body, signs the
 * core fields with a keyed MD5 ticket, and posts the body asynchronously. The response callback
 * calls doSDKPay only when the server answers with code 200, passing on the returned order number
 * and sign. doSDKPay fills the SDK's pay object and opens the SDK payment screen. Any failure
 * along the way ends in a short toast on the given activity rather than an exception thrown to the
 * caller.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.core.WeltaNiaApi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值相关逻辑
 */
public class PayLogic {
    private static String TAG = "TAG_PAYLOGIC";
    /**
     * Prepended to the sorted parameter string before hashing, so every ticket depends on this
     * value.
     */
    private static String ORDER_SECRETKEY = "ORDER_SECRET_KEY_PLACEHOLDER";

    /**
     * 创建临时订单
     */
    public static void createOrder(final Activity activity, final String itemName, final int itemPrice, final int itemCount,
                                   String uniqueKey, final String goodsId) {
        // Wraps the request setup as well, so a JSON or encoding error becomes the generic toast
        // at the bottom instead of reaching the caller.
        try{
            JSONObject json = new JSONObject();
            json.put("doit", "createOrder");// 方法名称
            json.put("sku", Configs.mSku);
            json.put("distributorid", Configs.mPlatformID);
            json.put("uniqueKey", uniqueKey);
            json.put("seedname", UserInfos.mSeedName);
            // The encoded form, not the raw role name, is what goes into the signed string below.
            json.put("roleName", URLEncoder.encode(UserInfos.mRoleName));
            json.put("serverid", UserInfos.mZoneId);
            json.put("deviceid", YileUtil.getUUID());

            // ---------------基本参数到此结束---------------
            // 跳转参数
            json.put("money", "" + itemPrice * itemCount * 100);// 计算方式 -- 充值金额*充值数量*100
            json.put("goodname", URLEncoder.encode(itemName));// 商品名称
            // Whole seconds since the epoch, which currently has 10 digits, e.g. 1700000000.
            json.put("time", "" + System.currentTimeMillis() / 1000);// 基于10位时间戳

            // ---------------跳转参数到此结束---------------
            // 整理参数，开始验签
            String[] keys = new String[]{"sku", "distributorid", "uniqueKey", "seedname", "roleName", "serverid", "deviceid", "money", "goodname", "time", "doit"};
            String sign = "";
            // Sorting uses Java string order, where uppercase comes before lowercase, giving
            // deviceid, distributorid, doit, goodname, money, roleName, seedname, serverid, sku,
            // time, uniqueKey.
            Arrays.sort(keys);// 按键名排序后拼接参数
            for (int i = 0; i < keys.length; i++) {
                // The last pair gets no trailing "&", so the result looks like
                // "deviceid=...&distributorid=...&...&uniqueKey=...".
                if (i == keys.length - 1) {
                    sign += keys[i] + "=" + json.get(keys[i]);
                } else {
                    sign += keys[i] + "=" + json.get(keys[i]) + "&";
                }
            }

            // These two fields are added after the signed string is built, so they are sent but
            // not covered by the ticket.
            json.put("mDistPlayerId", UserInfos.mDistPlayerId);
            json.put("serverIndex", UserInfos.mZoneIndex);

            // ---------------准备好跳转参数、准备好验证签名---------------
            final String url = Configs.mCenterUrl + "/order/createOrder";

            // The ticket is the MD5 of the secret key followed directly by the sorted string, with
            // no separator between them.
            json.put("ticket", YileUtil.MD5(ORDER_SECRETKEY + sign));
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.addHeader("Content-Type", "application/json");
            // The post returns at once and the handler runs later, so the outer catch never sees
            // errors raised while handling the response.
            httpClient.post(activity, url, new StringEntity(json.toString()), "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // ------------------------ 请求成功，这里获取到了订单id，可以开启SDK充值了。
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A code of 200 in the response body is the only path to payment; any
                        // other code shows the server's message.
                        if (response.getInt("code") == 200) {// http请求返回成功
                            // 开始调起充值
                            String orderId = response.getString("message");// 获取临时订单号
                            // The order number comes from the message field, and both it and the
                            // sign are passed on to doSDKPay.
                            String orderSign = response.getString("sign");// 获取验签标识

                            Log.e(TAG, "[   获取订单成功    ]");
                            Log.e(TAG, "[   订单号:" + orderId + "    ]");
                            Log.e(TAG, "[   吊起SDK充值界面    ]");
                            // The coin amount is computed as price × Configs.mMoneyRate × count
                            // and the total as price × count; for example, price 6, count 2 and a
                            // rate of 10 give 120 coins and a total of 12.
                            try {
                                // 向SDK发送充值参数
                                doSDKPay(orderId, itemName, itemPrice * Configs.mMoneyRate * itemCount, itemPrice * itemCount, goodsId, orderSign);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String msg = response.getString("message");
                                Toast.makeText(activity, "创建订单失败:" + msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String msg = response.getString("message");
                            Toast.makeText(activity, "创建订单失败:" + msg, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, msg);
                        }
                    } catch (JSONException e) {
                        // Reached when code, message or sign is missing from a success response.
                        Toast.makeText(activity, "创建订单异常,请联系管理员  .", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Covers network errors and error statuses. The user is asked to retry;
                    // nothing is retried automatically.
                    Toast.makeText(activity, "创建订单失败，请尝试重新发起充值。多次未成功 请联系管理员。", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                // 非JSON的错误响应同样提示
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Sends non-JSON error bodies to the JSON overload with a null body, so both
                    // cases show the same toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }catch(Exception e){
            // Also catches the encoding exception declared by the StringEntity constructor.
            Toast.makeText(activity, "创建订单异常,请联系管理员  .", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 调起SDK充值
     *
     * @param orderId      临时订单号
     * @param productName  商品名
     * @param coinAmount   游戏币数量
     * @param totalPrice   总价（元）
     * @param productId    商品ID
     * @param orderSign,验签标识
     */
    public static void doSDKPay(String orderId, String productName, int coinAmount, int totalPrice, String productId, String orderSign) {

        // Every value set on the SDK object is a string, so numbers are converted with
        // String.valueOf or by appending "".
        WeltaNiaPay weltaNiaPay = new WeltaNiaPay();
        weltaNiaPay.setExtInfo(orderId);// 扩展信息 -- 临时订单号
        weltaNiaPay.setProductId(productId);// 商品ID -- 商品的ID
        weltaNiaPay.setProductName(productName);// 商品名 -- 即商品名称
        weltaNiaPay.setProductDesc(productName);// 商品描述 -- 即商品描述
        // Always "1", because totalPrice already includes the item count.
        weltaNiaPay.setProductCount("1");// 购买数量 -- 商品的购买数量
        // Converted to cents here; for example, a total of 12 becomes "1200", the same figure sent
        // as money in createOrder.
        weltaNiaPay.setProductPrice(String.valueOf(totalPrice * 100));// 商品价格 -- 总价，单位为分
        weltaNiaPay.setCurrencyName("金元");// 游戏货币名 -- 商品要兑换的游戏币名称
        weltaNiaPay.setExchangeRate("10");// 游戏币比率 -- 游戏货币兑换比率

        // The SDK's role id is the player's seed id, and the server id here is the zone index, not
        // the UserInfos.mZoneId sent in createOrder.
        weltaNiaPay.setRoleId(UserInfos.mSeedId);// 角色SEED -- 角色的SEED,不是角色的ID
        weltaNiaPay.setRoleName(UserInfos.mRoleName);// 角色名 -- 角色名称
        weltaNiaPay.setServerId(UserInfos.mZoneIndex);// 服务器ID -- 分区ID
        weltaNiaPay.setServerName(UserInfos.mZoneName);// 分区名 -- 分区名称
        weltaNiaPay.setBalance(UserInfos.mMoney + "");
        weltaNiaPay.setCreateTime(UserInfos.mRoleCreateTime + "");
        weltaNiaPay.setPartyName(UserInfos.mGuildName);
        weltaNiaPay.setRoleLevel(UserInfos.mRoleLevel + "");
        weltaNiaPay.setRolePower(UserInfos.mFight + "");
        weltaNiaPay.setVipLevel(UserInfos.mRoleVipLevel + "");
        // 调起SDK充值
        WeltaNiaApi.getInstance().onPay(weltaNiaPay);
    }
}
