/*
 * Holds a scenic spot in a shorter form than NewScenicInfo: city, images, advised time, rating, id
 * and name. Here the rating is a String and the id an int. That is the reverse of NewScenicInfo's
 * double rating and String id, so moving data between the two types needs conversion.
 */
package com.mimenix.info;

/**
 * 景点
 */

public class ScenicInfo {
    private String city;
    private String scenicImages;
    private String adviseTime;
    /**
     * The rating is text, so it must be parsed before any numeric comparison.
     */
    private String star;
    private int scenicId;
    private String scenicName;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public void setScenicImages(String scenicImages) {
        this.scenicImages = scenicImages;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public void setAdviseTime(String adviseTime) {
        this.adviseTime = adviseTime;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

}
