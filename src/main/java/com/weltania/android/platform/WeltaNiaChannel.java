/*
 * Base class that each channel extends. Subclasses implement the abstract SDK calls and report
 * outcomes through the success and failure methods. All of these go through result, which logs the
 * outcome and posts the game listener onto the UI thread. setup stores the activity and listener
 * and registers the lifecycle listeners added so far. getParams and result both use the stored
 * activity, so they work only after setup.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道基类：渠道实现SDK调用，结果经这里交给游戏的监听（UI线程）
 */
public abstract class WeltaNiaChannel {

    /**
     * Filled by addOnLifecycleListener; setup registers its entries with the activity, and
     * WeltaNiaApi also forwards permission, result and configuration callbacks to them.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<BRLifecycleListener>();
    private Activity activity;
    private WeltaNiaListener listener;
    private String sdkFlag;
    private String sdkCode;

    /**
     * 接入Activity，在其onCreate之前调用，监听才能收到完整的生命周期
     */
    public void setup(Activity activity, WeltaNiaListener listener) {
        this.activity = activity;
        this.listener = listener;
        // By default the flag is the subclass's simple class name and the code its full name; a
        // subclass can call setSdkCode again later to replace them.
        setSdkCode(getClass().getSimpleName(), getClass().getName());
        // Only listeners present at this point are registered, so any added later still get the
        // forwarded callbacks but no lifecycle callbacks.
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            activity.registerActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    protected void setSdkCode(String flag, String sdk) {
        sdkFlag = flag;
        sdkCode = sdk;
        BRLogger.d("WELTANIA.SDK: %s %s", sdkFlag, sdkCode);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 读取Manifest的meta-data，类型同缺省值；没有时返回缺省值
     */
    @SuppressWarnings("unchecked")
    public <T> T getParams(String key, T defaultValue) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, and that case is handled like a
            // missing key.
            Object value = metaData == null ? null : metaData.get(key);
            if (value == null) {
                return defaultValue;
            }
            // A String default turns any stored value into text, e.g. integer meta-data 5 becomes
            // "5". For other types the stored value is returned as is, so its type must match T or
            // the caller's use of it fails with ClassCastException.
            return (T) (defaultValue instanceof String ? String.valueOf(value) : value);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public void addOnLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public List<BRLifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    public abstract void onInit(WeltaNiaState sdkState);

    public abstract void onLogin(boolean isRetry);

    public abstract void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole);

    public abstract void onPayment(WeltaNiaPay sdkPay);

    public abstract void onLogout(WeltaNiaState sdkState);

    public abstract void onFloating(boolean isShow);

    /**
     * 渠道没有退出界面时直接退出
     */
    public void onExit() {
        onExitSuccess();
    }

    public void onInitSuccess() {
        result(WeltaNiaState.init, true, "");
    }

    public void onInitFailure(String msg) {
        result(WeltaNiaState.init, false, msg);
    }

    public void onLoginSuccess(String uid) {
        // The uid travels as the message; AppActivity uses it as both account and token.
        result(WeltaNiaState.login, true, uid);
    }

    public void onLoginFailure(String msg) {
        result(WeltaNiaState.login, false, msg);
    }

    public void onPaymentSuccess(WeltaNiaPay pay) {
        // On success the message carries the order number taken from the pay's extInfo.
        result(WeltaNiaState.pay, true, pay.getOrderNum());
    }

    public void onPaymentFailure(WeltaNiaPay pay) {
        // The pay argument is not used; the failure message is always this fixed text.
        result(WeltaNiaState.pay, false, "支付未完成");
    }

    public void onLogoutSuccess() {
        result(WeltaNiaState.logout, true, "");
    }

    public void onLogoutFailure() {
        result(WeltaNiaState.logout, false, "");
    }

    public void onExitSuccess() {
        result(WeltaNiaState.exit, true, "");
    }

    public void onExitCancel() {
        result(WeltaNiaState.exit, false, "");
    }

    public void onUpRoleSuccess(WeltaNiaRole role) {
        // Both role outcomes put the role ID in the message, so success and failure differ only in
        // the flag.
        result(WeltaNiaState.upRole, true, role.getRoleId());
    }

    public void onUpRoleFailure(WeltaNiaRole role) {
        result(WeltaNiaState.upRole, false, role.getRoleId());
    }

    private void result(final WeltaNiaState state, final boolean success, final String msg) {
        BRLogger.d("WELTANIA.RESULT: %s %s %s", state, success, msg);
        // Logging happens on the calling thread. The listener call is posted to the UI thread, and
        // runOnUiThread runs it at once if already there. Worker logs anything the listener throws
        // instead of letting it escape.
        activity.runOnUiThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() {
                listener.onResult(state, success, msg);
            }
        });
    }
}
