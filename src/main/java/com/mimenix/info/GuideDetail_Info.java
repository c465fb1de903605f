/*
 * Holds a guide's application profile: identity, contact details, residence, language, hometown,
 * country code and image fields. Every field is read-only through getters and nothing in the class
 * assigns them. Until they are populated, strings are null and numbers are 0.
 */
package com.mimenix.info;

/**
 * 导游申请资料 info（guide/getGuideApplyInfo.do 的 result）
 *
 */

public class GuideDetail_Info {
    private String realname;    //真实姓名
    private String nickname;    //昵称
    private long qq;            //QQ
    private String weixin;      //微信
    private String email;       //邮箱
    private String remainTime;  //居住时长（年）
    private int sex;            //性别 1：男
    private long birthday;      //生日
    private String profName;    //职业
    /**
     * The city is carried both as a code and as a display name, and the two should describe the
     * same city.
     */
    private String cityCode;    //居住城市编码
    private String cityName;    //居住城市
    private String language;    //语言
    private String hometown;    //家乡
    /**
     * The country is kept only as a code; no display name is stored beside it.
     */
    private String countryCode; //国家编码
    private String avatar;      //头像
    private String idPhoto;     //证件照

    public String getRealname() {
        return realname;
    }

    public String getNickname() {
        return nickname;
    }

    public long getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getEmail() {
        return email;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public int getSex() {
        return sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getProfName() {
        return profName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLanguage() {
        return language;
    }

    public String getHometown() {
        return hometown;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIdPhoto() {
        return idPhoto;
    }
}
