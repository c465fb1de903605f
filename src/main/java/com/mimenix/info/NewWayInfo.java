/*
 * Describes one route by its name, cover image, type and branches. Each branch is a list of
 * NewScenicInfo spots, which makes the branches a list of lists.
 */
package com.mimenix.info;

import java.util.List;

/**
 * 路线
 *
 */

public class NewWayInfo {

    private String routeName;
    private String cover;
    private int routeType;

    /**
     * The outer list holds one entry per branch, and each inner list holds that branch's spots;
     * both levels are stored and returned by reference.
     */
    private List<List<NewScenicInfo>> branchs;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public List<List<NewScenicInfo>> getBranchs() {
        return branchs;
    }

    public void setBranchs(List<List<NewScenicInfo>> branchs) {
        this.branchs = branchs;
    }
}
