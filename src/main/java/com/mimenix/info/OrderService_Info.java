/*
 * Describes one service line within an order, such as an airport pickup, a drop-off or another
 * bookable item. It records the line's type, seat count, fee, model, description, day count and
 * pickup place. The block comment above the fields shows a sample JSON object whose keys match the
 * field names one for one. MyOrderList_Info holds a list of these.
 */
package com.mimenix.info;

public class OrderService_Info {

    /**
     * "airportType":3,
     * "otherDay":3,
     * "itemId":3,
     * "decorId":3,
     * "itemType":3,
     * "itemSit":5,
     * "itemFee":433.0,
     * "otherPlay":"娱乐",
     * "itemModel":"型号"
     */
    private int airportType;    //1 接机   2 送机
    private int otherDay;       //天数
    private int itemId;         //服务id
    private int decorId;        //魔导id
    private int itemType;       //服务类型
    private int itemSit;        //座位数
    /**
     * The sample fee 433.0 lands here as a double, so fractional amounts are held approximately.
     */
    private double itemFee;     //服务费用
    private String otherPlay;   //项目描述
    private String itemModel;   //服务型号
    /**
     * pickPlace is not among the sample keys, and it stays null until set.
     */
    private String pickPlace;//接机地点

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    /**
     * airportType is 0 when not set, which is outside the 1 and 2 listed for pickup and drop-off.
     */
    public int getAirportType() {
        return airportType;
    }

    public void setAirportType(int airportType) {
        this.airportType = airportType;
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

    public String getOtherPlay() {
        return otherPlay;
    }

    public void setOtherPlay(String otherPlay) {
        this.otherPlay = otherPlay;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }
}
