/*
 * Exit listener for TelvaToScriptWrapper.exit: code 0 finishes the SDK context activity, and
 * other codes are ignored.
 */
package com.telvato.wrapper;

import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;

/**
 * 退出回调
 */
class ExitCallback implements CallbackListener<String> {

    @Override
    public void callback(int code, String msg) {
        if (code == 0)
            TelvaToSDK.getContext().finish();
    }

}
