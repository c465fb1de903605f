/*
 * Pairs one day number with the list of WayInfo entries for that day. Both come from the
 * constructor and can be swapped later through setters, and the list is kept as passed, not
 * copied.
 */
package com.mimenix.info;

import java.util.List;

public class DayForRoutes_Info {

   private List<WayInfo> scenicForDayInfo;
   private int day;

    public DayForRoutes_Info(List<WayInfo> scenicForDayInfo, int day) {
        this.scenicForDayInfo = scenicForDayInfo;
        this.day = day;
    }

    public List<WayInfo> getScenicForDayInfo() {
        return scenicForDayInfo;
    }

    public void setScenicForDayInfo(List<WayInfo> scenicForDayInfo) {
        this.scenicForDayInfo = scenicForDayInfo;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
