/*
 * Lists visitors page by page, with pull-to-refresh, load-more, and total and today counts in a
 * header. setPtr starts an automatic refresh shortly after launch, and both refresh and load-more
 * call getVisitorData. getVisitorData fetches one page with OkHttp, flattens its grouped visitor
 * map into VisitorInfo items and sends the outcome to the handler. postUI then runs on the main
 * thread: it ends the refresh state, appends the page to mInfos, decides whether more pages exist,
 * and shows a placeholder on failure or when there are no visitors. Tapping a visitor opens a chat
 * session and starts a NIM login when the client isn't logged in.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.Visitor_RecyclerAdapter;
import com.mimenix.info.VisitorInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.uikit.SessionHelper;
import com.mimenix.tools.MyConstant;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ---------------------------------
 * 描述 ：访客列表界面
 */
public class Visitor_Activity extends Activity {

    private LinearLayout linPlaceHolder;
    private ImageView ivPlace;
    private TextView tvPlace;

    private LinearLayout linTop;
    private TextView tvAllVisitor;
    private TextView tvTodayVisitor;
    private int totalVisitorNum;
    private int todayVisitorNum;

    /**
     * The single list that both adapters share. Refresh clears it, and each successful page is
     * appended to it.
     */
    private List<VisitorInfo> mInfos;

    private RecyclerView recyclerVisitors;
    private Visitor_RecyclerAdapter adapter;
    private RecyclerAdapterWithHF mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_visitor);

        initViews();
        setListView();
        setPtr();
    }

    private void initViews() {
        linPlaceHolder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        ivPlace = (ImageView) findViewById(R.id.iv_load_placeholder);
        tvPlace = (TextView) findViewById(R.id.tv_load_placeholder);

        linTop = (LinearLayout) findViewById(R.id.lin_visitor_top);
        tvAllVisitor = (TextView) findViewById(R.id.tv_visitor_allVisitor);
        tvTodayVisitor = (TextView) findViewById(R.id.tv_visitor_todayVisitor);

        recyclerVisitors = (RecyclerView) findViewById(R.id.list_visitor);
        MyTools.setRecyclerLin(this,recyclerVisitors);

        //返回
        findViewById(R.id.ivBack_visitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mInfos = new ArrayList<>();
    }

    private void setListView(){

        // Called again for every first-page result, so a new adapter pair is built around the same
        // mInfos each time.
        adapter = new Visitor_RecyclerAdapter(mInfos, this);
        adapter.setOnItemClick(new Visitor_RecyclerAdapter.OnItemClick() {
            @Override
            public void onItemClick(VisitorInfo info, int position) {
                // Takes the visitor from mInfos by position, not from the info argument. The
                // session account is "ts" followed by that visitor's user id.
                SessionHelper.startP2PSession(Visitor_Activity.this, "ts" + mInfos.get(position).getUserId());
                //重连接
                if (NIMClient.getStatus() != StatusCode.LOGINED) {
                    doLogin();
                }
            }
        });

        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerVisitors.setAdapter(mAdapter);
    }

    /**
     * 设置上拉加载下拉刷新
     */
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * True while a load-more request is running, so postUI knows to end the load-more state.
     * Refresh sets it back to false.
     */
    public boolean LOAD_MORE = false;
    /**
     * The page number sent to the server. Refresh sets it to 1, and each load-more increments it
     * before fetching.
     */
    private int page = 1;
    private void setPtr() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_visitor);

        // header
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // 刷新时保持头部视图
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // 是否加载更多
        mPtrFrame.setLoadMoreEnable(false);
        // 自动加载更多
        mPtrFrame.setAutoLoadMoreEnable(true);

        // The first fetch comes from this automatic refresh 100 ms later, which runs
        // onRefreshBegin just as a manual pull does.
        if (mPtrFrame != null) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }

        //刷新
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LOAD_MORE = false;
                // Refresh restarts from page 1 with an empty list, so later pages append onto a
                // fresh list; the adapter is told at once.
                mInfos.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                getVisitorData();
            }
        });
        //加载更多
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                // Incremented before the fetch so that getVisitorData requests the next page.
                page++;
                getVisitorData();
            }
        });
    }

    /**
     * Fetches one page on the network thread and hands its visitors to the handler (message 49),
     * which appends them to mInfos on the main thread.
     */
    private void getVisitorData(){

        // The page is the first query parameter, followed by the string from
        // MyTools.guideIdAndToken.
        String url = UrlTools.query_visitorlist + "?page=" + page
                + MyTools.guideIdAndToken(this);
        Log.w("hurry","获取访客列表信息 page = " + page);

        Request request = new Request.Builder().url(url).build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","获取访客列表信息 onFailure ");

                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This callback runs on OkHttp's worker thread. The counts are stored in fields
                // here and the list travels in the message, so views are touched only in postUI.
                String result = response.body().string();
                Log.w("hurry","获取访客列表信息 result = " + result);

                try {
                    JSONObject objResponse = new JSONObject(result);
                    int code = objResponse.getInt("code");
                    if(code == 200){

                        JSONObject object = objResponse.getJSONObject("result");
                        totalVisitorNum = object.getInt("totalVisitorNum");//总访客数
                        todayVisitorNum = object.getInt("todayVisitorNum");//今日访客数

                        // With no visitors at all, the visitor map is not parsed, and NET_NULL
                        // shows the empty placeholder instead.
                        if(totalVisitorNum == 0){ //没有访客
                            handler.sendEmptyMessage(MyConstant.NET_NULL);
                            return;
                        }

                        // visitorMap maps each group title to an array of visitors. Every visitor
                        // is given its group's title, and all groups are flattened into one list
                        // in the order keys() returns them. For example, {"A":[v1,v2],"B":[v3]}
                        // yields v1, v2, v3 titled A, A, B.
                        JSONObject objVisitorMap = object.getJSONObject("visitorMap");
                        List<VisitorInfo> infos = new ArrayList<>();
                        Iterator<String> iterator = objVisitorMap.keys();
                        while(iterator.hasNext()){
                            String title = iterator.next();
                            JSONArray array = objVisitorMap.getJSONArray(title);

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject objVisitor = array.getJSONObject(i);
                                Gson gson = new Gson();
                                VisitorInfo info = gson.fromJson(objVisitor.toString(), VisitorInfo.class);
                                info.setTitle(title);
                                infos.add(info);
                            }
                        }
                        Log.w("hurry","访客数量 ：" + infos.size());
                        // The list travels in msg.obj, and postUI casts it back, which is why that
                        // method suppresses the unchecked warning.
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, infos));
                    }else{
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
     * Starts a NIM login with the credentials from MyTools.loginInfo. The callback is empty, so
     * success, failure and exceptions are all ignored and nothing waits for the outcome.
     */
    public void doLogin() {
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                };
        LoginInfo loginInfo = MyTools.loginInfo(this);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {

        // Every result ends the refresh indicator, and also ends the load-more indicator when the
        // request was a load-more, whatever the outcome.
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.alpha_show);

        switch (msg.what) {
            case MyConstant.NET_OK:
                mInfos.addAll((List<VisitorInfo>) msg.obj);
                // Treats 10 items as a full page: a total below page*10 means this was the last
                // page. For example, page 2 bringing the total to 17 is below 20, so load-more is
                // turned off, while exactly 20 keeps it on.
                if (mInfos.size() < page * 10) {
                    mPtrFrame.setLoadMoreEnable(false);
                } else {
                    mPtrFrame.setLoadMoreEnable(true);
                }

                // Page 1 builds new adapters and sets them on the RecyclerView. Later pages only
                // notify the existing wrapper.
                if (page == 1) {
                    setListView();
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                linTop.setVisibility(View.VISIBLE);
                linPlaceHolder.setVisibility(View.GONE);

                tvAllVisitor.setText("总访客数 : " + totalVisitorNum);
                tvTodayVisitor.setText("今日访客数 : " + todayVisitorNum);
                break;

            case MyConstant.NET_FALSE:
                // A failure fades in the placeholder but keeps its current image and text, and
                // leaves any list already loaded in place.
                linPlaceHolder.setVisibility(View.VISIBLE);
                linPlaceHolder.startAnimation(ani);
                break;

            case MyConstant.NET_NULL:
                linPlaceHolder.setVisibility(View.VISIBLE);
                linPlaceHolder.startAnimation(ani);
                // Only this case switches the placeholder to the no-visitor picture and message.
                ivPlace.setImageResource(R.drawable.place_novisitor);
                tvPlace.setText("还没有人来看过你");
                break;
        }
    }

    /**
     * Bound to the main thread at construction, and every network result reaches the views through
     * it. The weak reference lets the activity be collected while messages are waiting.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private WeakReference<Visitor_Activity> mActivity;

        MyHandler(Visitor_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 更新UI
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops results that are still queued when the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
