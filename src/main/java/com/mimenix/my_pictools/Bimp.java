/*
 * Decodes a local image file at reduced size: a bounds-only decode reads the dimensions, then a
 * power-of-two sample size is chosen so that both sides fit within MAX_SIDE before the real
 * decode.
 */
package com.mimenix.my_pictools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * 读取本地图片时先压缩尺寸，避免整张大图读进内存
 */
public class Bimp {

    /** 宽、高都不超过这个像素数 */
    private static final int MAX_SIDE = 1000;

    /**
     * 按 2 的幂缩小读取图片，直到宽和高都不超过 1000 像素
     *
     * @throws IOException 文件不存在或不是图片
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片：" + path);
        }
        int i = 0;
        // Each step halves both sides. For example, 4000x3000 stops at i=2 because 1000 and 750 no
        // longer exceed 1000, so inSampleSize becomes 4.
        while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
            i++;
        }
        options.inSampleSize = 1 << i;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
