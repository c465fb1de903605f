/*
 * Summarises a guide's home page: comment count, booked dates, price range, name, city, rating,
 * deal count, price note, story count, favourite flag, plus a comment list and a share link. The
 * constructor sets only the scalar fields. The comment list and share link are filled afterwards
 * through setters, so they stay null until set.
 */
package com.mimenix.info;

import java.util.ArrayList;

/**
 * 导游主页的概要信息（publish/getGuideHomePage.do 的 result）
 *
 */

public class GuideHome_BaseInfo {
    private int commentTotal;       //评论总数
    /**
     * Booked dates are kept as one string and are not parsed here.
     */
    private String bookTime;        //已被预定的日期
    /**
     * Prices, rating and deal count are strings, so any numeric comparison needs parsing first.
     */
    private String lowestPrice;     //最低价
    private String highestPrice;    //最高价
    private String nickname;        //昵称
    private String cityName;        //城市
    private String star;            //评分
    private String dealNum;         //交易笔数
    private String priceDesc;       //价格说明
    private int storyNum;           //故事数
    /**
     * Stored as an int flag, so callers compare a number rather than a boolean.
     */
    private int isCollect;          //是否收藏
    private ArrayList<CommentInfo> comments;   //评论
    private String shareUrl;        //分享链接

    /**
     * Takes the eleven scalar values in field order; comments and shareUrl are left null.
     */
    public GuideHome_BaseInfo(int commentTotal, String bookTime, String lowestPrice, String highestPrice, String nickname, String cityName, String star, String dealNum, String priceDesc, int storyNum, int isCollect) {
        this.commentTotal = commentTotal;
        this.bookTime = bookTime;
        this.lowestPrice = lowestPrice;
        this.highestPrice = highestPrice;
        this.nickname = nickname;
        this.cityName = cityName;
        this.star = star;
        this.dealNum = dealNum;
        this.priceDesc = priceDesc;
        this.storyNum = storyNum;
        this.isCollect = isCollect;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStar() {
        return star;
    }

    public String getDealNum() {
        return dealNum;
    }

    public int getStoryNum() {
        return storyNum;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are visible here.
     */
    public ArrayList<CommentInfo> getComments() {
        return comments;
    }

    /**
     * Stores the given list by reference, without copying it.
     */
    public void setComments(ArrayList<CommentInfo> comments) {
        this.comments = comments;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
