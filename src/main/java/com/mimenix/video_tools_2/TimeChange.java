/*
 * Formats a duration in milliseconds as clock text, dropping any leftover milliseconds.
 */
package com.mimenix.video_tools_2;

/**
 * 视频时长（毫秒）转为 "mm:ss"，满一小时为 "h:mm:ss"
 */
public class TimeChange {

    public static String setTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        // 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving 1:02:05. 65,000 ms gives
        // 01:05.
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }
}
