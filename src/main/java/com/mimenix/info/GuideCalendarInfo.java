/*
 * Models one cell of a guide's order-taking calendar: the date, whether it has already passed, and
 * its booking state, all mutable through setters.
 */
package com.mimenix.info;

/**
 * 导游接单日历的一天
 *
 */

public class GuideCalendarInfo {
    /**
     * A day of 0 marks a padding cell rather than a real date, so code that reads the date should
     * check for 0 first.
     */
    private int day;            //日，0 为补位的空格
    private int year;
    private int month;
    private boolean isPass;     //是否已过
    /**
     * Stays 0, meaning available to take orders, until a setter changes it.
     */
    private int orderType;      //0：可接单，1：休息，2：已被预定

    /**
     * Leaves every field at its default: day 0, not passed, order type 0.
     */
    public GuideCalendarInfo() {
    }

    public GuideCalendarInfo(int day, int year, int month) {
        this.day = day;
        this.year = year;
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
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

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
