/*
 * Holds the details of an order application: code, status, amounts, dates, party size, remark and
 * flight number, all read-only through getters.
 */
package com.mimenix.info;

/**
 * 订单申请 info（orderApplyRsp）
 *
 */

public class OrderApply_Info {
    private String orderCode;   //订单号
    /**
     * Status codes run from 0 to 6: awaiting payment, awaiting acceptance, awaiting confirmation,
     * awaiting review, refund requested, complete, and closed.
     */
    private int orderStatus;    //订单状态 0：待付款，1：待接单，2：待确认，3：待评价，4：退款申请，5：完成，6：关闭
    /**
     * amount and totalFee are separate doubles, and nothing in this class derives one from the
     * other.
     */
    private double amount;      //订单金额
    private double totalFee;    //总费用
    private long startDate;     //出发日期
    private long endDate;       //结束日期
    private long expireDate;    //过期时间
    /**
     * Adults and children are counted separately; the party size is their sum.
     */
    private int adultNum;       //成人数
    private int childrenNum;    //儿童数
    private String remark;      //备注
    private String flightNo;    //航班号

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public String getRemark() {
        return remark;
    }

    public String getFlightNo() {
        return flightNo;
    }
}
