package com.dravitia.core;

/**
 * Receives the end of every provider login flow.
 */
public interface LoginCallback {
    void onLoginSuccess(GleeCore.LoginType type, String openId, String token, String nickName, String email, String head);

    void onLoginFail(GleeCore.LoginType type, String message);

    void onLoginCancel(GleeCore.LoginType type);
}
