/*
 * Stand-in for the channel's sign-in and billing SDK (User): login signs in a local guest
 * account whose uid lasts as long as this stand-in, with a fresh token each time.
 */
package com.qyuc;

import android.app.Activity;
import android.util.Log;

import com.qyuc.entity.GameRoleInfo;
import com.qyuc.entity.UserInfo;

import java.util.UUID;

public class User {

    private static final User instance = new User();
    private final String guestUid = "guest-" + UUID.randomUUID();

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        Log.i(Sdk.TAG, "login " + guestUid);
        Platform.getInstance().loginNotifier.onSuccess(new UserInfo(guestUid, UUID.randomUUID().toString()));
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "logout " + guestUid);
        Platform.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateRole) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + isCreateRole + " " + gameRoleInfo);
    }
}
