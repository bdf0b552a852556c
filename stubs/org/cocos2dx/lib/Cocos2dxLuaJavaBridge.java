/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: logs the Lua function handle and the string
 * instead of calling into a Lua VM.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i("Cocos2dxLuaJavaBridge", "release " + luaFunctionId);
        return 0;
    }
}
