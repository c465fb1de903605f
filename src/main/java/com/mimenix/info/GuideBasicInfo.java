/*
 * Carries a guide's basic profile (id, names, age, sex, job, city, years lived there, language and
 * hometown) and can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair: the constructor reads values back in exactly the order they were
 * written, so both must change together.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导游基本信息（getGuideHomePage.do 的 result.baseInfo，getGuideBaseInfo.do 的 result）
 *
 */

public class GuideBasicInfo implements Parcelable {
    private int guideId;        //导游id
    private String nickname;    //昵称
    private String realname;    //真实姓名
    private int age;            //年龄
    /**
     * Only 1 has a stated meaning (male); other values are not distinguished by this class.
     */
    private int sex;            //性别 1：男
    private String profName;    //职业
    private String cityName;    //居住城市
    private String remainTime;  //居住时长（年）
    private String language;    //语言
    private String hometown;    //家乡

    public int getGuideId() {
        return guideId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getProfName() {
        return profName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getLanguage() {
        return language;
    }

    public String getHometown() {
        return hometown;
    }

    /**
     * Reads in the same order writeToParcel writes: one int, two strings, two ints, then five
     * strings. A mismatch here shifts every later value.
     */
    protected GuideBasicInfo(Parcel in) {
        guideId = in.readInt();
        nickname = in.readString();
        realname = in.readString();
        age = in.readInt();
        sex = in.readInt();
        profName = in.readString();
        cityName = in.readString();
        remainTime = in.readString();
        language = in.readString();
        hometown = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays of this type
     * from a Parcel.
     */
    public static final Creator<GuideBasicInfo> CREATOR = new Creator<GuideBasicInfo>() {
        @Override
        public GuideBasicInfo createFromParcel(Parcel in) {
            return new GuideBasicInfo(in);
        }

        @Override
        public GuideBasicInfo[] newArray(int size) {
            return new GuideBasicInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(guideId);
        parcel.writeString(nickname);
        parcel.writeString(realname);
        parcel.writeInt(age);
        parcel.writeInt(sex);
        parcel.writeString(profName);
        parcel.writeString(cityName);
        parcel.writeString(remainTime);
        parcel.writeString(language);
        parcel.writeString(hometown);
    }
}
