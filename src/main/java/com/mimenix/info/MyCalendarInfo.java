/*
 * Describes one calendar cell by day, weak, year and month numbers plus clicked and passed flags.
 * The full constructor sets all six, while the empty one leaves the numbers at zero and the flags
 * false for later setters.
 */
package com.mimenix.info;

public class MyCalendarInfo {

    private int day;
    private int weak;
    private int year;
    private int month;
    /**
     * isClick and isPass are independent, and nothing here stops a cell from being both passed and
     * clicked.
     */
    private boolean isClick;
    private boolean isPass;

    public MyCalendarInfo(int day, int weak, int year, int month, boolean isClick, boolean isPass) {
        this.day = day;
        this.weak = weak;
        this.year = year;
        this.month = month;
        this.isClick = isClick;
        this.isPass = isPass;
    }

    public MyCalendarInfo(){}

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeak() {
        return weak;
    }

    public void setWeak(int weak) {
        this.weak = weak;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }
}
