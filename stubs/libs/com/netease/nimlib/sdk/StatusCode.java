/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 */
package com.netease.nimlib.sdk;

/**
 * The SDK has more states, such as KICKOUT and NET_BROKEN.
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED
}
