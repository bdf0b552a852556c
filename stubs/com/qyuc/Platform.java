/*
 * Stand-in for the channel's sign-in and billing SDK (Platform): keeps the notifiers that the
 * game registers, for the other stand-in classes to answer through.
 */
package com.qyuc;

import com.qyuc.notifier.ExitNotifier;
import com.qyuc.notifier.InitNotifier;
import com.qyuc.notifier.LoginNotifier;
import com.qyuc.notifier.LogoutNotifier;
import com.qyuc.notifier.PayNotifier;
import com.qyuc.notifier.SwitchAccountNotifier;

public class Platform {

    private static final Platform instance = new Platform();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;

    public static Platform getInstance() {
        return instance;
    }

    public void setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
    }

    public void setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
    }

    public void setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
    }

    public void setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
    }

    /**
     * The channel has no exit dialog of its own, so the game shows its own.
     */
    public boolean isShowExitDialog() {
        return false;
    }
}
