/*
 * Holds one country or region entry: its id, which the field comment calls the area code, its
 * display name and its pinyin, all read-only through getters.
 */
package com.mimenix.info;

/**
 * 国家、地区 info（region/getRegionList.do 的 result.{首字母}[]）
 *
 */

public class CountryInfo {
    private String districtId;      //地区id（区号）
    private String districtName;    //地区名称
    private String pinyin;          //拼音

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getPinyin() {
        return pinyin;
    }
}
