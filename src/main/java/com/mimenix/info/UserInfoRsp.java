/*
 * Holds the tourist who placed an order: user id, nickname, mobile number and country calling
 * code. The mobile number and calling code are kept as strings, so leading characters survive.
 */
package com.mimenix.info;

/**
 * 下单游客 info（userInfoRsp）
 *
 */

public class UserInfoRsp {
    private int userId;             //游客id
    private String nickname;        //昵称
    private String mobile;          //手机号
    private String countryCode;     //国家区号

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
