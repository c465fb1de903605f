/*
 * Bundles a route for submission: id, name, cover, and its stops as one flat list in which each
 * WayInfo carries its own day and sort.
 */
package com.mimenix.info;

import java.util.List;

/**
 * 提交的线路（disPublish/saveRoute.do 的 routeJson）
 *
 */

public class WaySendInfo {
    private int routeId;            //路线id
    private String routeName;       //路线名称
    private List<WayInfo> branchs;  //路线中的景点
    private String cover;           //封面

    public WaySendInfo(int routeId, String routeName, List<WayInfo> branchs, String cover) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.branchs = branchs;
        this.cover = cover;
    }
}
