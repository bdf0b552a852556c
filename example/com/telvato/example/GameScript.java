/*
 * The script glue of a Cocos2d-x JS game: it names the script language and hands the SDK's
 * results back to the script.
 */
package com.telvato.example;

import com.telvato.callback.CallbackListener;
import com.telvato.wrapper.TelvaToScriptWrapper;

public class GameScript extends TelvaToScriptWrapper {

    public static void useLanguage(String language) {
        _currentLanguage = language;
    }

    /** A listener that hands each result of the SDK to the script function of the given name. */
    public static <T> CallbackListener<T> toScript(final String function) {
        return new CallbackListener<T>() {
            @Override
            public void callback(int code, T msg) {
                System.out.println(function + ": code=" + code + " message=" + msg);
                callScript(code, String.valueOf(msg), function);
            }
        };
    }
}
