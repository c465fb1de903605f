/*
 * Writes a bitmap as a JPEG at quality 90 to the given path, replacing any file already there, and
 * hands the same path back to the caller.
 */
package com.mimenix.my_pictools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 把压缩后的图片以 JPEG 写回 path（覆盖原来的大图），返回 path
     */
    public static String saveBitmapFromPath(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.w("hurry", "保存图片失败：" + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even when opening or writing failed; the failure is only logged, so
        // the result does not show whether the save worked.
        return path;
    }
}
