/*
 * Gives the game a single entry point to the channel. init stores the channel and wires up the
 * game's listener, and every later call is forwarded to the channel, adding the matching
 * WeltaNiaState where the channel method takes one. Permission, activity-result and configuration
 * callbacks are passed on to each of the channel's lifecycle listeners. init must run before any
 * other method, because channel stays null until then.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.platform.WeltaNiaChannel;

/**
 * 游戏调用渠道的入口
 */
public class WeltaNiaApi {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WeltaNiaApi instance = null;
    private WeltaNiaChannel channel;

    public static WeltaNiaApi getInstance() {
        if (instance == null) {
            instance = new WeltaNiaApi();
        }
        return instance;
    }

    public void init(Activity activity, WeltaNiaChannel channel, WeltaNiaListener listener) {
        this.channel = channel;
        // setup also registers the channel's lifecycle listeners with the activity, so they must
        // already have been added when init runs.
        channel.setup(activity, listener);
    }

    public void onInit() {
        channel.onInit(WeltaNiaState.init);
    }

    public void onLogin() {
        // A call from the game always starts a first attempt, so isRetry is false here.
        channel.onLogin(false);
    }

    public void onPay(WeltaNiaPay pay) {
        channel.onPayment(pay);
    }

    public void onUpRole(WeltaNiaRole role) {
        channel.onUpRole(WeltaNiaState.upRole, role);
    }

    public void onLogout() {
        channel.onLogout(WeltaNiaState.logout);
    }

    public void onFloating(boolean show) {
        channel.onFloating(show);
    }

    public void onExit() {
        channel.onExit();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Listeners are called in the order they were added; the list is the channel's own.
        for (BRLifecycleListener listener : channel.getLifecycleListeners()) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : channel.getLifecycleListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (BRLifecycleListener listener : channel.getLifecycleListeners()) {
            listener.onConfiguration(configuration);
        }
    }
}
