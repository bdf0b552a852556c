/*
 * Static helpers shared by the SDK classes and the script wrapper: channel.properties from the
 * assets, reflective static calls, query-string parsing, the device id and a double-click guard.
 */
package com.telvato.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.telvato.sdk.TelvaToSDK;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GameUtils {

    private static final String TAG = "GameUtils";

    /**
     * Two calls of isFastDoubleClick closer than this, in milliseconds, count as a double click.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Time of the last call that was not a double click; -1 before the first call.
     */
    private static long lastClickTime = -1;

    public static String mapToString(Map map) {
        return String.valueOf(map);
    }

    /**
     * 读取assets中的channel.properties, 读取失败返回null
     */
    public static Properties loadProperties(Activity activity) {
        try (InputStream in = activity.getAssets().open("channel.properties")) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties;
        } catch (Exception e) {
            Log.e(TAG, "读取channel.properties失败", e);
            return null;
        }
    }

    public static boolean classIsExist(String className) {
        if (className == null) {
            return false;
        }
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName) {
        return invokeStaticMethod(className, methodName, new Object[0]);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Exception e) {
            Log.e(TAG, "invoke " + className + "." + methodName + " failed", e);
            return null;
        }
    }

    /**
     * 解析 a=1&amp;b=2 格式的参数
     */
    public static Map<String, String> getURLParams(String param) {
        Map<String, String> map = new HashMap<String, String>();
        if (isEmpty(param)) {
            return map;
        }
        for (String pair : param.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    public static String getUDID() {
        return Settings.Secure.getString(TelvaToSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
