/*
 * Thin entry points to the NIM SDK and UIKit. init pushes the saved notification settings to the
 * SDK, creating and saving them first if needed, and startP2PSession opens a one-to-one chat.
 */
package com.mimenix.uikit;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信会话：登录后初始化，打开单聊界面
 */
public class SessionHelper {

    /**
     * 应用已保存的通知栏配置；首次使用时按铃声开关生成并保存，设置界面的铃声开关随后修改它
     */
    public static void init() {
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        // Without a Context no preferences can be read or written, so config stays null and the
        // SDK settings are left unchanged.
        if (config == null && DemoCache.getContext() != null) {
            config = new StatusBarNotificationConfig();
            config.ring = UserPreferences.getRingToggle();
            UserPreferences.setStatusConfig(config);
        }
        if (config != null) {
            NIMClient.updateStatusBarNotificationConfig(config);
        }
    }

    /**
     * 打开与 account（游客 "ts" + userId，或客服账号）的单聊界面
     */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
