/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 * The stand-in's messages are all text.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text
}
