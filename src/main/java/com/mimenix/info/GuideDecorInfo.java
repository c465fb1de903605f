/*
 * Carries the full detail of one guide offering: ids, rest and work settings, tag, photo, video
 * and screenshot strings, an hour count, extra, meal and car fees, profile text, refund policy and
 * type, drive distance, policy code and served city. Fields are reached through plain getters and
 * setters. writeToParcel writes nineteen fields, and the protected constructor reads them back in
 * the same order. CREATOR calls that constructor when Android rebuilds the object.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideDecorInfo implements Parcelable {

    private int decorId;
    private int guideId;
    private int restType;
    private String restTime;
    private int workState;
    private String tag;
    private String photo;
    private String video;
    private int itemHours;
    private double extraFee;
    private double mealFee;
    private String profile;
    private String screenshot;
    private String refundPolicy;
    private String refundType;
    /**
     * carFee is a string while extraFee and mealFee are doubles, so it goes through writeString
     * rather than writeDouble.
     */
    private String carFee;

    /**
     * driveDistance and policy are ints. In the parcel, policy travels between refundType and
     * screenshot, not in declaration order.
     */
    private int driveDistance;
    private int policy;

    private String serveCityName;

    public String getServeCityName() {
        return serveCityName;
    }

    public void setServeCityName(String serveCityName) {
        this.serveCityName = serveCityName;
    }

    public int getDriveDistance() {
        return driveDistance;
    }

    public void setDriveDistance(int driveDistance) {
        this.driveDistance = driveDistance;
    }
    public String getCarFee() {
        return carFee;
    }

    public void setCarFee(String carFee) {
        this.carFee = carFee;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(String refundPolicy) {
        this.refundPolicy = refundPolicy;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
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

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }


    /**
     * The read order is the parcel layout, not the order the fields are declared in. refundPolicy,
     * refundType and policy are read before screenshot, carFee and driveDistance, and
     * serveCityName comes last. This order must match writeToParcel exactly: swapping two int
     * reads such as policy and driveDistance would give each field the other's value without
     * raising any error.
     */
    protected GuideDecorInfo(Parcel in) {
        decorId = in.readInt();
        guideId = in.readInt();
        restType = in.readInt();
        restTime = in.readString();
        workState = in.readInt();
        tag = in.readString();
        photo = in.readString();
        video = in.readString();
        itemHours = in.readInt();
        // extraFee and mealFee are read as doubles, matching writeDouble on the writing side.
        extraFee = in.readDouble();
        mealFee = in.readDouble();
        profile = in.readString();
        refundPolicy = in.readString();
        refundType = in.readString();
        policy = in.readInt();
        screenshot = in.readString();
        carFee = in.readString();
        driveDistance = in.readInt();
        serveCityName = in.readString();
    }

    /**
     * Android locates this by the field name CREATOR, and newArray gives an array of nulls of the
     * requested size.
     */
    public static final Creator<GuideDecorInfo> CREATOR = new Creator<GuideDecorInfo>() {
        @Override
        public GuideDecorInfo createFromParcel(Parcel in) {
            return new GuideDecorInfo(in);
        }

        @Override
        public GuideDecorInfo[] newArray(int size) {
            return new GuideDecorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field that the Parcel constructor reads, one call per field, and ignores the
     * flags argument. writeString accepts null strings, and they come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(decorId);
        parcel.writeInt(guideId);
        parcel.writeInt(restType);
        parcel.writeString(restTime);
        parcel.writeInt(workState);
        parcel.writeString(tag);
        parcel.writeString(photo);
        parcel.writeString(video);
        parcel.writeInt(itemHours);
        parcel.writeDouble(extraFee);
        parcel.writeDouble(mealFee);
        parcel.writeString(profile);
        parcel.writeString(refundPolicy);
        parcel.writeString(refundType);
        parcel.writeInt(policy);
        parcel.writeString(screenshot);
        parcel.writeString(carFee);
        parcel.writeInt(driveDistance);
        parcel.writeString(serveCityName);
    }

    /**
     * tagList is typed as Object, so callers must cast whatever they stored there when they read
     * it back.
     */
    private Object tagList;

    public Object getTagList() {
        return tagList;
    }

    public void setTagList(Object tagList) {
        this.tagList = tagList;
    }



}
