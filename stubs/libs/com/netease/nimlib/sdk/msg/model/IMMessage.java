/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 * One text message of a P2P conversation.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

public class IMMessage {

    private final String sessionId;
    private final String fromAccount;
    private final String fromNick;
    private final String content;
    private final long time;
    private final MsgStatusEnum status;

    public IMMessage(String sessionId, String fromAccount, String fromNick, String content, long time,
                     MsgStatusEnum status) {
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        this.content = content;
        this.time = time;
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }
}
