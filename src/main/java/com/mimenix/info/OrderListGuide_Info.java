/*
 * Carries the guide fields shown in an order list row: avatar, country name and city name,
 * read-only through getters.
 */
package com.mimenix.info;

/**
 * 订单列表中导游的相关信息（guideBaseInfoRsp）
 *
 */

public class OrderListGuide_Info {
    private String avatar;          //头像
    private String countryName;     //国家
    private String cityName;        //城市

    public String getAvatar() {
        return avatar;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCityName() {
        return cityName;
    }
}
