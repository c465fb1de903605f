/*
 * Declares an empty public class with no fields or methods.
 */
package com.mimenix.adapter;

public class StoreInfo_GridPic_Adapter  {
}
