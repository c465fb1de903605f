/*
 * Holds one route entry (id, name, day count, scenic count, cover) so it can be passed between
 * Android components as a Parcelable; the private constructor rebuilds it from a Parcel.
 */
package com.mimenix.fragment.guidehome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导游主页的旅行路线（getGuideHomePage.do 的 routes[]）
 */
public class RoutePagerInfo implements Parcelable {

    private int routeId;        //线路id
    private String routeName;   //线路名称
    private int dayNum;         //天数
    private int scenicNum;      //景点数
    private String cover;       //封面

    /**
     * Reads int, string, int, int, string. Adding or reordering a field here must be mirrored in
     * writeToParcel, or every later field is read from the wrong place.
     */
    private RoutePagerInfo(Parcel in) {
        routeId = in.readInt();
        routeName = in.readString();
        dayNum = in.readInt();
        scenicNum = in.readInt();
        cover = in.readString();
    }

    public static final Creator<RoutePagerInfo> CREATOR = new Creator<RoutePagerInfo>() {
        @Override
        public RoutePagerInfo createFromParcel(Parcel in) {
            return new RoutePagerInfo(in);
        }

        @Override
        public RoutePagerInfo[] newArray(int size) {
            return new RoutePagerInfo[size];
        }
    };

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getScenicNum() {
        return scenicNum;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay exactly in step with the read order in the Parcel constructor
     * above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeId);
        dest.writeString(routeName);
        dest.writeInt(dayNum);
        dest.writeInt(scenicNum);
        dest.writeString(cover);
    }
}
