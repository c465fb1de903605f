/*
 * One city in the scenic-city picker: its name, its code, and its first letter, which lets a list
 * group or index the cities alphabetically.
 */
package com.mimenix.info;

/**
 * 景点城市 info（publish/searchScenicCityWhole.do 的 result[][]）
 *
 */

public class SelectCityInfo {
    private String city;            //城市名称
    private String code;            //城市编码
    private String firstLetter;     //首字母

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
