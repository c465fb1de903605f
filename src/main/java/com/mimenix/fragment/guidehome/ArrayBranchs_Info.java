/*
 * Holds a list of BranchsInfo behind a getter and a setter, and implements Parcelable so the
 * wrapper can be put into an Intent or a Bundle. The list comes in through the package-private
 * constructor or the setter.
 */
package com.mimenix.fragment.guidehome;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimenix.info.BranchsInfo;

import java.util.ArrayList;

class ArrayBranchs_Info implements Parcelable {

    private ArrayList<BranchsInfo> branchsArray;

    ArrayBranchs_Info(ArrayList<BranchsInfo> branchsArray) {
        this.branchsArray = branchsArray;
    }

    public ArrayList<BranchsInfo> getBranchsArray() {
        return branchsArray;
    }

    public void setBranchsArray(ArrayList<BranchsInfo> branchsArray) {
        this.branchsArray = branchsArray;
    }


    protected ArrayBranchs_Info(Parcel in) {
    }

    @Override
    public int describeContents() {
        // Returning 0 means the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android looks up this static field to rebuild instances. createFromParcel goes through the
     * Parcel constructor, and newArray allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ArrayBranchs_Info> CREATOR = new Parcelable.Creator<ArrayBranchs_Info>() {
        @Override
        public ArrayBranchs_Info createFromParcel(Parcel in) {
            return new ArrayBranchs_Info(in);
        }

        @Override
        public ArrayBranchs_Info[] newArray(int size) {
            return new ArrayBranchs_Info[size];
        }
    };

}
