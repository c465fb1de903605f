/*
 * Holds one row of the recent-conversation list: avatar, nickname, last message text, time, type
 * and status, unread count, account, session type, and the NetEase IM RecentContact passed in.
 * Only the avatar, name and delete-button flag can change after construction. Any change to the
 * message data itself means building a new object.
 */
package com.mimenix.info;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近会话列表的一条
 *
 */

public class MsgList_Info {
    private String icon;            //头像
    private String name;            //昵称
    private String lastMsg;         //最后一条消息
    private long time;              //最后一条消息的时间
    private int noReadNum;          //未读数
    /**
     * A display-only flag that toggles the row's delete button; it is not part of the conversation
     * data.
     */
    private boolean showDel;        //是否显示删除
    private String account;         //会话账号
    private int type;               //会话类型
    /**
     * A plain string such as text or image, not an enum, so checks against it are string
     * comparisons.
     */
    private String messageType;     //最后一条消息的类型 text/image/video/avchat/audio/location...
    private String msgStatus;       //最后一条消息的状态 fail...
    /**
     * Keeps the SDK object itself, so the underlying conversation is reachable from the row.
     */
    private RecentContact recentContact;

    /**
     * Takes all eleven fields in declaration order.
     */
    public MsgList_Info(String icon, String name, String lastMsg, long time, int noReadNum, boolean showDel, String account, int type, String messageType, String msgStatus, RecentContact recentContact) {
        this.icon = icon;
        this.name = name;
        this.lastMsg = lastMsg;
        this.time = time;
        this.noReadNum = noReadNum;
        this.showDel = showDel;
        this.account = account;
        this.type = type;
        this.messageType = messageType;
        this.msgStatus = msgStatus;
        this.recentContact = recentContact;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public long getTime() {
        return time;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public String getAccount() {
        return account;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }
}
