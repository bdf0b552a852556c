/*
 * The class that TelvaToScriptWrapper.callScript names for JS results: hands the script on to
 * the Cocos2d-x engine's JavaScript bridge.
 */
package com.telvato.wrapper;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        return org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(value);
    }
}
