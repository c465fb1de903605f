/*
 * Edits and publishes the guide's story as an ordered list of blocks, each holding an optional
 * photo and a text. The published blocks load on start, and a broadcast from the adapter starts a
 * photo pick for one block. Publishing is a chain driven through the handler. getPageData
 * snapshots the blocks into storyArray. If any photo is a local file, an upload token and keys are
 * fetched first. upLoadPic then uploads the local photos one at a time, replacing each path with
 * its uploaded address. Last, publishStories posts the whole array. Failures re-enable the publish
 * button, and success returns result code 6.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.MyStory_RecyclerAdpater;
import com.mimenix.info.MyStory_Info;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.AlxImageLoader;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.OKHttpHelper;
import com.mimenix.tools.UrlTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的故事：每段一张照片（可不选）和一段文字，用 MyStory_RecyclerAdpater 编辑
 * PublishShop_Activity 以请求码 3 打开，发布成功返回 resultCode 6
 * 点照片时适配器发广播 "select_pic_mystory"（index），在相册里给这一段选一张
 */
public class MyStory_Activity extends Activity implements View.OnClickListener {
    /**
     * The request code for the photo picker, checked in onActivityResult.
     */
    private static final int SELECT_PHOTO_REQUEST = 48;

    /**
     * 适配器显示本地照片用
     */
    public static AlxImageLoader imageLoader;

    private RecyclerView recyclerStory;
    private TextView tvPublish;
    private LinearLayout linPlaceHolder;
    private MyStory_RecyclerAdpater adapter;
    private LoadingAnimManager<MyStory_Activity> loadingAnimManager;
    private BroadcastReceiver receiver;

    /**
     * The adapter's list; it is only changed in place, on the main thread.
     */
    private List<MyStory_Info> stories = new ArrayList<>();
    /**
     * Filled on the network thread and copied into stories only in postUI, so the adapter's list
     * never changes off the main thread.
     */
    private List<MyStory_Info> loaded;
    private int picIndex = -1;//正在选照片的一段
    private JSONArray storyArray;//要发布的故事，本地照片上传后换成网址
    private String mToken = "";
    /**
     * mKeys holds the keys returned with the token, one per local photo. keyIndex is the next
     * unused key, and upLoadIndex is the storyArray position of the block being uploaded.
     */
    private String[] mKeys;
    private int upLoadIndex, keyIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_mystory);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // The loading animation stays on until the first load answers with NET_OK or NET_FALSE.
        loadingAnimManager.showAnim(true);
        imageLoader = new AlxImageLoader(this);
        initViews();
        initReceiver();
        getStories();
    }

    private void initViews() {
        recyclerStory = (RecyclerView) findViewById(R.id.recycler_mystory);
        tvPublish = (TextView) findViewById(R.id.tv_mystory_publish);
        linPlaceHolder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPublish.setOnClickListener(this);
        findViewById(R.id.ivBack_mystory).setOnClickListener(this);
        MyTools.setRecyclerLin(this, recyclerStory);
        adapter = new MyStory_RecyclerAdpater(stories, this, recyclerStory, MyTools.getScreenWith(this));
        recyclerStory.setAdapter(adapter);
    }

    /**
     * 点某一段的照片：从相册选一张
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Remembers which block asked for a photo; a missing index gives -1, which
                // onActivityResult rejects.
                picIndex = intent.getIntExtra("index", -1);
                // selectPics is a shared static list; clearing it first means only this pick is
                // read back, and "num" 1 limits the picker to one photo.
                AlxBitmapUtils.selectPics.clear();
                Intent intentPic = new Intent(MyStory_Activity.this, SelectPhotoActivity.class);
                intentPic.putExtra("num", 1);
                startActivityForResult(intentPic, SELECT_PHOTO_REQUEST);
            }
        };
        // Registered through the context and removed in onDestroy.
        registerReceiver(receiver, new IntentFilter("select_pic_mystory"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied only when the picker left a photo and the remembered index still
        // points into stories.
        if (requestCode == SELECT_PHOTO_REQUEST && AlxBitmapUtils.selectPics.size() > 0
                && picIndex >= 0 && picIndex < stories.size()) {
            String path = AlxBitmapUtils.selectPics.get(0).imagePath;
            // The new info keeps the block's text but not its old width and height; getPageData
            // reads those again from the file.
            stories.set(picIndex, new MyStory_Info(0, path, stories.get(picIndex).getStoryContent()));
            adapter.notifyItemChanged(picIndex);
        }
    }

    /**
     * 获取已发布的故事
     */
    private void getStories() {
        String url = UrlTools.query_mystories + MyTools.guideIdAndToken2(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "我的故事：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        // A TypeToken is needed because Gson cannot get the element type of a
                        // generic List from a plain class.
                        loaded = new Gson().fromJson(object.getJSONArray("result").toString(),
                                new TypeToken<List<MyStory_Info>>() {
                                }.getType());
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
            case R.id.ivBack_mystory:
                finish();
                break;
            case R.id.tv_mystory_publish:
                // getPageData must succeed first so that storyArray exists. The number of local
                // photos then decides between fetching a token and publishing at once. The button
                // stays disabled until a failure message or finish.
                if (getPageData()) {
                    tvPublish.setClickable(false);
                    int count = 0;
                    for (MyStory_Info info : stories) {
                        if (isLocal(info.getStoryImage())) count++;
                    }
                    if (count > 0) {
                        getToken(count);
                    } else {
                        publishStories();
                    }
                }
                break;
        }
    }

    private static boolean isLocal(String pic) {
        // Example: "/storage/a.jpg" counts as local, while an address containing "http" or an
        // empty string does not.
        return pic != null && pic.length() > 0 && !pic.contains("http");
    }

    /**
     * 每段都要有文字；本地照片的宽高从文件读出
     */
    private boolean getPageData() {
        storyArray = new JSONArray();
        try {
            for (MyStory_Info info : stories) {
                // The first block with blank text stops the whole publish.
                if (info.getStoryContent() == null || info.getStoryContent().trim().length() == 0) {
                    MyTools.doToastShort(this, "请填写故事内容");
                    return false;
                }
                JSONObject story = new JSONObject();
                String pic = info.getStoryImage() == null ? "" : info.getStoryImage();
                String width = info.getImageWidth(), height = info.getImageHeight();
                if (isLocal(pic)) {
                    // inJustDecodeBounds makes decodeFile read only the image size without loading
                    // pixels. Remote photos keep their stored size, and a null size is sent as "".
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pic, options);
                    width = "" + options.outWidth;
                    height = "" + options.outHeight;
                }
                story.put("storyImage", pic);
                story.put("imageWidth", width == null ? "" : width);
                story.put("imageHeight", height == null ? "" : height);
                story.put("storyContent", info.getStoryContent().trim());
                storyArray.put(story);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取七牛上传凭证，每张本地照片一个 key
     */
    private void getToken(final int count) {
        // Both counters reset on each publish attempt, because storyArray is rebuilt each time.
        upLoadIndex = 0;
        keyIndex = 0;
        // count asks the server for that many keys, one per local photo.
        String url = UrlTools.upload_token + "?count=" + count + "&plat=2&type=1" + MyTools.guideIdAndToken(this);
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
     * 上传下一张本地照片，上传后换成网址；都传完后发布
     */
    private void upLoadPic() {
        try {
            // Skips blocks whose photo is not local. An uploaded block holds its new address and
            // is no longer counted as local, so each call resumes at the next photo still pending.
            while (upLoadIndex < storyArray.length() && !isLocal(storyArray.getJSONObject(upLoadIndex).getString("storyImage"))) {
                upLoadIndex++;
            }
            // Reached when no local photo remains, and the chain then moves to publishing.
            if (upLoadIndex == storyArray.length()) {
                publishStories();
                return;
            }
            final JSONObject story = storyArray.getJSONObject(upLoadIndex);
            String path = story.getString("storyImage");
            // The stored key is the server key plus the file's extension: key "abc" with
            // "/x/p.png" gives "abc.png".
            String last = path.substring(path.lastIndexOf("."));
            new UploadManager().put(new File(path), mKeys[keyIndex++] + last, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    try {
                        if (info.isOK()) {
                            // The uploaded address, host plus key, replaces the local path in
                            // storyArray. UPLOAD_PIC_OK then calls upLoadPic again for the next
                            // photo.
                            story.put("storyImage", UrlTools.qiniu_host + key);
                            handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A failed upload, or a JSON error while recording it, ends the chain with
                    // TOKEN_FALSE. A retry rebuilds storyArray from stories, whose paths are still
                    // local, so every local photo is uploaded again with fresh keys.
                    handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                }
            }, null);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
        }
    }

    /**
     * 发布故事（整组替换）
     */
    private void publishStories() {
        JSONObject object = new JSONObject();
        try {
            // The block array is sent as a JSON string inside the field "story", not as a nested
            // array.
            object.put("story", storyArray.toString());
            object.put("guideId", MyTools.getGuideId(this));
            object.put("token", MyTools.getToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpHelper<>(this).postJson(UrlTools.publish_mystories, object.toString(), new OKHttpHelper.OkHttpPostListener() {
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

    /**
     * Runs on the main thread and drives both the initial load and every step of the publish chain
     * by message code.
     */
    private void postUI(int what) {
        switch (what) {
            case MyConstant.NET_OK:
                loadingAnimManager.showAnim(false);
                stories.clear();
                if (loaded != null) {
                    stories.addAll(loaded);
                }
                if (stories.size() == 0) {
                    // With no published blocks, one blank block is added so there is something to
                    // edit.
                    stories.add(new MyStory_Info(0, "", ""));
                }
                adapter.notifyDataSetChanged();
                break;
            case MyConstant.NET_FALSE:
                loadingAnimManager.showAnim(false);
                linPlaceHolder.setVisibility(View.VISIBLE);
                MyTools.doToastShort(this, "网络有误，获取故事失败");
                break;
            case MyConstant.TOKEN_OK:
            // TOKEN_OK starts the upload chain and UPLOAD_PIC_OK continues it; both call the same
            // step.
            case MyConstant.UPLOAD_PIC_OK:
                upLoadPic();
                break;
            case MyConstant.TOKEN_FALSE:
                tvPublish.setClickable(true);
                MyTools.doToastShort(this, "照片上传失败");
                break;
            case MyConstant.NET_OK2:
                MyTools.doToastShort(this, "发布成功");
                // The opener reads result code 6 as a successful publish.
                setResult(6);
                finish();
                break;
            case MyConstant.NET_FALSE2:
                tvPublish.setClickable(true);
                MyTools.doToastShort(this, "发布失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Unregisters the receiver and clears the shared selection so the next picker starts
        // empty.
        unregisterReceiver(receiver);
        AlxBitmapUtils.selectPics.clear();
    }

    /**
     * Created as a field during construction, so it posts to the main thread's looper.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only through a weak reference, so pending messages do not keep a closed
     * screen alive; a message that arrives after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyStory_Activity> mActivity;

        MyHandler(MyStory_Activity activity) {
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
