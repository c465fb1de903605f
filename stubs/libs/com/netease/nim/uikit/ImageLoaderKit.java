/*
 * Stand-in for the NetEase IM UI kit's com.netease.nim.uikit.ImageLoaderKit (not served; the IM
 * cloud can't be reached). The stand-in's chat screen loads no avatars, so its cache of them is
 * always empty.
 */
package com.netease.nim.uikit;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class ImageLoaderKit {

    /** The user's avatar if it is in the cache, else null. */
    public static Bitmap getNotificationBitmapFromCache(UserInfoProvider.UserInfo userInfo) {
        return null;
    }
}
