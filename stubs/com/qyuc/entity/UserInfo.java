/*
 * Stand-in for the channel's sign-in and billing SDK (entity: the signed-in account).
 */
package com.qyuc.entity;

public class UserInfo {

    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
