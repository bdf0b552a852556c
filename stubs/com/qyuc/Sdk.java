/*
 * Stand-in for the channel's sign-in and billing SDK (Sdk): init accepts any non-empty app id
 * and key, exit always succeeds, and the lifecycle calls are logged.
 */
package com.qyuc;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {

    static final String TAG = "QySdk";
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, String appKey) {
        Log.i(TAG, "init " + appId);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            Platform.getInstance().initNotifier.onFailed("app id or app key is empty", "");
        } else {
            Platform.getInstance().initNotifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart " + activity);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode);
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit " + activity);
        Platform.getInstance().exitNotifier.onSuccess();
    }
}
