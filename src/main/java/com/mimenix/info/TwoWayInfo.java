/*
 * Holds one branch of a route for display: its name, a short description and the id of the route
 * it belongs to. All three are set by the constructor and can be changed through setters.
 */
package com.mimenix.info;

/**
 *
 * 支路info
 */

public class TwoWayInfo {

        private String wayName;     //路线名
        private String wayState;    //信息简介
        private int routeId;

    public TwoWayInfo(String wayName, String wayState, int routeId) {
        this.wayName = wayName;
        this.wayState = wayState;
        this.routeId = routeId;
    }


    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getWayName() {
        return wayName;
    }

    public void setWayName(String wayName) {
        this.wayName = wayName;
    }

    public String getWayState() {
        return wayState;
    }

    public void setWayState(String wayState) {
        this.wayState = wayState;
    }
}
