/*
 * Holds one month of calendar cells: year, month, the list of MyCalendarInfo entries, start, end
 * and click date ints, and a canClick flag. The list is stored as passed, not copied, so changes
 * made through getMyCalendarInfo are seen by anyone else holding the same list.
 */
package com.mimenix.info;

import java.util.List;

public class MyCalendarList_Info {

    private int year;
    private int month;
    private List<MyCalendarInfo> myCalendarInfo;
    private int startDate;
    private int endDate;
    private int clickDate;
    private boolean canClick;

    /**
     * This shorter constructor leaves startDate, endDate and clickDate at zero. Callers that read
     * those values must either use the seven-argument form or call the setters first.
     */
    public MyCalendarList_Info(int year, int month, List<MyCalendarInfo> myCalendarInfo, boolean canClick) {
        this.year = year;
        this.month = month;
        this.myCalendarInfo = myCalendarInfo;
        this.canClick = canClick;
    }

    /**
     * startDate, endDate and clickDate are plain ints with no range check against each other, so
     * an end before the start is stored as given.
     */
    public MyCalendarList_Info(int year, int month, List<MyCalendarInfo> myCalendarInfo, int startDate, int endDate,int clickDate, boolean canClick) {
        this.year = year;
        this.month = month;
        this.myCalendarInfo = myCalendarInfo;
        this.startDate = startDate;
        this.endDate = endDate;
        this.clickDate = clickDate;
        this.canClick = canClick;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public int getStartDate() {
        return startDate;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public int getEndDate() {
        return endDate;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public int getClickDate() {
        return clickDate;
    }

    public void setClickDate(int clickDate) {
        this.clickDate = clickDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List<MyCalendarInfo> getMyCalendarInfo() {
        return myCalendarInfo;
    }

    public void setMyCalendarInfo(List<MyCalendarInfo> myCalendarInfo) {
        this.myCalendarInfo = myCalendarInfo;
    }
}
