/*
 * Describes one stop on a route, either a scenic spot or a restaurant, with its day, order, state
 * and description. It is the element type of both MainWayInfo's per-day lists and WaySendInfo's
 * flat list. The state and description are the only mutable fields, so setState("U") marks a stop
 * as deleted while keeping it in the list.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * 线路中的景点（提交线路时 routeJson 的一条）
 *
 */

public class WayInfo implements Serializable {
    private int branchId;       //所属支路id
    private String cityName;
    private String scenicName;  //景点名称
    private String state;       //状态 E：有效，U：删除
    private String scenicExp;   //景点描述
    private int day;            //所游览的天数
    private int scenicId;       //景点id
    /**
     * Only the value 1 means a scenic spot; any other value counts as a restaurant.
     */
    private int scenicType;     //1：景点，其他：餐厅
    private int sort;           //排序
    private int routeId;        //路线id

    /**
     * Takes all ten fields in declaration order.
     */
    public WayInfo(int branchId, String cityName, String scenicName, String state, String scenicExp, int day, int scenicId, int scenicType, int sort, int routeId) {
        this.branchId = branchId;
        this.cityName = cityName;
        this.scenicName = scenicName;
        this.state = state;
        this.scenicExp = scenicExp;
        this.day = day;
        this.scenicId = scenicId;
        this.scenicType = scenicType;
        this.sort = sort;
        this.routeId = routeId;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getScenicName() {
        return scenicName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getScenicExp() {
        return scenicExp;
    }

    public void setScenicExp(String scenicExp) {
        this.scenicExp = scenicExp;
    }

    public int getDay() {
        return day;
    }

    public int getScenicType() {
        return scenicType;
    }

    public int getSort() {
        return sort;
    }
}
