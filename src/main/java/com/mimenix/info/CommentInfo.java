/*
 * Holds one comment with its rating, photos and guide reply, and implements Parcelable so comments
 * can be passed between screens. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order and with the same types, so adding a field means changing both.
 */
package com.mimenix.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论 info（comments[]）
 *
 */

public class CommentInfo implements Parcelable {
    private String nickname;        //评论人昵称
    private String avatar;          //评论人头像
    private String content;         //评论内容
    private long createTime;        //评论时间
    private double star;            //评分
    private String photo;           //评论图片，"," 分隔
    private String replyContent;    //导游回复

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getStar() {
        return star;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReplyContent() {
        return replyContent;
    }

    /**
     * Reads in exactly the order that writeToParcel writes: three strings, a long, a double, then
     * two strings. Any mismatch shifts every later value.
     */
    protected CommentInfo(Parcel in) {
        nickname = in.readString();
        avatar = in.readString();
        content = in.readString();
        createTime = in.readLong();
        star = in.readDouble();
        photo = in.readString();
        replyContent = in.readString();
    }

    /**
     * Parcelable requires a public static final field named CREATOR to rebuild objects and arrays
     * from a Parcel.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nickname);
        parcel.writeString(avatar);
        parcel.writeString(content);
        parcel.writeLong(createTime);
        parcel.writeDouble(star);
        parcel.writeString(photo);
        parcel.writeString(replyContent);
    }
}
