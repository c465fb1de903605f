/*
 * One billing record: the time, the type (0 sign-up, 1 refund, 2 withdrawal, 3 top-up) and the
 * amount as a double.
 */
package com.mimenix.info;

/**
 * 交易明细 info（accountBill/getAccountBillDetailList.do 的 result[]）
 *
 */

public class Transaction_Info {
    private long createDate;    //交易时间
    private int billType;       //交易类型；0：我的报名，1：我的退款，2：我的提现，3：我的账户充值
    private double fee;         //金额

    public long getCreateDate() {
        return createDate;
    }

    public int getBillType() {
        return billType;
    }

    public double getFee() {
        return fee;
    }
}
