/*
 * Describes a whole route: its id, name, status and stops grouped by day. It is Serializable so
 * that it can be put into an Intent or Bundle.
 */
package com.mimenix.info;

import java.io.Serializable;
import java.util.List;

/**
 * 线路：每天的景点
 *
 */

public class MainWayInfo implements Serializable {
    private int routeId;                    //路线id
    private String routeName;               //路线名称
    /**
     * The outer list is indexed by day and the inner list holds that day's stops; for example,
     * branchs.get(1).get(0) is the first stop of day two. Serialization requires WayInfo to stay
     * Serializable.
     */
    private List<List<WayInfo>> branchs;    //每天的景点
    private String state;                   //状态 E：有效

    public MainWayInfo(int routeId, String routeName, List<List<WayInfo>> branchs, String state) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.branchs = branchs;
        this.state = state;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public List<List<WayInfo>> getBranchs() {
        return branchs;
    }

    public String getState() {
        return state;
    }
}
