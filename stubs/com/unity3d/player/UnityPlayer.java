/*
 * Stand-in for the Unity engine's UnityPlayer: the game's engine receives UnitySendMessage; here
 * the three values are written to the log.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnityPlayer", object + "|" + method + "|" + message);
    }
}
