/*
 * Holds one of a guide's stories (id, image path and size, and text) and is Parcelable so it can
 * be handed between screens. The Parcel constructor must read in the same order that writeToParcel
 * writes: one int, then four strings.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的故事 info（getGuideHomePage.do 的 result.story[]）
 *
 */

public class MyStory_Info implements Parcelable {
    /**
     * 0 marks a story that has not been saved yet, so a nonzero id means an existing story.
     */
    private int storyId;            //故事id，新建为 0
    private String storyImage;      //图片地址
    /**
     * Width and height are strings, so any layout math needs parsing first. The three-argument
     * constructor leaves them null.
     */
    private String imageWidth;      //图片宽
    private String imageHeight;     //图片高
    private String storyContent;    //故事内容

    /**
     * Leaves every field empty: the id is 0 and all strings are null.
     */
    public MyStory_Info() {
    }

    /**
     * Sets only the id, image and text; the image size stays null.
     */
    public MyStory_Info(int storyId, String storyImage, String storyContent) {
        this.storyId = storyId;
        this.storyImage = storyImage;
        this.storyContent = storyContent;
    }

    public String getStoryImage() {
        return storyImage;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getStoryContent() {
        return storyContent;
    }

    public void setStoryContent(String storyContent) {
        this.storyContent = storyContent;
    }

    /**
     * Reads storyId, storyImage, imageWidth, imageHeight and storyContent in that order, matching
     * writeToParcel.
     */
    protected MyStory_Info(Parcel in) {
        storyId = in.readInt();
        storyImage = in.readString();
        imageWidth = in.readString();
        imageHeight = in.readString();
        storyContent = in.readString();
    }

    public static final Creator<MyStory_Info> CREATOR = new Creator<MyStory_Info>() {
        @Override
        public MyStory_Info createFromParcel(Parcel in) {
            return new MyStory_Info(in);
        }

        @Override
        public MyStory_Info[] newArray(int size) {
            return new MyStory_Info[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(storyId);
        parcel.writeString(storyImage);
        parcel.writeString(imageWidth);
        parcel.writeString(imageHeight);
        parcel.writeString(storyContent);
    }
}
