/*
 * Stand-in for the NetEase IM UI kit's com.netease.nim.uikit.contact.ContactProvider (not served;
 * the IM cloud can't be reached): what the app tells the kit about its friends.
 */
package com.netease.nim.uikit.contact;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

public interface ContactProvider {
    List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends();

    int getMyFriendsCount();

    String getUserDisplayName(String account);
}
