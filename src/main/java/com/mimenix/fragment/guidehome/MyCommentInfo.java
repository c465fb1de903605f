/*
 * Pairs an array of picture addresses with comment text behind getters only; the constructor
 * stores the array it is given, not a copy.
 */
package com.mimenix.fragment.guidehome;

/**
 * 评论图片：一条评论（或服务）的图片地址与评论内容，交给 RecyclerCommentPics_Adapter 显示
 */
public class MyCommentInfo {

    private String[] pics;      //图片地址
    private String comment;     //评论内容

    public MyCommentInfo(String[] pics, String comment) {
        this.pics = pics;
        this.comment = comment;
    }

    public String[] getPics() {
        return pics;
    }

    public String getComment() {
        return comment;
    }
}
