/*
 * Carries a guide's rest times, rest type, booking date and work state. GuideHome_PagerAdapter
 * passes it to the first page. It implements Parcelable, so it can travel inside a Bundle or
 * Intent and be rebuilt through CREATOR.
 */
package com.mimenix.fragment.guidehome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求日历界面返回参数，暂停接单
 */
class GuideOrderDate_Info implements Parcelable {

    private String[] restTime;
    private int restType;
    private String bookDate;
    private int workState;

    GuideOrderDate_Info() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other would scramble the values.
     */
    private GuideOrderDate_Info(Parcel in) {
        restTime = in.createStringArray();
        restType = in.readInt();
        bookDate = in.readString();
        workState = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR for the framework to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<GuideOrderDate_Info> CREATOR = new Parcelable.Creator<GuideOrderDate_Info>() {
        @Override
        public GuideOrderDate_Info createFromParcel(Parcel in) {
            return new GuideOrderDate_Info(in);
        }

        @Override
        public GuideOrderDate_Info[] newArray(int size) {
            return new GuideOrderDate_Info[size];
        }
    };

    public String[] getRestTime() {
        return restTime;
    }

    public void setRestTime(String[] restTime) {
        this.restTime = restTime;
    }

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    String getBookDate() {
        return bookDate;
    }

    void setBookDate(String bookDate) {
        this.bookDate = bookDate;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(restTime);
        parcel.writeInt(restType);
        parcel.writeString(bookDate);
        parcel.writeInt(workState);
    }
}
