/*
 * Holds a scenic spot's details: id, name, images, suggested visit time, description, phone,
 * address, opening hours, coordinates and rating, all read-only.
 */
package com.mimenix.info;

/**
 * 景点详情 info（publish/getScenicDetail.do 的 result）
 *
 */

public class ScenicDetail_info {
    private int id;                 //景点id
    private String title;           //景点名称
    /**
     * Several image addresses joined by ';'. Splitting on ';' gives the list; for example,
     * "a.jpg;b.jpg" yields two entries.
     */
    private String scenicImages;    //景点图片，";" 分隔
    private String adviseTime;      //建议游玩时间
    private String scenicDesc;      //景点描述
    private String phoneNumber;     //电话
    private String address;         //地址
    /**
     * Also ';'-separated, so it is split the same way as scenicImages.
     */
    private String businessHours;   //营业时间，";" 分隔
    /**
     * Coordinates are strings, so they must be parsed, for example with Double.parseDouble, before
     * they can be used as a map position.
     */
    private String latitude;        //纬度
    private String longitude;       //经度
    private String star;            //景点评级

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public String getScenicDesc() {
        return scenicDesc;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStar() {
        return star;
    }
}
