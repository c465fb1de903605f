/*
 * Carries one stop on a route: ids, scenic name, type and description, city, day number, sort
 * position, state, image string, star rating, advised time and coordinates held as strings. Each
 * field has a plain getter and setter. It is Parcelable: writeToParcel writes the fifteen fields
 * in a fixed order, and the protected Parcel constructor reads them back in that same order.
 * CREATOR wires that constructor in for the Android framework.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchsInfo implements Parcelable {

    private int branchId;
    private int routeId;
    private String scenicId;
    private String scenicName;
    private int scenicType;
    private String scenicExp;
    private String cityName;
    private int day;
    private int sort;
    private String state;
    private String scenicImages;
    private double star;
    private String adviseTime;
    /**
     * Longitude and latitude are stored as strings, so any numeric use has to parse them, and
     * nothing here checks their format.
     */
    private String longitude;
    private String latitude;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public void setScenicImages(String scenicImages) {
        this.scenicImages = scenicImages;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public void setAdviseTime(String adviseTime) {
        this.adviseTime = adviseTime;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getScenicId() {
        return scenicId;
    }

    public void setScenicId(String scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public int getScenicType() {
        return scenicType;
    }

    public void setScenicType(int scenicType) {
        this.scenicType = scenicType;
    }

    public String getScenicExp() {
        return scenicExp;
    }

    public void setScenicExp(String scenicExp) {
        this.scenicExp = scenicExp;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Reads must follow writeToParcel field for field: ints with readInt, the star rating with
     * readDouble and the rest with readString. If a field is added on one side only, every later
     * read takes another field's data and each following value lands in the wrong field.
     */
    protected BranchsInfo(Parcel in) {
        branchId = in.readInt();
        routeId = in.readInt();
        scenicId = in.readString();
        scenicName = in.readString();
        scenicType = in.readInt();
        scenicExp = in.readString();
        cityName = in.readString();
        day = in.readInt();
        sort = in.readInt();
        state = in.readString();
        scenicImages = in.readString();
        // star travels as a double, so fractional ratings such as 4.5 survive the round trip
        // unchanged.
        star = in.readDouble();
        adviseTime = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR, and newArray returns an
     * array of nulls of the given size.
     */
    public static final Creator<BranchsInfo> CREATOR = new Creator<BranchsInfo>() {
        @Override
        public BranchsInfo createFromParcel(Parcel in) {
            return new BranchsInfo(in);
        }

        @Override
        public BranchsInfo[] newArray(int size) {
            return new BranchsInfo[size];
        }
    };

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Strings may be null, and readString returns them as null on
     * the reading side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(branchId);
        parcel.writeInt(routeId);
        parcel.writeString(scenicId);
        parcel.writeString(scenicName);
        parcel.writeInt(scenicType);
        parcel.writeString(scenicExp);
        parcel.writeString(cityName);
        parcel.writeInt(day);
        parcel.writeInt(sort);
        parcel.writeString(state);
        parcel.writeString(scenicImages);
        parcel.writeDouble(star);
        parcel.writeString(adviseTime);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
    }
}
