/*
 * The game's Activity, as a Unity or Cocos2d-x game has it: it creates the SDK from
 * channel.properties, hands it to the script wrapper and forwards its lifecycle to it.
 */
package com.telvato.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvato.sdk.TelvaToSDK;
import com.telvato.wrapper.TelvaToScriptWrapper;

public class GameActivity extends Activity {

    private TelvaToSDK sdk;

    public TelvaToSDK getSdk() {
        return sdk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSDK keeps one instance for all callers, and initWrapper must follow it so the
        // wrapper's static calls have this SDK to work on.
        sdk = TelvaToSDK.getSDK(this);
        // The channel's onCreate must run before initialization; the tests call the two in this
        // same order.
        sdk.onCreate();
        TelvaToScriptWrapper.initWrapper(sdk);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of Activities started by the channel come back through the SDK, so this call
        // must not be dropped.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initialization waits for the permission answer (request code 1001); without this call it
        // never completes when the permissions were not already granted.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
