/*
 * Value holder for one local video entry, holding its thumbnail and metadata. Only the thumbnail
 * can be replaced after construction, through setBitmap. The name, path, size, duration and id
 * stay as given.
 */
package com.mimenix.video_tools_2;

import android.graphics.Bitmap;

/**
 * 本地视频：缩略图、名称、路径、大小（字节）、时长（毫秒）、媒体库id
 */
public class BitmapEntity {

    private Bitmap bitmap;
    private String name;
    private String uri;
    private long size;
    private long duration;
    private int videoId;

    public BitmapEntity(Bitmap bitmap, String name, String uri, long size, long duration, int videoId) {
        this.bitmap = bitmap;
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.duration = duration;
        this.videoId = videoId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoId() {
        return videoId;
    }
}
