/*
 * Shows one guide's home page. onCreate sizes the views, then posts a message to a private
 * HandlerThread, which starts an OkHttp request. The request's callback parses the JSON result
 * into the shared fields baseInfo, gInfo and guideBasicInfo and into the service, route and story
 * lists. It then posts NET_OK or NET_FALSE to myHandler, which runs on the main thread and either
 * fills the header and the tab pager from those fields or shows the load-failure view. Tapping the
 * video thumbnail plays a copy cached under savePAth, or first downloads it with MyLoadAsyncTask
 * while showing progress. onDestroy cancels the call, quits the thread and drops pending messages.
 */
package com.mimenix.fragment.guidehome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.store.LookPics;
import com.mimenix.info.CommentInfo;
import com.mimenix.info.GuideBasicInfo;
import com.mimenix.info.GuideDecorInfo;
import com.mimenix.info.GuideHome_BaseInfo;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.info.MyStory_Info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.CustomHorizontalProgressbar;
import com.mimenix.tools.views.Custom_NestedScrollView;
import com.mimenix.tools.UrlTools;
import com.mimenix.video_tools_2.VideoPlayUtil;
import com.mimenix.tools.MyConstant;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideHome_Activity extends AppCompatActivity implements View.OnClickListener,Custom_NestedScrollView.ScrollListener{

    private Custom_NestedScrollView mNestedScrollView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView ivPhoto;
    private ImageView ivVideo;
    private TextView tvPicNum;
    private TextView tvName2City;
    private TextView tvServiceCity;
    private TextView tvTopTitle;
    private TextView tvPrice;
    private TextView tvProfile;
    private TextView tvOrders;
    private TextView tvScores;

    private GuideDecorInfo gInfo;  //主页基本信息
    private GuideHome_BaseInfo baseInfo;
    private GuideOrderDate_Info mOrderDateInfo;
    private GuideBasicInfo guideBasicInfo;  //基本信息
    private ArrayList<GuideServicesInfo> servicesInfos;  //服务项目
    private ArrayList<RoutePagerInfo> routeInfos;  //旅行路线
    private ArrayList<MyStory_Info> mMyStoryInfos;  //我的故事

    private String[] pics;  //照片

    /**
     * Read from the "guideId" intent extra in initBackThread, defaulting to 0, and sent as the
     * query parameter of the detail request.
     */
    private int guideId = 0;
    /**
     * Optional header image passed by the caller. When it is set, onCreate shows it at once and
     * setViews does not load the first gallery photo.
     */
    private String intentIcon = "";

    private LinearLayout linAnim,linLoad;  //加载中页面（动画）
    private ImageView ivAnim;
    private AnimationDrawable ad = null;
    private CustomHorizontalProgressbar progressBar = null;

    private String video = "";
    private String videoName = "";
    /**
     * Header height, three quarters of the screen width, set in initViews; also used to size the
     * header image request.
     */
    private int topRelaHeight = 0;
    /**
     * Top of the tab bar inside its parent, refreshed on every layout pass; tab changes scroll the
     * page to this offset.
     */
    private int mTabHeight = 0;

    /**
     * Counts tab selections so that the first selection does not scroll the page.
     */
    private int tabSelectNum = 0;
    /**
     * True only when the file for the current videoName is on disk; videoPath then points to that
     * file.
     */
    private boolean videoExists = false;
    private String videoPath = "";
    /**
     * Folder shared by the cache check in loadVideo and the download task; each video is stored
     * under the last path segment of its URL.
     */
    private String savePAth = Environment.getExternalStorageDirectory().getPath() + "/Photo_Iqdod";

    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call mCall;
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so getGuideDetail builds its request off the main thread.
     */
    private Handler asyncHandler;

    private int screenWidth = 0;
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    private final MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before inflating, so the layout picks it up.
        MyTools.setTheme(this);
        View view = getLayoutInflater().inflate(R.layout.act_guidehome, null);
        setContentView(view);

        // Must be set before initViews, which derives topRelaHeight from it.
        screenWidth = MyTools.getScreenWith(this);

        initViews();
        initBackThread();

        // Any message to asyncHandler starts the request; the what value is not read.
        asyncHandler.sendEmptyMessage(51);

        intentIcon = getIntent().getStringExtra("guideIcon");
        if (intentIcon != null && intentIcon.length() > 0) {
            // topRelaHeight is already set by initViews here, so the size suffix matches the
            // header area.
            Picasso.with(this).load(intentIcon + MyTools.qiniuWH(screenWidth, topRelaHeight)).placeholder(R.drawable.placeholder_4_3).into(ivPhoto);
        }

    }

    private void initBackThread() {
        guideId = getIntent().getIntExtra("guideId", 0);
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();


        // Every message, whatever its what, runs getGuideDetail on handlerThread.
        asyncHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getGuideDetail();
            }
        };

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar:
                finish();
                break;

            case R.id.iv_guidehome_photo:
                // pics is filled only by setViews, so the gallery opens only after a successful
                // load that had photos.
                if (pics != null && pics.length != 0) {
                    Intent intent = new Intent(getApplicationContext(), LookPics.class);
                    intent.putExtra("pics", pics);
                    intent.putExtra("comment", "");
                    startActivity(intent);
                }
                break;

            case R.id.ivVideo_guidehome:

                if (videoExists) {
                    VideoPlayUtil.playLocalVideo(this, videoPath);
                } else {
                    // The thumbnail stays disabled until onPostExecute, so a second tap cannot
                    // start a second download while one is running.
                    ivVideo.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    new MyLoadAsyncTask().execute(video);
                }
                break;

            case R.id.iv_guidehome_topBack:
                finish();
                break;

            default:
                break;
        }

    }

    private void setViews() {

        if (gInfo != null) {
            tvServiceCity.setText("服务城市：" + gInfo.getServeCityName());
            // Stays empty when there is no rest time; otherwise a comma-separated value such as
            // "a,b" gives two entries.
            String[] restTimes = new String[0];
            if (gInfo.getRestTime() != null) {
                restTimes = gInfo.getRestTime().split(",");
            }
            // setViewPager hands this object to the pager, so it has to be built first.
            mOrderDateInfo = new GuideOrderDate_Info();
            mOrderDateInfo.setRestTime(restTimes);
            mOrderDateInfo.setRestType(gInfo.getRestType());
            mOrderDateInfo.setWorkState(gInfo.getWorkState());
            mOrderDateInfo.setBookDate(baseInfo.getBookTime());

            tvName2City.setText(baseInfo.getNickname() + "•" + baseInfo.getCityName());
            tvTopTitle.setText(baseInfo.getNickname() + "•" + baseInfo.getCityName());
            String s = "";
            // The price is compared as text. For example, "100" and "100" show "100", while "100"
            // and "300" show "100-300".
            if (baseInfo.getLowestPrice().equals(baseInfo.getHighestPrice())) {
                s = baseInfo.getLowestPrice();
            } else {
                s = baseInfo.getLowestPrice() + "-" + baseInfo.getHighestPrice();
            }
            tvPrice.setText(s);
            tvProfile.setText(gInfo.getProfile());
            tvScores.setText("评分：" + baseInfo.getStar() + "分");
            tvOrders.setText("交易：" + baseInfo.getDealNum() + "笔");

            // split always returns at least one element, so pics[0] below exists even for an empty
            // photo string.
            pics = gInfo.getPhoto().split(",");
            tvPicNum.setText(pics.length + "张");

            Log.w("hurry", "Picasso 主页图片");

            // The first gallery photo is loaded only when the caller gave no header image.
            if (intentIcon == null || intentIcon.length() == 0) {
                Picasso.with(this).load(pics[0] + MyTools.qiniu0_w_600()).placeholder(R.drawable.placeholder_4_3).into(ivPhoto);
            }

            Picasso.with(this).load(gInfo.getScreenshot() + MyTools.qiniu1_150()).into(ivVideo);

            video = gInfo.getVideo();
            Log.w("hurry", "视频地址：" + video);

            loadVideo();

            video = gInfo.getVideo();
            Log.w("hurry", "视频地址：" + video);

            loadVideo();
        }

        setViewPager();

        //动画消失
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        ivAnim.setAnimation(animation);
        linAnim.setAnimation(animation);
        linAnim.setVisibility(View.GONE);
        if (ad != null) {
            ad.stop();
        }
        ivAnim = null;

    }

    private void loadVideo() {
        if (video != null && video.length() > 0) {

            String[] parts = video.split("/");
            videoName = parts[parts.length - 1];
            File videoFile = new File(savePAth + "/" + videoName);

            String screenshort = gInfo.getScreenshot();
            Log.w("hurry", "视频截图：" + screenshort);
            if (screenshort != null && screenshort.length() > 0) {
                Picasso.with(this).load(screenshort).resize(100, 100).centerCrop().into(ivVideo);
            }

            if (videoFile.exists()) {

                if (screenshort == null || screenshort.length() == 0) {

                    Bitmap bitmap = getVidioBitmap(savePAth + "/" + videoName, 400, 400, 3);
                    ivVideo.setImageBitmap(bitmap);

                }

                videoPath = savePAth + "/" + videoName;
                Log.w("hurry", "视频已缓存至本地：" + videoName);
                videoExists = true;

            } else {
                videoExists = false;
            }

        }
    }

    private void setViewPager() {

        // The adapter gets every parsed field, and the comment list and counts come from baseInfo.
        GuideHome_PagerAdapter pagerAdapter = new GuideHome_PagerAdapter(getSupportFragmentManager(), this, servicesInfos, routeInfos, mOrderDateInfo, gInfo, baseInfo.getComments(), baseInfo.getCommentTotal(), guideBasicInfo, mMyStoryInfos, baseInfo.getStoryNum());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }


    private void getGuideDetail() {
        servicesInfos = new ArrayList<>();
        routeInfos = new ArrayList<>();
        mMyStoryInfos = new ArrayList<>();

        // MyTools.userIdAndToken appends the user's credentials to the query string.
        String url = UrlTools.get_guidehome + "?guideId=" + guideId + MyTools.userIdAndToken(this);

        // the full url carries the user token, so only the guide id is logged
        Log.w("hurry", "guideId=" + guideId);

        Request request = new Request.Builder().url(url).build();

        mCall = ((MyApplication) getApplication()).getClient().newCall(request);

        // enqueue returns at once. The callbacks run on OkHttp's own thread, so results reach the
        // UI only through myHandler.
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                myHandler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory as one string before parsing.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);

                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    // Only code 200 is parsed. Any other code sends NET_FALSE with the server's
                    // "message" text attached as obj.
                    if (code == 200) {

                        JSONObject objRes = object.getJSONObject("result");
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type, and that sends the NET_FALSE path.
                        baseInfo = new GuideHome_BaseInfo(objRes.getInt("commentTotal"), objRes.getString("bookTime"), objRes.getString("lowestPrice"), objRes.getString("highestPrice"), objRes.getString("nickname"), objRes.getString("cityName"), objRes.getString("star"), objRes.getString("dealNum"),objRes.getString("priceDesc"), objRes.getInt("storyNum"), objRes.getInt("isCollect"));

                        JSONArray array = objRes.getJSONArray("comments");
                        ArrayList<CommentInfo> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each comment object is mapped by Gson onto CommentInfo fields
                            // separately.
                            CommentInfo info = new Gson().fromJson(array.getJSONObject(i).toString(), CommentInfo.class);
                            infos.add(info);
                        }
                        baseInfo.setComments(infos);
                        baseInfo.setShareUrl(objRes.getString("shareUrl"));

                        gInfo = new Gson().fromJson(objRes.getJSONObject("decor").toString(), GuideDecorInfo.class);

                        guideBasicInfo = new Gson().fromJson(objRes.getJSONObject("baseInfo").toString(), GuideBasicInfo.class);

                        JSONArray arrayService = objRes.getJSONArray("items");
                        if (arrayService.length() > 0) {
                            for (int s = 0; s < arrayService.length(); s++) {
                                JSONObject objService = arrayService.getJSONObject(s);
                                GuideServicesInfo _info = new Gson().fromJson(objService.toString(), GuideServicesInfo.class);
                                if (servicesInfos == null) return;
                                servicesInfos.add(_info);
                            }
                        }

                        JSONArray arrayRoute = objRes.getJSONArray("routes");
                        if (arrayRoute.length() > 0) {
                            for (int r = 0; r < arrayRoute.length(); r++) {
                                JSONObject objRoute = arrayRoute.getJSONObject(r);
                                Log.w("hurry", "路线列表：" + objRoute.toString());
                                RoutePagerInfo routeInfo = new Gson().fromJson(objRoute.toString(), RoutePagerInfo.class);
                                if (routeInfos == null) return;
                                routeInfos.add(routeInfo);
                            }
                        }

                        JSONArray arrayStories = objRes.getJSONArray("story");
                        for (int i = 0; i < arrayStories.length(); i++) {
                            JSONObject objStories = arrayStories.getJSONObject(i);
                            mMyStoryInfos.add(new Gson().fromJson(objStories.toString(), MyStory_Info.class));
                        }

                        // Posted only after every field is assigned, so setViews on the main
                        // thread sees the complete data.
                        myHandler.sendEmptyMessage(MyConstant.NET_OK);

                    } else {
                        Message msg = myHandler.obtainMessage();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        myHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    myHandler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });

    }

    private void initViews() {

        mNestedScrollView= (Custom_NestedScrollView) findViewById(R.id.nestedScrollView);
        mNestedScrollView.setFillViewport(true);

        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);

        linAnim = (LinearLayout) findViewById(R.id.linAnim_guidehome);  //开始动画
        ivAnim = (ImageView) findViewById(R.id.ivAnim_guidehome);
        // Glide plays the loading GIF in the overlay until setViews or the failure path fades it
        // out.
        Glide.with(this).load(R.drawable.loadding_main).asGif().into(ivAnim);

        tvTopTitle = (TextView) findViewById(R.id.tv_guidehome_topTitle);
        ImageView ivTopBack = (ImageView) findViewById(R.id.iv_guidehome_topBack);
        ivTopBack.setOnClickListener(this);

        final RelativeLayout parentView = (RelativeLayout) findViewById(R.id.guidehome_parentView);
        progressBar = (CustomHorizontalProgressbar) findViewById(R.id.progressBar_guidehome);

        ivPhoto = (ImageView) findViewById(R.id.iv_guidehome_photo);
        tvServiceCity = (TextView) findViewById(R.id.tv_guidehome_servicecity);
        ivVideo = (ImageView) findViewById(R.id.ivVideo_guidehome);  //视频

        tvPicNum = (TextView) findViewById(R.id.tv_guidehome_picNum);
        tvName2City = (TextView) findViewById(R.id.tv_guidehome_namecity);
        tvPrice = (TextView) findViewById(R.id.tv_guidehome_price);
        tvProfile = (TextView) findViewById(R.id.tv_guidehome_profile);
        tvOrders = (TextView) findViewById(R.id.tv_guidehome_orders);  //交易
        tvScores = (TextView) findViewById(R.id.tv_guidehome_score);

        RelativeLayout relaTop = (RelativeLayout) findViewById(R.id.rela_guidehome_top);

        // Keeps the header at a 4:3 ratio; for example, a 1080 px wide screen gives 810 px.
        topRelaHeight = screenWidth * 3 / 4;

        relaTop.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, topRelaHeight));

        viewPager = (ViewPager) findViewById(R.id.vp_guidehome);
        tabLayout = (TabLayout) findViewById(R.id.tab_guidehome);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager is given a fixed height of one full screen because it sits inside the scroll
        // view.
        params.height = MyTools.getScreenHeight(this);
        viewPager.setLayoutParams(params);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first selection only increments the counter. Later selections scroll the
                // page so that the tab bar is at the top, and they broadcast the change to the
                // service and route pages.
                if (tabSelectNum > 0) {
                    mNestedScrollView.scrollTo(0, mTabHeight);
                    sendBroadcast(new Intent("action_tab_changed_service")); //服务项目与路线Fragment通信
                }
                tabSelectNum++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.w("hurry", "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.w("hurry", "onTabReselected");
            }
        });

        // Runs after every layout pass and re-reads the tab bar's top, so the offset stays current
        // when the content above it changes height.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabHeight = tabLayout.getTop();
                Log.w("hurry", "mTabHeight=" + mTabHeight);

                // Passes this activity as the listener, together with the offset at which the tab
                // bar reaches the top.
                mNestedScrollView.setScrollListener(GuideHome_Activity.this,mTabHeight);

            }
        });


        ivVideo.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);

    }

    @Override
    public void scrollOritention(int l, int t, int oldl, int oldt) {

    }

    //获取视频截图bitmap对象
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // kind is passed straight through to select the thumbnail type.
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // The frame is center-cropped to width by height, and OPTIONS_RECYCLE_INPUT recycles the
        // intermediate frame.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * Static, with a weak reference, so that a message still in the queue does not keep a finished
     * activity alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<GuideHome_Activity> mActivity;

        MyHandler(GuideHome_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case MyConstant.NET_OK:
                        mActivity.get().getPageInfoOKorFalse(true);
                        break;

                    case MyConstant.NET_FALSE:
                        mActivity.get().getPageInfoOKorFalse(false);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void getPageInfoOKorFalse(boolean ok) {
        if (ok) {

            setViews();

        } else {
            //动画消失
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            ivAnim.setAnimation(animation);
            linAnim.setAnimation(animation);
            linAnim.setVisibility(View.GONE);
            ivAnim = null;

            // On failure, the placeholder replaces the whole scroll content.
            linLoad.setVisibility(View.VISIBLE);
            if(mNestedScrollView!=null)mNestedScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * params[0] is the video URL. Progress is published as a percent string, and the result is a
     * status message.
     */
    class MyLoadAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            String message = "";

            try {

                url = new URL(params[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                // This is the length from the response headers, used as the divisor for progress.
                int fileOfLength = conn.getContentLength();
                int totallength = 0;
                String percent = "";

                InputStream in = conn.getInputStream();

                File saveDir = new File(savePAth);
                // mkdirs also creates missing parent folders; its result is only logged.
                if (!saveDir.exists()) {
                    Log.w("hurry", "文件不存在,创建");
                    boolean ok = saveDir.mkdirs();
                    Log.w("hurry", "ok=" + ok);
                }

                File videoFile = new File(savePAth + "/" + videoName);
                // An existing file is never overwritten; the download goes to a ".part" file that
                // takes the video's name only once it is complete.
                if (!videoFile.exists()) {

                    FileOutputStream out = new FileOutputStream(savePAth + "/" + videoName + ".part");

                    // Reads in chunks of up to 1 MiB.
                    byte[] buff = new byte[1024 * 1024];
                    int length = 0;

                    while ((length = in.read(buff)) > 0) {
                        totallength += length;
                        // Integer percent of the bytes received so far; for example, 524288 of
                        // 2097152 bytes gives 25.
                        percent = "" + ((totallength * 100) / fileOfLength);

                        publishProgress(percent);

                        out.write(buff, 0, length);

                    }

                    in.close();
                    out.flush();
                    out.close();
                    // The rename happens only after the loop ends without an exception.
                    new File(savePAth + "/" + videoName + ".part").renameTo(videoFile);

                    message = "下载视频完成";

                } else {
                    message = "视频已缓存至本地：" + videoName;

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                message = "下载视频出错";
            } catch (IOException e) {
                e.printStackTrace();
                message = "下载视频出错2";
            }

            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. It re-enables the thumbnail whether the download worked or
            // not.
            ivVideo.setClickable(true);
            videoPath = savePAth + "/" + videoName;
            // Decides from the disk rather than from the message, so a file cached by an earlier
            // run is also played.
            videoExists = new File(videoPath).isFile();
            if (videoExists) {
                VideoPlayUtil.playLocalVideo(GuideHome_Activity.this, videoPath);
            }
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The percent strings from doInBackground are always integers, so parseInt gets a
            // valid number.
            progressBar.setProgress(Integer.parseInt(values[0]));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so that analytics counts the time spent on this page.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(getApplicationContext(), "event_page_guidehome");//导购主页
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w("hurry", "onStop  Guidehome Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("hurry", "onDestroy  Guidehome Activity");
        // Cancelling stops a pending callback from parsing into this activity's fields.
        if (mCall != null) mCall.cancel();

        // quit stops the looper, so asyncHandler can no longer start requests.
        handlerThread.quit();
        // Removes any NET_OK or NET_FALSE still queued, so the UI is not touched after
        // destruction.
        myHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }
}
