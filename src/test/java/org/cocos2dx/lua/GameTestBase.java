/*
 * Gives each Robolectric test a new CenterServer on a free local port, app metaData pointed at it,
 * granted permissions, reset PlatformSDK flags and a freshly built AppActivity, and stops the
 * server afterwards. Tests then drive LuaJavaBridge and read results through ShadowLog,
 * ShadowToast and lastBody. Because answers come through the main looper or other threads, await
 * and settle pump the looper between short sleeps.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.CenterServer;

/**
 * Starts AppActivity as the app starts, with its settings pointed at a local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * The same key is used by the app to sign and by the server to check, and ChannelTest
     * recomputes signs with it.
     */
    static final String API_KEY = "test-api-key";
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    CenterServer server;
    Application app;
    AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through port().
        server = new CenterServer(0, API_KEY);
        server.start();
        app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.port();
        // These are the app's manifest metaData, edited in place before the activity is built, so
        // creation already sees the values below.
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        settings.putString("CenterUrl", url);
        settings.putString("VerifySessionUrl", url + "/cp/account.verifySession");
        settings.putString("ApiKey", API_KEY);
        // ChannelTest expects this gameId, 123456, as an int in the verify request.
        settings.putInt("GameId", 123456);
        settings.putString("PayNotify", url + "/pay/notify");
        shadowOf(app).grantPermissions(PERMISSIONS);
        // These flags are static and would otherwise keep the state of an earlier activity, so
        // they are reset by hand before each build.
        PlatformSDK._sdkInited = false;
        PlatformSDK._sdkInitCalled = false;
        // setup() runs create, start and resume.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // LuaJavaBridge keeps the activity it first saw: point it at this test's one.
        Field context = LuaJavaBridge.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Delivers the main looper's work until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // This loops up to 1000 rounds of 10 ms, about 10 s. idle() runs every task due on the
        // main looper, and the sleep gives other threads, such as HTTP calls and the server, time
        // to answer.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the last round, so that round's work counts
        // before "timed out" fails the test.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Delivers what is due now and what arrives within half a second. */
    static void settle() throws InterruptedException {
        // Always the full 50 rounds, about 0.5 s, with no early exit.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The logged messages of a tag: "Lua" for what reached Lua, "UCGameSdk" for the SDK stand-in. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** How many strings that reached Lua start with the prefix. */
    static int luaCount(String prefix) {
        int count = 0;
        for (String message : logs("Lua")) {
            // A Lua message is "<handle> <string>", and only the text after the first space is
            // matched. For example, "3 onLogin|k|" counts for "onLogin|". A message with no space
            // is matched whole.
            if (message.substring(message.indexOf(' ') + 1).startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /** A server that answers each request with a plain-text 502, as a proxy before a stopped server does. */
    static HttpServer plainTextErrorServer() throws IOException {
        // Port 0 picks a free port, and the caller must stop the returned server.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = "Bad Gateway".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    /** Runs the SDK workflow through init, login, session verify and center login. */
    void loginThroughSdk() throws InterruptedException {
        LuaJavaBridge.startSdkWorkflow("key");
        // Returns once any onLogin string has reached Lua, or fails after the await timeout.
        await(() -> luaCount("onLogin|") > 0);
    }
}
