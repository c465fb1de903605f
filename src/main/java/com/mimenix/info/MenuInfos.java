/*
 * One entry in the "Mine" menu: its label text and the drawable resource id of its icon.
 */
package com.mimenix.info;

/**
 * "我的" 菜单项
 *
 */

public class MenuInfos {
    private String txt;     //文字
    private int icon;       //图标资源id

    public MenuInfos(String txt, int icon) {
        this.txt = txt;
        this.icon = icon;
    }

    public String getTxt() {
        return txt;
    }

    public int getIcon() {
        return icon;
    }
}
