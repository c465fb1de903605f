/*
 * Holds one pushed notice as shown on a message card: id, title, push time, short brief, cover,
 * link to the full content and read status. It is a plain bean with one getter and one setter per
 * field and no logic, so it enforces no rule on these values.
 */
package com.mimenix.info;

public class NotifyInfo {
    private int noticeId;//消息id
    private String noticeTitle;//消息标题
    /**
     * The push date is a long number rather than a date object, and it is 0 until set.
     */
    private long pushDate;//推送日期
    private String noticeBrief;//消息简要描述（*长度限制为消息卡片显示）
    private String noticeCover;//消息卡片标识
    private String noticeUrl;//消息内容的跳转链接
    /**
     * If never set, readStatus is 0, which is neither the unread value nor the read value.
     */
    private int readStatus;//阅读状态 1：未读 2：已读

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public long getPushDate() {
        return pushDate;
    }

    public void setPushDate(long pushDate) {
        this.pushDate = pushDate;
    }

    public String getNoticeBrief() {
        return noticeBrief;
    }

    public void setNoticeBrief(String noticeBrief) {
        this.noticeBrief = noticeBrief;
    }

    public String getNoticeCover() {
        return noticeCover;
    }

    public void setNoticeCover(String noticeCover) {
        this.noticeCover = noticeCover;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
