/*
 * Stand-in for the channel's sign-in and billing SDK (notifier: the channel's answers).
 */
package com.qyuc.notifier;

public interface PayNotifier {

    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onFailed(String cpOrderID, String message, String trace);

    void onCancel(String cpOrderID);
}
