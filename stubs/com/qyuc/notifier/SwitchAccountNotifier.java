/*
 * Stand-in for the channel's sign-in and billing SDK (notifier: the channel's answers).
 */
package com.qyuc.notifier;

import com.qyuc.entity.UserInfo;

public interface SwitchAccountNotifier {

    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
