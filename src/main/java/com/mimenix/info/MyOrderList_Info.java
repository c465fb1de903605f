/*
 * Bundles what one entry of an order list carries: the order's service lines, the application to
 * take the order, the guide's details, a cancellation summary and user details. The constructor
 * fills all five fields at once. Each getter and setter pair then reads or replaces one field, and
 * no field is checked or derived from another.
 */
package com.mimenix.info;

import java.util.List;

/**
 * 获取订单列表 info
 *
 */

public class MyOrderList_Info {
    private List<OrderService_Info> servicesInfos;    //订单服务相关info
    private OrderApply_Info applyInfos;        //申请接单 的 相关信息
    private OrderListGuide_Info guideInfo;     //导游的相关信息
    private OrderCancelBriefRsp orderCancelBriefRsp;
    private UserInfoRsp userInfoRsp;


    /**
     * Every argument is stored as passed, so a null stays null, and the list is held by reference
     * rather than copied.
     */
    public MyOrderList_Info(List<OrderService_Info> servicesInfos, OrderApply_Info applyInfos, OrderListGuide_Info guideInfo, OrderCancelBriefRsp orderCancelBriefRsp, UserInfoRsp userInfoRsp) {
        this.servicesInfos = servicesInfos;
        this.applyInfos = applyInfos;
        this.guideInfo = guideInfo;
        this.orderCancelBriefRsp = orderCancelBriefRsp;
        this.userInfoRsp = userInfoRsp;
    }

    public UserInfoRsp getUserInfoRsp() {
        return userInfoRsp;
    }

    public void setUserInfoRsp(UserInfoRsp userInfoRsp) {
        this.userInfoRsp = userInfoRsp;
    }

    public OrderCancelBriefRsp getOrderCancelBriefRsp() {
        return orderCancelBriefRsp;
    }

    public void setOrderCancelBriefRsp(OrderCancelBriefRsp orderCancelBriefRsp) {
        this.orderCancelBriefRsp = orderCancelBriefRsp;
    }

    public OrderListGuide_Info getGuideInfo() {
        return guideInfo;
    }

    public void setGuideInfo(OrderListGuide_Info guideInfo) {
        this.guideInfo = guideInfo;
    }


    /**
     * Returns the very list object the constructor or setter stored, so changes made through it
     * show up in this object.
     */
    public List<OrderService_Info> getServicesInfos() {
        return servicesInfos;
    }

    public void setServicesInfos(List<OrderService_Info> servicesInfos) {
        this.servicesInfos = servicesInfos;
    }

    public OrderApply_Info getApplyInfos() {
        return applyInfos;
    }

    public void setApplyInfos(OrderApply_Info applyInfos) {
        this.applyInfos = applyInfos;
    }
}
