/*
 * Runs a three-step store setup screen and the media upload that follows its second step.
 * Broadcasts sent to the activity swap the child fragment in the placeholder, recolour the step
 * markers, and drive the wave progress overlay and the counter of files left. When the
 * provide-service broadcast carries an info object, an AsyncTask starts a chain that runs through
 * the Handler: fetch a token and keys for the selected pictures, upload them one by one, fetch a
 * video token, upload the video and a thumbnail of it, then write the resulting URLs to SQLite and
 * SharedPreferences. The steps share mToken, mKeys, buffer, the counters and uploadManager, so
 * each step relies on the one before it having set them.
 */
package com.mimenix.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.store.GuideDetail_Activity;
import com.mimenix.fragment.store.ProvideService_Frag;
import com.mimenix.fragment.store.StoreInfo_Frag;
import com.mimenix.fragment.store.WayManager_Frag;
import com.mimenix.info.UploadFile_Info;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.SelectPhotoAdapter;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.WaveProgressView;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks come only from the reviewed label; all other input arrives as broadcasts sent to the
 * activity.
 */
public class Frag_Store extends Fragment implements View.OnClickListener {
    private View mView;
    private LayoutInflater inflater = null;
    /**
     * Reassigned on every page change, so it holds only the latest transaction.
     */
    private FragmentTransaction ft = null;
    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView, so the same
     * instance must be kept between the two.
     */
    private BroadcastReceiver receiver = null;
    private FragmentManager fm = null;
    private int decorId = 0;

    private TextView tvReviewed;
    private TextView tvStepService;  //提供服务
    private TextView tvStepWay;     //路线管理
    private ImageView ivStepProvide; //第二个圈圈
    private ImageView ivStepWay;    //第三个圈圈
    /**
     * Set from the provide-service broadcast; only whether it is null is checked before the upload
     * starts.
     */
    private UploadFile_Info uploadFileInfo = null;

    private RelativeLayout relaWave;
    private WaveProgressView waveProgressView;
    private TextView tvSumUpload;

    /**
     * Sized by getToken to the requested count and filled in server order; upLoadPic indexes it
     * with upLoadIndex, and uploadVideo reads slot 0 after getToken(1, 2) has replaced it.
     */
    private String[] mKeys;
    private String[] screenArr; //截图key

    /**
     * Created afresh by each getToken call; uploadScreenshort reuses the one from the last call
     * rather than making its own.
     */
    private UploadManager uploadManager = null;
    /**
     * Collects image URLs, each followed by a comma; handler case 111 trims the last comma to
     * build photo, e.g. "u1,u2," becomes "u1,u2".
     */
    private StringBuffer buffer = null;

    private OkHttpClient client = null;
    /**
     * Overwritten by each token response, first for pictures, then video, then screenshot, and
     * every put call uses whichever token arrived last.
     */
    private String mToken = "";

    private SharedPreferences shared = null;
    private SQLiteDatabase db = null;

    private String photo = "";  //上传后的图片地址
    private String video = "";  //上传后的视频地址
    /**
     * Also the source for the screenshot; when empty, uploadVideo skips straight to the save step.
     */
    private String videoPath = "";
    /**
     * Pictures expected in this round; the picture loop ends when uploadedCount reaches it.
     */
    private int picSize;

    /**
     * When false and video already holds a URL, uploadVideo keeps that URL instead of uploading
     * again.
     */
    private boolean videoChanged = false;

    /**
     * Files left for the counter; getToken sets it to count + 1, so 3 pictures give 4, the
     * pictures plus the video.
     */
    private int sum = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.act_store_set, null);
        this.inflater = inflater;
        fm = getFragmentManager();
        decorId = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).getInt("decorId", 0);
        // Views must be found before the receiver is registered, because its cases write to them
        // directly; the first page then shows the store info step.
        initViews();
        initReceiver();
        onPageChenged(1);
        // client, shared and db are used only by the upload chain, which starts from a later
        // broadcast, so setting them after the first page is shown is enough.
        client = ((MyApplication) getActivity().getApplication()).getClient();
        shared = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        db = MyApplication.getSqlite();
        return mView;
    }

    private void initViews() {
        relaWave = (RelativeLayout) mView.findViewById(R.id.rela_waveProgress);
        tvSumUpload = (TextView) mView.findViewById(R.id.tvSum_storeInfo_upload);
        waveProgressView = (WaveProgressView) mView.findViewById(R.id.waveProgress_storeInfo);
        tvReviewed = (TextView) mView.findViewById(R.id.tvStore_reviewed);
        tvStepService = (TextView) mView.findViewById(R.id.tvStep_store_service);
        tvStepWay = (TextView) mView.findViewById(R.id.tvStep_store_way);
        ivStepProvide = (ImageView) mView.findViewById(R.id.ivStep_provide_service);
        ivStepWay = (ImageView) mView.findViewById(R.id.ivStep_way_manager);

        tvReviewed.setOnClickListener(this);
    }

    private void initReceiver() {
        // Actions 1 to 3 set both step markers each time, so going back to step 1 returns both
        // markers to their pending look.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "store_info_1":
                        Log.w("hurry", "接受广播:商铺信息");
                        onPageChenged(1);
                        ivStepProvide.setImageResource(R.drawable.store_step);
                        tvStepService.setTextColor(getResources().getColor(R.color.blue_shen));
                        ivStepWay.setImageResource(R.drawable.store_step);
                        tvStepWay.setTextColor(getResources().getColor(R.color.blue_shen));
                        break;

                    case "provide_service_2":
                        Log.w("hurry", "接受广播:提供服务");
                        onPageChenged(2);
                        ivStepProvide.setImageResource(R.drawable.store_step_ok);
                        tvStepService.setTextColor(getResources().getColor(R.color.blue_main));
                        ivStepWay.setImageResource(R.drawable.store_step);
                        tvStepWay.setTextColor(getResources().getColor(R.color.blue_shen));
                        // The info extra gates the upload: without it only the page and the
                        // markers change.
                        uploadFileInfo = (UploadFile_Info) intent.getSerializableExtra("info");
                        if (uploadFileInfo != null)
                            new UploadAsyncTask().execute();
                        break;

                    case "way_manager_3":
                        Log.w("hurry", "接受广播:路线管理");
                        onPageChenged(3);
                        ivStepProvide.setImageResource(R.drawable.store_step_ok);
                        ivStepWay.setImageResource(R.drawable.store_step_ok);

                        tvStepService.setTextColor(getResources().getColor(R.color.blue_main));
                        tvStepWay.setTextColor(getResources().getColor(R.color.blue_main));

                        break;

                    case "hind_reviewd_store":
                        tvReviewed.setVisibility(View.VISIBLE);
                        break;

                    case "wave_progress_storeinfo":
                        // A missing progress extra gives 0.
                        float progress = intent.getFloatExtra("progress", 0);
                        waveProgressView.setProgress(progress);
                        break;

                    case "wave_progress_storeinfo_gone":
                        relaWave.setVisibility(View.GONE);
                        break;

                    case "wave_progress_storeinfo_visible":
                        relaWave.setVisibility(View.VISIBLE);
                        // A missing sum extra shows 0 in the counter.
                        int sum = intent.getIntExtra("sum", 0);
                        tvSumUpload.setText("" + sum);
                        break;

                    case "upload_files_storeinfo":
                        int sum2 = intent.getIntExtra("sum", 0);
                        tvSumUpload.setText("" + sum2);
                        break;

                }
            }
        };

        // The filter lists every action in the switch above; an action handled there but not added
        // here would never be delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("store_info_1");
        filter.addAction("provide_service_2");
        filter.addAction("way_manager_3");
        filter.addAction("hind_reviewd_store");
        filter.addAction("wave_progress_storeinfo");
        filter.addAction("wave_progress_storeinfo_gone");
        filter.addAction("wave_progress_storeinfo_visible");
        filter.addAction("upload_files_storeinfo");
        getActivity().registerReceiver(receiver, filter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvStore_reviewed:
                Intent intent = new Intent(getActivity(), GuideDetail_Activity.class);
                // The guide id is turned into a string and parsed, so a non-numeric value throws
                // NumberFormatException here.
                intent.putExtra("guideId", Integer.valueOf(MyTools.getGuideId(getActivity()) + ""));
                startActivity(intent);
                break;
        }
    }

    /**
     * 切换fragment
     */
    private void onPageChenged(int type) {
        // Each call builds a new transaction and a new child fragment, so a page returned to
        // starts without its earlier state; a type other than 1 to 3 commits an empty transaction.
        ft = fm.beginTransaction();
        switch (type) {
            case 1:
                ft.replace(R.id.fragpace_store, new StoreInfo_Frag());
                break;

            case 2:
                ft.replace(R.id.fragpace_store, new ProvideService_Frag());
                break;

            case 3:
                ft.replace(R.id.fragpace_store, new WayManager_Frag());
                break;
        }
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity is checked because unregisterReceiver must be called on the activity that
        // registered it.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    //==================================多线程处理==================================
    class UploadAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * doUpload only queues a network call and returns, so this finishes and onPostExecute runs
         * while the uploads carry on through the handler.
         */
        @Override
        protected String doInBackground(String... params) {
            doUpload();
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waveProgressView.setVisibility(View.VISIBLE);
            tvSumUpload.setVisibility(View.VISIBLE);
            // sum still holds the value from any earlier round here, or 0 at first, since getToken
            // sets it only when it runs.
            tvSumUpload.setText(sum + "");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            waveProgressView.setVisibility(View.GONE);
            tvSumUpload.setVisibility(View.GONE);
        }
    }

    private void doUpload() {
        // Each upload starts again from the first picture.
        upLoadIndex = 0;
        uploadedCount = 0;
        // One key per selected picture with type 1; upLoadPic then reads selectPics.get(0), so
        // this expects at least one selected picture.
        getToken(AlxBitmapUtils.selectPics.size(), 1);  //获取图片token 上传图片
    }

    /**
     * 获取七牛上传Token
     * type 1图片 2视频
     */
    private void getToken(int count, int type) {
        // Resetting these means the later getToken(1, 2) call replaces the picture keys and
        // buffer, which is why case 111 reads buffer into photo before calling it.
        mKeys = new String[count];
        uploadManager = new UploadManager();
        buffer = new StringBuffer("");
        picSize = count;
        sum = count + 1;

        // count and type go in the query string along with the credentials appended by
        // guideIdAndToken.
        String _url = UrlTools.upload_token + "?count=" + count + "&plat=2&type=" + type + MyTools.guideIdAndToken(getActivity());
        Request request = new Request.Builder().url(_url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "上传凭证获取失败");
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so results reach the views only through handler
                // messages.
                String json = response.body().string();
                Log.w("hurry", "获取上传凭证 返回：" + response.code());
                try {
                    JSONObject _json = new JSONObject(json);
                    // Only code 200 counts as success; keys are copied in order, so key i belongs
                    // to picture i.
                    if (_json.getInt("code") == 200) {
                        JSONObject object = _json.getJSONObject("result");
                        mToken = object.getString("token");
                        JSONArray array = object.getJSONArray("keys");
                        for (int i = 0; i < array.length(); i++) {
                            mKeys[i] = array.getString(i);
                        }

                        Message msg = new Message();
                        // The type rides in msg.obj so the handler knows whether to start the
                        // pictures or the video.
                        msg.obj = type;
                        msg.what = MyConstant.NET_OK;
                        handler.sendMessage(msg);

                    } else {
                        // A non-200 code and unparsable JSON both end the chain with the same
                        // failure toast.
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the thread that builds the fragment and runs every step of the chain; each case
     * either starts the next request or ends the chain.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After the fragment has left its activity the upload stops here: its steps need it.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MyConstant.NET_FALSE://凭证获取失败
                    // A failure only shows a toast; counters and buffers stay as they are until
                    // the next doUpload resets them.
                    MyTools.doToastLong(getActivity(), "服务器获取上传凭证失败，请稍后重试！");
                    break;
                case MyConstant.NET_OK://获取token
                    if ((int) msg.obj == 1) {
                        Log.w("hurry", "获取图片token成功");
                        upLoadPic();
                    } else {
                        Log.w("hurry", "获取视频token成功");
                        tvSumUpload.setText("1");
                        uploadVideo();
                    }
                    break;

                case 20:
                    Log.w("hurry", "循环上传图片");
                    // Moves to the next picture and shows the files left, e.g. sum 4 and index 1
                    // shows 3.
                    upLoadIndex++;
                    tvSumUpload.setText("" + (sum - upLoadIndex));
                    upLoadPic();
                    break;

                case 111://图片上传完成 去获取视频token
                    Log.w("hurry", "图片上传完 去获取视频token");
                    // At least one entry has been appended when 111 arrives, so the buffer ends
                    // with a comma that this drops.
                    photo = buffer.toString().substring(0, buffer.toString().length() - 1);
                    getToken(1, 2); //视频
                    break;

                case 112://视频上传完成
                    Log.w("hurry", "上传多媒体文件完成 ");
                    // With an existing store the values are updated in place and the temporary
                    // picture list cleared; otherwise every row of iqdod_store_info is deleted
                    // first, since an empty where clause matches all rows, then photo and video
                    // are written.
                    if (shared.getBoolean("haveStore", false)) {
                        DBTools.updateStoreInfo(db, "photo", photo, "string");
                        DBTools.updateStoreInfo(db, "video", video, "string");
                        shared.edit().putString("screenshot", screenShortUrl).apply();

                        AlxBitmapUtils.selectPics.clear();//清除临时图片地址
                    } else {
                        shared.edit().putString("screenshot", screenShortUrl).apply();
                        db.delete("iqdod_store_info", "", null);
                        DBTools.updateStoreInfo(db, "photo", photo, "string");
                        DBTools.updateStoreInfo(db, "video", video, "string");
                    }
                    break;

                case 306: //截图token
                    Log.w("hurry", "获取视频截图token成功  开始上传视频截图");
                    uploadScreenshort();
                    break;

                case 115: //视频上传成功
                    Log.w("hurry", "上传视频成功  开始获取视频截图token");
                    // Sent to the activity, so this fragment's own receiver hides the overlay.
                    getActivity().sendBroadcast(new Intent("wave_progress_storeinfo_gone"));
                    tvSumUpload.setText("0");
                    getScreenToken();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * **************************************上传图片*****************************************
     */
    // 循环上传的下标 用于获取key
    private int upLoadIndex = 0;
    /**
     * Counts pictures done, uploaded or reused; it ends the loop at picSize, while upLoadIndex
     * picks the next picture and key.
     */
    private int uploadedCount = 0;

    /**
     * 上传图片
     */
    private void upLoadPic() {
        // upLoadIndex must stay below the size of selectPics; doUpload resets it to 0 and case 20
        // raises it by one after each picture.
        SelectPhotoAdapter.SelectPhotoEntity tmp = AlxBitmapUtils.selectPics.get(upLoadIndex);

        // A path containing http is already remote, so its URL is reused with no upload.
        if (!tmp.imagePath.contains("http")) {
            File file = new File(tmp.imagePath);
            // The extension keeps its dot, e.g. /a/b.jpg gives .jpg, and the stored key becomes
            // the server key plus .jpg.
            String last = tmp.imagePath.substring(tmp.imagePath.lastIndexOf("."));
            Log.w("hurry", "文件后缀名：" + last + " 下标：" + upLoadIndex + " key=" + mKeys[upLoadIndex] + "  picsSize=" + picSize);
            uploadManager.put(file, mKeys[upLoadIndex] + last, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // A failed put ends the chain through NET_FALSE without counting the picture.
                    if (!info.isOK()) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                        return;
                    }
                    uploadedCount++;
                    //将上传后的图片地址添加到buffer
                    buffer.append(UrlTools.qiniu_host + key + ",");
                    Log.w("hurry", "upLoadIndex = " + upLoadIndex + " / uploadedCount=" + uploadedCount);
                    // With picSize 3, the third completion sends 111 and the first two send 20.
                    if (uploadedCount == picSize) {
                        Log.w("hurry", "picSize=" + picSize + " = upLoadIndex=" + upLoadIndex);
                        handler.sendEmptyMessage(111);
                    } else {
                        handler.sendEmptyMessage(20);
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    Log.w("hurry", "上传图片进度:" + v + "  key=" + s);
                    // v is scaled by 100 for the wave view, so 0.25 shows 25.
                    waveProgressView.setProgress((float) v * 100);
                }
            }, null));
        } else {
            // Reused URLs still count and pass through the handler, so order and the counter match
            // those of uploaded files.
            uploadedCount++;
            buffer.append(tmp.imagePath + ",");
            if (uploadedCount == picSize) {
                handler.sendEmptyMessage(111);
            } else {
                handler.sendEmptyMessage(20);
            }
        }
    }

    /**
     * **************************************上传视频*****************************************
     */
    private void uploadVideo() {
        // With no video file chosen there is nothing to upload.
        if (videoPath.length() == 0 || video.length() > 0 && !videoChanged) {
            // && binds before ||, so either an empty path, or an existing URL with no change,
            // leads to 112, saving without uploading a video or screenshot.
            handler.sendEmptyMessage(112);
        } else {
            File file = new File(videoPath);
            String last = videoPath.substring(videoPath.lastIndexOf("."));
            Log.w("hurry", "文件后缀名：" + last);
            // mKeys[0] is the single key returned by the video token request.
            uploadManager.put(file, mKeys[0] + last, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if (!info.isOK()) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                        return;
                    }
                    Log.w("hurry", "上传视频返回json:" + res.toString());
                    // Video URLs take their own host prefix, unlike pictures and the screenshot.
                    video = UrlTools.qiniu_host_video + key;
                    handler.sendEmptyMessage(115);
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    Log.w("hurry", "上传视频进度:" + v + "  key=" + s);
                    waveProgressView.setProgress((float) v * 100);
                }
            }, null));
        }
    }


    /**************************************************上传视频截图**************************************************/
    /**
     * 获取七牛视频截图Token
     */
    private void getScreenToken() {
        // A fresh one-slot array for the screenshot key; type=1 asks for the same kind of key as
        // pictures.
        screenArr = new String[1];
        String _url = UrlTools.upload_token + "?count=1&plat=2&type=1" + MyTools.guideIdAndToken(getActivity());
        Request request = new Request.Builder().url(_url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.w("hurry", "获取上传凭证 返回：" + response.code());

                try {
                    JSONObject _json = new JSONObject(json);
                    if (_json.getInt("code") == 200) {
                        JSONObject object = _json.getJSONObject("result");
                        // Replaces the video token; uploadScreenshort pairs it with the
                        // uploadManager made by the last getToken.
                        mToken = object.getString("token");
                        JSONArray array = object.getJSONArray("keys");
                        Log.w("hurry", "array.length()=" + array.length());
                        // Only the first key is read, however many come back.
                        screenArr[0] = array.getString(0);

                        handler.sendEmptyMessage(306);

                    } else {
                        Log.w("hurry", "上传凭证获取失败");
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Case 112 writes whatever this holds, so when the video step is skipped it saves the earlier
     * value, or empty.
     */
    private String screenShortUrl = "";

    private void uploadScreenshort() {
        // Makes a 300 by 300 JPEG from the video at videoPath and uploads the bytes from memory
        // rather than a file.
        Bitmap bitmap = getVidioBitmap(videoPath, 300, 300, MediaStore.Images.Thumbnails.MICRO_KIND);
        uploadManager.put(Bitmap2Bytes(bitmap), screenArr[0] + ".jpg", mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (!info.isOK()) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    return;
                }
                screenShortUrl = UrlTools.qiniu_host + key;
                Log.w("hurry", "上传视频截图成功：" + screenShortUrl);
                handler.sendEmptyMessage(112);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                Log.w("hurry", "上传视频截图进度:" + v + "  key=" + s);
                waveProgressView.setProgress((float) v * 100);
            }
        }, null));
    }

    /**
     * 获取视频截图
     *
     * @param filePath 视频路径
     * @param width    最终截图大小x
     * @param height   最终截图大小y
     * @param kind     缩略图类型
     */
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        // createVideoThumbnail reads a frame from the file; extractThumbnail then scales and
        // centre-crops it to width by height and recycles the first bitmap.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // 第一个参数是要裁剪的目标图片源，第二个参数是裁剪出来图片的宽，第三个参数是高，第四个参数表示回收原图
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the whole image is held in memory for the
        // upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

}
