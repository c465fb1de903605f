/*
 * Holds one bound withdrawal account from the account list. Only the select flag can be changed
 * after construction; the other fields have getters only and are never set in this class.
 */
package com.mimenix.info;

/**
 * 提现账号列表 info（accountBind/getAccountBindList.do 的 accountBindList[]）
 *
 */

public class AccountList_Info {
    private int bindId;         //绑定id
    private int bindType;       //绑定类型 0：支付宝，1：银行卡
    private String account;     //账号
    private boolean select;     //本地：是否选中

    public int getBindId() {
        return bindId;
    }

    public int getBindType() {
        return bindType;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
