/*
 * Summarises a cancelled order: its code, the refund owed and the refund actually paid, the
 * reason, the creation time, a remark and whether the refund has been processed. Each field has
 * one getter and one setter. The class never compares the two amounts with each other.
 * MyOrderList_Info holds one of these as a field.
 */
package com.mimenix.info;

/**
 * 取消订单概要信息
 */
public class OrderCancelBriefRsp {

    /***订单编号*/
    private String orderCode;
    /***订单实际退款金额*/
    private double actualRefundAmount;
    /***订单应退款金额*/
    private double shouldRefundAmount;
    /***取消原因*/
    private String cancelReason;
    /***新建时间*/
    private long createDate;
    /***备注*/
    private String remark;
    /***退款处理状态 ：0:待退款  1 已退款*/
    private int cancelStatus;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public double getShouldRefundAmount() {
        return shouldRefundAmount;
    }

    public void setShouldRefundAmount(double shouldRefundAmount) {
        this.shouldRefundAmount = shouldRefundAmount;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * An unset status reads 0, the same as the pending-refund value, so a summary that was never
     * given a status looks pending.
     */
    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }


    /**
     * Both refund amounts are doubles, so decimal amounts such as 0.1 are held approximately and
     * sums of them may not come out exact.
     */
    public double getActualRefundAmount() {
        return actualRefundAmount;
    }

    public void setActualRefundAmount(double actualRefundAmount) {
        this.actualRefundAmount = actualRefundAmount;
    }
}
