/*
 * Groups one RouteInfo with the list of BranchsInfo entries kept in days and a boolean open flag.
 * The public constructor sets all three, and setters can replace them later. It implements
 * Parcelable, and the static CREATOR builds instances through the protected Parcel constructor.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllRoutesInfo implements Parcelable {

    private RouteInfo routeInfo;
    private List<BranchsInfo> days;
    /**
     * isOpen starts at the value passed to the constructor, and setOpen changes it later with no
     * other side effect.
     */
    private boolean isOpen;

    public AllRoutesInfo(RouteInfo routeInfo, List<BranchsInfo> days, boolean isOpen) {
        this.routeInfo = routeInfo;
        this.days = days;
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    public List<BranchsInfo> getDays() {
        return days;
    }

    public void setDays(List<BranchsInfo> days) {
        this.days = days;
    }

    /**
     * Returns the same static CREATOR instance that the Android framework finds by field name when
     * it rebuilds this type from a Parcel.
     */
    public static Creator<AllRoutesInfo> getCREATOR() {
        return CREATOR;
    }

    protected AllRoutesInfo(Parcel in) {
    }

    public static final Creator<AllRoutesInfo> CREATOR = new Creator<AllRoutesInfo>() {
        @Override
        public AllRoutesInfo createFromParcel(Parcel in) {
            return new AllRoutesInfo(in);
        }

        @Override
        public AllRoutesInfo[] newArray(int size) {
            return new AllRoutesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
