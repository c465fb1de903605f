/*
 * Shows one guide's detail page, fetched by guide id from the intent. getGuideDetail sends an
 * asynchronous OkHttp request; its callback runs off the UI thread, stores the parsed values in
 * fields and posts to handler: NET_OK fills the header through setViews, then THREE_INFO_OK fills
 * the booking rules, service list and route list once services, routes and their branch lists are
 * parsed. A scroll listener compares the scroll offset with relaHeight and the measured linHeight
 * to fade in a top title bar and swap the inline tab strip for a pinned copy. Each tab runs
 * changeFrag to highlight itself, swapping the section container and a comment fragment, and then
 * scrolls to the section. The video thumbnail either plays a cached file or downloads it with
 * MyLoadAsyncTask into savePAth and plays it afterwards.
 */
package com.mimenix.fragment.store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerGuideRoutes_Adapter;
import com.mimenix.adapter.RecyclerGuideService_Adapter;
import com.mimenix.fragment.Frag_Guide_comment;
import com.mimenix.info.AllRoutesInfo;
import com.mimenix.info.BranchsInfo;
import com.mimenix.info.GuideDecorInfo;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.info.RouteInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.CustomHorizontalProgressbar;
import com.mimenix.tools.views.MyrecyclerView;
import com.mimenix.tools.views.RecycleViewDivider;
import com.mimenix.tools.views.ScrollListener_ScrollView;
import com.mimenix.tools.UrlTools;
import com.mimenix.video_tools_2.VideoPlayUtil;
import com.mimenix.tools.MyConstant;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：导游详情
 *
 */
public class GuideDetail_Activity extends Activity implements View.OnClickListener{

    /**********旧控件*********/
    private MyrecyclerView recyclerService;// 提供服务
    /**
     * Route list, fed allRoutesInfos by setRoutesList; the heights of its children are summed in
     * scrollToShouldKnow.
     */
    private RecyclerView recyclerPlay;

    /**
     * Made visible for the length of a video download; its percentage comes from onProgressUpdate.
     */
    private CustomHorizontalProgressbar progressBar;

    private TextView tvLoad;
    /**
     * ivLoad holds the loading animation; setViews stops it and sets the field to null once the
     * detail has loaded.
     */
    private ImageView ivBackLoad, ivLoad;
    /**
     * Loading overlay, hidden at the end of setViews.
     */
    private RelativeLayout linLoad;

    /**********申明变量***********/
    private BroadcastReceiver receiver;
    /**
     * Tag strings from the decor tag split on "/", read directly by TagAdapter.
     */
    private String[] tags;

    private FragmentManager mFragmentManager;

    private FrameLayout framComment;// 承载评价的布局

    /**
     * Comment count from the response, shown on both comment tabs.
     */
    private int commentTotal;
    /**
     * Routes in the order of the "routes" array; index k here matches the entry built for
     * allRoutesInfos, and the size drives the height sum in scrollToShouldKnow.
     */
    private List<RouteInfo> routeInfos;
    /**
     * Written by the network callback; price is either the single lowest price or "low-high".
     * priceDesc starts empty so setServiceViews can test its length.
     */
    private String orders, city, name, score, price, priceDesc = ""; // 交易，城市，名字，星，费用，费用说明
    /**
     * feeEx is built in setViews; bookTime comes from the response and is passed to the date
     * screen.
     */
    private String feeEx = "", refundType = "", refundPolicy = "", bookTime = "";
    /**
     * Parsed from the "decor" object; null until the network callback has run, and read by
     * setViews, loadVideo, setServiceViews and the date click.
     */
    private GuideDecorInfo gInfo;// 服务详情


    /**
     * One entry per route, pairing the route with its flattened branch list; handed to the route
     * adapter.
     */
    private ArrayList<AllRoutesInfo> allRoutesInfos;// 数据解析相关
    private ArrayList<GuideServicesInfo> servicesInfos;

    /**
     * Message code posted once services, routes and branches are all parsed; it only has to differ
     * from the other cases in the handler switch.
     */
    private final int THREE_INFO_OK = 18;

    /**
     * Rest dates from the decor rest time split on commas, or an empty array when absent; passed
     * to GuideOrderDate_Activity.
     */
    private String restTimes[];
    /**********findviews：新**********/
    private RelativeLayout relaTopTwo;// 第一层
    private ImageView ivBackTwo;// 第一层
    private TextView tvTitleTwo;

    /**
     * Divider shown together with the pinned tab strip.
     */
    private TextView tvTopDivide;// 第二个top

    /**
     * Holds the services, routes and booking sections; hidden while the comment tab is selected.
     */
    private LinearLayout linAll;// 所有的承载布局
    /**
     * Its global layout events trigger the remeasuring of linHeight and the marker tops.
     */
    private LinearLayout linParent;// 捕获高度
    /**
     * Marker views; the height of tvPlayHeight is part of the offset computed in
     * scrollToShouldKnow.
     */
    private TextView tvShouldHeight, tvPlayHeight;// 预订须知高度、玩法推荐高度
    /**
     * linFore is the inline tab strip and linFore2 the pinned copy; the scroll listener shows one
     * of them at a time.
     */
    private LinearLayout linFore, linFore2;// 浮层布局
    /**
     * Pinned-strip tabs; they mirror tvServices, tvPlay, tvShouldKnow and tvComment and are
     * colored by changeFrag in the same way.
     */
    private TextView tvServices2, tvPlay2, tvShouldKnow2, tvComment2;// 浮层textview

    private ScrollListener_ScrollView scrollView;// 自定义的scrollListener：监听
    /**
     * Each flag records the current state so the scroll listener changes visibility and plays the
     * fade only once per threshold crossing, not on every scroll event.
     */
    private boolean titleVisbility = false ;// title顶部的显示状态
    private boolean linVisbility = false ;// 浮层的显示状态

    /**
     * Top of linFore in its parent, refreshed on every layout pass; it is the base offset for
     * every scroll target and for the pinned-strip threshold.
     */
    private int linHeight;// linear浮动层的顶部高度
    /**
     * Tops of the two marker views, refreshed with linHeight in onGlobalLayout.
     */
    private int shouldHeight ;// 预订须知的顶部高度
    private int playHeight;// 玩法推荐的顶部高度


    private LinearLayout linDate;
    private RecyclerGuideService_Adapter adapterServices;
    private RecyclerGuideRoutes_Adapter adapterRoutes;
    private TextView tvPlay,tvServices, tvShouldKnow,tvRefund,tvRefundType, tvFeeExp;
    private TextView tvComment;
    private GridView gridTag;

    private ImageView ivPhoto,  ivVideo, ivBack;
    private TextView tvNamecity, tvPrice, tvOrders, tvScore, tvProfile, tvPicNum;
    private TextView tvReserve, tvContact;
    private LinearLayout linInfo;

    /**
     * Remote video URL from the decor; videoName is its last path segment and videoPath the local
     * file path once the file is present.
     */
    private String video = "";
    private String videoName = "";
    private String videoPath = "";

    /**
     * From the "guideId" intent extra, 0 when absent; used in the request URL, for
     * GuideInfo_Activity and in the comment fragment arguments.
     */
    private int guideId;
    /**
     * Folder under external storage where videos are downloaded and later looked up by file name.
     */
    private String savePAth = Environment.getExternalStorageDirectory().getPath() + "/iqdod";
    /**
     * Set by loadVideo; decides whether a click on the video plays the local file or starts a
     * download.
     */
    private boolean videoExists = false;

    /**
     * Photo URLs from the decor split on commas; null until setViews runs, which is why the photo
     * click checks for null.
     */
    private String pics[] = null;// 主页图片

    /**
     * Shared OkHttpClient taken from MyApplication.
     */
    private OkHttpClient client = null;

    /**
     * The theme is set before setContentView so the layout inflates with it. initViews runs before
     * the request because the response handlers write to those views, and guideId is read first
     * since the request URL is built from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyTools.setTheme(this);
        setContentView(R.layout.act_guidedetail);

        mFragmentManager = getFragmentManager();
        client = ((MyApplication) getApplication()).getClient();

        initViews();
        guideId = getIntent().getIntExtra("guideId", 0);
        getGuideDetail();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread; the network callback posts here instead of touching views. NET_OK is sent
     * before THREE_INFO_OK from the same thread, so setViews always runs first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THREE_INFO_OK:// 三个信息都获取到
                    // Selecting tab 0 makes the section container visible and highlights the
                    // services tab before the lists are filled.
                    changeFrag(0);
                    setServiceViews();
                    setServicesList();
                    setRoutesList();
                    Log.w("hurry", " THREE_INFO_OK " + "服务数：" + servicesInfos.size() + " 路线路：" + allRoutesInfos.size());
                    break;

                case MyConstant.NET_OK:
                    setViews();
                    break;

                case MyConstant.NET_FALSE:
                    // After 49 the loading view is gone (setViews dropped ivLoad).
                    if (ivLoad == null) break;
                    // Shows the error text and swaps the stopped animation for an error image.
                    tvLoad.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) ivLoad.getDrawable()).stop();
                    ivLoad.setImageResource(R.drawable.loaderror_guideinfo);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Copies the fields set by the network callback into the header views; does nothing while
     * gInfo is null. Example: a rest time of "a,b" gives two rest dates, and a photo value of
     * "x.jpg,y.jpg" gives pics of length 2 and the label "2张".
     */
    private void setViews(){
        if(gInfo!=null){
            // 漫游日期
            if(gInfo.getRestTime()!=null){
                restTimes = gInfo.getRestTime().split(",");
            }else{
                restTimes = new String[0];
            }

            Log.w("hurry", "评分：" + score + "交易：" + orders + "名字：" + name + "城市：" + city);
            tvNamecity.setText(name+"•"+city);
            tvTitleTwo.setText(name+"•"+city);
            tvPrice.setText(price);
            tvProfile.setText(gInfo.getProfile());

            tvScore.setText("评分：" + score + "分");
            tvOrders.setText("交易：" + orders + "笔");
            tvComment.setText("评价 "+commentTotal);
            tvComment2.setText("评价 "+commentTotal);

            // String.split never returns an empty array here, so an empty photo string still gives
            // one entry and pics[0] always exists.
            pics = gInfo.getPhoto().split(",");
            tvPicNum.setText(pics.length+"张");
            Log.w("hurry","Picasso 主页图片");

            // Loads the first photo URL with the suffix from MyTools.qiniu0_w_700(); the two
            // memory policies skip reading and writing Picasso's memory cache for this image.
            Picasso.with(this).load(pics[0]+MyTools.qiniu0_w_700()).placeholder(R.drawable.loading_city_9_16).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivPhoto);

            // 视频
            video = gInfo.getVideo();
            Log.w("hurry", "视频地址：" + video);
            // Needs both video and gInfo set, because it also reads the screenshot from the decor.
            loadVideo();

            // 标签
            tags = gInfo.getTag().split("/");
            if(tags.length>0){
                gridTag.setAdapter(new TagAdapter());
            }

            // Example: hours 8, extra fee 50 and meal fee 30 give three numbered lines with those
            // values filled in.
            feeEx = "1，当地人服务时间：" +gInfo.getItemHours()+"小时.\n2，当地人服务超时费用："+gInfo.getExtraFee()+"元/小时.\n3，游客不愿共同进餐，收取餐费："+gInfo.getMealFee()+"元.";
            refundType = gInfo.getRefundType();
            refundPolicy = gInfo.getRefundPolicy();

            ((AnimationDrawable) ivLoad.getDrawable()).stop();
            ivLoad = null;
            linLoad.setVisibility(View.GONE);

        }
    }

    /**
     * Takes the last path segment as the file name, for example ".../v/abc.mp4" gives "abc.mp4",
     * and checks for savePAth + "/abc.mp4". A server screenshot is shown when present; otherwise,
     * if the file is cached, a 400x400 thumbnail is cut from the local file. Only a finished
     * download exists under the final name, because MyLoadAsyncTask writes to ".part" and renames
     * at the end.
     */
    private void loadVideo(){
        if(video!=null&&video.length()>0) {
            String filename[] = video.split("/");
            videoName = filename[filename.length-1];
            Log.w("hurry", "视频文件名：" + videoName);
            File exist = new File(savePAth + "/" + videoName);
            String screenshort = gInfo.getScreenshot();
            Log.w("hurry", "视频截图：" + screenshort);
            if(screenshort!=null&&screenshort.length()>0){
                Log.w("hurry","Picasso 视频截图");
                Picasso.with(this).load(screenshort).into(ivVideo);
            }

            if (exist.exists()) {// 文件被下载
                if(screenshort==null||screenshort.length()==0){// 当此条件下，使用系列工具创建vidioBitmap为替换项。
                    Bitmap vidioBitmap = getVidioBitmap(savePAth + "/" + videoName, 400, 400, MediaStore.Images.Thumbnails.MICRO_KIND);
                    ivVideo.setImageBitmap(vidioBitmap);
                }
                videoPath = savePAth + "/" + videoName;
                Log.w("hurry", "视频已缓存至本地：" + videoName);
                videoExists = true;
            }else{// 文件未被下载
                videoExists = false;
            }
        }
    }

    /**
     * Downloads the video whose URL is the single parameter. Progress is passed as a percentage
     * string and the result is a status message; doInBackground runs off the UI thread, while
     * onProgressUpdate and onPostExecute run on it.
     */
    class MyLoadAsyncTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Opens a GET connection, creates the folder if needed and, unless the final file already
         * exists, streams the body into a ".part" file while publishing progress. On a malformed
         * URL or an I/O error it returns an error message instead of throwing.
         */
        protected String doInBackground(String... text) {
            String resultText = "";
            try {
                URL url = new URL(text[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                // Total size from the Content-Length header, used as the denominator of the
                // percentage.
                int fileOfLength = conn.getContentLength();
                int totallength = 0;

                //输入流
                InputStream is = conn.getInputStream();

                //文件目录
                File baseFile = new File(savePAth);
                if (!baseFile.exists()) {
                    Log.w("hurry", "文件不存在,创建");
                    // mkdirs also creates any missing parent folders.
                    baseFile.mkdirs();
                }

                //文件
                File myFile = new File(savePAth + "/" + videoName);
                // An existing final file means an earlier download completed, so the transfer is
                // skipped.
                if (!myFile.exists()) {
                    //文件输出流
                    FileOutputStream fos = new FileOutputStream(savePAth + "/" + videoName + ".part");
                    // 1 MB read buffer; each read reports progress once.
                    byte buf[] = new byte[1024 * 1024];
                    int numread = 0;
                    while ((numread = is.read(buf)) > 0) {
                        totallength = totallength + numread;
                        // The product is taken as long so that totallength * 100 does not overflow
                        // int once more than about 21 MB has arrived. Example: 5,242,880 of
                        // 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25.
                        int process = (int) ((long) totallength * 100 / fileOfLength);
                        // Progress travels as a String because of the task's type parameters;
                        // onProgressUpdate parses it back.
                        publishProgress(process + "");

                        fos.write(buf, 0, numread);
                    }

                    is.close();

                    fos.flush();
                    //关闭文件流
                    fos.close();
                    // Renaming after the stream is closed means the final name only appears for a
                    // complete file, which is what loadVideo and the existence check above rely
                    // on.
                    new File(savePAth + "/" + videoName + ".part").renameTo(myFile);
                    resultText = "下载视频完成";
                } else {
                    resultText = "视频已缓存至本地：" + videoName;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                resultText = "下载视频出错";
            } catch (IOException e) {
                e.printStackTrace();
                resultText = "下载视频出错";
            }
            return resultText;
        }

        /**
         * Re-enables the video click, builds a thumbnail from the local file and plays the video
         * only when a thumbnail could be made. videoExists is left unchanged, so a later click
         * runs the task again; doInBackground then finds the file and skips the transfer.
         */
        protected void onPostExecute(String result) {
            // 播放缓存视频
            ivVideo.setClickable(true);
            Bitmap bitmap = getVidioBitmap(savePAth + "/" + videoName, 400, 400, MediaStore.Images.Thumbnails.MICRO_KIND);
            ivVideo.setImageBitmap(bitmap);
            videoPath = savePAth + "/" + videoName;
            if(bitmap!=null) {
                VideoPlayUtil.playLocalVideo(GuideDetail_Activity.this, videoPath);
            }
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread with the percentage string from publishProgress.
         */
        protected void onProgressUpdate(String... values) {
            progressBar.setProgress(Integer.parseInt(values[0]));
        }
    }
    /**
     * 获取导游详细信息
     */
    private void getGuideDetail() {
        servicesInfos = new ArrayList<>();
        routeInfos = new ArrayList<>();
        allRoutesInfos = new ArrayList<>();
        // Example: guideId 12 gives the detail URL followed by "?guideId=12".
        String urlDetail = UrlTools.reviewd_guide_detail + "?guideId=" + guideId;
        Log.w("hurry" ,"url=" + urlDetail);
        Request request = new Request.Builder().url(urlDetail).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure; the handler shows the error state while the loading view is
                // still present.
                Log.w("hurry", "onFailure：" + e.getMessage());

                Message msg = new Message();
                msg.what = MyConstant.NET_FALSE;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read as a string only once, so it is kept in res for logging and
                // parsing.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" +res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Success is judged by the "code" field inside the JSON, not by the HTTP
                    // status.
                    if (object.getInt("code") == 200) {
                        JSONObject objRes = object.getJSONObject("result");
                        commentTotal = objRes.getInt("commentTotal");
                        bookTime = objRes.getString("bookTime");
                        String _lFee = objRes.getString("lowestPrice");
                        String _hFee = objRes.getString("highestPrice");
                        // Example: "100" and "300" give "100-300"; "200" and "200" give "200".
                        price = _lFee.equals(_hFee) ? _lFee : _lFee + "-" + _hFee;
                        name = objRes.getString("nickname");
                        city = objRes.getString("cityName");
                        score = objRes.getString("star");
                        orders = objRes.getString("dealNum");

                        priceDesc = objRes.getString("priceDesc");
                        gInfo = new Gson().fromJson(objRes.getJSONObject("decor").toString(), GuideDecorInfo.class);
                        // Posted before the lists are parsed, so the header appears while parsing
                        // goes on; a JSONException after this point still posts NET_FALSE.
                        handler.sendEmptyMessage(MyConstant.NET_OK);

                        /** items：服务数组 **/
                        JSONArray arrayService = objRes.getJSONArray("items");
                        if (arrayService.length() > 0) {
                            for (int i = 0; i < arrayService.length(); i++) {
                                JSONObject objService = arrayService.getJSONObject(i);
                                GuideServicesInfo _info = new Gson().fromJson(objService.toString(), GuideServicesInfo.class);
                                servicesInfos.add(_info);
                            }
                        }

                        // 路线列表
                        JSONArray arrayRoute = objRes.getJSONArray("routes");
                        if (arrayRoute.length() > 0) {
                            for (int i = 0; i < arrayRoute.length(); i++) {
                                JSONObject objRoute = arrayRoute.getJSONObject(i);
                                Log.w("hurry", "路线列表：" + objRoute.toString());
                                RouteInfo routeInfo = new Gson().fromJson(objRoute.toString(), RouteInfo.class);
                                routeInfos.add(routeInfo);
                            }
                        }

                        // 路线天数、景点列表
                        JSONObject objBranchs = objRes.getJSONObject("branchs");

                        for (int k = 0; k < routeInfos.size(); k++) {
                            JSONArray arrayDays = objBranchs.getJSONArray(routeInfos.get(k).getRouteId() + "");
                            Log.w("hurry", "路线景点列表：" + arrayDays.toString());

                            List<BranchsInfo> branchs = new ArrayList<>();
                            for (int m = 0; m < arrayDays.length(); m++) {
                                JSONArray arrayDay = arrayDays.getJSONArray(m);
                                for (int n = 0; n < arrayDay.length(); n++) {
                                    JSONObject objBranch = arrayDay.getJSONObject(n);
                                    BranchsInfo branchInfo = new Gson().fromJson(objBranch.toString(), BranchsInfo.class);
                                    branchs.add(branchInfo);
                                }
                            }
                            Log.w("hurry", "景点数量：" + branchs.size());
                            allRoutesInfos.add(new AllRoutesInfo(routeInfos.get(k), branchs, false));
                        }

                        // Posted only after every route has its entry in allRoutesInfos.
                        handler.sendEmptyMessage(THREE_INFO_OK);

                    } else {
                        // A non-200 code carries its text in "message".
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);

                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * 滚动到玩法推荐
     */
    private void scrollToPlay() {
        int listHeight = 0;
        for(int i = 0; i <servicesInfos.size() ; i++){
            listHeight += recyclerService.getLayoutManager().getChildAt(i).getHeight();
            Log.w("hurry","listHeight=" + listHeight);
        }
        final int scrollY = linHeight + listHeight + MyTools.dip2px(20, this);
        Log.w("hurry", "玩法推荐:" + scrollY);
        // The 100 ms delay lets the layout pass queued by changeFrag's visibility changes finish
        // before scrolling; scrollTo jumps and smoothScrollTo targets the same offset.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
                scrollView.smoothScrollTo(0, scrollY);
                Log.w("hurry", "预定须知高度2："+scrollY);
                        }
                }, 100);
    }
    /**
     * 滚动到预定须知
     */
    private void scrollToShouldKnow() {

        int listHeight = 0;
        for(int i = 0; i <servicesInfos.size() ; i++){
            listHeight += recyclerService.getLayoutManager().getChildAt(i).getHeight();
            Log.w("hurry","listHeight=" + listHeight);
        }

        int _playHeight = 0;
        for(int j = 0; j<routeInfos.size();j++){
            _playHeight += recyclerPlay.getLayoutManager().getChildAt(j).getHeight();
            Log.w("hurry", "_playHeight=" + _playHeight);
        }

        final int scrollY = linHeight + listHeight + MyTools.dip2px(20, this) + tvPlayHeight.getHeight() + _playHeight;
        Log.w("hurry", "预定须知高度：" + scrollY);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
                scrollView.smoothScrollTo(0, scrollY);
                Log.w("hurry", "预定须知高度2："+scrollY);
            }
        }, 100);
    }
    /**
     * 滚动到评价
     */
    private void scrollToComment() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, linHeight+1);
                scrollView.smoothScrollTo(0, linHeight+1);
                Log.w("hurry", "预定须知高度2："+linHeight+"1");
            }
        }, 200);
    }
    /**
     * 滚动到提供服务
     */
    private void scrollToProvideService() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, linHeight);
                scrollView.smoothScrollTo(0, linHeight+1);
            }
        }, 100);
    }

    /***********各种点击监听******************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_load_guideInfo:
                finish();
                break;

            // 新控件
            case R.id.ivBack_guideDetail_two:// 返回
                finish();
                break;

            case R.id.tv_services_guidedetail2:
                changeFrag(0);
                scrollToProvideService();
                break;
            case R.id.tv_play_guidedetail2:
                changeFrag(1);
                scrollToPlay();
                break;
            case R.id.tv_shouldknow_guidedetail2:
                changeFrag(2);
                scrollToShouldKnow();
                break;
            case R.id.tv_comment_guidedetail2:
                changeFrag(3);
                scrollToComment();
                break;

            case R.id.iv_guidedetail_photo:
                // pics stays null until setViews runs, so taps made before the detail loads are
                // ignored.
                if (pics == null || pics.length == 0) {
                    return;
                } else {
                    Intent intent = new Intent(this, LookPics.class);
                    intent.putExtra("pics", pics);
                    intent.putExtra("comment","");
                    startActivity(intent);
                }
                break;
            case R.id.ivBack_guidedetail:// 返回
                finish();
                break;
            case R.id.ivVideo_guidedetail:
                // A cached file plays at once; otherwise a download starts and plays the video
                // when it finishes.
                if(videoExists){
                    VideoPlayUtil.playLocalVideo(this, videoPath);

                }else{
                    // Clicks are disabled for the length of the download so a second task cannot
                    // start; onPostExecute turns them back on.
                    ivVideo.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    new MyLoadAsyncTask().execute(video);
                }
                break;

            case R.id.lin_guidedetail_date:
                // Passes the rest dates, rest type, booking time and work state to the date
                // screen; gInfo must already be loaded.
                Intent intent = new Intent(this, GuideOrderDate_Activity.class);
                intent.putExtra("restTime", restTimes);
                intent.putExtra("restType", gInfo.getRestType());
                intent.putExtra("bookDate", bookTime);
                intent.putExtra("workState", gInfo.getWorkState());
                startActivity(intent);
                break;
            case R.id.tv_services_guidedetail:// 提供服务
                changeFrag(0);
                scrollToProvideService();
                break;
            case R.id.tv_play_guidedetail:// 玩法推荐
                changeFrag(1);
                scrollToPlay();
                break;
            case R.id.tv_shouldknow_guidedetail:// 预约须知
                changeFrag(2);
                scrollToShouldKnow();
                break;
            case R.id.tv_comment_guidedetail:// 评价
                changeFrag(3);
                scrollToComment();
                break;

            default:
                break;
        }
    }

    /**
     * Logs in to the NIM SDK through AuthService with the login info from MyTools; each callback
     * only logs the outcome.
     */
    public void doLogin() {
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                Log.w("hurry", "消息界面手动登陆：onSuccess");
            }

            @Override
            public void onFailed(int meg) {
                Log.w("hurry", "消息界面手动登陆：onFailed");
            }

            @Override
            public void onException(Throwable tr) {
                Log.w("hurry", "消息界面手动登陆：onException");
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }
    // 初始化控件
    @SuppressLint("NewApi")
    private void initViews() {

        /**********顶部第一次出现的内容**********/
        relaTopTwo = (RelativeLayout) findViewById(R.id.relaTop_guideDetail_two);
        ivBackTwo = (ImageView) findViewById(R.id.ivBack_guideDetail_two);
        tvTitleTwo = (TextView) findViewById(R.id.tvTitle_guideDetail_two);
        tvTopDivide = (TextView) findViewById(R.id.tvDivide_guidedetail_top);
        /**********线性布局的承载**********/
        linAll = (LinearLayout) findViewById(R.id.lin_guidedetail_all);
        framComment = (FrameLayout) findViewById(R.id.relaPlace_guidedetail);// 评价的承载
        linParent = (LinearLayout) findViewById(R.id.linParent_guidedetail);
        tvShouldHeight = (TextView) findViewById(R.id.tvHeight_guidedetail_shouldKnow);
        tvPlayHeight = (TextView) findViewById(R.id.tvHeight_guidedetail_play);
        linFore = (LinearLayout) findViewById(R.id.lin_guidedetail_fore);
        linFore2 = (LinearLayout) findViewById(R.id.lin_guidedetail_fore2);

        tvServices2 = (TextView) findViewById(R.id.tv_services_guidedetail2);
        tvPlay2 = (TextView) findViewById(R.id.tv_play_guidedetail2);
        tvShouldKnow2 = (TextView) findViewById(R.id.tv_shouldknow_guidedetail2);
        tvComment2 = (TextView) findViewById(R.id.tv_comment_guidedetail2);
        scrollView = (ScrollListener_ScrollView) findViewById(R.id.scr_guideInfo);

        /**********下载视频、加载布局**********/
        progressBar = (CustomHorizontalProgressbar) findViewById(R.id.progressBar_guideDetail);

        tvLoad = (TextView) findViewById(R.id.tvLoad_guideInfo);
        ivBackLoad = (ImageView) findViewById(R.id.ivBack_load_guideInfo);
        linLoad = (RelativeLayout) findViewById(R.id.linLoad_guideShop);
        ivLoad = (ImageView) findViewById(R.id.ivLoad_guideShop);

        /*********顶部ImageView，**********/
        tvContact = (TextView) findViewById(R.id.tv_guideDetail_contact);
        ivPhoto = (ImageView) findViewById(R.id.iv_guidedetail_photo);

        /*********预定、图片、日期、tag**********/
        tvReserve = (TextView) findViewById(R.id.tv_guidedetail_reserve);
        ivVideo = (ImageView) findViewById(R.id.ivVideo_guidedetail);
        linDate = (LinearLayout) findViewById(R.id.lin_guidedetail_date);
        gridTag = (GridView) findViewById(R.id.grid_guidedetail_tag);
        tvPicNum = (TextView) findViewById(R.id.tv_guidedetail_picNum);


        // Starts the loading animation; a drawable that is not an AnimationDrawable is logged and
        // skipped.
        try {
            // 加载图不是AnimationDrawable时忽略
            AnimationDrawable animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
            if (animationDrawable != null) animationDrawable.start();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        /*********顶部ImageView高度**********/
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        // Header height at a 4:3 ratio, for example a width of 1080 gives 810; the scroll listener
        // uses the same value as the title-bar threshold.
        int relaHeight = (int)(width * 0.75);
        ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RelativeLayout params, so the photo's parent is expected to be a RelativeLayout.
        ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(width * 0.75)));

        tvNamecity = (TextView) findViewById(R.id.tv_guidedetail_namecity);
        tvPrice = (TextView) findViewById(R.id.tv_guidedetail_price);
        tvOrders = (TextView) findViewById(R.id.tv_guidedetail_orders);
        tvScore = (TextView) findViewById(R.id.tv_guidedetail_score);
        tvProfile = (TextView) findViewById(R.id.tv_guidedetail_profile);

        ivBack = (ImageView) findViewById(R.id.ivBack_guidedetail);

        tvServices = (TextView) findViewById(R.id.tv_services_guidedetail);// 提供的服务
        tvPlay = (TextView) findViewById(R.id.tv_play_guidedetail);// 玩法推荐
        tvShouldKnow = (TextView) findViewById(R.id.tv_shouldknow_guidedetail);// 预订须知
        tvComment = (TextView) findViewById(R.id.tv_comment_guidedetail);// 评价

        ivBackLoad.setOnClickListener(this);
        tvServices.setOnClickListener(this);
        tvPlay.setOnClickListener(this);
        tvShouldKnow.setOnClickListener(this);
        tvComment.setOnClickListener(this);

        tvServices2.setOnClickListener(this);
        tvPlay2.setOnClickListener(this);
        tvShouldKnow2.setOnClickListener(this);
        tvComment2.setOnClickListener(this);

        ivPhoto.setOnClickListener(this);// 顶部主图

        linDate.setOnClickListener(this);// 显示漫游日期的Date

        ivBack.setOnClickListener(this);
        ivVideo.setOnClickListener(this);

        tvReserve.setOnClickListener(this);
        tvContact.setOnClickListener(this);

        ivBackTwo.setOnClickListener(this);
        /*********预订细则**********/
        tvRefund = (TextView) findViewById(R.id.tv_guidedetail_refund);
        tvRefundType = (TextView) findViewById(R.id.tv_guidedetail_refundType);
        tvFeeExp = (TextView) findViewById(R.id.tv_guidedetail_feeExp);
        /*********导游信息**********/
        linInfo = (LinearLayout) findViewById(R.id.linear_guidedetail_info);
        // Opens GuideInfo_Activity for the same guideId.
        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideDetail_Activity.this, GuideInfo_Activity.class);
                intent.putExtra("guideId", guideId);
                startActivity(intent);
            }
        });

        /**********提供服务**********/
        LinearLayoutManager linearLayoutManagerService = new LinearLayoutManager(this);//
        linearLayoutManagerService.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerService = (MyrecyclerView) findViewById(R.id.recycler_guidedetail_services);// 提供服务
        recyclerService.setLayoutManager(linearLayoutManagerService);
        // Fixed size lets RecyclerView skip remeasuring itself when adapter contents change.
        recyclerService.setHasFixedSize(true);

        /*********玩法推荐**********/
        LinearLayoutManager linearLayoutManagerPlay = new LinearLayoutManager(this);
        linearLayoutManagerPlay.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerPlay = (RecyclerView) findViewById(R.id.recycler_guidedetail_play);
        recyclerPlay.setLayoutManager(linearLayoutManagerPlay);
        recyclerPlay.setHasFixedSize(true);

        // One-pixel divider in the gray_shen color between route rows.
        recyclerPlay.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.gray_shen)));// 分割线
        /**********ScrollView 滑动监听**********/
        scrollView.setScrollListener(new ScrollListener_ScrollView.ScrollListener() {
            @Override
            public void scrollOritention(int l, int t, int oldl, int oldt) {

                int[] location = new int[2];
                linFore.getLocationInWindow(location);
                int locationY = location[1];// 关于浮动的布局的y坐标。

                int dy = Math.abs(t - oldt);

                // A positive difference means the offset grew, so the content moved up.
                if(t-oldt>0){// 下滑

                    if(t>relaHeight&&!titleVisbility){// 顶部 缓显
                        relaTopTwo.startAnimation(AnimationUtils.loadAnimation(GuideDetail_Activity.this, R.anim.fade_in));
                        relaTopTwo.setVisibility(View.VISIBLE);
                        titleVisbility = true ;
                    }

                    if(t>linHeight+MyTools.dip2px(10, GuideDetail_Activity.this)&&!linVisbility){// 浮动 缓显
                        tvTopDivide.setVisibility(View.VISIBLE);
                        linFore2.setVisibility(View.VISIBLE);
                        linFore.setVisibility(View.GONE);
                        linVisbility = true  ;
                    }
                }
                if(t-oldt<0){// 上滑

                    if(t<relaHeight && titleVisbility){// 顶部 消影
                        relaTopTwo.setVisibility(View.GONE);
                        titleVisbility = false ;
                    }

                    // The 10dp margin matches the downward check, so the strips swap back at the
                    // same offset.
                    if(t<linHeight+MyTools.dip2px(10, GuideDetail_Activity.this) && linVisbility){// 浮动 消隐多余层
                        tvTopDivide.setVisibility(View.GONE);
                        linFore2.setVisibility(View.GONE);
                        linFore.setVisibility(View.VISIBLE);
                        linVisbility = false  ;
                    }
                }
            }
        });

        /**********linFore的y坐标**********/
        linParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                linHeight = linFore.getTop();
                shouldHeight = tvShouldHeight.getTop();
                playHeight = tvPlayHeight.getTop();

                Log.w("hurry", "onGlobalLayout_________linHeight=" + linHeight + "  /shouldHeight=" + shouldHeight + " /playHeight" + (playHeight)+" --"+tvPlayHeight.getBottom());
            }
        });
    }

    /**
     * 切换Fragment 0 提供服务，1 玩法推荐，2 预订须知，3 评价
     */
    private void changeFrag(int curPage){

        if(curPage==3){
            linAll.setVisibility(View.GONE);
            framComment.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            bundle.putInt("guideId", guideId);
            Frag_Guide_comment comment = new Frag_Guide_comment();
            comment.setArguments(bundle);
            // commit throws IllegalStateException if called after the activity has saved its
            // state; the exception is caught and logged.
            try {
                mFragmentManager.beginTransaction().replace(R.id.relaPlace_guidedetail, comment//
                        ).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            linAll.setVisibility(View.VISIBLE);
            framComment.setVisibility(View.GONE);
        }

        tvServices.setTextColor(getResources().getColor(curPage==0 ? R.color.blue_aff : R.color.black_title));
        tvPlay.setTextColor(getResources().getColor(curPage==1 ? R.color.blue_aff : R.color.black_title));
        tvShouldKnow.setTextColor(getResources().getColor(curPage==2 ? R.color.blue_aff : R.color.black_title));
        tvComment.setTextColor(getResources().getColor(curPage==3 ? R.color.blue_aff : R.color.black_title));
        tvServices.setClickable(curPage==0?false : true);
        tvPlay.setClickable(curPage==1?false : true);
        tvShouldKnow.setClickable(curPage==2?false : true);
        tvComment.setClickable(curPage==3?false : true);

        tvServices2.setTextColor(getResources().getColor(curPage==0 ? R.color.blue_aff : R.color.black_title));
        tvPlay2.setTextColor(getResources().getColor(curPage==1 ? R.color.blue_aff : R.color.black_title));
        tvShouldKnow2.setTextColor(getResources().getColor(curPage==2 ? R.color.blue_aff : R.color.black_title));
        tvComment2.setTextColor(getResources().getColor(curPage==3 ? R.color.blue_aff : R.color.black_title));
        tvServices2.setClickable(curPage==0?false : true);
        tvPlay2.setClickable(curPage==1?false : true);
        tvShouldKnow2.setClickable(curPage==2?false : true);
        tvComment2.setClickable(curPage==3?false : true);
    }

    /**
     * 预订细则赋值
     */
    private void setServiceViews(){
        tvRefund.setText(gInfo.getRefundPolicy().replaceAll("&", "\n"));
        tvRefundType.setText(gInfo.getRefundType());
        if(priceDesc!=null&&priceDesc.length()>0) tvFeeExp.setText(priceDesc.replaceAll("&", "\n"));
    }
    /**
     * 服务列表
     */
    private void setServicesList(){
        adapterServices = new RecyclerGuideService_Adapter(this, servicesInfos);
        recyclerService.setAdapter(adapterServices);

    }
    /**
     * 路线列表赋值
     */
    private void setRoutesList(){

        adapterRoutes = new RecyclerGuideRoutes_Adapter(this, allRoutesInfos);
        recyclerPlay.setAdapter(adapterRoutes);

    }

    /**
     * tags 赋值
     */
    class TagAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public Object getItem(int i) {
            return tags[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View tagView = getLayoutInflater().inflate(R.layout.item_guidedetail_tag, null);
            TextView tvTag = (TextView) tagView.findViewById(R.id.tvItem_guidedetail_tag);
            tvTag.setText(tags[i]);
            return tagView;
        }
    }


    /**************视频缩略图*****************/
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w("hurry", "导游主页: onStop ");
        // Pauses Glide requests tied to this activity.
        Glide.with(this).onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls are only made on API level 21 and above, in the same way in
        // onPause.
        if (android.os.Build.VERSION.SDK_INT > 20) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT > 20) {
            MobclickAgent.onPause(this);
        }
    }


    /**
     * Fades the title bar out and slides it up 48dp over 100 ms, making it GONE when the animation
     * ends; before Honeycomb it is hidden at once.
     */
    private void hideTopTwo(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(relaTopTwo, "alpha", 1f, 0f);
            ObjectAnimator animMoveY = ObjectAnimator.ofFloat(relaTopTwo, "translationY", -dp2Px(48));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(100).playTogether(animAlpha, animMoveY);
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    relaTopTwo.setVisibility(View.GONE);
                }
            });
        }else{
            relaTopTwo.setVisibility(View.GONE);
        }

    }


    /**
     * Makes the bar visible first so the 300 ms fade and slide are seen; a single-value ofFloat
     * animates from the current translation to 48dp.
     */
    private void showTopTwo(){
        // 设置动画，填充，释放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            relaTopTwo.setVisibility(View.VISIBLE);
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(relaTopTwo, "alpha", 0f, 1f);
            ObjectAnimator animMoveY = ObjectAnimator.ofFloat(relaTopTwo, "translationY", dp2Px(48));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300).playTogether(animAlpha, animMoveY);
            animatorSet.start();
        }else{
            relaTopTwo.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Example: 48dp at density 3 gives 48 * 3 + 0.5 = 144.5, which is cast to 144. If reading the
     * metrics throws, the dp value is returned unchanged.
     */
    public int dp2Px(int dp) {
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);

            dp = (int) (dp * (metric.density) + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
    }
}
