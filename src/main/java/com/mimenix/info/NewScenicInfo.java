/*
 * Holds one scenic spot as placed on a route: the route and branch it belongs to, the day it is
 * visited, and its name, description, images, rating, suggested time and optional coordinates. It
 * implements Serializable, and every field is a primitive or a String, so a whole instance can go
 * through Java serialization. The eight-argument constructor sets the routing and descriptive
 * fields. The other fields stay at their defaults until their setters run.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * 景点
 *
 */

public class NewScenicInfo implements Serializable {

    private int branchId;   //所属支路id
    private String cityName;
    private String scenicName;      //景点名称
    private String scenicExp;       //景点描述
    private int day;                //所游览的天数  0/1/2/3/4等
    private String scenicId;        //景点id

    private String scenicImages; //景点图片地址
    private double star;          //景点评级
    private String adviseTime;  //景点建议游玩时间
    /**
     * Coordinates are kept as text, not numbers, so callers must parse them and allow for null,
     * which both fields hold until set.
     */
    private String longitude;   //经度(目的地经度，可为空)
    private String latitude;    //纬度(目的地纬度，可为空)

    /**
     * If never set, scenicType is 0, which lies outside the listed values 1 to 4.
     */
    private int scenicType;     //页面类型 1：相同城市，2：相同国家，3：相同大洲，4：其他
    private int routeId;        //路线id
    private String state;       //状态 U：删除


    /**
     * Leaves every String null and every number 0, so fields are then filled one by one through
     * setters.
     */
    public NewScenicInfo() {
    }

    /**
     * Stores its eight arguments as given; scenicImages, star, adviseTime, longitude, latitude and
     * state are not among them and stay null or 0.
     */
    public NewScenicInfo(int branchId, String cityName, String scenicName, String scenicExp, int day, String scenicId, int scenicType, int routeId) {
        this.branchId = branchId;
        this.cityName = cityName;
        this.scenicName = scenicName;
        this.scenicExp = scenicExp;
        this.day = day;
        this.scenicId = scenicId;
        this.scenicType = scenicType;
        this.routeId = routeId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getScenicId() {
        return scenicId;
    }

    public void setScenicId(String scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public int getScenicType() {
        return scenicType;
    }

    public void setScenicType(int scenicType) {
        this.scenicType = scenicType;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public void setScenicImages(String scenicImages) {
        this.scenicImages = scenicImages;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public void setAdviseTime(String adviseTime) {
        this.adviseTime = adviseTime;
    }

    public String getScenicExp() {
        return scenicExp;
    }

    public void setScenicExp(String scenicExp) {
        this.scenicExp = scenicExp;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }


    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
