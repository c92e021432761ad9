/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). It answers each
 * call on the UI thread through the registered receiver's @Subscribe methods: init ok (1), or
 * failed (2) without game params; login ok (4) with a new session id each time; pay cancelled (8),
 * or paid (7) only after a test's own call to answerPaid(true); logout ok (13), or failed (14) with
 * no session; exit ok (15). Role data and pay params are logged under the tag "UCGameSdk".
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.UUID;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    private SDKEventReceiver receiver;
    private boolean inited;
    private String sessionId;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void initSdk(Activity activity, SDKParams params) {
        inited = params.get("gameParams") != null;
        if (inited) {
            answer(1);
        } else {
            answer(2, "gameParams missing");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException {
        checkInited();
        sessionId = UUID.randomUUID().toString();
        answer(4, sessionId);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException {
        checkInited();
        Log.i(TAG, "submitRoleData " + params);
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException {
        checkInited();
        Log.i(TAG, "pay " + params);
        OrderInfo order = new OrderInfo(String.valueOf(params.get("cpOrderId")), String.valueOf(params.get("amount")));
        answer(paid ? 7 : 8, order);
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException {
        checkInited();
        boolean loggedIn = sessionId != null;
        sessionId = null;
        answer(loggedIn ? 13 : 14);
    }

    public void exit(Activity activity, SDKParams params) {
        answer(15);
    }

    /** Only a test calls this: billing answers cancelled unless told otherwise. */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    private void checkInited() throws AliNotInitException {
        if (!inited) {
            throw new AliNotInitException("SDK not initialised");
        }
    }

    private void answer(final int event, final Object... args) {
        final SDKEventReceiver target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Method method : target.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        try {
                            method.setAccessible(true);
                            method.invoke(target, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }
}
