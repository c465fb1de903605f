/*
 * Per-account settings kept in a SharedPreferences file named "uikit_" plus the account from
 * DemoCache. The notification config is stored as JSON holding only its ring flag, and the ring
 * toggle is a separate boolean key, so writing one does not change the other. While DemoCache has
 * no Context, getters return their defaults and setters do nothing.
 */
package com.mimenix.uikit;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云信的用户设置：通知栏配置和铃声开关，按云信账号保存
 */
public class UserPreferences {

    private static final String KEY_STATUS_CONFIG = "status_config";
    private static final String KEY_RING_TOGGLE = "ring_toggle";

    /**
     * 已保存的通知栏配置；还未保存过（或 DemoCache 还没有 Context）时为 null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        SharedPreferences shared = getShared();
        String json = shared == null ? null : shared.getString(KEY_STATUS_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            // Only ring is restored, and every other field keeps the new object's defaults. A
            // missing ring key or bad JSON returns null.
            config.ring = new JSONObject(json).getBoolean("ring");
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        SharedPreferences shared = getShared();
        if (shared == null) {
            return;
        }
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            shared.edit().putString(KEY_STATUS_CONFIG, new JSONObject().put("ring", config.ring).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 铃声开关，默认打开
     */
    public static boolean getRingToggle() {
        SharedPreferences shared = getShared();
        // Returns true both when no Context is set and when nothing has been saved yet.
        return shared == null || shared.getBoolean(KEY_RING_TOGGLE, true);
    }

    public static void setRingToggle(boolean on) {
        SharedPreferences shared = getShared();
        if (shared != null) {
            shared.edit().putBoolean(KEY_RING_TOGGLE, on).apply();
        }
    }

    private static SharedPreferences getShared() {
        Context context = DemoCache.getContext();
        return context == null ? null
                : context.getSharedPreferences("uikit_" + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
