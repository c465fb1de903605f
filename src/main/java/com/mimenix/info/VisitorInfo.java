/*
 * Represents one visitor to a guide's page: id, nickname, avatar and visit time, plus two
 * local-only fields used for grouped display. title holds the group key and showDate marks whether
 * this row shows the group's date; only these two fields have setters.
 */
package com.mimenix.info;

/**
 * 访客 info（guideStatistic/getGuideVisitorStatistic.do 的 result.visitorMap.{title}[]）
 *
 */

public class VisitorInfo {
    private int userId;         //访客id
    private String nickname;    //昵称
    private String avatar;      //头像
    private long modifyDate;    //访问时间
    private String title;       //本地：所属分组（visitorMap 的 key）
    private boolean showDate;   //本地：是否显示分组日期

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
