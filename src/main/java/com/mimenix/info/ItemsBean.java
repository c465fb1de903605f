/*
 * Holds one service item as a Serializable value, with the same item fields as GuideServicesInfo
 * except the decor and guide ids. A thirteen-argument constructor sets all fields at once, and
 * getters and setters then read and replace them. Java serialization covers every field because
 * none is marked transient.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * The class has no no-argument constructor, so each instance is made through the thirteen-argument
 * one.
 */
public class ItemsBean implements Serializable {
    private int itemId;
    private int itemType;
    private int itemSit;
    /**
     * itemFee is a double, while the other numeric fields, otherDay included, are ints.
     */
    private double itemFee;
    private String itemPic;
    private String itemSpace;
    private String itemModel;
    private String otherPlay;
    private String otherDesc;
    private int otherDay;
    private int sort;
    private String state;

    // 接车地点
    private String pickPlace;

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    /**
     * Argument order matters because neighbouring parameters share a type. itemId, itemType and
     * itemSit are three ints in a row, and itemPic, itemSpace, itemModel, otherPlay and otherDesc
     * are five strings, so a swapped pair still compiles but lands in the wrong field. otherDay
     * sits between otherDesc and sort here, unlike its place near the end in GuideServicesInfo.
     */
    public ItemsBean(int itemId, int itemType, int itemSit, double itemFee, String itemPic, String itemSpace, String itemModel, String otherPlay, String otherDesc, int otherDay, int sort, String state,String pickPlace) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemSit = itemSit;
        this.itemFee = itemFee;
        this.itemPic = itemPic;
        this.itemSpace = itemSpace;
        this.itemModel = itemModel;
        this.otherPlay = otherPlay;
        this.otherDesc = otherDesc;
        this.otherDay = otherDay;
        this.sort = sort;
        this.state = state;
        this.pickPlace = pickPlace;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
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

    public int getOtherDay() {
        return otherDay;
    }

    public void setOtherDay(int otherDay) {
        this.otherDay = otherDay;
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
}
