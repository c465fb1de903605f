/*
 * Describes one bookable service item: its state, picture, fee, id, seat count, type, sort order,
 * model, details, description, requirements, group size and pickup place. It implements
 * Serializable, and since every field is a String or a primitive, an instance can be serialized
 * whole. The thirteen-argument constructor is the only one, so every field receives a value at
 * creation, and setters then replace single values.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * 服务相关信息
 *
 */

public class ServiceInfo implements Serializable {

    /**
     * State is free text; this class puts no limit on its values.
     */
    private String state;
    private String itemPic;
    /**
     * The fee is a double, so decimal amounts are held approximately.
     */
    private double itemFee;
    private int itemId;
    private int itemSit;
    private int itemType;
    /**
     * This class never reads sort itself; it only stores and returns it.
     */
    private int sort;

    private String itemModel;     //服务型号
    private String itemSpace;   //服务详情
    private String otherDesc;   //服务描述
    private String otherPlay;   //项目要求
    private int otherDay;       //成团人数
    private String pickPlace;   //接机地点

    /**
     * Arguments follow the order of the field declarations. Swapping neighbouring ints such as
     * itemId, itemSit, itemType and sort, or the Strings itemSpace, otherDesc and otherPlay, still
     * compiles but puts values in the wrong fields.
     */
    public ServiceInfo(String state, String itemPic, double itemFee, int itemId, int itemSit, int itemType, int sort, String itemModel, String itemSpace, String otherDesc, String otherPlay, int otherDay, String pickPlace) {
        this.state = state;
        this.itemPic = itemPic;
        this.itemFee = itemFee;
        this.itemId = itemId;
        this.itemSit = itemSit;
        this.itemType = itemType;
        this.sort = sort;
        this.itemModel = itemModel;
        this.itemSpace = itemSpace;
        this.otherDesc = otherDesc;
        this.otherPlay = otherPlay;
        this.otherDay = otherDay;
        this.pickPlace = pickPlace;
    }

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

    public double getItemFee() {
        return itemFee;
    }

    public void setItemFee(double itemFee) {
        this.itemFee = itemFee;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }

    public String getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(String itemSpace) {
        this.itemSpace = itemSpace;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
    }

    public String getOtherPlay() {
        return otherPlay;
    }

    public void setOtherPlay(String otherPlay) {
        this.otherPlay = otherPlay;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemSit() {
        return itemSit;
    }

    public void setItemSit(int itemSit) {
        this.itemSit = itemSit;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
