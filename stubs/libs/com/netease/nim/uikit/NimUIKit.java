/*
 * Stand-in for the NetEase IM UI kit's com.netease.nim.uikit.NimUIKit (not served; the IM cloud
 * can't be reached): keeps the app's user info provider and opens the stand-in's chat screen.
 */
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class NimUIKit {

    private static UserInfoProvider userInfoProvider;

    /** The stand-in has no contact screens, so the contact provider is not kept. */
    public static void init(Context context, UserInfoProvider infoProvider, ContactProvider contactProvider) {
        userInfoProvider = infoProvider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void startP2PSession(Context context, String account) {
        startChatting(context, account, SessionTypeEnum.P2P, null, null);
    }

    /** Opens the chat with account; the stand-in's chat has no customization and no anchor. */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     Object customization, IMMessage anchor) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
