/*
 * Shows a picker grid over every image that MediaStore lists, newest first. The list is queried on
 * a background thread and handed to the main thread through handler, which appends it to allPics,
 * the same list the grid adapter reads. Taps toggle an entry's isSelect flag and keep choosePics
 * in tap order. The limit num counts images already in AlxBitmapUtils.selectPics plus choosePics.
 * Only the confirm button copies choosePics into selectPics, so leaving by back discards the
 * picks.
 */
package com.mimenix.my_pictools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册（MediaStore）选择图片。
 * extra "num"：AlxBitmapUtils.selectPics 里最多能有几张（已有的也算在内），默认 8。
 * 点“完成”把选中的图片按选择顺序加到 AlxBitmapUtils.selectPics 后返回；返回键不改动 selectPics。
 */
public class SelectPhotoActivity extends Activity {

    private GridView gridPhoto;
    private TextView tvNum;
    private TextView tvSure;
    private ImageView ivBack;

    private SelectPhotoAdapter adapter;
    /**
     * Shared by reference with the adapter; it is changed only on the main thread, each time
     * followed by notifyDataSetChanged.
     */
    private List<SelectPhotoAdapter.SelectPhotoEntity> allPics = new ArrayList<SelectPhotoAdapter.SelectPhotoEntity>();
    /**
     * Picked entries in tap order; these are the same objects held in allPics.
     */
    private List<SelectPhotoAdapter.SelectPhotoEntity> choosePics = new ArrayList<SelectPhotoAdapter.SelectPhotoEntity>();
    /**
     * Upper bound on the size of selectPics after confirming; defaults to 8.
     */
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_select_photo);
        num = getIntent().getIntExtra("num", 8);

        gridPhoto = (GridView) findViewById(R.id.grid_selectPhoto);
        tvNum = (TextView) findViewById(R.id.tvNum_selectPhoto);
        tvSure = (TextView) findViewById(R.id.tvSure_selectPhoto);
        ivBack = (ImageView) findViewById(R.id.ivBack_selectPhoto);
        showNum();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlxBitmapUtils.selectPics.addAll(choosePics);
                setResult(RESULT_OK);
                finish();
            }
        });

        adapter = new SelectPhotoAdapter(this, allPics);
        gridPhoto.setAdapter(adapter);
        gridPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectPhotoAdapter.SelectPhotoEntity item = allPics.get(position);
                // Deselecting skips the limit check. Adding is refused once selectPics plus
                // choosePics reaches num. For example, with 3 already in selectPics and num 8,
                // five can be picked and the sixth tap only shows the toast.
                if (item.isSelect) {
                    item.isSelect = false;
                    // SelectPhotoEntity does not override equals, so this removes the exact object
                    // matched by identity.
                    choosePics.remove(item);
                } else if (AlxBitmapUtils.selectPics.size() + choosePics.size() >= num) {
                    MyTools.doToastShort(SelectPhotoActivity.this, "最多只能选择" + num + "张图片");
                    return;
                } else {
                    item.isSelect = true;
                    choosePics.add(item);
                }
                adapter.notifyDataSetChanged();
                showNum();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SelectPhotoAdapter.SelectPhotoEntity> pics = new ArrayList<SelectPhotoAdapter.SelectPhotoEntity>();
                // Runs off the main thread. A null cursor yields an empty list, which the handler
                // reports with a toast.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        SelectPhotoAdapter.SelectPhotoEntity item = new SelectPhotoAdapter.SelectPhotoEntity();
                        item.imagePath = cursor.getString(0);
                        pics.add(item);
                    }
                    cursor.close();
                }
                // Message 1 carries the list to the main thread; allPics is never touched from
                // this thread.
                handler.sendMessage(handler.obtainMessage(1, pics));
            }
        }).start();
    }

    /** 已选张数（含 selectPics 里原有的）/ 上限 */
    private void showNum() {
        tvNum.setText((AlxBitmapUtils.selectPics.size() + choosePics.size()) + "/" + num);
    }

    /**
     * Created on the main thread during construction, so messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                allPics.addAll((List<SelectPhotoAdapter.SelectPhotoEntity>) msg.obj);
                adapter.notifyDataSetChanged();
                if (allPics.size() == 0) {
                    MyTools.doToastLong(SelectPhotoActivity.this, "暂无图片");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a result still pending so that it is not delivered after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
