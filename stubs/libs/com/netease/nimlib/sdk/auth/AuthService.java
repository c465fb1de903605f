/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 * A login with an account and a token succeeds (the cloud that would check the token is not
 * rebuilt); an empty one fails with code 302.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStore;

public class AuthService {

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return new InvocationFuture<>(info, NimStore.login(info) ? 200 : 302);
    }

    public void logout() {
        NimStore.logout();
    }
}
