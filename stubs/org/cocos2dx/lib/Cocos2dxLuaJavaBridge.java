/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (not rebuilt here). Where the engine hands the
 * string to the Lua function, this logs the handle and the string under the tag "Lua".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " " + value);
        // This stub always returns 0, whereas the engine's native call returns the Lua function's
        // result.
        return 0;
    }
}
