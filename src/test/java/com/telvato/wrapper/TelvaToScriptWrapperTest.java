/*
 * Checks under Robolectric that the static script wrapper forwards each call to the SDK last given
 * to initWrapper and sends results back to the JavaScript or Lua bridge. Each test starts from the
 * same state, because setUp resets the shared test support, starts a game activity and creates its
 * SDK. Every test calls initWrapper before any other wrapper call. The assertions read log lines
 * collected per tag through logs. Posted work such as dialogs runs only when idle drains the main
 * looper.
 */
package com.telvato.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.telvato.GameTestSupport.logs;
import static com.telvato.GameTestSupport.reset;
import static com.telvato.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelvaToScriptWrapperTest {

    /** The script glue of a Cocos2d-x game. */
    static class ScriptGlue extends TelvaToScriptWrapper {
        static void answer(String language, int code, String msg, Object function) {
            // The language is set before callScript because it chooses the bridge: JS, lua, and
            // any other value that reaches neither.
            _currentLanguage = language;
            callScript(code, msg, function);
        }
    }

    private Activity game;
    private TelvaToSDK sdk;

    @Before
    public void setUp() {
        reset();
        game = startGame(true);
        sdk = TelvaToSDK.getSDK(game);
        sdk.onCreate();
    }

    /**
     * Runs all work queued on the main looper, so dialogs and finishing happen before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initWrapperHandsOnTheSdk() {
        TelvaToScriptWrapper.initWrapper(sdk);
        // The ID is written after initWrapper and still returned, so getUDID reads it at call
        // time.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        assertEquals("device-9", TelvaToScriptWrapper.getUDID());
        sdk.setLogin(true);
        assertTrue(TelvaToScriptWrapper.isLogin());
        assertSame(sdk, TelvaToScriptWrapper.getInstance());
    }

    @Test
    public void withoutSdkCallsGiveDefaultsAndSendNothing() {
        TelvaToScriptWrapper.initWrapper(sdk);
        // Passing null replaces the SDK given just before, so the wrapper holds no SDK from here
        // on.
        TelvaToScriptWrapper.initWrapper(null);
        // Login is set on the SDK itself, yet isLogin is false, which proves the wrapper no longer
        // asks it.
        sdk.setLogin(true);
        assertEquals("", TelvaToScriptWrapper.getUDID());
        assertFalse(TelvaToScriptWrapper.isLogin());
        assertNull(TelvaToScriptWrapper.getInstance());
        // A baseline count, so the later equality proves none of the calls below reached the
        // channel.
        int channelCalls = logs("QySdk").size();
        TelvaToScriptWrapper.setExtData("a=1");
        TelvaToScriptWrapper.exit();
        TelvaToScriptWrapper.logout(false);
        ScriptGlue.answer("JS", 0, "ok", "login");
        idle();
        assertFalse(logs("TelvaToSDK").contains("invoke method:setExtData(String extString)"));
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(channelCalls, logs("QySdk").size());
        assertTrue(logs("Cocos2dxJavascriptJavaBridge").isEmpty());
    }

    @Test
    public void setExtDataExitAndLogoutReachTheSdk() {
        TelvaToScriptWrapper.initWrapper(sdk);
        final List<String> login = new ArrayList<>();
        sdk.login(new CallbackListener<String>() {
            @Override
            public void callback(int code, String msg) {
                login.add(code + ":" + msg);
            }
        });
        TelvaToScriptWrapper.logout(false);
        // Index 1 is the second answer, after login's own answer; logout(false) gives code 4 and
        // an empty message.
        assertEquals("4:", login.get(1));

        TelvaToScriptWrapper.setExtData("a=1");
        TelvaToScriptWrapper.exit();
        idle();
        assertTrue(logs("TelvaToSDK").contains("invoke method:setExtData(String extString)"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void callScriptSendsTheResultToJsOrLua() {
        TelvaToScriptWrapper.initWrapper(sdk);
        // For JS the function is the command name, so "login" becomes cmd=login in the query
        // string.
        ScriptGlue.answer("JS", 0, "ok", "login");
        assertEquals(Collections.singletonList("gtsdk.cocos_2dx_js_callback('cmd=login&code=0&message=ok')"),
                logs("Cocos2dxJavascriptJavaBridge"));
        // For lua the function text "7" is the Lua handle, which is called once with the result
        // and then released.
        ScriptGlue.answer("lua", 0, "ok", "7");
        assertEquals(Arrays.asList("call 7 code=0&message=ok", "release 7"), logs("Cocos2dxLuaJavaBridge"));
        // "C#" matches neither bridge, so both log counts stay at 1 and 2.
        ScriptGlue.answer("C#", 1, "no", "8");
        assertEquals(1, logs("Cocos2dxJavascriptJavaBridge").size());
        assertEquals(2, logs("Cocos2dxLuaJavaBridge").size());
        // Quote, newline and backslash are escaped so the message stays inside the single-quoted
        // JS literal: it's, newline, bad, backslash becomes it\'s\nbad\\.
        ScriptGlue.answer("JS", 1, "it's\nbad\\", "pay");
        assertEquals("gtsdk.cocos_2dx_js_callback('cmd=pay&code=1&message=it\\'s\\nbad\\\\')",
                logs("Cocos2dxJavascriptJavaBridge").get(1));
    }
}
