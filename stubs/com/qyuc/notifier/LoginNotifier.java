/*
 * Stand-in for the channel's sign-in and billing SDK (notifier: the channel's answers).
 */
package com.qyuc.notifier;

import com.qyuc.entity.UserInfo;

public interface LoginNotifier {

    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}
