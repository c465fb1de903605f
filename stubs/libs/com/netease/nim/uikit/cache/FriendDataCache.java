/*
 * Stand-in for the NetEase IM UI kit's com.netease.nim.uikit.cache.FriendDataCache (not served; the
 * IM cloud can't be reached). The stand-in keeps no friends.
 */
package com.netease.nim.uikit.cache;

public class FriendDataCache {

    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    public int getMyFriendCounts() {
        return 0;
    }
}
