/*
 * Stand-in for the channel's sign-in and billing SDK (notifier: the channel's answers).
 */
package com.qyuc.notifier;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
