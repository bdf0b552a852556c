/*
 * Stand-in for the channel's billing (Payment): there is no real billing here, so every order
 * is logged and answered as unpaid.
 */
package com.qyuc;

import android.app.Activity;
import android.util.Log;

import com.qyuc.entity.GameRoleInfo;
import com.qyuc.entity.OrderInfo;

public class Payment {

    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.i(Sdk.TAG, "pay " + orderInfo + " " + gameRoleInfo);
        Platform.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
    }
}
