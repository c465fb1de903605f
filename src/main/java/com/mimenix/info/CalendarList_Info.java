/*
 * Groups one month of guide calendar days under their year and month. All three values are fixed
 * at construction and exposed read-only, and the list is kept as the reference passed in, not
 * copied.
 */
package com.mimenix.info;

import java.util.List;

/**
 * 导游接单日历：一个月的日期
 *
 */

public class CalendarList_Info {
    private int year;
    private int month;
    private List<GuideCalendarInfo> guideCalendarInfos;    //当月每天的信息

    public CalendarList_Info(int year, int month, List<GuideCalendarInfo> guideCalendarInfos) {
        this.year = year;
        this.month = month;
        this.guideCalendarInfos = guideCalendarInfos;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public List<GuideCalendarInfo> getGuideCalendarInfos() {
        return guideCalendarInfos;
    }
}
