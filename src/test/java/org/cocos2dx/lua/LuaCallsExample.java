/*
 * Plays a file of LuaJavaBridge calls against an already running CenterServer. After each call it
 * prints what the call returned and what it caused: new strings to Lua, the latest toast and any
 * new dialog. Settings come from the system properties center, apiKey and calls. Unlike
 * GameTestBase, it resets neither PlatformSDK's flags nor the bridge's saved activity, and sets no
 * PayNotify. Only answers that arrive within settle's half second are printed under their call.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Lua side, played from a file: starts AppActivity with its settings pointed at the stand-in
 * server, makes each call of the file (a LuaJavaBridge method and its arguments, one a line), and
 * prints what it returned and each string, toast and dialog that it brought. Run by name, with
 * -Dcalls=FILE -Dcenter=http://127.0.0.1:PORT -DapiKey=KEY (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String center = System.getProperty("center");
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        settings.putString("CenterUrl", center);
        settings.putString("VerifySessionUrl", center + "/cp/account.verifySession");
        settings.putString("ApiKey", System.getProperty("apiKey"));
        settings.putInt("GameId", 123456);
        shadowOf(app).grantPermissions(GameTestBase.PERMISSIONS);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // lua counts the Lua strings already printed, toasts holds the last toast count seen and
        // dialog the last dialog printed, so each step prints only what is new.
        int lua = 0;
        int toasts = 0;
        AlertDialog dialog = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with '#' are skipped.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            Object result = call(line);
            if (result != null) {
                System.out.println("  returned: " + result);
            }
            GameTestBase.settle();
            List<String> strings = GameTestBase.logs("Lua");
            for (; lua < strings.size(); lua++) {
                System.out.println("  to Lua: " + strings.get(lua));
            }
            // Only the latest toast's text is printed, even when one call showed several.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Dialogs are compared by identity, so a new dialog counts even with the same message.
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog: " + shadowOf(dialog).getMessage());
            }
        }
        System.out.println("activity finishing: " + activity.isFinishing());
    }

    /** Calls the LuaJavaBridge method that the line names; its last arguments are the last words. */
    private static Object call(String line) throws Exception {
        // Only the method name is split off, and the rest keeps its spaces.
        String[] words = line.trim().split(" ", 2);
        // The first public method with that name is used, whatever its parameter count. invoke
        // gets null as its target, so only static methods can run.
        for (Method method : LuaJavaBridge.class.getMethods()) {
            if (!method.getName().equals(words[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            String rest = words.length > 1 ? words[1] : "";
            // Parameters are filled from last to first: each later one takes the last remaining
            // word, and the first takes all that is left. For (String, int) and "a b 3", the int
            // is 3 and the String is "a b". With one parameter, a whole JSON line stays one
            // argument.
            for (int i = types.length - 1; i >= 0; i--) {
                // At the first parameter, or with no space left, the whole remainder is the word,
                // and any parameters still to fill get "".
                int space = i == 0 ? -1 : rest.lastIndexOf(' ');
                String word = rest.substring(space + 1);
                rest = space < 0 ? "" : rest.substring(0, space);
                // int and boolean words are parsed, and Boolean.valueOf gives false for anything
                // but "true" in any case. Other parameter types receive the String as is.
                args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word;
            }
            return method.invoke(null, args);
        }
        throw new IllegalArgumentException("no LuaJavaBridge." + words[0] + Arrays.toString(words));
    }
}
