/*
 * Test helpers that clear the library's static state by reflection, start a bare Activity with the
 * two permissions granted or denied, and read back the messages Robolectric's ShadowLog captured.
 * The SDK, the channel class and the script wrapper keep their instances, the context, the
 * language and the last click time in static fields, so reset runs before each test so a test does
 * not see what the one before left there.
 */
package com.telvato;

import android.Manifest;
import android.app.Activity;

import com.qyuc.Platform;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.sdk.quick.TelvaToSDKQuick;
import com.telvato.utils.GameUtils;
import com.telvato.wrapper.TelvaToScriptWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only helpers: resets the library's singletons between tests, starts a game Activity and
 * reads what the stand-ins logged.
 */
public final class GameTestSupport {

    private GameTestSupport() {
    }

    public static void reset() {
        // Each name must match a declared static field of that class; setStatic turns a missing
        // field into an AssertionError, so a renamed field fails every test at once.
        setStatic(TelvaToSDK.class, "_instance", null);
        setStatic(TelvaToSDK.class, "mContext", null);
        setStatic(TelvaToSDKQuick.class, "instance", null);
        setStatic(TelvaToScriptWrapper.class, "_instance", null);
        setStatic(TelvaToScriptWrapper.class, "_currentLanguage", null);
        // A Long is passed so Field.set can unbox it into the long field; -1 means no click yet,
        // so the first pay of a test is never taken as a double click.
        setStatic(GameUtils.class, "lastClickTime", -1L);
        ShadowLog.clear();
    }

    /** A started game Activity, with or without the two permissions TelvaToSDKQuick asks for. */
    public static Activity startGame(boolean granted) {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        // A plain Activity rather than GameActivity, so nothing creates the SDK; tests call getSDK
        // with it themselves.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The messages logged under a tag, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A notifier that the game registered on the channel stand-in's Platform. */
    @SuppressWarnings("unchecked")
    public static <T> T notifier(String field) {
        try {
            Field f = Platform.class.getDeclaredField(field);
            f.setAccessible(true);
            // The field is read from the Platform singleton's instance, so it holds what the SDK
            // registered during its setup.
            return (T) f.get(Platform.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // A null target because the field is static.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
