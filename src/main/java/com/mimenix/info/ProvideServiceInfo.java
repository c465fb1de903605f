/*
 * Gathers the pricing and terms of a service a guide provides: car fee, driving distance, pickup
 * hours and fee, service hours, extra and meal fees, a policy code, a list of items and a list of
 * car fee options. The single nested class, CarFeeListBean, models one option with an id, a name,
 * a type and a checked flag. Nothing here computes a total; each value is read and written on its
 * own.
 */
package com.mimenix.info;

import java.util.List;

public class ProvideServiceInfo {


    /**
     * carFee is text, driveDistance, pickHour and pickFee are ints, and extraFee and mealFee are
     * doubles. Adding them up therefore needs the string parsed and the mixed number types
     * converted.
     */
    private String carFee;
    private int driveDistance;
    private int pickHour;
    private int pickFee;
    private int decorId;
    private int guideId;
    private int itemHours;
    private double extraFee;
    private double mealFee;
    private int policy;
    private List<ItemsBean> items;
    private List<CarFeeListBean> carFeeList;

    public String getCarFee() {
        return carFee;
    }

    public void setCarFee(String carFee) {
        this.carFee = carFee;
    }

    public int getDriveDistance() {
        return driveDistance;
    }

    public void setDriveDistance(int driveDistance) {
        this.driveDistance = driveDistance;
    }

    public int getPickHour() {
        return pickHour;
    }

    public void setPickHour(int pickHour) {
        this.pickHour = pickHour;
    }

    public int getPickFee() {
        return pickFee;
    }

    public void setPickFee(int pickFee) {
        this.pickFee = pickFee;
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

    public int getItemHours() {
        return itemHours;
    }

    public void setItemHours(int itemHours) {
        this.itemHours = itemHours;
    }

    public double getExtraFee() {
        return extraFee;
    }

    public void setExtraFee(double extraFee) {
        this.extraFee = extraFee;
    }

    public double getMealFee() {
        return mealFee;
    }

    public void setMealFee(double mealFee) {
        this.mealFee = mealFee;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public List<CarFeeListBean> getCarFeeList() {
        return carFeeList;
    }

    public void setCarFeeList(List<CarFeeListBean> carFeeList) {
        this.carFeeList = carFeeList;
    }

    /**
     * Because it is static, an instance needs no enclosing ProvideServiceInfo and can be created
     * on its own.
     */
    public static class CarFeeListBean {


        /**
         * Each entry is one selectable option; checked starts false, so a freshly built list has
         * nothing selected.
         */
        private  String tagId;
        private  String tagName;
        private  int tagType;
        private boolean checked;

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public int getTagType() {
            return tagType;
        }

        public void setTagType(int tagType) {
            this.tagType = tagType;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
