/*
 * Lists the device's external videos and lets the user either return one to the caller or play it.
 * A Search_video thread reads MediaStore rows into videos and sends message 1 to mHandler. On the
 * main thread, setVideoList then builds the adapter and starts loadVideoPic. That method's thread
 * fills in each entry's thumbnail and sends message 2 after each one so the list redraws. The
 * videos list is shared by both worker threads and the UI, and the adapter reads the same list
 * object. Tapping a row with a thumbnail opens showMenu, whose select option returns the path and
 * bitmap through setResult(2).
 */
package com.mimenix.video_tools_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.FileSizeUtil;
import com.mimenix.tools.MyTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频
 */

@SuppressLint("ShowToast")
public class VideoMainActivity extends Activity {

    /**
     * All entries are added by Search_video before message 1 is sent. Afterwards loadVideoPic only
     * fills in their bitmaps in place.
     */
    private List<BitmapEntity> videos = null;
    private ListView mListView;
    private TextView tvNum;
    private ImageView ivBack;

    /**
     * Created only in setVideoList, and message 2 is sent only by the thread that setVideoList
     * starts, so it is non-null whenever handleMessage refreshes it.
     */
    private VideodetailListviewAdapter adapter;

    /**
     * Starts a background scan of the video store; the list is shown only after the scan posts
     * message 1, so videos stays empty until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videolist);
        mListView = (ListView) findViewById(R.id.listview);
        tvNum = (TextView) findViewById(R.id.tvNum_videoList);
        ivBack = (ImageView) findViewById(R.id.ivBack_videoList);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Assigned before the search thread starts, because that thread appends to it directly.
        videos = new ArrayList<BitmapEntity>();

        new Search_video().start();
    }

    /**
     * 获取并显示手机中所有视频
     */
    @SuppressLint("ShowToast")
    private void setVideoList() {
        // An empty list reaches here when the query returned no rows; the toast is shown instead
        // of the list and no thumbnail thread is started.
        if (videos.size() == 0) {
            MyTools.doToastLong(VideoMainActivity.this, "暂无视频");
        } else {
            adapter = new VideodetailListviewAdapter(VideoMainActivity.this, videos);
            tvNum.setText("(" + videos.size() + ")");
            Log.w("hurry", " 视频总数：" + videos.size());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (videos.size() != 0) {
                        // A null bitmap means the thumbnail thread has not yet reached this row,
                        // or got none for it, so the menu is withheld.
                        if (videos.get(position).getBitmap() != null) {
                            Log.w("hurry", " 地址：" + videos.get(position).getUri());
                            showMenu(videos.get(position).getUri(), videos.get(position).getBitmap());
                        } else {
                            MyTools.doToastLong(VideoMainActivity.this, "请等待视频加载完成！");
                        }
                    }
                }
            });
            // Thumbnails load only after the adapter is attached, 100 ms later through the main
            // handler, so the text rows appear first.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadVideoPic();
                }
            }, 100);
        }

    }

    /**
     * 加载视频缩略图
     */
    private void loadVideoPic() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Each pass fetches one MINI_KIND thumbnail by the row's MediaStore id, decoded as
                // RGB_565 without dithering, then sends message 2 so the updated row is redrawn;
                // 30 videos give 30 refresh messages.
                for (int i = 0; i < videos.size(); i++) {
                    BitmapEntity video = videos.get(i);
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(VideoMainActivity.this.getContentResolver(),
                            video.getVideoId(), MediaStore.Video.Thumbnails.MINI_KIND, options);
                    video.setBitmap(bitmap);
                    videos.set(i, video);
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setVideoList();
            } else if (msg.what == 2) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads every video row from external storage into videos, off the main thread, then hands
     * over to the handler with message 1.
     */
    class Search_video extends Thread {
        @Override
        public void run() {
            // When storage is not mounted, or the query returns null, no message is sent, so
            // neither the list nor the empty-list toast appears.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Uri originalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // 获取文件解析者
                ContentResolver cr = VideoMainActivity.this.getApplicationContext().getContentResolver();
                // 查询文件解析者。 返回满足要求的文件的指针
                Cursor cursor = cr.query(originalUri, null, null, null, null);
                if (cursor != null) {

                    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                    // skipped and message 1 still leads to the "no videos" toast.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));// 大小Long

                        // The duration is read as an int and widened to long.
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));// 时长

                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                        // The bitmap starts as null until loadVideoPic sets it.
                        BitmapEntity bitmapEntity = new BitmapEntity(null, title, path, size, duration, id);
                        videos.add(bitmapEntity);
                        cursor.moveToNext();// 循序下一条
                    }// 遍历结束
                    if (cursor != null) {
                        // 关闭
                        cursor.close();
                        // Sent only after every row is added and the cursor is closed, so
                        // setVideoList sees the full list.
                        mHandler.sendEmptyMessage(1);
                    }
                }// cursor对象输出数据判断
            }// 判断是否存在sd卡
        }// run 结束
    }

    /**
     * Shows a two-choice dialog for one video; both click handlers capture the path and thumbnail
     * passed in.
     */
    public void showMenu(final String path, final Bitmap bmp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = LayoutInflater.from(this).inflate(R.layout.dialog_gendar, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(200, VideoMainActivity.this);
        _dialog.getWindow().setAttributes(params);

        TextView tvTitle = (TextView) _view.findViewById(R.id.tvTitle_video_menu);
        tvTitle.setText("选项");
        TextView tvSelect = (TextView) _view.findViewById(R.id.tvGendar_dialog_man);
        tvSelect.setText("选择视频");
        TextView tvPlay = (TextView) _view.findViewById(R.id.tvGendar_dialog_women);
        tvPlay.setText("播放视频");
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
                // 3: 以MB为单位
                double _size = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                Log.w("hurry", "文件大小：" + _size);
                // Files over 150 MB are refused; the size is in MB because SIZETYPE_MB is passed
                // above.
                if (_size > 150) {
                    MyTools.doToastLong(VideoMainActivity.this, "所选视频文件不得大于150M");
                } else {
                    // A size of exactly 150 passes the check: 149.8 MB is returned to the caller,
                    // while 150.2 MB only shows the toast and leaves the activity open.
                    Intent intent = new Intent();
                    intent.putExtra("select_video_path", path);
                    intent.putExtra("bitmap", bmp);
                    // The caller receives result code 2 with the extras select_video_path and
                    // bitmap, the bitmap travelling as a Parcelable extra.
                    setResult(2, intent);
                    finish();
                }
            }
        });

        tvPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                _dialog.dismiss();
                // Playing does not finish the activity, so the user comes back to the same list.
                VideoPlayUtil.playLocalVideo(VideoMainActivity.this, path);
            }
        });
    }

}
