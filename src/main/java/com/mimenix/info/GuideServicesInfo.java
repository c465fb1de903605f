/*
 * Describes one service item attached to a guide offering: item, decor and guide ids, item type
 * and sit values, fee, picture, space and model strings, other play and description text, sort
 * position, state, other days and pickup place. Plain getters and setters expose each field. As a
 * Parcelable it writes fifteen fields in writeToParcel and reads them in the same order in the
 * protected constructor, which CREATOR invokes.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideServicesInfo implements Parcelable{

    private int itemId;
    private int decorId;
    private int guideId;
    private int itemType;
    private int itemSit;
    /**
     * itemFee is the only double and travels with writeDouble and readDouble; the other numeric
     * fields are ints.
     */
    private double itemFee;
    private String itemPic;
    private String itemSpace;
    private String itemModel;
    private String otherPlay;
    private String otherDesc;
    /**
     * sort is an int position, carried in the parcel right after otherDesc and before state.
     */
    private int sort;
    private String state;

    /**
     * 其他天数
     */
    private int otherDay;
    /**
     * 其他接车地点
     */
    private String pickPlace;

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    public int getOtherDay() {
        return otherDay;
    }

    public void setOtherDay(int otherDay) {
        this.otherDay = otherDay;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemSit() {
        return itemSit;
    }

    public void setItemSit(int itemSit) {
        this.itemSit = itemSit;
    }

    public double getItemFee() {
        return itemFee;
    }

    public void setItemFee(double itemFee) {
        this.itemFee = itemFee;
    }

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public String getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(String itemSpace) {
        this.itemSpace = itemSpace;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }

    public String getOtherPlay() {
        return otherPlay;
    }

    public void setOtherPlay(String otherPlay) {
        this.otherPlay = otherPlay;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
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
     * Reads follow writeToParcel one to one. otherDay and pickPlace are declared last and are also
     * read last, so a field appended here must be appended in the same position in writeToParcel.
     * If writeToParcel wrote otherDay after pickPlace instead, the reads would no longer line up
     * and both fields would come back wrong.
     */
    protected GuideServicesInfo(Parcel in) {
        itemId = in.readInt();
        decorId = in.readInt();
        guideId = in.readInt();
        itemType = in.readInt();
        itemSit = in.readInt();
        itemFee = in.readDouble();
        itemPic = in.readString();
        itemSpace = in.readString();
        itemModel = in.readString();
        otherPlay = in.readString();
        otherDesc = in.readString();
        sort = in.readInt();
        state = in.readString();
        otherDay = in.readInt();
        pickPlace = in.readString();
    }

    /**
     * Android finds this by the field name CREATOR, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<GuideServicesInfo> CREATOR = new Creator<GuideServicesInfo>() {
        @Override
        public GuideServicesInfo createFromParcel(Parcel in) {
            return new GuideServicesInfo(in);
        }

        @Override
        public GuideServicesInfo[] newArray(int size) {
            return new GuideServicesInfo[size];
        }
    };

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused. writeString accepts null strings, and they are read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(itemId);
        parcel.writeInt(decorId);
        parcel.writeInt(guideId);
        parcel.writeInt(itemType);
        parcel.writeInt(itemSit);
        parcel.writeDouble(itemFee);
        parcel.writeString(itemPic);
        parcel.writeString(itemSpace);
        parcel.writeString(itemModel);
        parcel.writeString(otherPlay);
        parcel.writeString(otherDesc);
        parcel.writeInt(sort);
        parcel.writeString(state);
        parcel.writeInt(otherDay);
        parcel.writeString(pickPlace);
    }
}
