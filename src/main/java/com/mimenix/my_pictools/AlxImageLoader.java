/*
 * Loads local image files off the main thread, downsampled to a target display width, and sets
 * them on ImageViews. Each request records its key in pending for that view. When the background
 * decode finishes, the result is posted to the main thread and shown only if the view still wants
 * that key, so recycled views do not flash stale images. Decoded bitmaps can be kept in an LRU
 * cache keyed by path and width.
 */
package com.mimenix.my_pictools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在子线程里读取本地（SD卡）图片，按显示宽度缩小后放进 ImageView
 */
public class AlxImageLoader {

    /**
     * Posts decoded bitmaps back to the main thread, where views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 最后要显示的图片，避免复用的 ImageView 显示旧的图 */
    private Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    /**
     * The capacity is one eighth of the heap limit in bytes, and sizeOf reports each bitmap's size
     * in bytes; for example, a 64 MB limit allows about 8 MB of bitmaps.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times the number of rows gives the bitmap's pixel memory.
            return value.getRowBytes() * value.getHeight();
        }
    };

    public AlxImageLoader(Context context) {
    }

    /**
     * @param path         本地图片路径
     * @param width        显示宽度（像素）
     * @param adjustHeight 按图片比例设置 ImageView 的高度
     * @param useCache     使用内存缓存
     * @param clearFirst   读取前先清空 ImageView 原来的图片
     */
    public void setAsyncBitmapFromSD(final String path, final ImageView imageView, final int width,
                                     final boolean adjustHeight, final boolean useCache, boolean clearFirst) {
        // Width is part of the key, so the same file at two display widths is decoded and cached
        // separately; for example, "/a.jpg" at 300 gives "/a.jpg_300".
        final String key = path + "_" + width;
        // Recorded before any early return, so an older request still in flight for this view is
        // ignored when it arrives.
        pending.put(imageView, key);
        // A cache hit is shown at once on the calling thread, with no background work.
        Bitmap cached = useCache ? cache.get(key) : null;
        if (cached != null) {
            show(imageView, cached, width, adjustHeight);
            return;
        }
        if (clearFirst) {
            imageView.setImageDrawable(null);
        }
        // Each uncached request starts its own thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width);
                // After a failed decode nothing is posted, so the view keeps its current image, or
                // stays empty if clearFirst cleared it.
                if (bitmap == null) {
                    Log.w("hurry", "读取本地图片失败：" + path);
                    return;
                }
                // The cache is filled even if the view has since moved on, so a later request for
                // this key can still hit it.
                if (useCache) {
                    cache.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread: if the view was reused for another key in
                        // the meantime, this bitmap is not shown.
                        if (key.equals(pending.get(imageView))) {
                            show(imageView, bitmap, width, adjustHeight);
                        }
                    }
                });
            }
        }).start();
    }

    private void show(ImageView imageView, Bitmap bitmap, int width, boolean adjustHeight) {
        // The zero-width check prevents a division by zero below.
        if (adjustHeight && bitmap.getWidth() > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                // Height follows the image's aspect ratio, and multiplying before dividing keeps
                // integer precision; for example, width 900 with a 1000x750 bitmap gives
                // 900*750/1000 = 675.
                params.height = width * bitmap.getHeight() / bitmap.getWidth();
                imageView.setLayoutParams(params);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    /** 按 2 的幂缩小读取，读出的宽度不小于 width */
    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive outWidth means the file could not be decoded, so null is returned.
        if (options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the next halving would still be at least width pixels wide. For
        // example, with a 4000 px image and width 900, 2000 and 1000 pass but 500 does not, so
        // sample is 4 and the result is 1000 px. A width of 0 or less keeps sample at 1.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
