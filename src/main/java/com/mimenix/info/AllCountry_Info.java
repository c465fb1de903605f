/*
 * Holds one entry of the global country and city list; a country entry has no city. Implements
 * Serializable so entries can be put into an Intent or Bundle, and every field is read-only here.
 */
package com.mimenix.info;

import java.io.Serializable;

/**
 * 全球国家、城市 info（guide/getGlobalCityGroupByName.do 的 result[][]）
 *
 */

public class AllCountry_Info implements Serializable {
    private String country;         //国家名称
    private String city;            //城市名称（国家条目为空）
    private String code;            //城市编码
    private String countryCode;     //国家编码
    private String firstLetter;     //首字母

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
