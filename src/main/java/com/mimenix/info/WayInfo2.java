/*
 * Wraps a list of WaySendInfo routes in one object, storing and returning that list by reference
 * without copying it.
 */
package com.mimenix.info;

import java.util.List;

/**
 * 路线info
 * 支路的引用类
 */

public class WayInfo2 {
    private List<WaySendInfo> routes;

    public WayInfo2(List<WaySendInfo> routes) {
        this.routes = routes;
    }

    public List<WaySendInfo> getRoutes() {
        return routes;
    }

    public void setRoutes(List<WaySendInfo> routes) {
        this.routes = routes;
    }
}
