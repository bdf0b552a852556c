/*
 * Static bridge between a Cocos2d-x script layer and a TelvaToSDK object. initWrapper must run
 * first, because it stores the SDK instance that the other calls depend on; until then they return
 * defaults or do nothing. setExtData and exit are posted to the UI thread of the SDK's context
 * activity. callScript sends result codes back to JavaScript or Lua on the GL thread, found by
 * reflection. The language is read from _currentLanguage, which nothing here assigns, so it must
 * be set before callbacks can be routed.
 */
package com.telvato.wrapper;

import android.util.Log;

import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;

import java.lang.reflect.Method;

/**
 * 脚本语言封装类
 */
public class TelvaToScriptWrapper {

    /**
     * Compared case-sensitively in callScript: only "JS" and "lua" route a callback, and any other
     * value drops it.
     */
    protected static String _currentLanguage;

    /**
     * Null until initWrapper; isInit and the guards in this class test this field.
     */
    protected static TelvaToSDK _instance;

    /**
     * Replaces any earlier instance; passing null turns the guarded calls back into no-ops.
     */
    public static synchronized void initWrapper(TelvaToSDK t) {
        _instance = t;
    }

    public static synchronized void setExtData(final String roleJsonInfo) {

        // runJavaOnUiThread drops the runnable silently when the wrapper is not initialised or
        // there is no context activity.
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.setExtData(roleJsonInfo);
            }
        });
    }

    /**
     * 获取设备ID
     */
    public static synchronized String getUDID() {
        if (_instance != null)
            return _instance.getUDID();
        return "";
    }

    /**
     * 判断是否已登录
     */
    public static synchronized boolean isLogin() {
        if (_instance != null)
            return _instance.isLogin();
        return false;
    }

    /**
     * 退出游戏
     */
    public static synchronized void exit() {
        runJavaOnUiThread(new Runnable() {

            @Override
            public void run() {
                // ExitCallback finishes the context activity only when the SDK reports code 0.
                _instance.exit(new ExitCallback());
            }
        });
    }

    /**
     * 结果回调
     */
    protected static void callScript(final int code, final String msg,
                                     final Object function) {
        if (isInit()) {
            if (getCurrentLanguage().equals("JS")) {
                // For JS the whole result is one query-style string, e.g. function "login", code
                // 0, msg "ok" gives gtsdk.cocos_2dx_js_callback('cmd=login&code=0&message=ok');
                // backslashes, apostrophes and line breaks in msg are escaped for the JS string.
                Runnable runJs = new Runnable() {
                    @Override
                    public void run() {
                        GameUtils.invokeStaticMethod(
                                "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge",
                                "evalString",
                                new String[]{String
                                        .format("gtsdk.cocos_2dx_js_callback('%s')",
                                                String.format(
                                                        "cmd=%s&code=%s&message=%s",
                                                        function.toString(),
                                                        Integer.toString(code),
                                                        String.valueOf(msg).replace("\\", "\\\\").replace("'", "\\'")
                                                                .replace("\n", "\\n").replace("\r", "\\r")))},
                                String.class);
                    }
                };
                invokeStaticMethodOnOpenGL(runJs);

            } else if (getCurrentLanguage().equals("lua")) {

                Runnable runLua = new Runnable() {
                    @Override
                    public void run() {
                        // For Lua, function must be a decimal Lua function handle, because
                        // parseInt throws on any other text; the callback receives only code and
                        // message, e.g. "code=0&message=ok".
                        String params = String.format("code=%s&message=%s", code, msg);
                        GameUtils.invokeStaticMethod(
                                "org.cocos2dx.lib.Cocos2dxLuaJavaBridge",
                                "callLuaFunctionWithString",
                                new Object[]{
                                        Integer.parseInt(function.toString()), params},
                                int.class, String.class);
                        // The handle is released straight after the call, so each handle serves a
                        // single callback.
                        GameUtils.invokeStaticMethod(
                                "org.cocos2dx.lib.Cocos2dxLuaJavaBridge",
                                "releaseLuaFunction",
                                new Object[]{
                                        Integer.parseInt(function.toString())},
                                int.class);
                    }
                };
                invokeStaticMethodOnOpenGL(runLua);
            }
        }
    }

    /**
     * Execute the Runnable on the GL thread.
     */
    public static synchronized Object invokeStaticMethodOnOpenGL(Runnable runnable) {
        // Tries Cocos2dxHelper.runOnGLThread first; if the class is missing or the call throws, it
        // falls back to runOnGLThread below. It returns the reflective result, which is null for a
        // void method, and also null after the fallback.
        try {
            Class klass = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            Method method = klass.getMethod("runOnGLThread",
                    new Class[]{Runnable.class});
            return method.invoke(null, new Object[]{runnable});
        } catch (Exception e) {
            Log.i("GameUtils",
                    "org.cocos2dx.lib.Cocos2dxHelper Class ClassNotFound", e);
            runOnGLThread(runnable);
        }
        return null;
    }

    public static void runOnGLThread(Runnable runnable) {
        try {
            // Looks only at methods declared on the context's immediate superclass, so this works
            // only when the activity directly extends a class declaring runOnGLThread; otherwise
            // the error is logged and the runnable never runs.
            Class klass = TelvaToSDK.getContext().getClass().getSuperclass();
            Method method = klass.getDeclaredMethod("runOnGLThread",
                    new Class[]{Runnable.class});
            method.invoke(TelvaToSDK.getContext(), new Object[]{runnable});
        } catch (Exception e) {
            Log.i(
                    "GameUtils",
                    "Execute TelvaToScriptWrapper runOnGLThread", e
            );
        }
    }

    public static synchronized void runJavaOnUiThread(Runnable runnable) {
        if (isInit() && TelvaToSDK.getContext() != null) {
            TelvaToSDK.getContext().runOnUiThread(runnable);
        }
    }

    /**
     * 当前脚本语言
     */
    protected static synchronized String getCurrentLanguage() {
        return _currentLanguage;
    }

    /**
     * 获取中心管理类对象
     */
    public static synchronized TelvaToSDK getInstance() {
        if (_instance != null)
            return _instance;
        return null;
    }

    /**
     * Does nothing before initWrapper.
     */
    public static synchronized void logout(boolean changeAccount) {
        if (isInit())
            _instance.logout(changeAccount);
    }

    /**
     * 检查中心是否初始化
     */
    protected static boolean isInit() {
        return _instance != null;
    }

}
