/*
 * Holds a short summary of one guide offering: the decor and guide ids, rest type and time, work
 * state, a photo string, a price range, a policy code, and text descriptions of the policy and
 * price. It declares no constructor, so instances start with zeros and nulls and are filled
 * through setters. Unlike GuideDecorInfo it is not Parcelable, and it keeps only some of that
 * class's fields plus the price range and the two descriptions.
 */
package com.mimenix.info;

public class GuideDecorBriefRsp {

    private int decorId;
    private int guideId;
    private int restType;
    private String restTime;
    private int workState;
    private String photo;
    /**
     * minPrice and maxPrice are stored independently, and no setter checks that the minimum stays
     * at or below the maximum.
     */
    private double minPrice;
    private double maxPrice;
    private int policy;
    private String policyDesc;
    private String priceDesc;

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

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    public String getRestTime() {
        return restTime;
    }

    public void setRestTime(String restTime) {
        this.restTime = restTime;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public String getPolicyDesc() {
        return policyDesc;
    }

    public void setPolicyDesc(String policyDesc) {
        this.policyDesc = policyDesc;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }
}
