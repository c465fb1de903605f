/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserService {

    /** The infos of those accounts already held locally. */
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        return NimStore.localUsers(accounts);
    }

    /** The cloud's infos of the accounts, which are then held locally too. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return new InvocationFuture<>(NimStore.fetchUsers(accounts), 200);
    }
}
