/*
 * Holds four permission name strings as constants in a nested class: two platform permissions and
 * two names made for this package.
 */
package com.mimenix;

public final class Manifest {

    //添加GT标识
    public final static class permission {
        public static final String RECEIVE_MSG = "com.mimenix.permission.RECEIVE_MSG";
        public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
        public static final String mimenix = "getui.permission.GetuiService.com.mimenix";
        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    }

}
