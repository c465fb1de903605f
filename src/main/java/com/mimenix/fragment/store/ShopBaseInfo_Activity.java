/*
 * Loads the shop's profile, tag, photo list and video screenshot into an edit form, and on save
 * runs a chain of uploads before posting everything back to the server. Network and upload
 * callbacks only store values and post message codes to the handler. postUI then takes each next
 * step on the main thread, in this order: photo token, each local photo in turn, then an optional
 * video token, the video, a screenshot token, the screenshot, and finally the save request. The
 * photo list lives in the shared static AlxBitmapUtils.selectPics, which this screen clears on
 * create and on destroy. Any token or upload failure stops the chain and re-enables the save
 * button.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.my_pictools.SelectPhotoAdapter;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.OKHttpHelper;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.views.MyGridView;
import com.mimenix.video_tools_2.VideoMainActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺基本信息：店铺照片、店铺视频、个人简介、个人标签（用“/”隔开）
 * PublishShop_Activity 以请求码 3 打开，保存成功返回 resultCode 6
 * 照片放在 AlxBitmapUtils.selectPics：已上传的是网址，新选的是本地路径，保存时先上传到七牛
 * 新选的视频（VideoMainActivity）在照片之后上传到附件空间，再上传它的截图到图片空间
 */
public class ShopBaseInfo_Activity extends Activity implements View.OnClickListener {
    /**
     * Caps the grid at 8 cells, and is also passed to SelectPhotoActivity as "num".
     */
    private static final int MaxSize = 8;
    private static final int SELECT_PHOTO_REQUEST = 48;
    private static final int SELECT_VIDEO_REQUEST = 50;
    /**
     * These two private message codes share the postUI switch with the MyConstant codes, so they
     * must differ from every code handled there.
     */
    private static final int UPLOAD_VIDEO_OK = 115;
    private static final int UPLOAD_SCREENSHOT_OK = 112;

    private EditText etProfile, etTag;
    private MyGridView gridPics;
    private ImageView ivVideo;
    private TextView tvSave;
    private LinearLayout linPlaceHolder;
    private GridAdapter adapter;
    private LoadingAnimManager<ShopBaseInfo_Activity> loadingAnimManager;

    /**
     * Written on the OkHttp thread in getBaseInfo and read in postUI after NET_OK; photo is a
     * comma-separated list of URLs.
     */
    private String profile = "", tag = "", photo = "";
    private String video = "", screenshot = "";//上传后的视频与截图地址
    private String videoPath = "";//新选的本地视频，上传后清空
    /**
     * Thumbnail returned by the video picker; it is shown at once, then JPEG-compressed and
     * uploaded as the screenshot during save.
     */
    private Bitmap videoBitmap;
    /**
     * The token and keys come from the latest getToken, and one token serves every upload of that
     * batch.
     */
    private String mToken = "";
    private String[] mKeys;
    /**
     * upLoadIndex scans selectPics and keyIndex walks mKeys, one key per local photo; each
     * getToken call resets both to 0.
     */
    private int upLoadIndex, keyIndex;
    private int tokenType;//上传凭证的用途：1 照片，2 视频，3 视频截图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_shop_baseinfo);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // Stays visible until getBaseInfo reports NET_OK or NET_FALSE.
        loadingAnimManager.showAnim(true);
        // Empties the shared list before server photos are appended in postUI, so entries left by
        // another screen do not mix in.
        AlxBitmapUtils.selectPics.clear();
        initViews();
        getBaseInfo();
    }

    private void initViews() {
        etProfile = (EditText) findViewById(R.id.et_shopBaseInfo_profile);
        etTag = (EditText) findViewById(R.id.et_shopBaseInfo_tag);
        gridPics = (MyGridView) findViewById(R.id.grid_shopBaseInfo_pics);
        tvSave = (TextView) findViewById(R.id.tv_shopBaseInfo_save);
        linPlaceHolder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        ivVideo = (ImageView) findViewById(R.id.iv_shopBaseInfo_video);
        tvSave.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        findViewById(R.id.ivBack_shopBaseInfo).setOnClickListener(this);
        adapter = new GridAdapter();
        gridPics.setAdapter(adapter);
        gridPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell exists only while fewer than MaxSize photos are selected. With 8
                // photos getCount returns 8, so position 8 never appears.
                if (position == AlxBitmapUtils.selectPics.size()) {//添加照片
                    Intent intent = new Intent(ShopBaseInfo_Activity.this, SelectPhotoActivity.class);
                    intent.putExtra("num", MaxSize);
                    // onActivityResult refreshes the grid for any result code, because the grid
                    // reads the shared selectPics directly.
                    startActivityForResult(intent, SELECT_PHOTO_REQUEST);
                }
            }
        });
    }

    /**
     * Draws selectPics plus one trailing add cell, reading the shared static list directly instead
     * of keeping its own copy.
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size = AlxBitmapUtils.selectPics.size();
            // Example: 3 photos give 4 cells (3 photos and the add cell); 8 photos give 8 cells
            // and no add cell.
            return size < MaxSize ? size + 1 : MaxSize;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            view = getLayoutInflater().inflate(R.layout.item_shop_pic, parent, false);
            ImageView ivPic = (ImageView) view.findViewById(R.id.ivItem_shopPic);
            ImageView ivDel = (ImageView) view.findViewById(R.id.ivItem_shopPic_del);
            if (position == AlxBitmapUtils.selectPics.size()) {
                ivPic.setImageResource(R.drawable.icon_addpic_unfocused);
                ivDel.setVisibility(View.GONE);
            } else {
                String path = AlxBitmapUtils.selectPics.get(position).imagePath;
                // A path containing "http" is an uploaded photo, loaded with the qiniu1_150
                // suffix; any other path is a local file, scaled down to 250×250.
                if (path.contains("http")) {
                    Picasso.with(ShopBaseInfo_Activity.this).load(path + MyTools.qiniu1_150()).placeholder(R.drawable.placeholder_150).into(ivPic);
                } else {
                    Picasso.with(ShopBaseInfo_Activity.this).load(new File(path)).resize(250, 250).onlyScaleDown().centerCrop().into(ivPic);
                }
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry at the position captured when the cell was bound;
                        // notifyDataSetChanged redraws and rebinds every position.
                        AlxBitmapUtils.selectPics.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * 获取店铺基本信息
     */
    private void getBaseInfo() {
        String url = UrlTools.get_store_info + MyTools.guideIdAndToken2(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's thread, so it only stores the fields; the widgets are filled
                // later in postUI.
                String result = response.body().string();
                Log.w("hurry", "店铺基本信息：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A code other than 200, or a body that fails to parse, is reported the same
                    // way as a network failure.
                    if (object.getInt("code") == 200) {
                        JSONObject info = object.getJSONObject("result");
                        profile = info.optString("profile");
                        tag = info.optString("tag");
                        photo = info.optString("photo");
                        // The existing video URL is kept so that a save without a newly picked
                        // video posts it back unchanged.
                        video = info.optString("video");
                        screenshot = info.optString("screenshot");
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_shopBaseInfo:
                finish();
                break;
            case R.id.iv_shopBaseInfo_video:
                startActivityForResult(new Intent(this, VideoMainActivity.class), SELECT_VIDEO_REQUEST);
                break;
            case R.id.tv_shopBaseInfo_save:
                // A save needs at least one photo and a profile that is not blank after trimming;
                // the tag may be empty.
                if (AlxBitmapUtils.selectPics.size() == 0) {
                    MyTools.doToastShort(this, "请至少添加一张店铺照片");
                } else if (etProfile.getText().toString().trim().length() == 0) {
                    MyTools.doToastShort(this, "请填写个人简介");
                } else {
                    // Stays unclickable until the chain ends: success finishes the screen, and
                    // TOKEN_FALSE or NET_FALSE2 re-enables it, so two chains cannot run at once.
                    tvSave.setClickable(false);
                    int count = 0;
                    // Counts the local paths, because each one needs its own key. Example: 2 URLs
                    // and 3 local paths give count 3 and getToken(3, 1); with only URLs, photo
                    // upload is skipped.
                    for (SelectPhotoAdapter.SelectPhotoEntity item : AlxBitmapUtils.selectPics) {
                        if (!item.imagePath.contains("http")) count++;
                    }
                    if (count > 0) {
                        getToken(count, 1);
                    } else {
                        upLoadVideoOrSave();
                    }
                }
                break;
        }
    }

    /**
     * 获取七牛上传凭证，每个新文件一个 key；type 1 照片，2 视频，3 视频截图（七牛 type：视频 2，图片 1）
     */
    private void getToken(final int count, int type) {
        upLoadIndex = 0;
        keyIndex = 0;
        // postUI reads tokenType on TOKEN_OK to choose the next upload. Steps run one after
        // another, so only one token request is outstanding at a time.
        tokenType = type;
        String url = UrlTools.upload_token + "?count=" + count + "&plat=2&type=" + (type == 2 ? 2 : 1) + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("code") == 200) {
                        // mKeys is expected to hold count keys, since upLoadPic uses one key per
                        // local photo.
                        mToken = object.getJSONObject("result").getString("token");
                        JSONArray array = object.getJSONObject("result").getJSONArray("keys");
                        mKeys = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            mKeys[i] = array.getString(i);
                        }
                        handler.sendEmptyMessage(MyConstant.TOKEN_OK);
                    } else {
                        handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                }
            }
        });
    }

    /**
     * 上传下一张本地照片，上传后把路径换成网址；都传完后上传视频或保存
     */
    private void upLoadPic() {
        // Skips entries that are already URLs. A successful upload rewrites imagePath to a URL, so
        // each call resumes after the previous one. Example: for [url, A, url, B], the first call
        // uploads A with mKeys[0], the next skips to B and uses mKeys[1], and the third reaches
        // the end.
        while (upLoadIndex < AlxBitmapUtils.selectPics.size() && AlxBitmapUtils.selectPics.get(upLoadIndex).imagePath.contains("http")) {
            upLoadIndex++;
        }
        // All photos are now URLs, so the chain moves on to the video or straight to the save.
        if (upLoadIndex == AlxBitmapUtils.selectPics.size()) {
            upLoadVideoOrSave();
            return;
        }
        final SelectPhotoAdapter.SelectPhotoEntity item = AlxBitmapUtils.selectPics.get(upLoadIndex);
        // The remote key is the server key plus the local extension, taken from the last ".", for
        // example ".jpg".
        String last = item.imagePath.substring(item.imagePath.lastIndexOf("."));
        new UploadManager().put(new File(item.imagePath), mKeys[keyIndex++] + last, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    // Rewriting the path in place marks this photo as done. If a later step fails,
                    // the next save counts and uploads only the photos that are still local.
                    item.imagePath = UrlTools.qiniu_host + key;
                    handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
                } else {
                    handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                }
            }
        }, null);
    }

    /**
     * 新选了视频时获取视频的上传凭证，否则保存
     */
    private void upLoadVideoOrSave() {
        // videoPath is non-empty only when a video has been picked and has not yet been uploaded
        // together with its screenshot.
        if (videoPath.length() > 0) {
            getToken(1, 2);
        } else {
            saveBaseInfo();
        }
    }

    /**
     * 上传视频到附件空间，之后获取截图的上传凭证
     */
    private void uploadVideo() {
        String last = videoPath.substring(videoPath.lastIndexOf("."));
        // Uses the single key from getToken(1, 2); the resulting URL is built on the video host,
        // not the image host.
        new UploadManager().put(new File(videoPath), mKeys[0] + last, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    video = UrlTools.qiniu_host_video + key;
                    handler.sendEmptyMessage(UPLOAD_VIDEO_OK);
                } else {
                    handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                }
            }
        }, null);
    }

    /**
     * 上传视频截图（选择视频时的缩略图）到图片空间
     */
    private void uploadScreenshot() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The screenshot is compressed in memory at quality 100 and uploaded as bytes, with no
        // temporary file.
        videoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // mKeys here comes from the separate getToken(1, 3) request, not from the video's key.
        new UploadManager().put(baos.toByteArray(), mKeys[0] + ".jpg", mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    screenshot = UrlTools.qiniu_host + key;
                    handler.sendEmptyMessage(UPLOAD_SCREENSHOT_OK);
                } else {
                    handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                }
            }
        }, null);
    }

    /**
     * 保存基本信息
     */
    private void saveBaseInfo() {
        StringBuilder pics = new StringBuilder();
        // Joins the paths with commas in grid order, for example [a, b] becomes "a,b", which is
        // the format postUI splits when loading.
        for (SelectPhotoAdapter.SelectPhotoEntity item : AlxBitmapUtils.selectPics) {
            pics.append(pics.length() == 0 ? "" : ",").append(item.imagePath);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("profile", etProfile.getText().toString().trim());
            object.put("tag", etTag.getText().toString().trim());
            object.put("photo", pics.toString());
            // Holds either the values loaded from the server or the URLs from this save's uploads.
            object.put("video", video);
            object.put("screenshot", screenshot);
            object.put("guideId", MyTools.getGuideId(this));
            object.put("token", MyTools.getToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpHelper<>(this).postJson(UrlTools.save_shop_baseinfo, object.toString(), new OKHttpHelper.OkHttpPostListener() {
            @Override
            public void onPostOk(String url, JSONObject response) {
                handler.sendEmptyMessage(MyConstant.NET_OK2);
            }

            @Override
            public void onPostFalse(String url, Exception e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO_REQUEST) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == SELECT_VIDEO_REQUEST && resultCode == 2) {
            videoPath = data.getStringExtra(MyConstant.SELECT_VIDEO_PATH);
            videoBitmap = data.getParcelableExtra("bitmap");
            // Only previews the video; the upload waits until the user saves.
            ivVideo.setImageBitmap(videoBitmap);
        }
    }

    /**
     * Runs every handler message on the main thread and advances the load, upload and save chain
     * one step per message.
     */
    private void postUI(int what) {
        switch (what) {
            case MyConstant.NET_OK:
                loadingAnimManager.showAnim(false);
                etProfile.setText(profile);
                etTag.setText(tag);
                // Empty pieces are dropped, so an empty photo string adds nothing and "a,,b" adds
                // two entries.
                for (String p : photo.split(",")) {
                    if (p.length() > 0) {
                        SelectPhotoAdapter.SelectPhotoEntity item = new SelectPhotoAdapter.SelectPhotoEntity();
                        item.imagePath = p;
                        AlxBitmapUtils.selectPics.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                // The server screenshot stands in for the video preview until a new video is
                // picked.
                if (screenshot.length() > 0) {
                    Picasso.with(this).load(screenshot).placeholder(R.drawable.placeholder_150).into(ivVideo);
                }
                break;
            case MyConstant.NET_FALSE:
                loadingAnimManager.showAnim(false);
                linPlaceHolder.setVisibility(View.VISIBLE);
                MyTools.doToastShort(this, "网络有误，获取基本信息失败");
                break;
            case MyConstant.TOKEN_OK:
                // Any tokenType other than 2 or 3 (that is, 1) continues the photo uploads.
                if (tokenType == 2) {
                    uploadVideo();
                } else if (tokenType == 3) {
                    uploadScreenshot();
                } else {
                    upLoadPic();
                }
                break;
            case MyConstant.UPLOAD_PIC_OK:
                upLoadPic();
                break;
            case UPLOAD_VIDEO_OK:
                // After the video, a second token is requested; type 3 is sent to the server as
                // type 1.
                getToken(1, 3);
                break;
            case UPLOAD_SCREENSHOT_OK:
                // Clearing the path before saving means that if the save fails, a retry posts the
                // uploaded video without uploading it again.
                videoPath = "";
                saveBaseInfo();
                break;
            case MyConstant.TOKEN_FALSE:
                tvSave.setClickable(true);
                MyTools.doToastShort(this, "照片或视频上传失败");
                break;
            case MyConstant.NET_OK2:
                MyTools.doToastShort(this, "保存成功");
                setResult(6);
                finish();
                break;
            case MyConstant.NET_FALSE2:
                tvSave.setClickable(true);
                MyTools.doToastShort(this, "保存失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that no upload or save step runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // Clears the shared static list so the next screen that uses it starts empty.
        AlxBitmapUtils.selectPics.clear();
    }

    private final MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; a message that arrives after the activity is collected is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ShopBaseInfo_Activity> mActivity;

        MyHandler(ShopBaseInfo_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg.what);
            }
        }
    }
}
