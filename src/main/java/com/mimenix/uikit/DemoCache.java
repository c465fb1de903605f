/*
 * Static holder for the application Context and the current account, which UserPreferences reads
 * to choose its preference file.
 */
package com.mimenix.uikit;

import android.content.Context;

/**
 * 云信缓存：应用的 Context 和当前登录的云信账号（"gs" + guideId）
 */
public class DemoCache {

    private static Context context;
    private static String account;

    public static void setContext(Context context) {
        // Only the application context is kept, so no Activity is held. A null argument throws
        // here.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static String getAccount() {
        return account;
    }
}
