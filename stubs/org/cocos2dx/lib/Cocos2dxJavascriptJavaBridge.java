/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge: logs the script instead of running it
 * in a JS VM.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
