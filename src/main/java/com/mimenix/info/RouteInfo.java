/*
 * Summarises a route for lists and after saving: its id, name, cover, day count and stop count. It
 * is Serializable so that it can be put into an Intent. Only the id and name have setters.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * 线路 info（publish/getRouteBaseInfoList.do 的 result[]，getGuideDetail.do 的 result.routes[]，
 * disPublish/saveRoute.do 的 result）
 *
 */

public class RouteInfo implements Serializable {
    private int routeId;        //线路id
    private String routeName;   //线路名称
    private String cover;       //封面
    /**
     * dayNum and scenicNum are counts supplied with the data; they are not computed from any stop
     * list here.
     */
    private int dayNum;         //天数
    private int scenicNum;      //景点数

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getCover() {
        return cover;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getScenicNum() {
        return scenicNum;
    }
}
