/*
 * Represents one profession or language tag with its state: 1 unselected, 2 custom, 3 selected.
 */
package com.mimenix.info;

/**
 * 职业、语言标签
 *
 */

public class JobInfo {
    private String proName;     //名称
    private int jobType;        //1：未选中，2：自定义，3：已选中

    public JobInfo(String proName, int jobType) {
        this.proName = proName;
        this.jobType = jobType;
    }

    public String getProName() {
        return proName;
    }

    public int getJobType() {
        return jobType;
    }
}
