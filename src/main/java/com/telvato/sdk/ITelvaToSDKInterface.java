/*
 * The calls every channel SDK facade answers; TelvaToSDK implements them and a channel subclass
 * overrides what its channel needs.
 */
package com.telvato.sdk;

import com.telvato.callback.CallbackListener;
import com.telvato.vo.OrderVo;

import java.util.Map;

public interface ITelvaToSDKInterface {

    void initialization(CallbackListener<String> paramCallbackListener);

    void login(CallbackListener<String> paramCallbackListener);

    void pay(Map<String, String> payVO, CallbackListener<OrderVo> paramCallbackListener);

    void pay(String param, CallbackListener<String> listener);

    void pay(String orderId, String roleId, String roleName, String itemId, String itemName, String unitPrice, int defaultCount,
             String custom, CallbackListener<OrderVo> listener);

    void logout(boolean isChangeAccount);

    void exit(CallbackListener<String> paramCallbackListener);

    void setExtData(String extString);

    void onDestroy();
}
